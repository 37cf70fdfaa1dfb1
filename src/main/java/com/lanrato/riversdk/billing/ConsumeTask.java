/*
 * Consumes a single purchase for consumePurchase. Once the service is available, it sends a
 * consume request keyed by the purchase token and hands the asynchronous answer to a
 * ConsumeResponseListener built from this task. The manager may re-run the same task on a
 * retryable result, so run can execute more than once.
 */
package com.lanrato.riversdk.billing;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;

class ConsumeTask extends BillingManager.Task {
    final Purchase purchase;
    final ResultCallback listener;
    final BillingManager billingManager;

    ConsumeTask(BillingManager billingManager, String tag, Purchase purchase, ResultCallback<Purchase> listener) {
        super(tag);
        this.billingManager = billingManager;
        this.purchase = purchase;
        this.listener = listener;
    }


    @Override
    public void run() {
        // A missing client reports 10006 through the manager's purchaseListener, not through this
        // task's listener.
        if (billingManager.billingClient == null) {
            LogHelper.e("BillingManagerV4", "consumeAsync billingClient is null!");
            billingManager.purchaseListener.onFailure(10006,
                    billingManager.getErrorMessage("r1_gp_consume_exception"));
            return;
        }
        ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken());
        billingManager.billingClient.consumeAsync(consumeParams.build(), new ConsumeResponseListener(this, this));
    }
}
