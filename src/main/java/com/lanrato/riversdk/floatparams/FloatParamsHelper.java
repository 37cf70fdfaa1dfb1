/*
 * Builds the request params for the floating view's config from the game's PRODUCTID setting and
 * the current login account.
 */
package com.lanrato.riversdk.floatparams;

import android.os.Bundle;

import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.core.model.UserInfo2;

/**
 * The params the stage request carries for the floating view's config.
 */
public class FloatParamsHelper {

    /**
     * The game and the logged-in account; FloatViewAction adds the role.
     */
    public static Bundle getParams() {
        // A fresh Bundle per call, so a caller adding the role touches no other caller's params;
        // both values are read at call time.
        Bundle params = new Bundle();
        params.putString("gameId", SdkManager.getInstance().getConfig().getStringData("PRODUCTID"));
        params.putString("loginAccount", UserInfo2.getInstance().getLoginAccount());
        return params;
    }
}
