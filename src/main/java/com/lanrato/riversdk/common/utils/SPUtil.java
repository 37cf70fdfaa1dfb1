/*
 * Adds putBundle, which copies a Bundle into a preference file key by key.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Bundle;

/**
 * The same preference files as SharedPrefsUtils, plus bundle writes.
 */
public class SPUtil extends SharedPrefsUtils {

    /**
     * Each String, Boolean and Integer value keeps its type; other values are stored as strings.
     */
    public static void putBundle(Context context, String file, Bundle bundle) {
        // Each key goes through its own editor and apply, so a bundle makes one write per key.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Boolean) {
                putBoolean(context, file, key, (Boolean) value);
            } else if (value instanceof Integer) {
                putInt(context, file, key, (Integer) value);
            } else {
                // A Long 5 is stored as "5", so a later getInt on that key throws
                // ClassCastException; a null value removes the key.
                putString(context, file, key, value == null ? null : String.valueOf(value));
            }
        }
    }
}
