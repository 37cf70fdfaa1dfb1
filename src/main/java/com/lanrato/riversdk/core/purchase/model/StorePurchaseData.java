/*
 * Carries one store purchase through the SDK. It is built from the store's answer, saved in the
 * purchases table of the resupply database, and matched to an SDK order through its developer
 * payload. Equality and hashing use only the store order id, so a copy read back from the database
 * equals the object it was saved from.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * One purchase a store made: its ids, the store's purchase JSON and its signature.
 */
public class StorePurchaseData {

    private final PlatformInfo.Platform platform;
    // the store's order id
    private String orderId;
    private String packageName;
    private String productId;
    // epoch milliseconds as text
    private String purchaseTime;
    /**
     * Only the value 2 is interpreted here, as pending.
     */
    private int purchaseState;
    // the SDK order's trans id the purchase carries back
    private String developerPayload;
    private String purchaseToken;
    private String signature;
    private String originPurchaseData;
    // when the SDK got the purchase, epoch milliseconds as text
    private String timestamp = String.valueOf(System.currentTimeMillis());
    // 1 once consumed or acknowledged at the store
    private int consumeStatus;
    // 1 = in-app product, 2 = subscription
    private int purchaseType = 1;

    public StorePurchaseData(PlatformInfo.Platform platform) {
        // The platform can be set only here; ResupplyDatabase passes null when none was stored.
        this.platform = platform;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getConsumeStatus() {
        return consumeStatus;
    }

    public void setConsumeStatus(int consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    /**
     * The store has not been paid yet (purchase state 2).
     */
    public boolean isPendingOrder() {
        // Example: a state of 0 or 1 gives false; only exactly 2 is pending.
        return purchaseState == 2;
    }

    /**
     * One store purchase is one store order id, whichever copy holds it.
     */
    @Override
    public boolean equals(Object other) {
        // A null order id compares as the text "null", so two purchases without an order id are
        // equal; token, state and the other fields are ignored.
        return other instanceof StorePurchaseData && String.valueOf(orderId).equals(String.valueOf(((StorePurchaseData) other).orderId));
    }

    @Override
    public int hashCode() {
        // Hashes the same String.valueOf(orderId) that equals compares, so equal purchases hash
        // alike.
        return String.valueOf(orderId).hashCode();
    }
}
