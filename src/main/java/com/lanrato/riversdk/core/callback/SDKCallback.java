/*
 * Single-method callback: the code gives the outcome and the map carries text details.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * The game's callback for SDK results; the result map holds "msg".
 */
public interface SDKCallback {

    void onResult(int code, Map<String, String> result);
}
