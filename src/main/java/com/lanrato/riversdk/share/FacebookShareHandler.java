/*
 * Adapts the Facebook share SDK to the ShareHandler interface: each share call configures the SDK
 * singleton from the ShareConfig, starts the share and turns the SDK's code and message into the
 * SDKCallback result. init and onActivityResult pass straight through to the same singleton, so
 * all three methods act on one shared instance.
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
import com.lanrato.riversdk.facebookshare.FacebookShareSdk;

import java.util.HashMap;
import java.util.Map;

public class FacebookShareHandler extends BaseShareHandler {

    @Override
    public void share(Activity activity, ShareConfig shareConfig, ShareAwardInfo info, Uri imageUri, final SDKCallback callback) {
        Bundle bundle = new Bundle();
        // This handler uses the key "FBSOCIAL_APP_HOST", while the global and social handlers use
        // "SOCIAL_APP_HOST".
        bundle.putString("FBSOCIAL_APP_HOST", shareConfig.getAppHost());
        bundle.putString("SECRETKEY", shareConfig.getSecretKey());

        // Config is set again on every share, before share runs, so the latest ShareConfig values
        // are in place for that call.
        FacebookShareSdk.getInstance().setConfig(bundle);
        FacebookShareSdk.getInstance().share(activity, info, imageUri, new ShareManager.ShareCallback() {
            @Override
            public void onFinished(int code, String msg) {
                // The code is passed on unchanged; the message is wrapped in a map under "msg",
                // the single entry callers can read.
                Map<String, String> result = new HashMap<>();
                result.put("msg", msg);
                callback.onResult(code, result);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards the result with all arguments unchanged; the SDK decides which request codes
        // belong to it.
        FacebookShareSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void init(Context context) {
        FacebookShareSdk.getInstance().init(context);
    }
}
