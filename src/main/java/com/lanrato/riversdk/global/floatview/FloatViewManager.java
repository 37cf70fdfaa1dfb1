/*
 * Singleton that adds one floating button per Activity. init must run first, because the
 * never-show flag, the saved page URL and the view's text and background are all read through the
 * application context it keeps. The page URL is stored rather than captured, and the click reads
 * it back at tap time.
 */
package com.lanrato.riversdk.global.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.login.GlobalLoginDao;
import com.lanrato.riversdk.session.SessionUrlHelper;

import org.json.JSONObject;

/**
 * The SDK's floating view over the game's Activity, shown once the role entered a server and the
 * server sent its "riverSdk" config ({"url": its page}); a tap opens that page with the session.
 */
public class FloatViewManager {

    private static final String VIEW_TAG = "riversdk_float_view";

    private static final FloatViewManager instance = new FloatViewManager();

    /**
     * Null until init is called.
     */
    private Context appContext;

    public static FloatViewManager getInstance() {
        return instance;
    }

    public void init(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Keeps the config's page and adds the view at the left edge of the Activity; an Activity that
     * already has it keeps it. A player who chose never to show it sees none.
     */
    public void showFloatView(final Activity activity, RoleInfo roleInfo, JSONObject functionInfo) {
        if (GlobalLoginDao.getInstance().isFloatViewNeverShow(appContext)) {
            return;
        }
        // optString gives "" when "url" is absent. The URL is saved even when the view already
        // exists, so a later config changes the page an existing button opens.
        GlobalLoginDao.getInstance().setFloatViewUrl(appContext, functionInfo.optString("url"));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The tag makes repeat calls on the same Activity add nothing.
        if (decor.findViewWithTag(VIEW_TAG) != null) {
            return;
        }
        TextView view = new TextView(activity);
        view.setTag(VIEW_TAG);
        view.setText(ResourceUtils.getString(appContext, "riversdk_float_view"));
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(ResourceUtils.getDrawableId(appContext, "riversdk_float_view_bg"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewUtil.openBrowser(activity, SessionUrlHelper.buildUrl(GlobalLoginDao.getInstance().getFloatViewUrl(appContext)));
            }
        });
        // 48 dp in pixels: 96 at density 2.0, 144 at density 3.0.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        // The decor view is a FrameLayout, so START | CENTER_VERTICAL puts the button at the start
        // edge, vertically centred over the game.
        decor.addView(view, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
    }
}
