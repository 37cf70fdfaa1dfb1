/*
 * Wraps one queued delivery: deliver makes a ServerResult, hands it with the order and purchase to
 * a PurchaseMode and counts the attempt. isRetryable and getRetryCount let the caller decide
 * whether to queue the task again, and the callback travels with the task for whoever reports the
 * outcome.
 */
package com.lanrato.riversdk.b0;

import com.lanrato.riversdk.a0.ResupplyInfo;
import com.lanrato.riversdk.a0.ServerResult;
import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.core.purchase.PurchaseMode;
import com.lanrato.riversdk.y.ResupplyCallback;

/**
 * Delivers one stored store purchase to the server. Tasks are equal when they deliver the same
 * store order.
 */
public class DeliverTask {

    private final String gpOrderId;
    private final ResupplyInfo resupplyInfo;
    private ResupplyCallback callback;
    private int deliverCount;

    public DeliverTask(String gpOrderId, ResupplyInfo resupplyInfo) {
        this.gpOrderId = gpOrderId;
        this.resupplyInfo = resupplyInfo;
    }

    public ResupplyInfo getResupplyInfo() {
        return resupplyInfo;
    }

    /**
     * Sends the purchase on the calling thread through the purchase mode of its order.
     */
    public ServerResult deliver(PurchaseMode purchaseMode) {
        // Counted before sending, so a delivery that throws still counts as an attempt; after the
        // first call getRetryCount is 0.
        deliverCount++;
        ServerResult result = new ServerResult();
        purchaseMode.deliverPurchase(SdkManager.getInstance().getContext(), resupplyInfo.getOrderInfo(),
                resupplyInfo.getPurchaseData(), true, result);
        // Returned as soon as deliverPurchase returns; its fields hold the answer only if the
        // callback ran by then.
        return result;
    }

    /**
     * A failed delivery may be tried again.
     */
    public boolean isRetryable() {
        return true;
    }

    /**
     * The deliveries after the first one.
     */
    public int getRetryCount() {
        // Gives -1 before any delivery.
        return deliverCount - 1;
    }

    public ResupplyCallback getCallback() {
        return callback;
    }

    public void setCallback(ResupplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean equals(Object other) {
        // Only the order id is compared, so tasks with different ResupplyInfo or callbacks are
        // equal; String.valueOf makes two null ids equal instead of throwing.
        return other instanceof DeliverTask && String.valueOf(gpOrderId).equals(String.valueOf(((DeliverTask) other).gpOrderId));
    }

    @Override
    public int hashCode() {
        return String.valueOf(gpOrderId).hashCode();
    }
}
