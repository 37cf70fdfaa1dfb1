/*
 * Holds one store product as the store reports it, tied to the platform given at construction.
 * Only priceMicros and currencyCode decide isValid. ResupplyDatabase saves those two fields with
 * an order and rebuilds a details object from them, leaving the other fields empty.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * A store product as the store describes it: id, type, price and the store's own JSON.
 */
public class PurchaseProductDetails {

    private final PlatformInfo.Platform platform;
    // 1 = in-app product, 2 = subscription
    private int purchaseType;
    private String productId;
    /**
     * The store's own type text, separate from the numeric purchaseType.
     */
    private String type;
    private String price;
    private String title;
    private String description;
    private String jsonData;
    private String currencyCode;
    // the price in micro-units, one currency unit = 1,000,000
    private String priceMicros;

    public PurchaseProductDetails(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    public void setPriceMicros(String priceMicros) {
        this.priceMicros = priceMicros;
    }

    /**
     * The price is known: micros and currency are both given.
     */
    public boolean isValid() {
        // Example: micros "990000" with a null or empty currency is invalid; the display price
        // text is not checked.
        return StringUtils.isNotEmpty(priceMicros) && StringUtils.isNotEmpty(currencyCode);
    }
}
