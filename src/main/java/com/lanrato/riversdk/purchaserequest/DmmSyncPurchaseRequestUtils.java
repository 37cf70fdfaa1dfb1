/*
 * Builds DMM purchase requests. The buildParams overload taking product details makes the submit
 * parameters, and the one taking store purchase data makes the deliver parameters. Two URL methods
 * return the matching endpoints. Each builder signs a concatenation of the configured secret key,
 * request fields and a new timestamp with EncryptUtils, fills a Bundle, merges the caller's extras
 * last and converts the Bundle with RequestEntity.obtain.
 */
package com.lanrato.riversdk.purchaserequest;

import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.PurchaseParamsProvider;
import com.lanrato.riversdk.server.ServerUrlProvider;

import java.util.Map;

/**
 * 用于DMM同步支付请求的生成类
 *
 */
public class DmmSyncPurchaseRequestUtils implements PurchaseParamsProvider {
    private static final String TAG = "DMMSyncPurchaseRequestUtils";

    @Override
    public Map<String, String> buildParams(PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails, Bundle extend) {
        LogHelper.d(TAG, "getSubmitParams purchaseInfo=" + purchaseInfo +
                " productDetails=" + purchaseProductDetails +
                " ext=" + extend);
        // purchaseInfo and purchaseProductDetails must both be non-null; they are dereferenced
        // without checks.
        String userId = purchaseInfo.getUserId();
        String gameCode = SdkManager.getInstance().getConfig().getStringData("GAMECODE");
        String localCurrency = purchaseProductDetails.getCurrencyCode();
        String localMoney = purchaseProductDetails.getPriceMicros();

        String timeStamp = ActivityUtils.getTimeStamp();
        // sign =
        // sign(SECRETKEY + gameId + serverId + account + productId + cpOrderId + localMoney + localCurrency + timestamp )
        String secretKey = SdkManager.getInstance().getConfig().getStringData("SECRETKEY");
        String account = purchaseInfo.getLoginAccount();
        // The game id comes from the PRODUCTID config key, not from the purchase's own productId.
        String gameId = SdkManager.getInstance().getConfig().getStringData("PRODUCTID");
        String serverId = purchaseInfo.getServerId();
        String productId = purchaseInfo.getProductId();
        String cpOrderId = purchaseInfo.getCpOrderId();

        // Plain concatenation without separators, so a null field becomes the text null; for
        // example serverId "s1" and account "u9" join as "s1u9".
        String tempStr = secretKey + gameId + serverId + account + productId + cpOrderId + localMoney + localCurrency + timeStamp;
        String sign = EncryptUtils.sign(tempStr);

        Bundle bundle = new Bundle();
        //基础信息参数
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);

        //Submit信息
        bundle.putString("productId", purchaseInfo.getProductId());
        // Several of these repeat fields that were also signed; the server receives them alongside
        // sign so it can rebuild the same input.
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("roleName", purchaseInfo.getRoleName());
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        bundle.putString("remark", purchaseInfo.getRemark());
        bundle.putString("channelSource", purchaseInfo.getChannelSource());

        //补充到Base信息
        bundle.putString("loginAccount", account);
        bundle.putString("userId", userId);
        bundle.putString("localMoney", localMoney);
        bundle.putString("localCurrency", localCurrency);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);

        //add other
        if (extend != null && extend.size() > 0){
            // putAll runs last, so any extend key replaces the value set above; an extra timeStamp
            // or localMoney would replace the value that was signed.
            bundle.putAll(extend);
        }

        // The map returned here is what GooglePlay-style subclasses extend with put, so the order
        // of keys set before this does not matter to them.
        return RequestEntity.obtain(bundle);
    }

    @Override
    public String getSubmitUrl(PlatformInfo.Platform platform) {
        LogHelper.d(TAG, "getSubmitURL platform=" + platform);
        // platform is only logged.
        return ServerUrlProvider.getInstance().getUrl(5, "dmm_recibo/submit");
    }

    @Override
    public Map<String, String> buildParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle extend) {
        LogHelper.d(TAG, "getDeliverParams purchaseInfo=" + purchaseInfo +
                " purchaseData=" + storePurchaseData +
                " ext=" + extend);
        // A new timestamp is taken on each call, so the deliver sign differs from the submit sign
        // even for the same purchase.
        String timeStamp = ActivityUtils.getTimeStamp();

        // sign = sign(SECRETKEY+ purchase_data + DataSignature + orderId + timestamp )
        String secretKey = SdkManager.getInstance().getConfig().getStringData("SECRETKEY");
        // Uses the raw store data only; purchase fields such as serverId are sent but not signed
        // on this path.
        String tempStr = secretKey + storePurchaseData.getOriginPurchaseData() + storePurchaseData.getSignature()
                + storePurchaseData.getDeveloperPayload() + timeStamp;
        String sign = EncryptUtils.sign(tempStr);

        Bundle bundle = new Bundle();

        //基础信息参数
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);

        //其他补充信息 注意相同的Key会覆盖
        bundle.putString("purchaseData", storePurchaseData.getOriginPurchaseData());
        bundle.putString("dataSignature", storePurchaseData.getSignature());
        // The developer payload is sent under the key orderId.
        bundle.putString("orderId", storePurchaseData.getDeveloperPayload());
        // purchaseInfo may be null; then only store data, timestamp, sign and extras are sent.
        if (purchaseInfo != null) {
            bundle.putString("loginAccount", purchaseInfo.getLoginAccount());
            bundle.putString("isReward", purchaseInfo.isReward());
            bundle.putString("userId", purchaseInfo.getUserId());

            bundle.putString("serverId", purchaseInfo.getServerId());
            bundle.putString("roleName", purchaseInfo.getRoleName());
            bundle.putString("roleId", purchaseInfo.getRoleId());
            bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
            bundle.putString("productId", purchaseInfo.getProductId());
            bundle.putString("remark", purchaseInfo.getRemark());
            bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
            // cpProductId is sent on delivery but not by the DMM submit builder above.
            bundle.putString("cpProductId", purchaseInfo.getCpProductId());
            bundle.putString("channelSource", purchaseInfo.getChannelSource());
        }

        //add other
        if (extend != null && extend.size() > 0){
            // Extras win over every key above, including orderId taken from the developer payload.
            bundle.putAll(extend);
        }

        return RequestEntity.obtain(bundle);
    }

    /**
     * Unlike the Google deliver builder, this one sends no gameId or gameCode.
     */
    @Override
    public String getDeliverUrl(PlatformInfo.Platform platform) {
        LogHelper.d(TAG, "getDeliverURL platform=" + platform);
        // platform is only logged.
        return ServerUrlProvider.getInstance().getUrl(5, "dmm_recibo/callback");
    }
}
