/*
 * Each public method picks three string resource names (message, confirm label, cancel label) and
 * passes them with the listener to show, which posts the dialog work to the UI thread. The caller
 * returns at once. The listener hears later about the button pressed, or about an exception raised
 * while the dialog was being built or shown.
 */
package com.lanrato.riversdk.z;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.callback.ClickListener;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;
import com.lanrato.riversdk.y.ResupplyDialogListener;

/**
 * The resupply dialogs, shown on the UI thread. A dialog that cannot be shown reports onError.
 */
public class ResupplyDialogs {

    /**
     * Asks whether to deliver an undelivered purchase now.
     */
    public static void showResupplyDialog(Activity activity, ResupplyDialogListener listener) {
        show(activity, "r1_sdk_resupply_content", "r1_sdk_resupply_confirm", "r1_sdk_resupply_cancel", listener);
    }

    /**
     * Tells that the delivery failed; confirm means contacting customer service.
     */
    public static void showRemindDialog(Activity activity, ResupplyDialogListener listener) {
        show(activity, "r1_sdk_resupply_remind_content", "r1_sdk_resupply_contact", "r1_sdk_resupply_close", listener);
    }

    private static void show(final Activity activity, final String content, final String confirm, final String cancel,
                             final ResupplyDialogListener listener) {
        // Posting moves the dialog work onto the UI thread whichever thread the caller is on.
        ThreadHelper.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The try covers the string lookups, the construction and the show call. Any
                // exception from them ends in onError rather than escaping on the UI thread.
                try {
                    new ResupplyDialog(activity)
                            .setContent(ResourceUtils.getString(activity, content))
                            .setClickListener(ResourceUtils.getString(activity, confirm), ResourceUtils.getString(activity, cancel),
                                    new ClickListener() {
                                        @Override
                                        public void onConfirm() {
                                            // Button clicks reach the listener unchanged; no
                                            // reference to the dialog is kept after show.
                                            listener.onConfirm();
                                        }

                                        @Override
                                        public void onCancel() {
                                            listener.onCancel();
                                        }
                                    })
                            .show();
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
        });
    }
}
