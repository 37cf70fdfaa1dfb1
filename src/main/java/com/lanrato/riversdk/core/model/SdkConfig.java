/*
 * Reads string settings from the app's manifest meta-data through the application context that
 * SdkManager passes in.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.utils.MetaDataUtil;

/**
 * The game's settings, read from its manifest meta-data.
 */
public class SdkConfig {

    private final Context context;

    /**
     * Package-private, so only classes of this package, such as SdkManager, can create it.
     */
    SdkConfig(Context context) {
        this.context = context;
    }

    public String getStringData(String key) {
        // Passes null as the default.
        return getStringData(key, null);
    }

    public String getStringData(String key, String def) {
        return MetaDataUtil.getString(context, key, def);
    }
}
