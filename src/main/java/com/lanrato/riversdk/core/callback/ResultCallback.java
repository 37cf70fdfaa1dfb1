/*
 * Adds nothing to StatusCallback; it is the same three-outcome callback under another name.
 */
package com.lanrato.riversdk.core.callback;

public interface ResultCallback<T> extends StatusCallback<T> {
}
