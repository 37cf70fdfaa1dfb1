/*
 * Splits outcomes three ways, each with a code: success with a typed result, failure, or error.
 */
package com.lanrato.riversdk.core.callback;

public interface StatusCallback<T> {

    void onSuccess(int code, T result);

    void onFailure(int code, String msg);

    void onError(int code, String msg);
}
