/*
 * Holds the dao and a request builder created on first use; createOrderInfo just passes its
 * arguments on to TransIdValidator. Platform ONESTORE gets BaseOneStorePurchaseHandler and DMM
 * gets DmmSyncPurchaseRequestUtils. Every other value, null included, gets
 * GooglePlaySyncPurchaseRequestUtils.
 */
package com.lanrato.riversdk.purchaserequest;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.purchase2.PurchaseParamsProvider;
import com.lanrato.riversdk.purchase2.TransIdValidator;

/**
 * Builds the order for a server order id and hands out the store's request builder: the
 * synchronous one of each store here.
 */
public class BasePurchaseOrderFactory {

    protected final PurchaseDao purchaseDao;
    /**
     * Null until the first getPurchaseHandler call. A subclass that sets it earlier skips the
     * platform switch entirely.
     */
    protected PurchaseParamsProvider purchaseHandler;

    public BasePurchaseOrderFactory(PurchaseDao purchaseDao) {
        this.purchaseDao = purchaseDao;
    }

    public OrderInfo createOrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails) {
        return TransIdValidator.createOrderInfo(orderId, purchaseInfo, purchaseProductDetails);
    }

    /**
     * Made once, for the platform of the first call.
     */
    protected PurchaseParamsProvider getPurchaseHandler(PlatformInfo.Platform platform) {
        if (purchaseHandler == null) {
            // Enum constants compare by identity, and a null platform matches neither branch, so
            // it falls through to the else.
            if (platform == PlatformInfo.Platform.ONESTORE) {
                purchaseHandler = new BaseOneStorePurchaseHandler();
            } else if (platform == PlatformInfo.Platform.DMM) {
                purchaseHandler = new DmmSyncPurchaseRequestUtils();
            } else {
                purchaseHandler = new GooglePlaySyncPurchaseRequestUtils();
            }
        }
        return purchaseHandler;
    }
}
