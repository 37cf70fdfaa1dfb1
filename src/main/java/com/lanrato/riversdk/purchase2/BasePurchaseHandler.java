/*
 * Base class for platform handlers that talk to the order server. Subclasses request an order,
 * request an order id for product details, and consume store purchase data, and each step reports
 * through a StatusCallback. PurchaseParamsProvider supplies the request params and URLs. Recording
 * and order creation reuse TransIdValidator, the same fallback BasePurchaseBusiness uses when no
 * handler is set.
 */
package com.lanrato.riversdk.purchase2;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.StatusCallback;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.json.JSONObject;

public abstract class BasePurchaseHandler implements PurchaseParamsProvider {
    protected final PurchaseDao purchaseDao;

    public BasePurchaseHandler(PurchaseDao purchaseDao) {
        this.purchaseDao = purchaseDao;
    }

    /**
     * Does nothing by default and never calls listener; subclasses that need setup override it.
     */
    public void initialize(Activity activity, StatusCallback<JSONObject> listener) {
    }

    protected void recordPurchase(PurchaseInfo purchaseInfo) {
        TransIdValidator.recordPurchase(purchaseInfo);
    }

    public abstract void requestOrder(final Activity activity, PurchaseInfo purchaseInfo, final StatusCallback<JSONObject> listener);

    public abstract void requestOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                                        Bundle extras, final StatusCallback<String> listener);

    public abstract void consumePurchaseData(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData,
                                      Bundle extras, final StatusCallback<StorePurchaseData> listener);


    /**
     * Subclasses override this to change the OrderInfo that BasePurchaseBusiness.createOrder
     * returns.
     */
    public OrderInfo createOrder(String channelOrderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        return TransIdValidator.createOrderInfo(channelOrderId, purchaseInfo, productDetails);
    }
}
