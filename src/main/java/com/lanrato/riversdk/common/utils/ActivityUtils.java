/*
 * Small Activity, Dialog and clock helpers.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;

public class ActivityUtils {

    public static boolean isActivityValid(Activity activity) {
        // An Activity counts as valid only while it is neither finishing nor destroyed;
        // isActivityAlive runs the same check.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityAlive(Activity activity) {
        return isActivityValid(activity);
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The current time in seconds, as the payment server's "timeStamp".
     */
    public static String getTimeStamp() {
        // Integer division drops the milliseconds, so 12345678 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static long getCurrentTimestamp() {
        // Milliseconds, unlike getTimeStamp's seconds.
        return System.currentTimeMillis();
    }
}
