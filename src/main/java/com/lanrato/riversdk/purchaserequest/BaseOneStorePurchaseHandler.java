/*
 * Reuses the params and signing of GooglePlaySyncPurchaseRequestUtils unchanged and overrides only
 * the two URLs, so every request goes to the one_store submit and callback_v5 paths.
 */
package com.lanrato.riversdk.purchaserequest;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.server.ServerUrlProvider;

/**
 * Builds the OneStore payment requests: the params and signs of the Google Play synchronous ones,
 * sent to the OneStore paths.
 */
public class BaseOneStorePurchaseHandler extends GooglePlaySyncPurchaseRequestUtils {
    private static final String TAG = "OneStorePurchaseHandler";

    @Override
    public String getSubmitUrl(PlatformInfo.Platform platform) {
        // The platform argument is only logged; the URL is the same for every platform.
        LogHelper.d(TAG, "getSubmitURL platform=" + platform);
        return ServerUrlProvider.getInstance().getUrl(5, "one_store/submit");
    }

    @Override
    public String getDeliverUrl(PlatformInfo.Platform platform) {
        LogHelper.d(TAG, "getDeliverURL platform=" + platform);
        return ServerUrlProvider.getInstance().getUrl(5, "one_store/callback_v5");
    }
}
