/*
 * Forwards server data from trigger updates to PrivacyManager and reports STAGE_LOGIN as its type.
 * updateData stores whatever the inherited optSubObject returns for an empty key, and init passes
 * it to PrivacyManager only when it is non-null.
 */
package com.lanrato.riversdk.action;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.privacy.PrivacyManager;
import com.lanrato.riversdk.stage.BaseActionManager;
import com.lanrato.riversdk.trigger.TriggerAction;

import org.json.JSONObject;

public class PrivacyAction extends TriggerAction {

    private static final String ACTION_NAME = "PrivacyAction";

    private JSONObject serverInfo;

    public PrivacyAction(String name) {
        super(name);
    }

    @Override
    public boolean isAvailable() {
        return serverInfo !=null;
    }

    @Override
    public int getType() {
        return BaseActionManager.Stage.STAGE_LOGIN;
    }

    @Override
    public void onTrigger(Context context, Trigger trigger) {
    }

    @Override
    public void init(Context context) {
        if (serverInfo != null) {
            PrivacyManager.getInstance().init(context,serverInfo);
        }
    }

    @Override
    public void updateData(int triggerMode, JSONObject triggerInfo, Object roleInfo) {
        if (triggerInfo == null) {
            return;
        }

        serverInfo = optSubObject("",triggerInfo);
        LogHelper.i(getName(), "serverInfo :" + StringUtils.toLogString(serverInfo));
    }

    @Override
    public String getName() {
        return ACTION_NAME;
    }
}
