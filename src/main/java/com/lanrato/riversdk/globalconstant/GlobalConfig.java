/*
 * Gathers the global build's settings: its SDK name, class names for its login, purchase, web view
 * and JavaScript-bridge parts, and storage locations, on top of the inherited channel constants.
 */
package com.lanrato.riversdk.globalconstant;

import android.os.Environment;

import com.lanrato.riversdk.core.constant.ChannelConstants;

public class GlobalConfig extends ChannelConstants {

    public static final String SDK_NAME = "RiverSDK_GLOBAL";

    /**
     * Full class names are kept as strings, so the classes are referred to by name instead of by
     * import.
     */
    public static final String LOGIN_VIEW_CLASS = "com.lanrato.riversdk.global.login.view.GlobalLoginContentView";
    public static final String PURCHASE_VIEW_CLASS = "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView";
    public static final String JS_METHOD_CLASS = "com.lanrato.riversdk.global.webview.model.GlobalJSMethod";
    public static final String PRESENTER_CLASS = "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter";
    public static final String WEB_VIEW_CLASS = "com.lanrato.riversdk.global.webview.view.GlobalWebContentView";

    public static final String SECRET_VALUE = "YOUR_SECRET_KEY";
    public static final String SDK_CTRL_NAME = "sdkCtrl";
    /**
     * Both storage paths are computed once, when this class is first initialized, and do not
     * change afterwards.
     */
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String DATA_DIR_PATH = EXTERNAL_STORAGE_PATH + "/Android/data/global37";
}
