/*
 * Reads the purchases of one item type with the client's synchronous queryPurchases call and logs
 * how long it took. It passes the result to onQueryPurchasesFinished, which either retries this
 * task or reports the purchase list or the error to the listener.
 */
package com.lanrato.riversdk.billing;

import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.List;

class QueryPurchasesTask extends BillingManager.Task {
    final String itemType;
    final ResultCallback listener;
    final BillingManager billingManager;

    QueryPurchasesTask(BillingManager billingManager, String tag, ResultCallback<List<Purchase>> listener, String itemType) {
        super(tag);
        this.billingManager = billingManager;
        this.listener = listener;
        this.itemType = itemType;
    }


    @Override
    public void run() {
        // A missing client means failure 10004 on this task's own listener, with no retry.
        if (billingManager.billingClient == null) {
            LogHelper.e("BillingManagerV4", "queryPurchases billingClient is null!");
            listener.onFailure(10004, billingManager.getErrorMessage("r1_gp_query_exception"));
            return;
        }

        long time = System.currentTimeMillis();
        Purchase.PurchasesResult purchasesResult = billingManager.billingClient.queryPurchases(itemType);
        LogHelper.i("BillingManagerV4", "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
        billingManager.onQueryPurchasesFinished(billingManager.appContext, this, purchasesResult, listener);
    }
}
