package com.lanrato.riversdk.facebookshare;

import android.os.Bundle;

import stubs.social.ShareSdkStandIn;

/**
 * Stand-in for the outside Facebook share SDK: see ShareSdkStandIn. Its config gives
 * FBSOCIAL_APP_HOST and SECRETKEY.
 */
public class FacebookShareSdk extends ShareSdkStandIn {

    private static final FacebookShareSdk instance = new FacebookShareSdk();

    private FacebookShareSdk() {
        super(7101);
    }

    public static FacebookShareSdk getInstance() {
        return instance;
    }

    public void setConfig(Bundle config) {
        configure(config.getString("FBSOCIAL_APP_HOST"), config.getString("SECRETKEY"));
    }
}
