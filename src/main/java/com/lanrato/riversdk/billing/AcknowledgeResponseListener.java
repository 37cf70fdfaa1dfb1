/*
 * Receives the Play Billing result of one acknowledge request. It logs the purchase JSON, the
 * response code and the debug message, printing "null" when the result is absent. It then hands
 * everything to the manager's onAcknowledgeFinished, which chooses between retry, success and
 * failure.
 */
package com.lanrato.riversdk.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.lanrato.riversdk.common.log.LogHelper;

class AcknowledgeResponseListener implements AcknowledgePurchaseResponseListener {
    /**
     * Passed back to onAcknowledgeFinished so that the retry logic can re-dispatch it under its
     * tag. AcknowledgeTask supplies itself for both constructor arguments.
     */
    final BillingManager.Task task;
    final AcknowledgeTask acknowledgeTask;

    AcknowledgeResponseListener(AcknowledgeTask acknowledgeTask, BillingManager.Task task) {
        this.acknowledgeTask = acknowledgeTask;
        this.task = task;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        LogHelper.d("BillingManagerV4", "acknowledge Purchase：" + acknowledgeTask.purchase.getOriginalJson());
        LogHelper.d("BillingManagerV4", "acknowledge Purchase finished. Response code: " + (billingResult == null ? "null" : billingResult.getResponseCode()));
        LogHelper.d("BillingManagerV4", "acknowledge Purchase finished. Response msg: " + (billingResult == null ? "null" : billingResult.getDebugMessage()));
        acknowledgeTask.billingManager.onAcknowledgeFinished(billingResult, task, acknowledgeTask.purchase, acknowledgeTask.listener);
    }
}
