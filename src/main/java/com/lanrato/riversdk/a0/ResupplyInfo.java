/*
 * Immutable pair of an order record and a store purchase record; DeliverTask reads both and passes
 * them to the purchase mode's deliverPurchase.
 */
package com.lanrato.riversdk.a0;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * A store purchase to deliver and its order, which may be unknown (null).
 */
public class ResupplyInfo {

    private final OrderInfo orderInfo;
    private final StorePurchaseData purchaseData;

    public ResupplyInfo(OrderInfo orderInfo, StorePurchaseData purchaseData) {
        this.orderInfo = orderInfo;
        this.purchaseData = purchaseData;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public StorePurchaseData getPurchaseData() {
        return purchaseData;
    }
}
