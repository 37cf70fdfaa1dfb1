package com.lanrato.riversdk.privacy;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;

import org.json.JSONObject;

/**
 * Holds the privacy settings the server sends with the login stage.
 */
public class PrivacyManager {

    private static final String TAG = "PrivacyManager";

    private static final PrivacyManager instance = new PrivacyManager();

    private JSONObject serverInfo;

    public static PrivacyManager getInstance() {
        return instance;
    }

    public void init(Context context, JSONObject serverInfo) {
        this.serverInfo = serverInfo;
        LogHelper.i(TAG, "init serverInfo:" + StringUtils.toLogString(serverInfo));
    }
}
