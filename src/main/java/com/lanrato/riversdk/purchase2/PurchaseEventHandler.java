/*
 * Static helpers that forward purchase events to RiverDataMonitor.
 */
package com.lanrato.riversdk.purchase2;

import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.json.JSONObject;

public class PurchaseEventHandler {

    private static final String TAG = "PurchaseEventHandler";

    public static void handlePurchaseDollars(JSONObject sdkParams) {
        if (sdkParams == null) {
            return;
        }
        // The amount is read as a string: a missing or empty value skips tracking, "4.99" tracks
        // 4.99f, and a value Float cannot parse prints a stack trace and is otherwise ignored.
        String nDollars = sdkParams.optString("money");
        LogHelper.i(TAG, "purchase dollars=" + nDollars);
        if (!TextUtils.isEmpty(nDollars)) {
            try {
                RiverDataMonitor.getInstance().trackNDollars(Float.valueOf(nDollars));
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
            }
        }
    }

    public static void trackPurchaseFailure(PurchaseInfo purchaseInfo, int errorCode, String errorMsg) {
        String msg = "[" + errorCode + "]" + errorMsg;
        // Always reported as THIRD_PARTY with code 20001; the caller's code and message remain
        // only in the text, for example "[500]timeout".
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, PlatformInfo.Platform.THIRD_PARTY, 20001, msg);
    }
}
