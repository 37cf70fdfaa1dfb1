/*
 * Describes the server's steps of a purchase in one purchase mode. createOrder turns a channel
 * order id, the game's purchase and the product into an OrderInfo. requestOrderId asks the server
 * for the order, and deliverPurchase reports the store purchase made for that order.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.json.JSONObject;

/**
 * The server's side of a purchase in one purchase mode ("1" synchronous, "2" asynchronous): the
 * order for a store product, and the delivery of the store purchase.
 */
public interface PurchaseMode {

    /**
     * channelOrderId is the id from which the OrderInfo is built.
     */
    OrderInfo createOrder(String channelOrderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails);

    /**
     * Asks the server for the purchase's order and answers it as an OrderInfo.
     */
    void requestOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle extras,
                        ResultCallback<OrderInfo> listener);

    /**
     * Sends the order's store purchase to the server's deliver path and hands on its answer.
     *
     * @param sync true sends on the calling thread and answers there
     */
    void deliverPurchase(Context context, OrderInfo orderInfo, StorePurchaseData purchaseData, boolean sync,
                         JsonCallback<JSONObject> callback);
}
