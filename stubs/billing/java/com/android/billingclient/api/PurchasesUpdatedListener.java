// Stand-in for the Play Billing 4 library's PurchasesUpdatedListener: gets the end of each billing
// flow and the purchases the store delivers.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
