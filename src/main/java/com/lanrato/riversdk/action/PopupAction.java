/*
 * Drives SDK popups from the "sdkPopup" section of trigger data. updateData keeps the last
 * non-empty section, stamped with "triggerMode", plus the latest role. init hands that section to
 * PopupManager together with the current Activity. onTrigger asks the manager to show a popup
 * keyed by the trigger's action id, event name and value. getActionParams layers the role fields
 * onto the manager's popup params.
 */
package com.lanrato.riversdk.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.popup.PopupManager;
import com.lanrato.riversdk.trigger.TriggerAction;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupAction extends TriggerAction {

    private static final String ACTION_NAME = "PopupAction";

    /**
     * Last non-empty "sdkPopup" object; later missing or empty sections do not clear it.
     */
    private JSONObject popInfo;
    private RoleInfo roleInfo;

    public PopupAction(String name) {
        super(name);
    }

    @Override
    public boolean isAvailable() {
        return popInfo != null;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public Bundle getActionParams() {
        // Role keys are put into the Bundle the manager returns, overwriting any entries of the
        // same name.
        Bundle param = PopupManager.getInstance().getPopupParams();
        if (roleInfo != null) {
            String roleId = roleInfo.getRoleId();
            String roleServer = roleInfo.getServerId();
            String roleLevel =  roleInfo.getRoleLevel();
            String roleName = roleInfo.getRoleName();
            String roleCastleLv = roleInfo.getCastleLevel();
            String roleVipLevel = roleInfo.getVipLevel();
            String diamonds = roleInfo.getDiamonds();

            param.putString("roleId",roleId);
            param.putString("roleLevel",roleLevel);
            param.putString("serverId",roleServer);
            param.putString("roleName",roleName);
            param.putString("castleLevel",roleCastleLv);
            param.putString("vipLevel",roleVipLevel);
            param.putString("diamonds",diamonds);
        }

        return param;
    }

    @Override
    public void init(Context context) {
         // Uses the current Activity from RiverSDKApplicationProxy rather than the passed context,
         // and calls the manager whether or not popInfo has been set.
         PopupManager.getInstance().init(RiverSDKApplicationProxy.getCurrentActivity(),popInfo);
    }

    @Override
    public void updateData(int triggerMode, JSONObject triggerInfo, Object roleObj) {
        if (triggerInfo == null) {
            return;
        }

        if (roleObj instanceof RoleInfo) {
            roleInfo = (RoleInfo) roleObj;
        }

        JSONObject result = null;
        try {
            result = optSubObject("sdkPopup", triggerInfo);
            // For example, {"sdkPopup":{"id":1}} with mode 3 stores {"id":1,"triggerMode":3},
            // while {"sdkPopup":{}} is skipped.
            if (result != null && result.length() > 0) {
                result.put("triggerMode", triggerMode);
                popInfo = result;
            }
        } catch (JSONException e) {
            LogHelper.w(getName(), "parseJSON error:" + e.getLocalizedMessage());
        }

        LogHelper.i(getName(),"mode = " + triggerMode + " popInfo :" + StringUtils.toLogString(popInfo));
    }

    @Override
    public void onTrigger(Context context, Trigger trigger) {
        if (isTriggerable(context)) {
            // The numeric action id becomes a String through String.valueOf; context is cast to
            // Activity, so it must be one.
            PopupManager.getInstance().showPopup((Activity)context,String.valueOf(trigger.getTcaActionId())
                    , trigger.getEventName(), trigger.getEventValue());
        }
    }

    @Override
    public String getName() {
        return ACTION_NAME;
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
}
