/*
 * Builds Google Play requests for the async server endpoints. It reuses the sync builder's submit
 * and deliver parameters, adds sdkOrderId taken from the purchase's transId, and replaces both
 * URLs with the submitAsync and callbackAsync paths. The deliver overload also re-signs the
 * request so that local money and local currency become part of the signature.
 */
package com.lanrato.riversdk.purchase;

import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchaserequest.GooglePlaySyncPurchaseRequestUtils;
import com.lanrato.riversdk.server.ServerUrlProvider;

import java.util.Map;

/**
 * 用于Google Play异步支付请求的生成类
 */
public class GooglePlayAsyncRequestUtils extends GooglePlaySyncPurchaseRequestUtils {
    private static final String TAG = "GPAsyncPurchaseRequestUtils";

    @Override
    public Map<String, String> buildParams(PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails, Bundle extend) {
        LogHelper.d(TAG, "getSubmitParams purchaseInfo=" + purchaseInfo +
                " productDetails=" + purchaseProductDetails +
                " ext=" + extend);
        // The superclass has already merged extend, so the sdkOrderId set next replaces any
        // sdkOrderId the caller passed in extend.
        Map<String, String> params =  super.buildParams(purchaseInfo, purchaseProductDetails, extend);
        params.put("sdkOrderId", purchaseInfo.getTransId());
        return params;
    }

    @Override
    public String getSubmitUrl(PlatformInfo.Platform platform) {
        LogHelper.d(TAG, "getSubmitURL platform=" + platform);
        return ServerUrlProvider.getInstance().getUrl(5, "google_play/submitAsync");
    }


    @Override
    public Map<String, String> buildParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle extend) {
        LogHelper.d(TAG, "getDeliverParams purchaseInfo=" + purchaseInfo +
                " purchaseData=" + storePurchaseData +
                " ext=" + extend);
        // The superclass already filled timeStamp and sign from its shorter signature input; both
        // are overwritten below with a new matching pair.
        Map<String, String> params =  super.buildParams(purchaseInfo, storePurchaseData, extend);

        String secretKey = SdkManager.getInstance().getConfig().getStringData("SECRETKEY");
        String timeStamp = ActivityUtils.getTimeStamp();

        // extend is read without a null check here, so callers must pass a Bundle; a missing key
        // returns null, which concatenation writes as the text null.
        String localCurrency = extend.getString("localCurrency");
        String localMoney = extend.getString("localMoney");

        // Input order is secret, raw purchase data, store signature, developer payload, local
        // money, local currency, timestamp, with no separators; any reordering changes the sign.
        String tempStr = secretKey + storePurchaseData.getOriginPurchaseData() + storePurchaseData.getSignature()
                + storePurchaseData.getDeveloperPayload() + localMoney + localCurrency + timeStamp;
        String sign = EncryptUtils.sign(tempStr);
        // timeStamp and sign are written together, so the timestamp that is sent is the one that
        // was signed.
        params.put("timeStamp", timeStamp);
        params.put("sign", sign);
        // transId is carried here from the order's sdkOrderId by
        // GooglePurchaseFlow.buildPurchaseInfo.
        params.put("sdkOrderId", purchaseInfo.getTransId());

        return params;
    }

    @Override
    public String getDeliverUrl(PlatformInfo.Platform platform) {
        LogHelper.d(TAG, "getDeliverURL platform=" + platform);
        return ServerUrlProvider.getInstance().getUrl(5, "google_play/callbackAsync");
    }
}
