/*
 * Reports which of two choices the user made: confirm or cancel.
 */
package com.lanrato.riversdk.core.callback;

public interface ClickListener {

    void onConfirm();

    void onCancel();
}
