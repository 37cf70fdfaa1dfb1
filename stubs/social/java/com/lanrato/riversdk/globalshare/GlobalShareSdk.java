package com.lanrato.riversdk.globalshare;

import android.app.Activity;
import android.os.Bundle;

import stubs.social.ShareSdkStandIn;

/**
 * Stand-in for the outside global share SDK: see ShareSdkStandIn. Its config gives
 * SOCIAL_APP_HOST and SECRETKEY, with the Activity it shares from.
 */
public class GlobalShareSdk extends ShareSdkStandIn {

    private static final GlobalShareSdk instance = new GlobalShareSdk();

    private GlobalShareSdk() {
        super(7103);
    }

    public static GlobalShareSdk getInstance() {
        return instance;
    }

    public void setConfig(Activity activity, Bundle config) {
        configure(config.getString("SOCIAL_APP_HOST"), config.getString("SECRETKEY"));
    }
}
