/*
 * Lets a request path add its own entries to an encrypted request: the processor reads the plain
 * params and writes into the encrypted result map.
 */
package com.lanrato.riversdk.processor;

import java.util.Map;

/**
 * Works on an encrypted request after its params are encrypted.
 */
public interface CallbackProcessor {

    /**
     * @param params    the request's params before encryption
     * @param resultMap the encrypted request's params, to add to
     */
    void processParams(Map<String, String> params, Map<String, String> resultMap);

    String getName();
}
