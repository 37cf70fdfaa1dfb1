package com.lanrato.riversdk.socialshare;

import android.os.Bundle;

import stubs.social.ShareSdkStandIn;

/**
 * Stand-in for the outside social share SDK: see ShareSdkStandIn. Its config gives
 * SOCIAL_APP_HOST and SECRETKEY.
 */
public class SocialShareSdk extends ShareSdkStandIn {

    private static final SocialShareSdk instance = new SocialShareSdk();

    private SocialShareSdk() {
        super(7102);
    }

    public static SocialShareSdk getInstance() {
        return instance;
    }

    public void setConfig(Bundle config) {
        configure(config.getString("SOCIAL_APP_HOST"), config.getString("SECRETKEY"));
    }
}
