/*
 * Records the server's privacy rule on every init and decides whether to show the agreement on the
 * current activity.
 */
package com.lanrato.riversdk.privacy;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.login.GlobalLoginDao;

import org.json.JSONObject;

/**
 * The privacy settings the server sends with the login stage ({"openRule", "content", "url"}):
 * it records the rule, and with rule 1 shows the agreement until the player accepts it.
 */
public class PrivacyManager {

    private static final String TAG = "PrivacyManager";

    private static final PrivacyManager instance = new PrivacyManager();

    public static PrivacyManager getInstance() {
        return instance;
    }

    public void init(Context context, JSONObject serverInfo) {
        LogHelper.i(TAG, "init serverInfo:" + StringUtils.toLogString(serverInfo));
        // A missing openRule reads as 0, which is stored and shows nothing.
        int rule = serverInfo.optInt("openRule");
        GlobalLoginDao.getInstance().setPrivacyRule(context, rule);
        Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
        // The dialog shows only for rule 1, when the player has not yet accepted and the current
        // activity is alive. Otherwise init returns after storing the rule, and nothing tries
        // again if the activity was gone.
        if (rule != 1 || GlobalLoginDao.getInstance().isAgreementAccepted(context) || !ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        new PrivacyDialog(activity, serverInfo.optString("content"), serverInfo.optString("url")).show();
    }
}
