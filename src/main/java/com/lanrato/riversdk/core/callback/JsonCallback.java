/*
 * Generic over the parsed type; errors arrive only as a message string.
 */
package com.lanrato.riversdk.core.callback;

/**
 * A server answer parsed as JSON, or the error that stopped it.
 */
public interface JsonCallback<T> {

    void callbackSuccess(T data);

    void callbackError(String msg);
}
