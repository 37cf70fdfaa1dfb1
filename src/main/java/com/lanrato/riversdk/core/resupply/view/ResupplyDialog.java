/*
 * Builds a modal prompt whose layout and view ids are looked up by name at runtime, with an
 * optional text or custom-view body and up to two buttons. The constructor inflates the layout and
 * wires both buttons. Callers then chain setContent, setClickListener and setCanceled, each of
 * which returns the dialog. setClickListener stores the listener and shows only the buttons whose
 * label is non-empty, then changeSplitStatus sets the dividers to match. A button click is
 * tracked, dismisses the dialog and then calls onConfirm or onCancel; the back key also calls
 * onCancel.
 */
package com.lanrato.riversdk.core.resupply.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ClickListener;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class ResupplyDialog extends BaseDialog implements View.OnClickListener{
    public static final String TAG = "ResupplyDialog";
    private Activity mActivity;
    private FrameLayout mFlContent;
    private TextView mTvContent;
    private TextView mTvConfirm;
    private TextView mTvCancel;
    private View vertical_split;
    private View horizontal_split;
    private LinearLayout mLlBtn;

    /**
     * Set by setClickListener and may be null, in which case the buttons and the back key only
     * dismiss the dialog.
     */
    private ClickListener mListener;
    public ResupplyDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
        initView(activity);
    }

    /**
     * The button row and horizontal divider show when at least one button shows, and the vertical
     * divider only when both do. For example, (true, false) leaves the row and horizontal divider
     * visible and hides the vertical divider. If either divider was not found, nothing changes.
     */
    private void changeSplitStatus(boolean toConfirm, boolean toCancel) {
        if (horizontal_split == null || vertical_split == null) {
            return;
        }
        if (toConfirm || toCancel) {
            horizontal_split.setVisibility(View.VISIBLE);
            mLlBtn.setVisibility(View.VISIBLE);
        } else {
            horizontal_split.setVisibility(View.GONE);
            mLlBtn.setVisibility(View.GONE);
        }
        if (toConfirm && toCancel) {
            vertical_split.setVisibility(View.VISIBLE);
        } else {
            vertical_split.setVisibility(View.GONE);
        }
    }

    private void initView(Activity activity) {
        LogHelper.e(TAG,"initView");
        // By default an outside touch does not dismiss the dialog; setCanceled can change this
        // later.
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_resupply_dialog"), null);
        setContentView(view);
        // The views must exist under these names in the layout: mTvConfirm and mTvCancel are used
        // without null checks here and in setClickListener.
        mFlContent = (FrameLayout) view.findViewById(ResourceUtils.getResourceId(activity, "fl_content"));
        mTvContent = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_content"));
        mTvConfirm = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_confirm"));
        mTvCancel = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_cancel"));
        mLlBtn = (LinearLayout)view.findViewById(ResourceUtils.getResourceId(activity,"ll_btn"));
        vertical_split = view.findViewById(ResourceUtils.getResourceId(activity,"vertical_split"));
        horizontal_split = view.findViewById(ResourceUtils.getResourceId(activity,"horizontal_split"));

        mTvConfirm.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // onCancel runs after super has handled the back key, whatever super did with it.
        super.onBackPressed();
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to the monitor before the view is compared with the buttons.
        RiverDataMonitor.getInstance().trackViewClick(this,v);
        // In both branches dismiss runs before the listener callback.
        if (v.equals(mTvConfirm)) {
            dismiss();
            if (mListener != null) {
                mListener.onConfirm();
            }
        } else if (v.equals(mTvCancel)) {
            dismiss();
            if (mListener != null) {
                mListener.onCancel();
            }
        }
    }
    /**
     * One flag sets both outside-touch and back-key cancellation.
     */
    public ResupplyDialog setCanceled(boolean flag) {
        LogHelper.e(TAG,"setCanceled flag="+flag);
        setCanceledOnTouchOutside(flag);
        setCancelable(flag);
        return this;
    }

    public ResupplyDialog setContent(String content) {
        LogHelper.e(TAG,"setContent content="+content);
        // Null or empty text leaves the body unchanged. A failed lookup in the int overload
        // therefore has no effect.
        if (StringUtils.isEmpty(content)) {
            return this;
        }

        if (mFlContent != null) {
            mFlContent.setVisibility(View.VISIBLE);
        }
        if (mTvContent != null) {
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setText(content);
        }
        return this;
    }

    /**
     * A failed lookup is logged and leaves content null, which the String overload ignores.
     */
    public ResupplyDialog setContent(int resId) {
        LogHelper.d(TAG,"setContent resId = " + resId);
        String content = null;
        try {
            content = mActivity.getApplicationContext().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.w(TAG,"setContent error = " + e.getMessage());
        }
        return setContent(content);
    }

    public ResupplyDialog setContent(View view) {
        // The view is appended to the frame, so repeated calls stack several views. The text view
        // is hidden, so only the custom views show. mTvContent must have been found even though it
        // is only hidden.
        if (view == null || mTvContent == null) {
            return this;
        }
        if (mFlContent != null) {
            mFlContent.setVisibility(View.VISIBLE);
            mTvContent.setVisibility(View.GONE);
            mFlContent.addView(view);
        }
        return this;
    }
    /**
     * Each label decides its button: null or empty hides that button. For example, ("OK", null, l)
     * shows only confirm, keeps the row and horizontal divider, and hides the vertical divider.
     * The listener is replaced even when both labels are empty.
     */
    public ResupplyDialog setClickListener(String confirmText, String cancelText, ClickListener listener) {
        mListener = listener;
        boolean toConfirm = false;
        boolean toCancel = false;

        if (StringUtils.isNotEmpty(confirmText)) {
            toConfirm = true;
            mTvConfirm.setVisibility(View.VISIBLE);
            mTvConfirm.setText(confirmText);
        } else {
            mTvConfirm.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(cancelText)) {
            toCancel = true;
            mTvCancel.setVisibility(View.VISIBLE);
            mTvCancel.setText(cancelText);
        } else {
            mTvCancel.setVisibility(View.GONE);
        }

        changeSplitStatus(toConfirm, toCancel);

        return this;
    }

    public ResupplyDialog setClickListener(int confirmTextResId, int cancelTextResId, ClickListener listener) {
        LogHelper.d(TAG,"setClickListener confirmTextResId = " + confirmTextResId);
        LogHelper.d(TAG,"setClickListener cancelTextResId = " + cancelTextResId);
        String confirmTxt = null;
        String cancelTxt = null;
        // -1 means no button on that side. It leaves the label null, and the String overload then
        // hides that button.
        if (confirmTextResId != -1) {
            try {
                confirmTxt = mActivity.getApplicationContext().getString(confirmTextResId);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.w(TAG,"setClickListener confirmTextResId error = " + e.getMessage());
            }
        }
        if (cancelTextResId != -1) {
            try {
                cancelTxt = mActivity.getApplicationContext().getString(cancelTextResId);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.w(TAG,"setClickListener cancelTextResId error = " + e.getMessage());
            }
        }
        return setClickListener(confirmTxt, cancelTxt, listener);
    }

}
