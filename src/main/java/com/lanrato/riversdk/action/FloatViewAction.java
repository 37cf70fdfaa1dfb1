/*
 * Shows a floating view configured by the "riverSdk" section of trigger data. updateData replaces
 * functionInfo with that section on every call with non-null trigger data, and keeps the last
 * RoleInfo it was given. init needs both to be set, picks an Activity (the passed context if it is
 * one, otherwise the current one) and has FloatViewManager initialise and show the view.
 * getActionParams adds role fields to the Bundle from FloatParamsHelper, and onTrigger does
 * nothing.
 */
package com.lanrato.riversdk.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.floatparams.FloatParamsHelper;
import com.lanrato.riversdk.global.floatview.FloatViewManager;
import com.lanrato.riversdk.trigger.TriggerAction;

import org.json.JSONObject;

public class FloatViewAction extends TriggerAction {

    public FloatViewAction(String name) {
        super(name);
    }

    private static final String ACTION_NAME = "FloatViewAction";

    private JSONObject functionInfo;
    private RoleInfo roleInfo;


    @Override
    public boolean isAvailable() {
        // Only functionInfo is checked, so the action can be available while init still skips
        // because no role has arrived.
        return functionInfo != null;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public Bundle getActionParams() {
        Bundle params = FloatParamsHelper.getParams();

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
    public void onTrigger(Context context, Trigger trigger) {

    }

    @Override
    public void init(Context context) {
        // Without a role the view is not shown, even when config is present.
        if (functionInfo != null && roleInfo != null) {
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = RiverSDKApplicationProxy.getCurrentActivity();
            }

            // Returns before touching FloatViewManager when ActivityUtils reports the chosen
            // Activity as not alive.
            if (!ActivityUtils.isActivityAlive(activity)) {
                return;
            }

            // The manager is initialised with the application context, while the Activity itself
            // goes to showFloatView.
            FloatViewManager.getInstance().init(activity.getApplicationContext());
            FloatViewManager.getInstance().showFloatView(activity,roleInfo,functionInfo);
        }
    }

    @Override
    public void updateData(int triggerMode, JSONObject triggerInfo, Object roleObj) {
        if (triggerInfo == null) {
            return;
        }

        if (roleObj instanceof RoleInfo) {
            roleInfo = (RoleInfo) roleObj;
        }

        // Overwritten with whatever the inherited optSubObject returns for "riverSdk", with no
        // empty-check and no triggerMode stamp, unlike the other actions.
        functionInfo = optSubObject("riverSdk", triggerInfo);

        LogHelper.i(getName(), "functionInfo :" + StringUtils.toLogString(functionInfo));
    }

    @Override
    public String getName() {
        return ACTION_NAME;
    }
}
