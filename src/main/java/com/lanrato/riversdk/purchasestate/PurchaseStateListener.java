package com.lanrato.riversdk.purchasestate;

/**
 * Follows a purchase through its states.
 */
public interface PurchaseStateListener {

    /**
     * The purchase business a running purchase belongs to.
     */
    interface Callback {
    }
}
