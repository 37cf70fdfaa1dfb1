/*
 * Hosts the purchase view for one purchase. onCreate builds the view by reflection from the
 * intent's class name and PurchaseInfo. Activity results go to the default purchase business,
 * which is also told to release the activity when it is destroyed.
 */
package com.lanrato.riversdk.core.purchase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.purchase2.PurchaseBusinessFactory;

/**
 * The purchase screen. It shows the view named by the IVIEW_CLASS_PATH extra, made with this
 * activity and the PURCHASEINFO extra; the view runs the purchase.
 */
public class GooglePlayV3Activity extends BaseActivity {

    private static final String TAG = "GooglePlayV3Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            // The class must be a View with a public (Activity, PurchaseInfo) constructor; a
            // missing extra, an unknown class or a constructor that throws all end in the catch.
            View view = (View) Class.forName(intent.getStringExtra("IVIEW_CLASS_PATH"))
                    .getConstructor(Activity.class, PurchaseInfo.class)
                    .newInstance(this, intent.getSerializableExtra("PURCHASEINFO"));
            setContentView(view);
        } catch (Exception e) {
            LogHelper.e(TAG, "no purchase view: " + e);
            // Finishing closes the screen rather than leaving it without content.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PurchaseBusinessFactory.getDefaultBusiness().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The business is released from the activity before super.onDestroy runs.
        PurchaseBusinessFactory.getDefaultBusiness().releaseActivity(this);
        super.onDestroy();
    }
}
