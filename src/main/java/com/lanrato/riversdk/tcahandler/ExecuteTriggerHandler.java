/*
 * Gates a trigger by posting its details and the current user to the execute path of the
 * game-services server. The asynchronous JSON answer is then turned into exactly one
 * ContinueCallback call. handle returns before the answer arrives; the callback runs later from
 * HttpClient's JsonCallback.
 */
package com.lanrato.riversdk.tcahandler;

import android.content.Context;

import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.core.model.UserInfo2;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.globalconstant.ApiPath;
import com.lanrato.riversdk.server.ServerUrlProvider;
import com.lanrato.riversdk.tcaaction.TcaAction;
import com.lanrato.riversdk.tcalistener.ContinueCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server's execute path whether the trigger may run: result 1 continues with the answer's
 * data, any other answer or a failed request interrupts with its message.
 */
public class ExecuteTriggerHandler implements TriggerHandler {

    @Override
    public void handle(Context context, final Trigger trigger, TcaAction action, final ContinueCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The game and user ids are read from the singletons at call time, so the request carries
        // whoever is logged in when the trigger fires.
        params.put("gameId", SdkManager.getInstance().getConfig().getStringData("PRODUCTID"));
        params.put("userId", UserInfo2.getInstance().getUserId());
        params.put("loginAccount", UserInfo2.getInstance().getLoginAccount());
        params.put("eventName", trigger.getEventName());
        params.put("eventValue", trigger.getEventValue());
        params.put("tcaAction", trigger.getTcaAction());
        params.put("tcaActionId", String.valueOf(trigger.getTcaActionId()));
        params.put("showPage", trigger.getShowPage());
        params.put("showType", trigger.getShowType());
        String url = ServerUrlProvider.getInstance().getUrl(7, ApiPath.EXECUTE_PATH);
        HttpClient.getInstance().request(context, url, params, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // optInt yields 0 when "result" is missing or not a number, so such an answer
                // interrupts. Only exactly 1 continues; for example, result 2 interrupts with the
                // answer's msg.
                if (result.optInt("result") == 1) {
                    // optJSONObject yields null when "data" is missing or is not an object, so
                    // onContinue can receive null.
                    callback.onContinue(trigger, result.optJSONObject("data"));
                } else {
                    // optString yields an empty string when "msg" is absent.
                    callback.onInterrupt(trigger, result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                // A failed request ends the same way as a refusal, carrying the transport's
                // message.
                callback.onInterrupt(trigger, msg);
            }
        });
    }
}
