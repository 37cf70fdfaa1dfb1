/*
 * Null-safe string checks and conversions; every conversion method gives the same result as
 * valueOf.
 */
package com.lanrato.riversdk.common.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        // Only null and length 0 count as empty; whitespace such as " " does not.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Null-safe string form of any object, for log text.
     */
    public static String valueOf(Object obj) {
        return obj == null ? "null" : obj.toString();
    }

    public static String toLogString(Object obj) {
        return valueOf(obj);
    }

    public static String toString(Object obj) {
        return valueOf(obj);
    }

    /**
     * Returns toString or "null", not a JSON encoding of the object.
     */
    public static String toJsonString(Object obj) {
        return valueOf(obj);
    }

    public static String toDebugString(Object obj) {
        return valueOf(obj);
    }

    public static String objectToString(Object obj) {
        return valueOf(obj);
    }

    public static String stringify(Object obj) {
        return valueOf(obj);
    }
}
