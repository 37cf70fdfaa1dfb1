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
 * which award it earns. A share opens the share screen (an Intent started for a result with the
 * SDK's own request code) and finishes when that result comes back through onActivityResult: 1
 * with the award on RESULT_OK, -1 when the player canceled. A share that can't start answers 0
 * with why at once.
 */
public abstract class ShareSdkStandIn {

    private final int requestCode;
    private Context context;
    private String appHost;
    private String secretKey;
    private ShareManager.ShareCallback pending;
    private String award;

    protected ShareSdkStandIn(int requestCode) {
        this.requestCode = requestCode;
    }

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
            pending = callback;
            award = "award " + info.getAwardId() + " for " + info.getTitle() + " from " + appHost;
            activity.startActivityForResult(new Intent(Intent.ACTION_SEND).setType(imageUri == null ? "text/plain" : "image/*")
                    .putExtra(Intent.EXTRA_TEXT, info.getLink()).putExtra(Intent.EXTRA_STREAM, imageUri), requestCode);
        }
    }

    /**
     * Finishes the share waiting for this SDK's request code; other results are not its own.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || pending == null) {
            return;
        }
        ShareManager.ShareCallback callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK) {
            callback.onFinished(1, award);
        } else {
            callback.onFinished(-1, "share canceled");
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
