/*
 * Turns the "appScore" section of trigger data into a review-prompt action that is only offered on
 * the GOOGLEPLAY and ONESTORE platforms. updateData stores that section, stamped with the trigger
 * mode, along with the latest role. init hands the stored config to GameReviewManager and installs
 * a listener that opens links in a browser. onTrigger then asks the manager to show the review
 * dialog for the trigger's event. isAvailable and init both read scoreInfo, so updateData has to
 * deliver a non-empty section before either does anything.
 */
package com.lanrato.riversdk.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.session.SessionUrlHelper;
import com.lanrato.riversdk.trigger.TriggerAction;

import org.json.JSONException;
import org.json.JSONObject;

public class AppScoreAction extends TriggerAction {

    private static final String ACTION_NAME = "AppScoreAction";

    /**
     * Last non-empty "appScore" object, with "triggerMode" added; it stays null until one arrives,
     * and later missing or empty sections do not clear it.
     */
    private JSONObject scoreInfo;
    private RoleInfo roleInfo;

    public AppScoreAction(String name) {
        super(name);
    }

    @Override
    public boolean isSilent() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        PlatformInfo.Platform platform = SdkManager.getInstance().getPlatform();
        // Both conditions must hold; with scoreInfo set but any other platform, the action reports
        // itself unavailable.
        return scoreInfo != null && (platform == PlatformInfo.Platform.GOOGLEPLAY ||
                platform == PlatformInfo.Platform.ONESTORE);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public Bundle getActionParams() {
        // Falls back to an empty Bundle when the manager has no config params, so role fields can
        // still be added; role keys overwrite any same-named keys from the manager.
        Bundle params = GameReviewManager.getInstance().getSDKReviewConfigParams();
        if (params == null) {
            params = new Bundle();
        }
        if (roleInfo != null) {
            String roleId = roleInfo.getRoleId();
            String roleServer = roleInfo.getServerId();
            String roleLevel =  roleInfo.getRoleLevel();
            String roleName = roleInfo.getRoleName();
            String roleCastleLv = roleInfo.getCastleLevel();
            String roleVipLevel = roleInfo.getVipLevel();
            String diamonds = roleInfo.getDiamonds();

            params.putString("roleId",roleId);
            params.putString("roleLevel",roleLevel);
            params.putString("serverId",roleServer);
            params.putString("roleName",roleName);
            params.putString("castleLevel",roleCastleLv);
            params.putString("vipLevel",roleVipLevel);
            params.putString("diamonds",diamonds);
        }
        return params;
    }

    @Override
    public void init(Context context) {
        if (scoreInfo != null) {
            GameReviewManager.getInstance().setSDKReviewConfig(context, scoreInfo);
            // Each URL is passed through SessionUrlHelper.buildUrl before WebViewUtil opens it in
            // a browser.
            GameReviewManager.getInstance().setReviewDialogListener(new GameReviewManager.ReviewDialogListener() {
                @Override
                public void openBrowserWithSession(Activity activity, String url) {
                    WebViewUtil.openBrowser(activity, SessionUrlHelper.buildUrl(url));
                }
            });
        }
    }

    @Override
    public void updateData(int triggerMode, JSONObject triggerInfo, Object roleObj) {
        if (triggerInfo == null) {
            return;
        }

        // A roleObj that is not a RoleInfo, including null, leaves the previous role in place.
        if (roleObj instanceof RoleInfo) {
            roleInfo = (RoleInfo) roleObj;
        }

        JSONObject result = null;
        try {
            result = optSubObject("appScore", triggerInfo);
            // For example, triggerInfo {"appScore":{"a":1}} with mode 3 stores
            // {"a":1,"triggerMode":3}, while {"appScore":{}} changes nothing.
            if (result != null && result.length() > 0) {
                result.put("triggerMode", triggerMode);
                scoreInfo = result;
            }
        } catch (JSONException e) {
            LogHelper.w(getName(), "parseJSON error:" + e.getLocalizedMessage());
        }

        LogHelper.i(getName(), "mode = " + triggerMode + " scoreInfo:" + StringUtils.toLogString(scoreInfo));
    }

    @Override
    protected JSONObject optSubObject(String subKey, JSONObject jsonObject) {
        JSONObject result = null;
        if (jsonObject != null && !StringUtils.isEmpty(subKey)) {
            try {
                result = jsonObject.optJSONObject(subKey);
            } catch (Exception e) {
                LogHelper.e(getName(),"parseJSON e:" + e.getMessage());
            }
        }
        return result;
    }

    @Override
    public void onTrigger(Context context, Trigger trigger) {
        if (!isTriggerable(context)) {
            return;
        }
        // context is cast to Activity, so callers must pass an Activity or the cast throws.
        GameReviewManager.getInstance().tcaShowReviewDialog((Activity) context,
                trigger.getEventName(),
                trigger.getEventValue()
        );
    }

    @Override
    public String getName() {
        return ACTION_NAME;
    }
}
