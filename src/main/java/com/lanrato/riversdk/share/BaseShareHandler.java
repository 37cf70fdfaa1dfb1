/*
 * Gives share handlers a share method that only logs an error, so a subclass shares only if it
 * overrides it; init and onActivityResult are left for subclasses to implement.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

public abstract class BaseShareHandler implements ShareHandler {

    @Override
    public void share(Activity activity, ShareConfig shareConfig, ShareAwardInfo info, Uri imageUri, SDKCallback callback) {
        LogHelper.e("the operate is not supported!!");
    }
}
