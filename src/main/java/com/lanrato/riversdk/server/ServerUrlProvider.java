/*
 * Joins the base URL from the SDK config with a relative path, putting one slash between them. The
 * config is read on every call, so a changed setting applies to the next URL built.
 */
package com.lanrato.riversdk.server;

import com.lanrato.riversdk.core.model.SdkManager;

/**
 * Builds the SDK server's URLs on the base URL that the game's RiverSDK.ServerUrl setting gives.
 */
public class ServerUrlProvider {

    private static final ServerUrlProvider instance = new ServerUrlProvider();

    public static ServerUrlProvider getInstance() {
        return instance;
    }

    /**
     * @param server which SDK server the path belongs to (5 payment, 7 game services); one base
     *               URL serves them all
     * @param path   a path with no leading slash
     */
    public String getUrl(int server, String path) {
        String base = SdkManager.getInstance().getConfig().getStringData("RiverSDK.ServerUrl", "");
        // For a base "B/" and path "p" the result is "B/p"; for a base "B" it is also "B/p".
        return base.endsWith("/") ? base + path : base + "/" + path;
    }
}
