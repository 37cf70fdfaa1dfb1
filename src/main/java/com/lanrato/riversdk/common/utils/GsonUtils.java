/*
 * Shares one Gson instance; Gson is thread-safe, so all callers can use it.
 */
package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
