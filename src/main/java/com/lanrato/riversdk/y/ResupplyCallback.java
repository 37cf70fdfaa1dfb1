/*
 * One method per outcome; T is the type a successful delivery hands back.
 */
package com.lanrato.riversdk.y;

/**
 * The outcome of one resupply delivery.
 */
public interface ResupplyCallback<T> {

    void onResupplySuccess(T result);

    void onResupplyFailure(String message);

    void onResupplyCancel();
}
