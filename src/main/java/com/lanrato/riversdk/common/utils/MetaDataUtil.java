/*
 * Typed reads of manifest meta-data: get fetches the raw Bundle value and each getter converts it
 * through its string form.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's manifest meta-data. A missing key gives the default.
 */
public class MetaDataUtil {

    private static Object get(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package and a missing meta-data block both read as a missing key.
            return null;
        }
    }

    public static String getString(Context context, String key, String def) {
        Object value = get(context, key);
        return value == null ? def : String.valueOf(value);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        Object value = get(context, key);
        // parseBoolean is true only for "true" in any case, so any other present value gives
        // false, not def.
        return value == null ? def : Boolean.parseBoolean(String.valueOf(value));
    }

    public static int getInt(Context context, String key, int def) {
        Object value = get(context, key);
        try {
            // A value that does not parse as an int, such as 1.5 or "abc", gives def.
            return value == null ? def : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
