/*
 * Describes an SDK order through its life. It is made for a PurchaseInfo, stored in the resupply
 * database under its trans id, and later matched to the store purchase whose developer payload
 * carries that id. ResupplyDatabase reads orders back without their PurchaseInfo and rebuilds
 * product details only from the saved price micros and currency. Comparing by timestamp lets lists
 * of orders sort newest first.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * An SDK order of one store product. Orders sort newest first.
 */
public class OrderInfo implements Comparable<OrderInfo> {

    // the id the order's store purchase carries back as its developer payload; orders are kept by it
    private String transId;
    // the server's order id
    private String orderId;
    // the SDK's own id of the purchase (PurchaseInfo's trans id), for the asynchronous server paths
    private String sdkOrderId;
    /**
     * The store's product id; ResupplyDatabase also copies it into the product details it
     * rebuilds.
     */
    private String productId;
    // the purchase mode of the order: "1" synchronous, "2" asynchronous
    private String purchaseMode;
    // -1 failed, 0 not delivered, 1 delivered, 2 delivered before
    private int status;
    /**
     * Saved in the database by its enum name.
     */
    private PlatformInfo.Platform platform;
    // epoch milliseconds as text
    private String timestamp;
    /**
     * Only the price micros and the currency code are saved with the order.
     */
    private PurchaseProductDetails productDetails;
    // the game's purchase the order was made for; an order read back from the device has none
    private PurchaseInfo purchaseInfo;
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

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * An order can be kept only under its trans id.
     */
    public boolean isValid() {
        // A null or empty trans id makes the order invalid, since trans_id is the primary key of
        // the orders table.
        return StringUtils.isNotEmpty(transId);
    }

    @Override
    public int compareTo(OrderInfo other) {
        // The arguments are swapped so the larger time sorts first: with this order at "2000" and
        // the other at "1000", Long.compare(1000, 2000) is negative and this order comes first.
        return Long.compare(time(other.timestamp), time(timestamp));
    }

    /**
     * A null, empty or non-numeric timestamp reads as 0, so such orders sort after every dated
     * one.
     */
    private static long time(String timestamp) {
        try {
            return Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
