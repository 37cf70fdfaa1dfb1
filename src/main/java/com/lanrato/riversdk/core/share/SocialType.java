/*
 * Maps each share type to the setting that holds its app host.
 */
package com.lanrato.riversdk.core.share;

/**
 * The share SDKs a game shares through. Each reads its app host from the game's setting named by
 * getAppHostKey().
 */
public enum SocialType {
    FACEBOOK("FBSOCIAL_APP_HOST"),
    SOCIAL("SOCIAL_APP_HOST"),
    /**
     * SOCIAL and GLOBAL read the same key, so setting SOCIAL_APP_HOST enables both types at once.
     */
    GLOBAL("SOCIAL_APP_HOST");

    private final String appHostKey;

    SocialType(String appHostKey) {
        this.appHostKey = appHostKey;
    }

    public String getAppHostKey() {
        return appHostKey;
    }
}
