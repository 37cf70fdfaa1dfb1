/*
 * Queries SkuDetails for a list of products of one item type. It delegates to
 * performSkuDetailsQuery with retry enabled, so a missing client counts as a retryable internal
 * error.
 */
package com.lanrato.riversdk.billing;

import java.util.List;

import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.callback.ResultCallback;

class QueryProductListTask extends BillingManager.Task {
    final String itemType;
    final List skuList;
    final ResultCallback listener;
    final BillingManager billingManager;


    QueryProductListTask(BillingManager billingManager, String tag, List skuList, String itemType, ResultCallback<List<SkuDetails>> listener) {
        super(tag);
        this.billingManager = billingManager;
        this.skuList = skuList;
        this.itemType = itemType;
        this.listener = listener;
    }


    @Override
    public void run() {
        // Passes itself so that onSkuDetailsFinished can re-dispatch it under
        // QUERY_PRODUCTLIST_TAG.
        billingManager.performSkuDetailsQuery(this, true, skuList, itemType, listener);
    }
}
