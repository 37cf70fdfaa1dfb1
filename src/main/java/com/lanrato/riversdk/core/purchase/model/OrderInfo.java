package com.lanrato.riversdk.core.purchase.model;

/**
 * An SDK order of one store product.
 */
public class OrderInfo {

    private PurchaseProductDetails productDetails;
    private String obfuscatedAccountId;
    // the order's id in the store's purchase; it comes back as the purchase's developer payload
    private String obfuscatedProfileId;

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(PurchaseProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public void setObfuscatedAccountId(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public void setObfuscatedProfileId(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }
}
