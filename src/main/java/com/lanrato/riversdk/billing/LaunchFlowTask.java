/*
 * Opens the Play purchase screen for one product on the given activity, passing the product's
 * SkuDetails, the account id and the order id in the flow parameters. The outcome is not returned
 * here; it arrives at BillingManager.onPurchasesUpdated, which may retry this task if it is still
 * the current one.
 */
package com.lanrato.riversdk.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.common.log.LogHelper;

class LaunchFlowTask extends BillingManager.Task {
    final String oldSku;
    final SkuDetails skuDetails;
    final String accountId;
    final String orderId;
    final Activity activity;
    final BillingManager billingManager;

    LaunchFlowTask(BillingManager billingManager, String tag, String oldSku, SkuDetails skuDetails, String accountId,
                   String orderId, Activity activity) {
        super(tag);
        this.billingManager = billingManager;
        this.oldSku = oldSku;
        this.skuDetails = skuDetails;
        this.accountId = accountId;
        this.orderId = orderId;
        this.activity = activity;
    }


    @Override
    public void run() {
        if (billingManager.billingClient == null) {
            LogHelper.e("BillingManagerV4", "launchPurchaseFlow billingClient is null!");
            billingManager.purchaseListener.onFailure(10005, billingManager.getErrorMessage("r1_gp_billing_exception"));
            return;
        }

        // oldSku only affects this log line; it is not put into the flow parameters.
        LogHelper.d("BillingManagerV4", "Launching in-app purchase flow. Replace old SKU? " + (oldSku != null));
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId(orderId)
                .build();
        billingManager.billingClient.launchBillingFlow(activity, purchaseParams);
    }
}
