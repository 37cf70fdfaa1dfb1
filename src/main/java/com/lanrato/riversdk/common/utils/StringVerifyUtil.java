/*
 * The same emptiness checks as StringUtils, delegated unchanged.
 */
package com.lanrato.riversdk.common.utils;

public class StringVerifyUtil {

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return StringUtils.isNotEmpty(str);
    }
}
