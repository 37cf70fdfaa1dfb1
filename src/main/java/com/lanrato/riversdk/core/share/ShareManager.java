/*
 * Routes a game's share to a per-type handler. share builds a GameShareConfig, which reads the
 * game's settings at each call, and stops when the type's app host setting is empty. Otherwise it
 * takes the cached handler, or creates and inits one. Handlers live for the process in the
 * singleton's EnumMap, and onActivityResult fans every Activity result out to each handler made so
 * far, with map access synchronized on the manager.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.share.FacebookShareHandler;
import com.lanrato.riversdk.share.GlobalShareHandler;
import com.lanrato.riversdk.share.ShareConfig;
import com.lanrato.riversdk.share.ShareHandler;
import com.lanrato.riversdk.share.SocialShareHandler;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The game's way to share: picks the handler of a social type, creating and initialising it on
 * its first share, and hands it the game's app host and secret key settings.
 */
public class ShareManager {

    /**
     * A share SDK's result: its code and message.
     */
    public interface ShareCallback {
        void onFinished(int code, String msg);
    }

    private static final ShareManager instance = new ShareManager();

    /**
     * One handler per type, filled lazily by getHandler; getHandler and onActivityResult both hold
     * this object's lock while touching it.
     */
    private final Map<SocialType, ShareHandler> handlers = new EnumMap<>(SocialType.class);

    public static ShareManager getInstance() {
        return instance;
    }

    /**
     * The callback gets the SDK's code with {"msg": its message}, or 0 when the game set no app
     * host for the type.
     */
    public void share(Activity activity, SocialType type, ShareAwardInfo info, Uri imageUri, SDKCallback callback) {
        // A new config per call, so a changed setting takes effect on the next share.
        ShareConfig config = new GameShareConfig(type);
        // Example: SOCIAL with SOCIAL_APP_HOST empty returns here with code 0, and no handler is
        // created.
        if (!config.isSupported(type)) {
            callback.onResult(0, Collections.singletonMap("msg", type + " share is not configured"));
            return;
        }
        getHandler(activity, type).share(activity, config, info, imageUri, callback);
    }

    /**
     * The game forwards its Activity's results here: a share finishes when its screen's result
     * reaches the share SDK that opened it.
     */
    public synchronized void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only types that have been shared through at least once have a handler here; the others
        // receive no results.
        for (ShareHandler handler : handlers.values()) {
            handler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    private synchronized ShareHandler getHandler(Activity activity, SocialType type) {
        ShareHandler handler = handlers.get(type);
        // First share of a type: FACEBOOK and SOCIAL get their own handler classes, and GLOBAL
        // falls to the else branch.
        if (handler == null) {
            if (type == SocialType.FACEBOOK) {
                handler = new FacebookShareHandler();
            } else if (type == SocialType.SOCIAL) {
                handler = new SocialShareHandler();
            } else {
                handler = new GlobalShareHandler();
            }
            // init gets the application context rather than the Activity, since the handler stays
            // cached after that Activity ends. init runs once, before the handler is stored.
            handler.init(activity.getApplicationContext());
            handlers.put(type, handler);
        }
        return handler;
    }

    /**
     * The game's settings: the app host of the type and SECRETKEY.
     */
    private static class GameShareConfig implements ShareConfig {

        private final SocialType type;

        GameShareConfig(SocialType type) {
            this.type = type;
        }

        @Override
        public boolean isSupported(SocialType type) {
            return StringUtils.isNotEmpty(setting(type.getAppHostKey()));
        }

        @Override
        public String getAppHost() {
            return setting(type.getAppHostKey());
        }

        @Override
        public String getSecretKey() {
            return setting("SECRETKEY");
        }

        /**
         * Read from SdkManager's config on every call, never cached here.
         */
        private static String setting(String key) {
            return SdkManager.getInstance().getConfig().getStringData(key);
        }
    }
}
