/*
 * Copies orderId from the incoming callback parameters into the result map, writing an empty
 * string when the key is absent or mapped to null.
 */
package com.lanrato.riversdk.callbackprocessor;

import com.lanrato.riversdk.processor.CallbackProcessor;

import java.util.Map;

/**
 * 把原参数中的orderId（为空时为空串）放入新参数
 */

public class CallbackEncryptProcessor implements CallbackProcessor {
    @Override
    public void processParams(Map<String, String> params, Map<String, String> resultMap) {
        String orderId = params.get("orderId");
        resultMap.put("orderId", orderId == null ? "" : orderId);
    }

    @Override
    public String getName() {
        return "CallbackEncryptProcesser";
    }
}
