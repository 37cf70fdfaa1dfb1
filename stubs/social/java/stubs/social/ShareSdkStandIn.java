package stubs.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareManager;

/**
 * Stand-in for what the outside share SDKs (FacebookShareSdk, SocialShareSdk, GlobalShareSdk)
 * have in common: they post a share with the app host and secret key of their config and say
 * which award it earns. Here a share finishes at once and tells its callback once: 1 with the
 * award, or 0 with why it could not share.
 */
public abstract class ShareSdkStandIn {

    private Context context;
    private String appHost;
    private String secretKey;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    protected void configure(String appHost, String secretKey) {
        this.appHost = appHost;
        this.secretKey = secretKey;
    }

    public void share(Activity activity, ShareAwardInfo info, Uri imageUri, ShareManager.ShareCallback callback) {
        if (context == null) {
            callback.onFinished(0, "not initialised");
        } else if (isEmpty(appHost) || isEmpty(secretKey)) {
            callback.onFinished(0, "no app host or secret key");
        } else if (info == null || (isEmpty(info.getLink()) && imageUri == null)) {
            callback.onFinished(0, "nothing to share");
        } else {
            callback.onFinished(1, "award " + info.getAwardId() + " for " + info.getTitle() + " from " + appHost);
        }
    }

    /**
     * Each share has already finished, so no result is waited for.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
