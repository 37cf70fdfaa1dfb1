/*
 * Symmetric encryption for stored passwords. encrypt turns UTF-8 text into AES cipher bytes and
 * then Base64 text; decrypt runs the same steps backwards. Both derive the key afresh from the
 * game settings on every call, and both log any exception and return an empty string instead.
 */
package com.lanrato.riversdk.core.util;

import com.lanrato.riversdk.cipher.CipherUtil;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SdkManager;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts the passwords the login keeps on the device. The cipher text is standard Base64, so it
 * holds neither '-' nor ',' (the separators of the stored account list).
 */
public class CryptoHelper {

    private static final String TAG = "CryptoHelper";
    private static final CryptoHelper instance = new CryptoHelper();

    public static CryptoHelper getInstance() {
        return instance;
    }

    /**
     * @return the cipher text, or "" when encryption fails
     */
    public String encrypt(String plain) {
        // A null plain throws inside this try, so it also yields "".
        try {
            byte[] cipher = CipherUtil.aesEncrypt(plain.getBytes(StandardCharsets.UTF_8), key());
            return new String(CipherUtil.encodeBase64(cipher), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogHelper.e(TAG, "encrypt failed: " + e);
            return "";
        }
    }

    /**
     * @return the plain text, or "" when the cipher text can't be decrypted
     */
    public String decrypt(String cipher) {
        try {
            // Base64 is undone before AES. Input that did not come from encrypt fails here or in
            // aesDecrypt and yields "".
            byte[] bytes = CipherUtil.decodeBase64(cipher.getBytes(StandardCharsets.UTF_8));
            return new String(CipherUtil.aesDecrypt(bytes, key()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogHelper.e(TAG, "decrypt failed: " + e);
            return "";
        }
    }

    /**
     * The game's SECRETKEY setting, hashed to the 32 characters of an AES-256 key.
     */
    private static String key() {
        // Read on every call, so cipher text stored under an earlier SECRETKEY no longer decrypts
        // to the same text.
        return MD5Util.md5(SdkManager.getInstance().getConfig().getStringData("SECRETKEY", ""));
    }
}
