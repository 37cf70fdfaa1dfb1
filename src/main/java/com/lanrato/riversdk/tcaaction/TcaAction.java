/*
 * Contract between the stage manager and an action bound to one stage. The stage's request
 * collects each action's params, and the server's answer is handed back to each action before the
 * action is initialised on the UI thread. From then on the action runs when its triggers fire, and
 * its own flags decide whether it is active and whether a trigger is kept after running.
 */
package com.lanrato.riversdk.tcaaction;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.tca.model.Trigger;

import org.json.JSONObject;

/**
 * A module tied to one stage: it adds its params to the stage's request, takes its part of the
 * server's answer, is initialised after the stage, and runs when one of its triggers fires.
 */
public interface TcaAction {

    /**
     * The stage whose request and answer this action takes part in.
     */
    int getStage();

    String getTag();

    /**
     * @param mode 0 for the stage's data, 1 for its "tca" object
     */
    <T> void handleData(int mode, JSONObject data, T callbackData);

    /**
     * Called on the UI thread after the stage's answer was handled.
     */
    void init(Context context);

    /**
     * May return null.
     */
    Bundle getRequestParams();

    boolean isActivated();

    /**
     * False drops a green-channel trigger after it ran once.
     */
    boolean isRepeatable();

    /**
     * @param context the current Activity
     */
    void execute(Context context, Trigger trigger);
}
