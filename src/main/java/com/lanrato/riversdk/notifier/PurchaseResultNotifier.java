/*
 * Builds the result map from the extra fields plus msg. The store's error handler then rewrites
 * the status code and params inside CallbackParams, and the handled values go to the game's
 * callback. The handler is chosen from the purchase's platform, so a null purchaseInfo is handled
 * by the Google Play rules.
 */
package com.lanrato.riversdk.notifier;

import com.lanrato.riversdk.callback.model.CallbackParams;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.CallbackHandler;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.errorhandler.BaseCallbackHandler;
import com.lanrato.riversdk.errorhandler.DmmErrorHandler;
import com.lanrato.riversdk.errorhandler.GoogleErrorHandler;
import com.lanrato.riversdk.errorhandler.GoogleErrorHandlerDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a purchase result to the game's purchase callback, after the store's error handler has
 * turned a failure's stage code into the game's status.
 */
public class PurchaseResultNotifier {

    /**
     * @param extra more result fields, or null
     * @param callback the game's callback; without one the result is dropped
     */
    public static void sendResult(PurchaseInfo purchaseInfo, int statusCode, String msg, Map<String, String> extra,
                                  CallbackHandler callback) {
        if (callback == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        // Put after the extras, so a "msg" entry in extra is overwritten by msg.
        params.put("msg", msg);
        CallbackParams callbackParams = new CallbackParams(statusCode, params);
        // The handler runs before the callback and may change the code. The callback gets the
        // values read back from callbackParams, not the original statusCode.
        errorHandler(purchaseInfo == null ? null : purchaseInfo.getPlatform()).handleCallback(callbackParams);
        callback.onResult(callbackParams.getStatusCode(), callbackParams.getParams());
    }

    /**
     * Google Play's for Google Play and an unknown store, DMM's for DMM, and Google Play's rules for
     * the other stores.
     */
    private static BaseCallbackHandler errorHandler(Platform platform) {
        if (platform == null || platform == Platform.GOOGLEPLAY) {
            return new GoogleErrorHandler();
        }
        return platform == Platform.DMM ? new DmmErrorHandler() : new GoogleErrorHandlerDelegate();
    }
}
