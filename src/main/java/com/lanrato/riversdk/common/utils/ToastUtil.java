/*
 * Shows short toasts from any thread by running the Toast call on the main thread.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void toastByData(final Context context, final String msg) {
        ThreadHelper.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toastByResName(Context context, String resName) {
        // The name is looked up on the calling thread, so an unknown name throws there before any
        // toast is posted.
        toastByData(context, ResourceUtils.getString(context, resName));
    }
}
