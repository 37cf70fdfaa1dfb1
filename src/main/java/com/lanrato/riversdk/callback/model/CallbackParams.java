/*
 * Mutable holder of a status code and string params; the setters let an error handler rewrite the
 * status in place before the params are passed on.
 */
package com.lanrato.riversdk.callback.model;

import java.util.Map;

/**
 * A callback's status and params (its message under "msg"). An error handler turns the stage code
 * it gets into the status for the game.
 */
public class CallbackParams {

    private int statusCode;
    private Map<String, String> params;

    public CallbackParams(int statusCode, Map<String, String> params) {
        this.statusCode = statusCode;
        // The map is kept as given, not copied, so later changes by the caller show here.
        this.params = params;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
