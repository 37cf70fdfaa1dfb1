/*
 * Process-wide registry keyed by SDKCallbackType, with one slot per type; every access is
 * synchronized on the single instance, so game and SDK threads can register and fetch
 * concurrently.
 */
package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds one callback per type: the game registers its callbacks here and the SDK hands results
 * to them.
 */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        FB_SOCIAL, GAME_BUTTON, PURCHASE, WEBVIEW
    }

    private static final SDKCallbackInstance instance = new SDKCallbackInstance();

    private final Map<SDKCallbackType, Object> callbacks = new EnumMap<>(SDKCallbackType.class);

    public static SDKCallbackInstance getInstance() {
        return instance;
    }

    /**
     * Replaces any callback already registered for the type.
     */
    public synchronized void registerCallback(SDKCallbackType type, Object callback) {
        callbacks.put(type, callback);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getCallback(SDKCallbackType type) {
        return (T) callbacks.get(type);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T removeCallback(SDKCallbackType type) {
        return (T) callbacks.remove(type);
    }
}
