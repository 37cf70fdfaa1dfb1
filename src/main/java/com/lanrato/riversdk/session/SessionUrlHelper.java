/*
 * Rebuilds a URL with three added query parameters: the game id from the PRODUCTID setting, plus
 * the current UserInfo2's login account and uid.
 */
package com.lanrato.riversdk.session;

import android.net.Uri;

import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.core.model.UserInfo2;

/**
 * Adds the logged-in session to a URL that opens outside the SDK.
 */
public class SessionUrlHelper {

    public static String buildUrl(String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // appendQueryParameter encodes each value and keeps the URL's existing query. The new
        // pairs follow any parameters already present, and a key that is already there is added a
        // second time.
        builder.appendQueryParameter("gameId", SdkManager.getInstance().getConfig().getStringData("PRODUCTID", ""));
        builder.appendQueryParameter("loginAccount", String.valueOf(UserInfo2.getInstance().getLoginAccount()));
        builder.appendQueryParameter("uid", String.valueOf(UserInfo2.getInstance().getUid()));
        return builder.build().toString();
    }
}
