/*
 * Creates orders and chooses the request builder by platform. Google Play orders are enriched with
 * the purchase's transId as sdkOrderId and a fixed purchase mode. Other platforms keep the base
 * order.
 */
package com.lanrato.riversdk.purchase;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.purchase2.PurchaseParamsProvider;
import com.lanrato.riversdk.purchaserequest.BasePurchaseOrderFactory;

public class PurchaseOrderFactory extends BasePurchaseOrderFactory {

    public PurchaseOrderFactory(PurchaseDao purchaseDao) {
        super(purchaseDao);
    }

    @Override
    public OrderInfo createOrderInfo(String orderId, PurchaseInfo purchaseInfo,
                                     PurchaseProductDetails purchaseProductDetails) {
        OrderInfo orderInfo = super.createOrderInfo(orderId, purchaseInfo, purchaseProductDetails);
        // purchaseProductDetails must be non-null; every platform other than Google Play returns
        // the base order unchanged.
        if (purchaseProductDetails.getPlatform() != PlatformInfo.Platform.GOOGLEPLAY) {
            return orderInfo;
        }
        //补充GooglePlay 信息
        orderInfo.setSdkOrderId(purchaseInfo.getTransId());
        orderInfo.setPurchaseMode("2");
        return orderInfo;
    }

    @Override
    protected PurchaseParamsProvider getPurchaseHandler(PlatformInfo.Platform platform) {
        // The handler is created once from the first platform passed and cached in the inherited
        // field; later calls return it whatever platform they pass. Any platform other than
        // ONESTORE and DMM, including null, gets the Google Play async builder.
        if (purchaseHandler == null) {
            if (platform == PlatformInfo.Platform.ONESTORE) {
                purchaseHandler = new OneStorePurchaseHandler();
            } else if (platform == PlatformInfo.Platform.DMM) {
                purchaseHandler = new DmmPurchaseHandler();
            } else {
                purchaseHandler = new GooglePlayAsyncRequestUtils();
            }
        }
        return purchaseHandler;
    }
}
