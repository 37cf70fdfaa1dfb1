/*
 * Handles one step of a batch acknowledgement started by acknowledgePurchases. Every purchase in
 * the batch gets its own task, but all tasks of one call hold the same failure map, success list
 * and result map, and lastone marks the final purchase. run sends an acknowledge request for the
 * purchase token and hands the asynchronous answer to a BatchAcknowledgeResponseListener built
 * from this task.
 */
package com.lanrato.riversdk.billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.List;
import java.util.Map;

class BatchAcknowledgeTask extends BillingManager.Task {
    final Purchase purchase;
    /**
     * The same map instance is passed to every task of one acknowledgePurchases call, so results
     * from all purchases gather in one place.
     */
    final Map<Purchase, BillingError> failMap;
    final List<Purchase> succList;
    final Map<String, Object> ackResult;
    final boolean lastone;
    final ResultCallback<Map<String, Object>> listener;
    final BillingManager billingManager;

    BatchAcknowledgeTask(BillingManager billingManager, String tag, Purchase purchase,
                     Map<Purchase, BillingError> failMap, List<Purchase> succList,
                     Map<String, Object> ackResult, boolean lastone, ResultCallback<Map<String, Object>> listener) {
        super(tag);
        this.billingManager = billingManager;
        this.purchase = purchase;
        this.failMap = failMap;
        this.succList = succList;
        this.ackResult = ackResult;
        this.lastone = lastone;
        this.listener = listener;
    }

    @Override
    public void run() {
        // With no client this step stops here and reports 10008 through the manager's
        // purchaseListener. Nothing is added to the shared collections for this purchase.
        if (billingManager.billingClient == null) {
            LogHelper.e("BillingManagerV4", "acknowledgeAsync billingClient is null!");
            billingManager.purchaseListener.onFailure(10008,
                    billingManager.getErrorMessage("r1_gp_acknowledge_exception"));
            return;
        }
        AcknowledgePurchaseParams.Builder acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken());
        billingManager.billingClient.acknowledgePurchase(acknowledgeParams.build(), new BatchAcknowledgeResponseListener(this, this));
    }
}
