/*
 * The two outcomes a TriggerHandler reports for one trigger: continue with the server's data
 * object, or interrupt with a warning text.
 */
package com.lanrato.riversdk.tcalistener;

import com.lanrato.riversdk.core.tca.model.Trigger;

import org.json.JSONObject;

/**
 * The answer of a TriggerHandler.
 */
public interface ContinueCallback {

    /**
     * The action runs. The trigger stays only if dataObj holds "isContinue": true.
     */
    void onContinue(Trigger trigger, JSONObject dataObj);

    void onInterrupt(Trigger trigger, String warnMsg);
}
