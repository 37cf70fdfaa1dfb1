/*
 * Keeps the stage's popup config in the shared instance. When a trigger arrives, it shows an alert
 * dialog for the first list entry whose id equals the action id. init only stores the config, so
 * showPopup does nothing until init has run with a config that holds a "list" array. A trigger
 * whose id matches no entry is ignored without a log.
 */
package com.lanrato.riversdk.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.SdkManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's popups. The stage's "sdkPopup" config lists them ({"list":[{"id","title","content"}]})
 * and a trigger shows the one with its action id.
 */
public class PopupManager {

    private static final String TAG = "PopupManager";

    private static final PopupManager instance = new PopupManager();

    private JSONObject popInfo;

    public static PopupManager getInstance() {
        return instance;
    }

    /**
     * The game whose popups the stage request asks for; PopupAction adds the role.
     */
    public Bundle getPopupParams() {
        Bundle params = new Bundle();
        params.putString("gameId", SdkManager.getInstance().getConfig().getStringData("PRODUCTID"));
        return params;
    }

    /**
     * @param popInfo the stage's "sdkPopup" config; null when the stage sent none
     */
    public void init(Activity activity, JSONObject popInfo) {
        // Replaces any earlier config; passing null turns every popup off.
        this.popInfo = popInfo;
    }

    public void showPopup(Activity activity, String tcaActionId, String eventName, String eventValue) {
        JSONArray list = popInfo == null ? null : popInfo.optJSONArray("list");
        // A dead activity cannot host a dialog, so the trigger is dropped rather than shown on a
        // finishing screen.
        if (list == null || !ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject popup = list.optJSONObject(i);
            // equals is called on tcaActionId, so the id must not be null. Only the first match
            // shows; a later entry with the same id never does.
            if (popup != null && tcaActionId.equals(popup.optString("id"))) {
                LogHelper.i(TAG, "showPopup id=" + tcaActionId + " event=" + eventName + " value=" + eventValue);
                // The OK button has a null listener, which only dismisses the dialog. show does
                // not block, so the method returns right after.
                new AlertDialog.Builder(activity)
                        .setTitle(popup.optString("title"))
                        .setMessage(popup.optString("content"))
                        .setPositiveButton(ResourceUtils.getString(activity, "riversdk_popup_ok"), null)
                        .show();
                return;
            }
        }
    }
}
