/*
 * Reads the request encryption settings from the SDK config. It answers what an encrypting request
 * needs: whether a base URL is encrypted, which params stay out, the key and salt, and which
 * processor adds data for a path. Every call reads the config again, so nothing is cached and a
 * changed config applies on the next call.
 */
package com.lanrato.riversdk.netencrypt;

import com.lanrato.riversdk.callbackprocessor.CallbackEncryptProcessor;
import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.globalconstant.ApiPath;
import com.lanrato.riversdk.processor.CallbackProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The request encryption's settings, from the game's manifest meta-data. Encryption is off unless
 * RiverSDK.EncryptBaseUrls names the request's base URL.
 */
public class NetEncryptHelper {

    /** Base URLs (scheme://host[:port]) whose requests and answers are encrypted, comma-separated. */
    public static final String ENCRYPT_BASE_URLS = "RiverSDK.EncryptBaseUrls";
    /** The AES key shared with the server: 16, 24 or 32 characters. */
    public static final String SECRET_KEY = "RiverSDK.EncryptSecretKey";
    /** Appended to the params before their paramSign is hashed. */
    public static final String SIGN_SALT = "RiverSDK.EncryptSignSalt";
    /** Params left out of the encrypted request and its sign, comma-separated. */
    public static final String EXCLUDED_PARAMS = "RiverSDK.EncryptExcludedParams";

    /**
     * The deliver callbacks carry their orderId outside the encrypted params as well.
     */
    private static final Map<String, CallbackProcessor> processors = new HashMap<>();

    static {
        // One processor instance serves all five deliver callback paths.
        CallbackProcessor callbackProcessor = new CallbackEncryptProcessor();
        for (String path : new String[]{ApiPath.GOOGLE_PLAY_CALLBACK_PATH, ApiPath.GOOGLE_PLAY_CALLBACK_ASYNC_PATH,
                ApiPath.DMM_RECIBO_CALLBACK_PATH, ApiPath.ONE_STORE_CALLBACK_PATH, ApiPath.HMS_CALLBACK_PATH}) {
            processors.put(path, callbackProcessor);
        }
    }

    public static boolean needEncrypt(String baseUrl, String method) {
        for (String url : list(ENCRYPT_BASE_URLS)) {
            if (baseUrl != null && stripSlash(url).equals(stripSlash(baseUrl))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExcludedParam(String key) {
        return list(EXCLUDED_PARAMS).contains(key);
    }

    public static String getSecretKey() {
        return setting(SECRET_KEY);
    }

    public static String getSignSalt() {
        return setting(SIGN_SALT);
    }

    /**
     * @return the processor of this path, or null
     */
    public static CallbackProcessor getCallbackProcessor(String baseUrl, String path) {
        // Looks the processor up by path alone; a path outside the five deliver callbacks gives
        // null.
        return processors.get(path);
    }

    private static String setting(String key) {
        return SdkManager.getInstance().getConfig().getStringData(key, "");
    }

    private static List<String> list(String key) {
        List<String> items = new ArrayList<>();
        // Items are trimmed, so " a, b " gives "a" and "b". String.split drops trailing empty
        // items, so "a," gives only "a".
        for (String item : setting(key).split(",")) {
            items.add(item.trim());
        }
        return items;
    }

    private static String stripSlash(String url) {
        // Removes at most one trailing slash: "x//" becomes "x/".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
