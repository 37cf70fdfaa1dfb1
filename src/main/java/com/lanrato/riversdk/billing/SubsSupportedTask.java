/*
 * Asks the client whether subscriptions are supported and reports the answer to the listener. OK
 * gives onSuccess(1); any other code fails with 10003 unless it is retryable, in which case the
 * manager re-runs this task through executeServiceRequest. isFeatureSupported is called
 * synchronously, so the whole check finishes within run.
 */
package com.lanrato.riversdk.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;

class SubsSupportedTask extends BillingManager.Task {
    final ResultCallback listener;
    final BillingManager billingManager;

    SubsSupportedTask(BillingManager billingManager, String tag, ResultCallback<Integer> listener) {
        super(tag);
        this.billingManager = billingManager;
        this.listener = listener;
    }


    @Override
    public void run() {
        if (billingManager.billingClient == null) {
            LogHelper.e("BillingManagerV4", "isSubscriptionsSupported billingClient is null!");
            listener.onFailure(10003, billingManager.getErrorMessage("r1_gp_init_exception"));
            return;
        }
        BillingResult billingResult = billingManager.billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        // A null result is reported as 10003 without any retry.
        if (billingResult == null) {
            LogHelper.e("BillingManagerV4", "isSubscriptionsSupported return billingResult is null!!!");
            listener.onFailure(10003, billingManager.getErrorMessage("r1_gp_init_exception"));
            return;
        }

        LogHelper.w("BillingManagerV4", "isSubscriptionsSupported response: " + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            listener.onSuccess(1);
            return;
        }

        // For response code c, the message becomes "[c]:" followed by
        // BillingError.getMessageByCode(c). It is built before the retry check but is only
        // delivered if no retry happens.
        String msg = BillingError.getMessageByCode(billingResult.getResponseCode());
        msg = "[" + billingResult.getResponseCode() + "]:" + msg;
        LogHelper.e("BillingManagerV4", "isSubscriptionsSupported failed!!! msg=" + msg);
        if (billingManager.retryTaskIfNeeded(this, billingResult)) {
            return;
        }

        listener.onFailure(10003, msg);
    }
}
