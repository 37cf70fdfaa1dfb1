package com.lanrato.riversdk.core.callback;

/**
 * A game callback registered in SDKCallbackInstance.
 */
public interface CallbackHandler extends SDKCallback {
}
