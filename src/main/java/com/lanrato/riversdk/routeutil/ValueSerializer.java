/*
 * Encodes any value with the shared Gson from GsonUtils, so a route extra travels as one JSON
 * string.
 */
package com.lanrato.riversdk.routeutil;

import com.lanrato.riversdk.common.utils.GsonUtils;

/**
 * Turns a route extra of any type into the string it travels as.
 */
public class ValueSerializer {

    /**
     * @return the value as JSON
     */
    public static String serialize(Object value) {
        return GsonUtils.getGson().toJson(value);
    }
}
