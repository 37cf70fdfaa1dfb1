/*
 * Adapts the global share SDK to the ShareHandler interface: each share configures the SDK
 * singleton from the ShareConfig, runs the share and reports its code and message through the
 * SDKCallback. init and onActivityResult pass straight to the same singleton.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareManager;
import com.lanrato.riversdk.globalshare.GlobalShareSdk;

import java.util.HashMap;
import java.util.Map;

public class GlobalShareHandler extends BaseShareHandler {

    @Override
    public void share(Activity activity, ShareConfig shareConfig, ShareAwardInfo info, Uri imageUri, final SDKCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("SOCIAL_APP_HOST", shareConfig.getAppHost());
        bundle.putString("SECRETKEY", shareConfig.getSecretKey());

        // Unlike the Facebook and social handlers, setConfig here also takes the activity; it runs
        // on every share, before share, so the current host and key are used.
        GlobalShareSdk.getInstance().setConfig(activity, bundle);
        GlobalShareSdk.getInstance().share(activity, info, imageUri, new ShareManager.ShareCallback() {
            @Override
            public void onFinished(int code, String msg) {
                // A new map is built for each result, holding only the message under "msg"; the
                // code goes to onResult as it came.
                Map<String, String> result = new HashMap<>();
                result.put("msg", msg);
                callback.onResult(code, result);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passes every activity result to the SDK unchanged, with no filtering by request code
        // here.
        GlobalShareSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void init(Context context) {
        GlobalShareSdk.getInstance().init(context);
    }
}
