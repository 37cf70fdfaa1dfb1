/*
 * Contract for building server request parameters, either for order creation from product details
 * or for consumption from store data, and for giving the submit and deliver URLs of each platform.
 */
package com.lanrato.riversdk.purchase2;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

public interface PurchaseParamsProvider {
    Map<String, String> buildParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle extras);

    Map<String, String> buildParams(PurchaseInfo purchaseInfo, StorePurchaseData consumeData, Bundle extras);

    String getSubmitUrl(PlatformInfo.Platform platform);

    String getDeliverUrl(PlatformInfo.Platform platform);
}
