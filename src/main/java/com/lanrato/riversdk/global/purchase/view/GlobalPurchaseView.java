/*
 * Shows a centered progress text while it starts a purchase through the default purchase business,
 * and finishes the hosting activity as soon as the business calls back, whatever the result.
 */
package com.lanrato.riversdk.global.purchase.view;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.purchase2.PurchaseBusinessFactory;

import java.util.Map;

/**
 * The purchase screen's view: it runs the purchase through the game's purchase business, which
 * reports the result to the game, and closes the screen when the purchase ends.
 */
public class GlobalPurchaseView extends FrameLayout {

    public GlobalPurchaseView(final Activity activity, PurchaseInfo purchaseInfo) {
        super(activity);
        TextView progress = new TextView(activity);
        progress.setText(ResourceUtils.getString(activity, "r1_sdk_purchase_progress"));
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The purchase starts from the constructor, so building the view launches it. The callback
        // never looks at code or result, so a failure closes the screen just as a success does.
        PurchaseBusinessFactory.getDefaultBusiness().launchPurchase(activity, purchaseInfo, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                activity.finish();
            }
        });
    }
}
