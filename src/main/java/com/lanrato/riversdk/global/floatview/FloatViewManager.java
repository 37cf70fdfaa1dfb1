package com.lanrato.riversdk.global.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.RoleInfo;

import org.json.JSONObject;

/**
 * The SDK's floating view over the game's Activity, shown once the role entered a server and the
 * server sent its "riverSdk" config.
 */
public class FloatViewManager {

    private static final String VIEW_TAG = "riversdk_float_view";

    private static final FloatViewManager instance = new FloatViewManager();

    private Context appContext;

    public static FloatViewManager getInstance() {
        return instance;
    }

    public void init(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Adds the view at the left edge of the Activity; an Activity that already has it keeps it.
     */
    public void showFloatView(Activity activity, RoleInfo roleInfo, JSONObject functionInfo) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.findViewWithTag(VIEW_TAG) != null) {
            return;
        }
        TextView view = new TextView(activity);
        view.setTag(VIEW_TAG);
        view.setText(ResourceUtils.getString(appContext, "riversdk_float_view"));
        view.setTextColor(0xFFFFFFFF);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(ResourceUtils.getDrawableId(appContext, "riversdk_float_view_bg"));
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        decor.addView(view, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
    }
}
