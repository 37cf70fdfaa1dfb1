/*
 * Turns the result of a billing service setup into the initialize callback. ServiceConnection
 * attaches the setup BillingResult as taskParams before running this task. run maps OK to
 * onSuccess(1), a retryable code to a new connection attempt, and anything else to failure 10003.
 */
package com.lanrato.riversdk.billing;

import com.android.billingclient.api.BillingResult;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;

class InitTask extends BillingManager.Task {
    final ResultCallback listener;
    final BillingManager billingManager;

    InitTask(BillingManager billingManager, String tag, ResultCallback<Integer> listener) {
        super(tag);
        this.billingManager = billingManager;
        this.listener = listener;
    }


    @Override
    public void run() {
        // taskParams is null when the task ran without a connection because no client existed.
        if (taskParams == null) {
            LogHelper.e("BillingManagerV4", "startServiceConnection billingResult is null!!!");
            listener.onFailure(10003, billingManager.getErrorMessage("r1_gp_init_exception"));
            return;
        }
        BillingResult billingResult = (BillingResult) taskParams;
        if (billingManager.isResultOk(billingResult)) {
            LogHelper.e("BillingManagerV4", "startServiceConnection success!!!");
            listener.onSuccess(1);
            return;
        }

        String msg = BillingError.getMessageByCode(billingResult.getResponseCode());
        msg = "[" + billingResult.getResponseCode() + "]:" + msg;
        LogHelper.e("BillingManagerV4", "startServiceConnection failed!!! msg=" + msg);
        // A retry reconnects, because the failed setup left the connection not connected, and this
        // task then runs again with the new result.
        if (billingManager.retryTaskIfNeeded(this, billingResult)) {
            return;
        }

        listener.onFailure(10003, msg);
    }
}
