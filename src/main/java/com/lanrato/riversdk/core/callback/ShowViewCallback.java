/*
 * Told when an SDK view appears and when it goes away.
 */
package com.lanrato.riversdk.core.callback;

public interface ShowViewCallback {

    void onViewShow();

    void onViewDismiss();
}
