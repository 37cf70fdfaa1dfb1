/*
 * Singleton whose every method only builds one text line and writes it at info level through
 * LogHelper under the RiverDataMonitor tag; nothing is sent or stored here.
 */
package com.lanrato.riversdk.core.monitor;

import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

/**
 * The SDK's analytics sink: each event is written to the SDK log.
 */
public class RiverDataMonitor {

    private static final String TAG = "RiverDataMonitor";
    private static final RiverDataMonitor instance = new RiverDataMonitor();

    public static RiverDataMonitor getInstance() {
        return instance;
    }

    public void trackEvent(String event, String type) {
        // Logs data=null for events without extra data.
        trackEvent(event, type, null);
    }

    public void trackEvent(String event, String type, Map<String, Object> data) {
        LogHelper.i(TAG, "event=" + event + " type=" + type + " data=" + data);
    }

    public void trackViewClick(Object host, View view) {
        // host must not be null; a view without an id logs View.NO_ID, which is -1.
        LogHelper.i(TAG, "click host=" + host.getClass().getSimpleName() + " view=" + view.getId());
    }

    public void trackNetErrorEvent(String event, String key, String extra, String msg) {
        LogHelper.i(TAG, "net error event=" + event + " key=" + key + " extra=" + extra + " msg=" + msg);
    }

    public void trackNDollars(float dollars) {
        LogHelper.i(TAG, "dollars=" + dollars);
    }

    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int code, String msg) {
        // A null purchaseInfo is allowed and logs product=null.
        LogHelper.i(TAG, "purchase failed product=" + (purchaseInfo == null ? null : purchaseInfo.getProductId())
                + " platform=" + platform + " code=" + code + " msg=" + msg);
    }
}
