/*
 * Relays the "gameButton" section of trigger data to GameButtonManager and, when triggered, calls
 * back into the game through it. updateData keeps the last non-empty section, with "triggerMode"
 * added, and the latest role. init passes the stored config to the manager tagged FROM_CALLBACK.
 * onTrigger runs the callback only if isTriggerable allows it.
 */
package com.lanrato.riversdk.action;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.gamebutton.GameButtonManager;
import com.lanrato.riversdk.trigger.TriggerAction;

import org.json.JSONException;
import org.json.JSONObject;

public class GameButtonAction extends TriggerAction {

    private static final String ACTION_NAME = "GameButtonAction";

    private JSONObject gameButtonInfo;
    private RoleInfo roleInfo;

    public GameButtonAction(String name) {
        super(name);
    }

    @Override
    public boolean isSilent() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return gameButtonInfo != null;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void init(Context context) {
        if (gameButtonInfo != null) {
            GameButtonManager.getInstance().setGameBtnConfig(context,GameButtonManager.FROM_CALLBACK,gameButtonInfo);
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

        JSONObject result = null;
        try {
            result = optSubObject("gameButton", triggerInfo);
            // Missing or empty sections leave gameButtonInfo unchanged, so init keeps using the
            // last non-empty config; for example {"gameButton":{}} is skipped.
            if (result != null && result.length() > 0) {
                result.put("triggerMode", triggerMode);
                gameButtonInfo = result;
            }
        } catch (JSONException e) {
            LogHelper.w(getName(), "parseJSON error:" + e.getLocalizedMessage());
        }

        LogHelper.i(getName(), "mode = " + triggerMode + " gameBtnInfo:" + StringUtils.toLogString(gameButtonInfo));
    }

    @Override
    public void onTrigger(Context context, Trigger trigger) {
        if (!isTriggerable(context)) {
            return;
        }
        // The context is passed through without an Activity cast, so any Context works here.
        GameButtonManager.getInstance().callbackToGame(context);
    }

    @Override
    public String getName() {
        return ACTION_NAME;
    }
}
