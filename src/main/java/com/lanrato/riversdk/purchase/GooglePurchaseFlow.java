/*
 * Google purchase flow that plugs PurchaseOrderFactory into BasePurchaseFlow and carries each
 * order's sdkOrderId through as the purchase transId. Submit parameters are built from the stored
 * order, its product details and the store purchase data.
 */
package com.lanrato.riversdk.purchase;

import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchaserequest.BasePurchaseFlow;

import java.util.Map;

public class GooglePurchaseFlow extends BasePurchaseFlow {
	public GooglePurchaseFlow(){
		// Uses the inherited purchaseDao as it stands after the superclass constructor has run.
		orderFactory = new PurchaseOrderFactory(purchaseDao);
	}

    @Override
    protected PurchaseInfo buildPurchaseInfo(OrderInfo orderInfo) {
        PurchaseInfo purchaseInfo = super.buildPurchaseInfo(orderInfo);
        if (orderInfo != null && purchaseInfo != null){
            // Reverses PurchaseOrderFactory, which stored transId as sdkOrderId, so
            // GooglePlayAsyncRequestUtils can send it again as sdkOrderId.
            purchaseInfo.setTransId(orderInfo.getSdkOrderId());
        }
        return purchaseInfo;
    }

    @Override
    public Map<String, String> buildSubmitParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        Bundle extendInfo = new Bundle();
        PurchaseProductDetails productDetail = orderInfo.getProductDetails();
        // orderInfo must be non-null here even though buildPurchaseInfo tolerates null; missing
        // product details give empty local currency and money.
        extendInfo.putString("localCurrency", productDetail == null ? "" : productDetail.getCurrencyCode());
        extendInfo.putString("localMoney", productDetail == null ? "" : productDetail.getPriceMicros());
        extendInfo.putString("orderId", orderInfo.getOrderId());
        extendInfo.putString("sdkOrderId", orderInfo.getSdkOrderId());
        return buildDeliverParams(buildPurchaseInfo(orderInfo), storePurchaseData, extendInfo);
    }
}
