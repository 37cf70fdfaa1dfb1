/*
 * Decrypts response bodies for requests that NetEncryptHelper marks as encrypted. decrypt first
 * checks for an empty body and then asks needEncrypt before handing off to decryptBody.
 * decryptBody reads the body as JSON, Base64-decodes its "params" string and AES-decrypts it with
 * the shared secret key. Any failure falls back to the unchanged input, so callers always get a
 * string back.
 */
package com.lanrato.riversdk.crypto;

import android.text.TextUtils;

import com.lanrato.riversdk.cipher.CipherUtil;
import com.lanrato.riversdk.common.encrypt.Base64DecoderException;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.netencrypt.NetEncryptHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultDecryptService implements DecryptService {

    private static final String TAG = "DefNetDecryptService";

    @Override
    public String decrypt(String baseUrl, String schema, String path, String method, String sourceString) {
        // 如果子类有需要对"加密中的数据"进行解密，或者额外的处理，请重写此方法
        if (TextUtils.isEmpty(sourceString)) {
            return sourceString;
        }
        // Starts as the input so that a skipped or failed decryption returns the body unchanged.
        String decryptedString = sourceString;
        if (NetEncryptHelper.needEncrypt(baseUrl, method)) {
            try {
                decryptedString = decryptBody(sourceString);
            } catch (Exception e) {
                // Parse, decode and cipher errors are only printed; decryptedString keeps the
                // original body.
                e.printStackTrace();
            }
        }
        return decryptedString;
    }

    protected String decryptBody(String bodyString) throws JSONException, Base64DecoderException,
            UnsupportedEncodingException {

        String decryptString = bodyString;
        //解析响应的 body 的原始字符串
        JSONObject jsonBody = new JSONObject(bodyString);
        String paramsEncryptStr = jsonBody.optString("params");
        // A body without a non-empty "params" field is returned as received. A body that is not
        // JSON throws from the constructor above, and decrypt catches that.
        if (!TextUtils.isEmpty(paramsEncryptStr)) {
            LogHelper.i(TAG, "decryptBody encryptParams:" + paramsEncryptStr);
            byte[] decodedBytes = CipherUtil.decodeBase64(paramsEncryptStr.getBytes("UTF-8"));
            LogHelper.i(TAG, "decryptBody unbase64Str:" + new String(decodedBytes, "UTF-8"));

            byte[] decryptedBytes = CipherUtil.aesDecrypt(decodedBytes, NetEncryptHelper.getSecretKey());
            String decryptStr = new String(decryptedBytes, "UTF-8");
            decryptString = decryptStr;
            LogHelper.d(TAG, "decrypt decryptStr length:" + decryptStr.length());
        }
        return decryptString;
    }

}
