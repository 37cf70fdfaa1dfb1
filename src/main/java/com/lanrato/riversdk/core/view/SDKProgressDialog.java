/*
 * Spinner-only dialog built on BaseDialog.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.widget.ProgressBar;

/**
 * A modal loading indicator.
 */
public class SDKProgressDialog extends BaseDialog {

    public SDKProgressDialog(Activity activity) {
        super(activity);
        setContentView(new ProgressBar(activity));
        // Not cancelable, so the back key leaves it up and the caller has to dismiss it.
        setCancelable(false);
    }

    public void showDialog() {
        show();
    }
}
