/*
 * Abstract Bundle-backed subscriber. Getters fall back to the given default while no Bundle
 * exists, and each put creates one on demand, so a wrapper built with only a topic type starts
 * empty.
 */
package com.lanrato.riversdk.publish;

import android.os.Bundle;

/**
 * @desc : 对Bundle的封装
 */
abstract class BundleWrapper implements TopicSubscriber<Bundle> {
    private Bundle bundle;
    private int topicType;

    public BundleWrapper(int topicType) {
        this.topicType = topicType;
    }

    /**
     * Keeps the given Bundle reference rather than a copy, so later puts write into the caller's
     * Bundle.
     */
    public BundleWrapper(int topicType, Bundle bundle) {
        this.topicType = topicType;
        this.bundle = bundle;
    }

    public String getString(String key, String defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        return bundle.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        ensureBundle();
        bundle.putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        ensureBundle();
        bundle.putBoolean(key, value);

    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        return bundle.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        ensureBundle();
        bundle.putInt(key, value);
    }

    public int getInt(String key, int defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        return bundle.getInt(key, defaultValue);
    }

    /**
     * Called before every put, so writes never reach a null Bundle.
     */
    private void ensureBundle() {
        if (bundle == null) {
            bundle = new Bundle();
        }
    }
}
