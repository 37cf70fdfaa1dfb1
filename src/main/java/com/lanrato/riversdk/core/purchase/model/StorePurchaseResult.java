/*
 * Pairs a product id with a StorePurchaseData; both start null and are set separately.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * A store purchase the server took, keyed by its product id.
 */
public class StorePurchaseResult {

    private String productId;
    private StorePurchaseData purchaseData;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseData(StorePurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }
}
