/*
 * Receives the button a resupply dialog's user pressed, or the exception that kept the dialog from
 * showing.
 */
package com.lanrato.riversdk.y;

public interface ResupplyDialogListener {

    void onConfirm();

    void onCancel();

    void onError(Exception e);
}
