/*
 * Acknowledges one purchase once the billing service is available. It builds acknowledge
 * parameters from the purchase token and routes the asynchronous answer through an
 * AcknowledgeResponseListener to BillingManager.onAcknowledgeFinished, which may re-run this same
 * task when the code is retryable.
 */
package com.lanrato.riversdk.billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;

class AcknowledgeTask extends BillingManager.Task {
    final Purchase purchase;
    final ResultCallback listener;
    final BillingManager billingManager;

    AcknowledgeTask(BillingManager billingManager, String tag, Purchase purchase, ResultCallback<Purchase> listener) {
        super(tag);
        this.billingManager = billingManager;
        this.purchase = purchase;
        this.listener = listener;
    }


    @Override
    public void run() {
        // Without a client no request is sent. The failure, code 10008, goes to the manager's
        // purchaseListener rather than to this task's own listener.
        if (billingManager.billingClient == null) {
            LogHelper.e("BillingManagerV4", "acknowledgeAsync billingClient is null!");
            billingManager.purchaseListener.onFailure(10008,
                    billingManager.getErrorMessage("r1_gp_acknowledge_exception"));
            return;
        }
        AcknowledgePurchaseParams.Builder acknowledgeParams = AcknowledgePurchaseParams.newBuilder().
                setPurchaseToken(purchase.getPurchaseToken());
        billingManager.billingClient.acknowledgePurchase(acknowledgeParams.build(), new AcknowledgeResponseListener(this, this));
    }
}
