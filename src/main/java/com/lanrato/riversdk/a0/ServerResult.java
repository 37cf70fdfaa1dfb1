/*
 * Collects one deliver answer through the JsonCallback methods; each delivery makes a new
 * instance, so the fields read false, 0 and null until a callback runs.
 */
package com.lanrato.riversdk.a0;

import com.lanrato.riversdk.core.callback.JsonCallback;

import org.json.JSONObject;

/**
 * The server's answer to a deliver request, filled as the request's callback. It is a success
 * when the server answered, whatever its result code; a request that got no answer failed.
 */
public class ServerResult implements JsonCallback<JSONObject> {

    private boolean success;
    private int code;
    private String message;
    private JSONObject data;

    @Override
    public void callbackSuccess(JSONObject answer) {
        success = true;
        // Missing keys fall back to the org.json defaults: no "result" gives code 0 and no "data"
        // gives null data.
        code = answer.optInt("result");
        message = answer.optString("msg");
        data = answer.optJSONObject("data");
    }

    @Override
    public void callbackError(String msg) {
        // success and code keep their defaults, so a request with no answer reads as not
        // successful with code 0.
        message = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }
}
