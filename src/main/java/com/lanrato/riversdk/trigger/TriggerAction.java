/*
 * Adapter base class that forwards every TcaAction call from the stage manager to a differently
 * named hook that concrete actions implement. The stage comes from getType, the tag from the
 * constructor's name, activation from isAvailable and repeatability from isSilent. Two protected
 * helpers let subclasses take a sub-object out of server JSON and check, before acting, that the
 * action has its config and, when needed, a live Activity.
 */
package com.lanrato.riversdk.trigger;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.tcaaction.TcaAction;

import org.json.JSONObject;

/**
 * Base of the actions: it answers the stage manager's TcaAction calls with what each action
 * implements (getType, updateData, getActionParams, isAvailable, onTrigger).
 */
public abstract class TriggerAction implements TcaAction {

    /**
     * Fixed at construction and returned by both getName and getTag.
     */
    private final String name;

    /**
     * @param name the tag the action is registered under
     */
    public TriggerAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A silent action does its work without the player: it needs no live Activity to run, and
     * its trigger may fire again. AppScoreAction and GameButtonAction are not silent: they put
     * something in front of the player or the game once per registered trigger.
     */
    public boolean isSilent() {
        // Overriding this to false changes two things: isRepeatable becomes false, and
        // isTriggerable starts requiring a live Activity.
        return true;
    }

    public abstract boolean isAvailable();

    /**
     * The stage the action belongs to: 1 login, 2 the role entered a server.
     */
    public abstract int getType();

    /**
     * Params the action adds to its stage's request; null for none.
     */
    public Bundle getActionParams() {
        return null;
    }

    /**
     * @param triggerMode 0 for the stage's data, 1 for its "tca" object
     * @param roleObj     what the game gave startStage, a RoleInfo for stage 2
     */
    public abstract void updateData(int triggerMode, JSONObject triggerInfo, Object roleObj);

    public abstract void onTrigger(Context context, Trigger trigger);

    /**
     * The object under subKey, or the whole object for an empty key.
     */
    protected JSONObject optSubObject(String subKey, JSONObject jsonObject) {
        // A null object returns null, and an empty key returns the object itself. Otherwise
        // optJSONObject yields null for a missing key or a non-object value; for example, key
        // "tca" on {"tca":5} gives null.
        if (jsonObject == null || StringUtils.isEmpty(subKey)) {
            return jsonObject;
        }
        return jsonObject.optJSONObject(subKey);
    }

    /**
     * The action has its config, and a non-silent one has a live Activity to run on.
     */
    protected boolean isTriggerable(Context context) {
        // Availability is checked first, so an action without its config is never triggerable,
        // even when it is silent.
        if (!isAvailable()) {
            return false;
        }
        // For a non-silent action the context must be an Activity that ActivityUtils reports as
        // alive, so an Application context always fails here.
        return isSilent() || (context instanceof Activity && ActivityUtils.isActivityAlive((Activity) context));
    }

    @Override
    public String getTag() {
        return name;
    }

    @Override
    public int getStage() {
        return getType();
    }

    @Override
    public <T> void handleData(int mode, JSONObject data, T callbackData) {
        // The generic callbackData is passed on unchanged as the Object roleObj.
        updateData(mode, data, callbackData);
    }

    @Override
    public Bundle getRequestParams() {
        return getActionParams();
    }

    @Override
    public boolean isActivated() {
        return isAvailable();
    }

    @Override
    public boolean isRepeatable() {
        // Repeatability is tied to silence, so a visible action becomes repeatable only if a
        // subclass overrides this method itself.
        return isSilent();
    }

    @Override
    public void execute(Context context, Trigger trigger) {
        onTrigger(context, trigger);
    }
}
