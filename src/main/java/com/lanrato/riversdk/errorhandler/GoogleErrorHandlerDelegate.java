/*
 * Subclass that only forwards to GoogleErrorHandler, so Google matching, msg prefixing and status
 * mapping apply unchanged.
 */
package com.lanrato.riversdk.errorhandler;

import com.lanrato.riversdk.callback.model.CallbackParams;

/**
 * 沿用GoogleErrorHandler的报错处理
 */

public class GoogleErrorHandlerDelegate extends GoogleErrorHandler {
    @Override
    public boolean handleCallback(CallbackParams callbackParams) {
        return super.handleCallback(callbackParams);
    }
}
