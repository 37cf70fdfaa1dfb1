/*
 * A string-to-string map that can be filled from a Bundle.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Request parameters: each value in its string form.
 */
public class RequestEntity extends HashMap<String, String> {

    public static RequestEntity obtain(Bundle bundle) {
        RequestEntity entity = new RequestEntity();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Every value becomes its String.valueOf form, e.g. an int 5 becomes "5"; null values
            // stay as null entries instead of being dropped.
            entity.put(key, value == null ? null : String.valueOf(value));
        }
        return entity;
    }
}
