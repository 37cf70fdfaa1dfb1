// Stand-in for the Play Billing 4 library's BillingClientStateListener: told when the connection
// to the store is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
