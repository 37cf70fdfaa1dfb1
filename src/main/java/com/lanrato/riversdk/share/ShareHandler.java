package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

/**
 * 分享sdk执行接口
 */
public interface ShareHandler {

    /**
     * 初始化
     * @param context
     */
    void init(Context context);

    /**
     * do share
     * @param activity
     * @param shareConfig
     * @param info
     * @param imageUri
     * @param callback
     */
    void share(Activity activity, ShareConfig shareConfig, ShareAwardInfo info, Uri imageUri, SDKCallback callback);

    /**
     * on activity result callback
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
