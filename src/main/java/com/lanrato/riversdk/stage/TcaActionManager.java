/*
 * Singleton stage manager built on BaseActionManager. Its constructor registers five actions by
 * tag, sendRequest builds the stage request sent to the game-services server, and createHandler
 * supplies the gate that non-green-channel triggers pass through. The base class decides when
 * these overridden hooks are called.
 */
package com.lanrato.riversdk.stage;

import android.content.Context;

import com.lanrato.riversdk.action.AppScoreAction;
import com.lanrato.riversdk.action.FloatViewAction;
import com.lanrato.riversdk.action.GameButtonAction;
import com.lanrato.riversdk.action.PopupAction;
import com.lanrato.riversdk.action.PrivacyAction;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.globalconstant.ApiPath;
import com.lanrato.riversdk.server.ServerUrlProvider;
import com.lanrato.riversdk.tcahandler.ExecuteTriggerHandler;
import com.lanrato.riversdk.tcahandler.TriggerHandler;

import java.util.Map;

/**
 * The SDK's stage manager. The game calls startStage(context, 1, null, null) after login and
 * startStage(context, 2, roleInfo, null) once the role entered a server, and reports its events
 * through trackEvent.
 */
public class TcaActionManager extends BaseActionManager {

    private static final String TAG = "TcaActionManager";

    /**
     * Created when the class loads, so the five registrations have run before any caller can get
     * the instance.
     */
    private static final TcaActionManager instance = new TcaActionManager();

    /**
     * ExecuteTriggerHandler holds no fields, so one instance serves every trigger.
     */
    private final TriggerHandler triggerHandler = new ExecuteTriggerHandler();

    public static TcaActionManager getInstance() {
        return instance;
    }

    /**
     * Each action is constructed with the same tag it is registered under, and TriggerAction
     * returns that tag from getTag.
     */
    private TcaActionManager() {
        registerAction(ActionTag.OPEN_RULE, new PrivacyAction(ActionTag.OPEN_RULE));
        registerAction(ActionTag.APP_SCORE, new AppScoreAction(ActionTag.APP_SCORE));
        registerAction(ActionTag.GAME_BUTTON, new GameButtonAction(ActionTag.GAME_BUTTON));
        registerAction(ActionTag.SDK_POPUP, new PopupAction(ActionTag.SDK_POPUP));
        registerAction(ActionTag.REFRESH_RIVER_SDK, new FloatViewAction(ActionTag.REFRESH_RIVER_SDK));
    }

    /**
     * Asks the server's checkTca path for the stage's data, triggers and action configs.
     */
    @Override
    protected <T> void sendRequest(Context context, int stage, T callbackData, Map<String, String> extParams) {
        Map<String, String> params = buildRequestParams(stage, extParams);
        // Put after buildRequestParams, so the stage number overrides any "stage" entry already in
        // the built map.
        params.put("stage", String.valueOf(stage));
        // Server 7 is the game-services server; ServerUrlProvider joins ApiPath.CHECK_TCA_PATH to
        // the configured base.
        String url = ServerUrlProvider.getInstance().getUrl(7, ApiPath.CHECK_TCA_PATH);
        requestServer(context, stage, callbackData, url, params);
    }

    /**
     * A trigger that is not green-channel runs only when the server's execute path lets it.
     */
    @Override
    protected TriggerHandler createHandler(Trigger trigger) {
        // The trigger is not inspected, so every trigger gets the same execute-path handler.
        return triggerHandler;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
