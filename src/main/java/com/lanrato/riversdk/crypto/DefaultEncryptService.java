/*
 * Encrypts outgoing request parameters for requests that NetEncryptHelper marks as encrypted.
 * encrypt signs a copy of the parameters with buildSign and adds the signature to the caller's
 * map. encryptParams then turns that map into JSON, AES-encrypts it with the shared secret key and
 * Base64-encodes it. encrypt returns a fresh map of common fields plus the ciphertext under
 * "params". Keys that NetEncryptHelper.isExcludedParam reports are left out of both the signature
 * and the ciphertext. An optional CallbackProcessor for the base URL and path may then adjust the
 * result.
 */
package com.lanrato.riversdk.crypto;

import android.text.TextUtils;

import com.lanrato.riversdk.cipher.CipherUtil;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.netencrypt.NetEncryptHelper;
import com.lanrato.riversdk.processor.CallbackProcessor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultEncryptService implements EncryptService {

    private static final String TAG = "DefNetEncryptService";

    /**
     * Copies every non-excluded entry into a JSON object, so excluded keys never reach the
     * ciphertext.
     */
    private JSONObject buildJsonObject(Map<String, String> bodyParams)
            throws JSONException {
        JSONObject jsonBody = new JSONObject();

        for (String key : bodyParams.keySet()) {
            // 跳过不参与加密的字段
            if (NetEncryptHelper.isExcludedParam(key)) {
                continue;
            }
            jsonBody.put(key, bodyParams.get(key));

        }
        return jsonBody;
    }

    @Override
    public Map<String, String> encrypt(String baseUrl, String schema, String path, String method, Map<String, String> bodyParams) {
        // 处理加密逻辑的地方
        if (bodyParams == null || bodyParams.size() == 0) {
            // Null or empty input is returned as is, without signing or encryption.
            return bodyParams;
        }

        Map<String, String> encryptedParams = bodyParams;
        if (NetEncryptHelper.needEncrypt(baseUrl, method)) {
            //需要加密
            Map<String, String> signParams = new HashMap<>(bodyParams);

            //构造公参
            Map<String, String> commonParams = buildCommonParams();
            //生成签名参数
            String sign = buildSign(signParams);
            // This writes into the caller's map, so the signature is encrypted along with the
            // parameters. signParams was copied before this line and stays unsigned.
            bodyParams.put("paramSign", sign);

            //对参数进行加密
            String encryptParamsBase64Str = encryptParams(bodyParams);
            // An empty result means encryptParams failed. The caller then gets its own map back
            // unencrypted, but now carrying paramSign.
            if (TextUtils.isEmpty(encryptParamsBase64Str)) {
                return bodyParams;
            }

            commonParams.put("params", encryptParamsBase64Str);

            CallbackProcessor callbackProcessor = NetEncryptHelper.getCallbackProcessor(baseUrl, path);
            // The processor sees the unsigned copy and the outgoing map, so it can read the
            // original values and edit what is sent.
            if (callbackProcessor != null) {
                // 提供特定接口, 在加密后对原参数做处理
                callbackProcessor.processParams(signParams, commonParams);
            }

            encryptedParams = commonParams;
        }

        return encryptedParams;
    }

    protected String buildSign(Map<String, String> originalParams) {
        // Sorting by key makes the signature independent of map order. For example, {b=2, a=x y}
        // becomes "a=x+y&b=2&" in the loop.
        TreeMap<String, String> params = new TreeMap<>(originalParams);
        Iterator<String> keys = params.keySet().iterator();
        StringBuilder beforeMd5 = new StringBuilder();
        while (keys.hasNext()) {
            String key = keys.next();
            if (NetEncryptHelper.isExcludedParam(key)) {
                continue;
            }
            String value = params.get(key);
            beforeMd5.append(key).append("=");
            try {
                beforeMd5.append(URLEncoder.encode(value, "UTF-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                beforeMd5.append(value).append("&");
            }
        }
        // Drops the trailing '&' and appends the salt directly, so the MD5 input is "a=x+y&b=2"
        // followed by the salt.
        beforeMd5.deleteCharAt(beforeMd5.length() - 1).append(NetEncryptHelper.getSignSalt());
        return MD5Util.md5(beforeMd5.toString());
    }

    protected Map<String, String> buildCommonParams() {
        HashMap<String, String> commonParams = new HashMap<>();
        commonParams.put("packageName", SdkManager.getInstance().getPackageName());
        commonParams.put("gameId", SdkManager.getInstance().getConfig().getStringData("PRODUCTID"));
        commonParams.put("apiSecretVersion", "2.0");

        return commonParams;
    }

    protected String encryptParams(Map<String, String> bodyParams) {
        // Stays empty if JSON building or encryption throws, which encrypt treats as failure.
        String encryptString = "";
        try {//加密
            JSONObject jsonBody = buildJsonObject(bodyParams);

            LogHelper.e(TAG, "encrypt jsonParams count:" + jsonBody.length());

            byte[] byteContent = CipherUtil.aesEncrypt(jsonBody.toString().getBytes("UTF-8"), NetEncryptHelper.getSecretKey());
            LogHelper.e(TAG, "aes encrypt aesStr:" + new String(byteContent, "UTF-8"));
            byte[] base64Content = CipherUtil.encodeBase64(byteContent);
            LogHelper.e(TAG, "base64 encrypt baseStr:" + new String(base64Content, "UTF-8"));

            encryptString = new String(base64Content, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptString;
    }
}
