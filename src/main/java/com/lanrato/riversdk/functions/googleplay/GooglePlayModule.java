/*
 * Google Play channel module that also serves as the purchase business creator.
 */
package com.lanrato.riversdk.functions.googleplay;

import com.lanrato.riversdk.purchase2.BasePurchaseBusiness;
import com.lanrato.riversdk.purchase2.PurchaseBusinessFactory;
import com.lanrato.riversdk.startup.PlatformModule;

/**
 * The Google Play channel (PTCODE "googleplay"): it makes the purchase business of each purchase
 * mode.
 */
public class GooglePlayModule implements PlatformModule, PurchaseBusinessFactory.PurchaseBusinessCreator {

    @Override
    public BasePurchaseBusiness createPurchaseBusiness(String purchaseMode) {
        // A new business on every call; the mode string picks its flow, "2" for the asynchronous
        // one.
        return new GooglePlayPurchaseBusiness(purchaseMode);
    }
}
