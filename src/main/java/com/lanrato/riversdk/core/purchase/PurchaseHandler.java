/*
 * Declares what a store implementation must provide to the SDK, answering through ResultCallback
 * with the SDK's own models instead of the store's types. The models link the steps: an order goes
 * into a purchase as OrderInfo, and the purchase comes back as StorePurchaseData, which the query
 * and consume methods also use. Consuming has several forms, for a list, a single purchase and a
 * fallback.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * One store's purchase operations, answered as the SDK's purchase models. Each store has its own
 * subclass.
 */
public abstract class PurchaseHandler {

    public abstract String getName();

    public abstract void init(Context context);

    /**
     * Connects to the store with the store's settings; answers 1 once connected.
     */
    public abstract void initialize(Context context, PlatformInfo.PlatformConfig config, ResultCallback<Integer> listener);

    public abstract void initBilling(Context context, ResultCallback<Integer> listener);

    public abstract void release(Context context);

    public abstract void startPurchase(Activity activity, OrderInfo orderInfo, ResultCallback<StorePurchaseData> listener);

    public abstract void fetchProductDetail(Context context, String productId, ResultCallback<PurchaseProductDetails> listener);

    public abstract void queryProductDetail(Context context, String productId, ResultCallback<PurchaseProductDetails> listener);

    /**
     * purchaseType here is the int code the models use, 1 for an in-app product and 2 for a
     * subscription; queryPurchases takes its type as a String.
     */
    public abstract void queryProductsByType(Context context, int purchaseType, List<String> skuList, ResultCallback<List<PurchaseProductDetails>> listener);

    public abstract void queryProducts(Context context, List<String> skuList, ResultCallback<List<PurchaseProductDetails>> listener);

    /**
     * The purchases the store still holds for the user.
     */
    public abstract void queryPurchases(Context context, String purchaseType, ResultCallback<List<StorePurchaseData>> listener);

    /**
     * Consumes the purchases; answers a map with the failed ones (CONSUME_FAIL_MAP) and the
     * consumed ones (CONSUME_SUCCESS_LIST).
     */
    public abstract void consumePurchases(Context context, List<StorePurchaseData> purchaseList, ResultCallback<Map<String, Object>> listener);

    public abstract void consumePurchase(Context context, StorePurchaseData storePurchaseData, ResultCallback<StorePurchaseData> listener);

    /**
     * This method and consumePurchasesFallback declare throws Exception, so callers must handle
     * what an implementation throws as well as the callback.
     */
    public abstract void consumeSingle(Context context, StorePurchaseData storePurchaseData, ResultCallback<StorePurchaseData> listener) throws Exception;

    public abstract void consumePurchasesFallback(Context context, List<StorePurchaseData> purchaseList, ResultCallback<Map<String, Object>> listener) throws Exception;

    public abstract void launchPurchase(Activity activity, OrderInfo orderInfo, ResultCallback<StorePurchaseData> listener);

    /**
     * Takes the arguments Activity.onActivityResult receives, together with the activity they
     * arrived on.
     */
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
