/*
 * Billing-client callback for one consume within a batch, the consume twin of the acknowledge
 * listener: it logs, then passes the result and its BatchConsumeTask's batch state to
 * BillingManager.onConsumeFinished.
 */
package com.lanrato.riversdk.billing;

import com.android.billingclient.api.BillingResult;
import com.lanrato.riversdk.common.log.LogHelper;

class BatchConsumeResponseListener implements com.android.billingclient.api.ConsumeResponseListener {
    final BillingManager.Task task;
    final BatchConsumeTask consumeTask;

    BatchConsumeResponseListener(BatchConsumeTask consumeTask, BillingManager.Task batchTask) {
        this.consumeTask = consumeTask;
        this.task = batchTask;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        LogHelper.d("BillingManagerV4", "consume Purchase：" + consumeTask.purchase.getOriginalJson());
        LogHelper.d("BillingManagerV4", "consume Purchase finished. Response code: " + (billingResult == null ? "null" : billingResult.getResponseCode()));
        consumeTask.billingManager.onConsumeFinished(billingResult, task, consumeTask.purchase, consumeTask.failMap,
                consumeTask.succList, consumeTask.consumeResult, consumeTask.lastone, consumeTask.listener);
    }
}
