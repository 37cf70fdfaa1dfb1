/*
 * Holds the application context and the manifest-backed config for the whole SDK. init must run
 * first, as RiverSDKApplicationProxy.onCreate does. Before that, getContext and getConfig return
 * null and the other methods throw NullPointerException.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

public class SdkManager {

    private static final SdkManager instance = new SdkManager();

    private Context context;
    private SdkConfig config;

    public static SdkManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so passing an Activity does not keep that Activity alive.
        this.context = context.getApplicationContext();
        this.config = new SdkConfig(this.context);
    }

    public Context getContext() {
        return context;
    }

    public SdkConfig getConfig() {
        return config;
    }

    /**
     * The publish settings ("RiverSDK.*") sit in the same meta-data as the rest.
     */
    public SdkConfig getPublishConfig() {
        return config;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * The store named by RiverSDK.PublishPlatform (googlePlay, oneStore, huawei, dmm); Google
     * Play when it names none.
     */
    public PlatformInfo.Platform getPlatform() {
        String publish = config.getStringData("RiverSDK.PublishPlatform", "");
        for (PlatformInfo.Platform platform : PlatformInfo.Platform.values()) {
            // Matched without regard to case, so "googlePlay" finds GOOGLEPLAY; an empty or
            // unknown value falls through to the default.
            if (platform.name().equalsIgnoreCase(publish)) {
                return platform;
            }
        }
        return PlatformInfo.Platform.GOOGLEPLAY;
    }
}
