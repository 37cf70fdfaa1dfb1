/*
 * sign returns the lower-case hex MD5 of exactly the text it is given.
 */
package com.lanrato.riversdk.common.encrypt;

public class EncryptUtils {

    /**
     * The "sign" of a payment request: the MD5 of the secret key followed by the signed fields.
     */
    public static String sign(String text) {
        return MD5Util.md5(text);
    }
}
