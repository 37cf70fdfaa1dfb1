/*
 * Handles one step of a batch consumption started by consumePurchases. Every purchase gets its own
 * task, yet all tasks of a batch hold the same failure map, success list and result map, and
 * lastone marks the final purchase. run sends a consume request for the purchase token and hands
 * the asynchronous answer to a BatchConsumeResponseListener built from this task.
 */
package com.lanrato.riversdk.billing;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.List;
import java.util.Map;

class BatchConsumeTask extends BillingManager.Task {
    final Purchase purchase;
    final Map<Purchase, BillingError> failMap;
    final List<Purchase> succList;
    final Map<String, Object> consumeResult;
    final boolean lastone;
    final ResultCallback<Map<String, Object>> listener;
    final BillingManager billingManager;
    BatchConsumeTask(BillingManager billingManager, String tag, Purchase purchase,
                     Map<Purchase, BillingError> failMap, List<Purchase> succList,
                     Map<String, Object> consumeResult, boolean lastone, ResultCallback<Map<String, Object>> listener) {
        super(tag);
        this.billingManager = billingManager;
        this.purchase = purchase;
        this.failMap = failMap;
        this.succList = succList;
        this.consumeResult = consumeResult;
        this.lastone = lastone;
        this.listener = listener;
    }


    @Override
    public void run() {
        // With no client this step stops here and reports code 10006 through the manager's
        // purchaseListener. Nothing is added to the shared collections for this purchase.
        if (billingManager.billingClient == null) {
            LogHelper.e("BillingManagerV4", "consumeAsync billingClient is null!");
            billingManager.purchaseListener.onFailure(10006,
                    billingManager.getErrorMessage("r1_gp_consume_exception"));
            return;
        }
        ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken());
        billingManager.billingClient.consumeAsync(consumeParams.build(), new BatchConsumeResponseListener(this, this));
    }
}
