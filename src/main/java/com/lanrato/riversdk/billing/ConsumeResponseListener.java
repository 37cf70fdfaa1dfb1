/*
 * Billing-client callback for a consume of a single purchase outside any batch: it logs the
 * purchase, the response code and the debug message, then reports to
 * BillingManager.onSingleConsumeFinished with the task's listener.
 */
package com.lanrato.riversdk.billing;

import com.android.billingclient.api.BillingResult;
import com.lanrato.riversdk.common.log.LogHelper;

class ConsumeResponseListener implements com.android.billingclient.api.ConsumeResponseListener {
    final BillingManager.Task task;
    final ConsumeTask consumeTask;

    ConsumeResponseListener(ConsumeTask consumeTask, BillingManager.Task task) {
        this.consumeTask = consumeTask;
        this.task = task;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        LogHelper.d("BillingManagerV4", "consume Purchase：" + consumeTask.purchase.getOriginalJson());
        LogHelper.d("BillingManagerV4", "consume Purchase finished. Response code: " + (billingResult == null ? "null" : billingResult.getResponseCode()));
        LogHelper.d("BillingManagerV4", "consume Purchase finished. Response msg: " + (billingResult == null ? "null" : billingResult.getDebugMessage()));
        consumeTask.billingManager.onSingleConsumeFinished(billingResult, task, consumeTask.purchase, consumeTask.listener);
    }
}
