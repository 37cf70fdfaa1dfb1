/*
 * Static registry of per-store settings: each setter stores a PlatformConfig under its Platform,
 * replacing any earlier one, and getConfig reads it back.
 */
package com.lanrato.riversdk.component.core.model;

import java.util.EnumMap;
import java.util.Map;

/**
 * Each store's settings, filled from the SDK config before a store call.
 */
public class PlatformInfo {

    public enum Platform {
        GOOGLEPLAY, ONESTORE, HUAWEI, DMM, THIRD_PARTY
    }

    public static class PlatformConfig {
        private final String appId;
        private final String apiKey;

        public PlatformConfig(String appId, String apiKey) {
            this.appId = appId;
            this.apiKey = apiKey;
        }

        public String getApiKey() {
            return apiKey;
        }
    }

    /**
     * Shared by all callers; a platform no setter has filled, such as THIRD_PARTY, has no entry,
     * and getConfig returns null for it.
     */
    private static final Map<Platform, PlatformConfig> configs = new EnumMap<>(Platform.class);

    public static void setGoogleApiKey(String apiKey) {
        // GOOGLEPLAY and HUAWEI entries carry only an API key; appId stays null.
        configs.put(Platform.GOOGLEPLAY, new PlatformConfig(null, apiKey));
    }

    public static void setHuaweiApiKey(String apiKey) {
        configs.put(Platform.HUAWEI, new PlatformConfig(null, apiKey));
    }

    public static void setOneStoreConfig(String appId, String apiKey) {
        configs.put(Platform.ONESTORE, new PlatformConfig(appId, apiKey));
    }

    public static void initDmm() {
        // DMM gets an entry with no id and no key, so getConfig(DMM) is non-null but its getApiKey
        // returns null.
        configs.put(Platform.DMM, new PlatformConfig(null, null));
    }

    public static PlatformConfig getConfig(Platform platform) {
        return configs.get(platform);
    }
}
