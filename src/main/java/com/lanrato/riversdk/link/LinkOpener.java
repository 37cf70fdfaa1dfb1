/*
 * Asks the server for the link behind a clicked game button and opens it in a browser. The
 * caller's bundle becomes the request params of the game-button click path, and the base URL comes
 * from ServerUrlProvider. An answer with result 1 and a data object opens the data's url; any
 * other answer, and any request error, is only logged.
 */
package com.lanrato.riversdk.link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.globalconstant.ApiPath;
import com.lanrato.riversdk.server.ServerUrlProvider;

import org.json.JSONObject;

/**
 * Opens a game button's link: the server gives the link of the button id, which opens in the
 * browser.
 */
public class LinkOpener {

    private static final String TAG = "LinkOpener";

    public static void open(final Context context, Bundle bizBundle) {
        String url = ServerUrlProvider.getInstance().getUrl(7, ApiPath.GAME_BUTTON_CLICK_CALLBACK_PATH);
        HttpClient.getInstance().request(context, url, RequestEntity.obtain(bizBundle), new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                JSONObject linkData = data.optJSONObject("data");
                // Both result 1 and a data object are required; otherwise nothing opens and the
                // caller is not told.
                if (data.optInt("result") != 1 || linkData == null) {
                    LogHelper.e(TAG, "no link: " + data);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkData.optString("url")));
                // NEW_TASK lets the view intent start from a context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "open link error: " + msg);
            }
        });
    }
}
