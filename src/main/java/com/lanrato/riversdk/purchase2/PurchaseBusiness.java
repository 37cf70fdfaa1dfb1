/*
 * Entry points of a purchase business: start a purchase, launch one with a result callback, and
 * report its channel name.
 */
package com.lanrato.riversdk.purchase2;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

public interface PurchaseBusiness {

    void startPurchase(Activity activity, PurchaseInfo purchaseInfo);

    /**
     * 发起购买
     *
     * @param activity     当前 Activity
     * @param purchaseInfo
     * @param listener     购买结果回调
     */
    void launchPurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback listener);

    /**
     * BasePurchaseBusiness uses this value as the view class path.
     */
    String getChannelName();
}
