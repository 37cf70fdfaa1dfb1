/*
 * Holds shared BillingError constants; the class cannot be instantiated.
 */
package com.lanrato.riversdk.billing;

import com.android.billingclient.api.BillingClient;

/**
 * Billing errors that no store response gave.
 */
public final class BillingErrors {

    /**
     * Built once from BillingResponseCode.ERROR, so it carries the fatal-error text.
     */
    public static final BillingError GENERAL_ERROR = BillingError.fromResponseCode(BillingClient.BillingResponseCode.ERROR);

    private BillingErrors() {
    }
}
