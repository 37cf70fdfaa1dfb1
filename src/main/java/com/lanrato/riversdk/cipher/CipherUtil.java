/*
 * AES/CBC encryption that carries its IV in the output, plus Base64 helpers: aesEncrypt writes a
 * random IV and then the cipher text, and aesDecrypt splits them at the same 16-byte mark, so the
 * same key decrypts what it encrypted.
 */
package com.lanrato.riversdk.cipher;

import android.util.Base64;

import com.lanrato.riversdk.common.encrypt.Base64DecoderException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding, a random IV in front of the cipher text) and standard Base64.
 */
public class CipherUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * @param key 16, 24 or 32 characters
     */
    public static byte[] aesEncrypt(byte[] content, String key) throws GeneralSecurityException {
        // A new IV on every call, so encrypting the same content twice gives different bytes.
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(content);
        // The length is 16 plus the padded cipher text: 5 bytes of content pad to 16 and 16 bytes
        // pad to 32, giving 32 and 48 bytes.
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    /**
     * The inverse of aesEncrypt; a wrong key or broken content throws IllegalStateException.
     */
    public static byte[] aesDecrypt(byte[] content, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 bytes are the IV and the rest is cipher text, so content must be at
            // least 16 bytes long.
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(content, 0, IV_LENGTH));
            return cipher.doFinal(content, IV_LENGTH, content.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Standard Base64 on one line.
     */
    public static byte[] encodeBase64(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(byte[] data) throws Base64DecoderException {
        try {
            // Android's decoder reports bad input with IllegalArgumentException, which becomes the
            // checked Base64DecoderException.
            return Base64.decode(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }

    private static SecretKeySpec keySpec(String key) {
        // The key length counts UTF-8 bytes, not characters, and must be 16, 24 or 32, or
        // Cipher.init throws InvalidKeyException.
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
