/*
 * Reports an operation's outcome as success with a value, a coded failure, a cancel, or an
 * operation error with data.
 */
package com.lanrato.riversdk.callback;

import java.util.Map;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String message);

    void onCancel();

    /**
     * Reports a failure for an operation code, with extra data in a map.
     */
    void onError(int operation, String message, Map<String, Object> dataMap);
}
