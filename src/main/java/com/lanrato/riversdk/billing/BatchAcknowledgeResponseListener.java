/*
 * Billing-client callback for one acknowledge within a batch: it logs the purchase and the
 * response code, then hands the result to BillingManager.onAcknowledgeBatchFinished along with the
 * batch state (failMap, succList, ackResult, lastone, listener) held by its BatchAcknowledgeTask.
 */
package com.lanrato.riversdk.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.lanrato.riversdk.common.log.LogHelper;

class BatchAcknowledgeResponseListener implements AcknowledgePurchaseResponseListener {
    final BillingManager.Task task;
    final BatchAcknowledgeTask acknowledgeTask;

    BatchAcknowledgeResponseListener(BatchAcknowledgeTask acknowledgeTask, BillingManager.Task batchTask) {
        this.acknowledgeTask = acknowledgeTask;
        this.task = batchTask;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        LogHelper.d("BillingManagerV4", "acknowledge Purchase：" + acknowledgeTask.purchase.getOriginalJson());
        // The null check guards only the log text; a null billingResult is still forwarded
        // unchanged.
        LogHelper.d("BillingManagerV4", "acknowledge Purchase finished. Response code: " + (billingResult == null ? "null" : billingResult.getResponseCode()));
        acknowledgeTask.billingManager.onAcknowledgeBatchFinished(billingResult, task, acknowledgeTask.purchase, acknowledgeTask.failMap,
                acknowledgeTask.succList, acknowledgeTask.ackResult, acknowledgeTask.lastone, acknowledgeTask.listener);
    }
}
