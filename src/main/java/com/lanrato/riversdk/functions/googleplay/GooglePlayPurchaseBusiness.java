/*
 * Google Play purchase business. The constructor picks one purchase flow by mode and uses it both
 * as the inherited purchaseHandler, for order ids, and directly, for delivery. startPurchase
 * caches the purchase and opens the purchase screen. performPurchase runs the inherited purchase
 * and maps each outcome to a code and message. Order requests are wrapped in an OrderCallback
 * before they reach the flow.
 */
package com.lanrato.riversdk.functions.googleplay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.globalconstant.GlobalConfig;
import com.lanrato.riversdk.purchase.GooglePurchaseFlow;
import com.lanrato.riversdk.purchase2.BasePurchaseBusiness;
import com.lanrato.riversdk.purchaserequest.BasePurchaseFlow;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * The Google Play purchase business of one purchase mode: "2" orders and delivers through the
 * asynchronous server paths (GooglePurchaseFlow), any other mode through the synchronous ones.
 */
public class GooglePlayPurchaseBusiness extends BasePurchaseBusiness {

    private final BasePurchaseFlow flow;

    public GooglePlayPurchaseBusiness(String purchaseMode) {
        // "2".equals keeps a null mode safe: null, "1" and every other value get BasePurchaseFlow.
        flow = "2".equals(purchaseMode) ? new GooglePurchaseFlow() : new BasePurchaseFlow();
        // The same object as flow, so requestOrderId and deliverPurchase both talk to one flow.
        purchaseHandler = flow;
    }

    /**
     * Keeps the purchase's fields and opens the purchase screen, which runs the purchase.
     */
    @Override
    public void startPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        cachePurchaseInfo(activity, purchaseInfo);
        openPurchaseActivity(activity, purchaseInfo);
    }

    @Override
    public void launchPurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback listener) {
        // launchPurchase adds nothing of its own; it and the purchase screen both end in
        // performPurchase.
        performPurchase(activity, purchaseInfo, listener);
    }

    @Override
    public String getChannelName() {
        return GlobalConfig.PURCHASE_VIEW_CLASS;
    }

    /**
     * Runs the purchase; its result goes to the game's purchase callback and then to the listener
     * (status 1 on success, else the failure's code).
     */
    @Override
    public void performPurchase(Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback listener) {
        // Calls the inherited four-argument startPurchase with the purchase's platform, not the
        // two-argument override above.
        startPurchase(activity, purchaseInfo.getPlatform(), purchaseInfo, new ResultCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // The success Bundle is ignored; success always maps to code 1.
                finish(1, "success");
            }

            @Override
            public void onFailure(int code, String message) {
                finish(code, message);
            }

            @Override
            public void onCancel() {
                // A cancel is reported as code -1 with the message "canceled".
                finish(-1, "canceled");
            }

            @Override
            public void onError(int code, String message, Map<String, Object> dataMap) {
                finish(code, message);
            }

            // Every outcome goes first to notifyPurchaseResult and then to the listener as {"msg":
            // message}.
            private void finish(int code, String message) {
                notifyPurchaseResult(purchaseInfo, code, message, null);
                listener.onResult(code, Collections.singletonMap("msg", message));
            }
        });
    }

    @Override
    public void requestOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle extras,
                               ResultCallback<OrderInfo> listener) {
        // The OrderCallback also receives the purchase and its product details along with the
        // caller's listener.
        purchaseHandler.requestOrderId(activity, purchaseInfo, productDetails, extras, new OrderCallback(purchaseInfo, productDetails, listener));
    }

    @Override
    public void deliverPurchase(Context context, OrderInfo orderInfo, StorePurchaseData purchaseData, boolean sync,
                                JsonCallback<JSONObject> callback) {
        // sync is passed through unchanged; which server paths it uses depends on the flow chosen
        // in the constructor.
        flow.deliver(context, orderInfo, purchaseData, sync, callback);
    }
}
