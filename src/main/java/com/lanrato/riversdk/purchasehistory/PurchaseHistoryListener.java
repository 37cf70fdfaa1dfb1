/*
 * Receives the results of a purchase-history check in stages. queryPurchaseEnd comes before any
 * consuming, because whatever remains in its list is what gets consumed.
 */
package com.lanrato.riversdk.purchasehistory;

import com.lanrato.riversdk.core.purchase.model.ConsumeResultData;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * The steps of a purchase-history check; code 1 is success.
 */
public interface PurchaseHistoryListener {

    /**
     * The purchases the store still holds. The list may be changed: what is left of it is consumed
     * afterwards.
     */
    void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> list);

    /**
     * The consumed purchases (consume status 1) and those that failed.
     */
    void consumeEnd(int code, String msg, List<StorePurchaseData> succList, Map<StorePurchaseData, ConsumeResultData> failMap);

    /**
     * Gets the same kinds of results as consumeEnd: the purchases that succeeded, and the failed
     * ones mapped to their result data.
     */
    void acknowledgeEnd(int code, String msg, List<StorePurchaseData> succList, Map<StorePurchaseData, ConsumeResultData> failMap);
}
