/*
 * Sends form-encoded POST requests and turns each answer into a JSONObject, or an error text, for
 * a JsonCallback. request picks the thread: the synchronous path posts and delivers on the
 * caller's thread, and the other runs post on the shared pool and hands the result to the UI
 * thread. post splits the URL into base and path for the encrypt and decrypt services, writes the
 * encoded body, and turns every failure into a string. deliver sends those strings to
 * callbackError. One instance, with its pool and both services, serves all callers.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.crypto.DecryptService;
import com.lanrato.riversdk.crypto.DefaultDecryptService;
import com.lanrato.riversdk.crypto.DefaultEncryptService;
import com.lanrato.riversdk.crypto.EncryptService;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts form parameters to the SDK's server and hands the JSON answer, or the error, to the
 * callback.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";
    /**
     * Used for both the connect and the read timeout, so a stalled request can take about 30
     * seconds before it fails.
     */
    private static final int TIMEOUT_MS = 15 * 1000;
    /**
     * Built when the class loads; getInstance always answers this object.
     */
    private static final HttpClient instance = new HttpClient();

    /**
     * The cached pool starts a thread when none is idle and reuses idle ones, so concurrent
     * requests do not queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final EncryptService encryptService = new DefaultEncryptService();
    private final DecryptService decryptService = new DefaultDecryptService();

    public static HttpClient getInstance() {
        return instance;
    }

    /**
     * Sends on a background thread; the callback runs on the UI thread.
     */
    public void request(Context context, String url, Map<String, String> params, JsonCallback<JSONObject> callback) {
        request(context, url, params, false, callback);
    }

    public void request(Context context, String url, RequestEntity params, boolean sync, JsonCallback<JSONObject> callback) {
        // The entity is handed on as the Map of form parameters.
        request(context, url, (Map<String, String>) params, sync, callback);
    }

    /**
     * @param sync true sends on the calling thread and calls back there
     */
    private void request(Context context, final String url, final Map<String, String> params, boolean sync,
                         final JsonCallback<JSONObject> callback) {
        if (sync) {
            // Both post and the callback run on this thread before request returns.
            deliver(callback, post(url, params));
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // post catches Exception and returns its text instead, so a failed request still
                // reaches the callback.
                final Object result = post(url, params);
                ThreadHelper.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deliver(callback, result);
                    }
                });
            }
        });
    }

    private void deliver(JsonCallback<JSONObject> callback, Object result) {
        // Only a parsed JSONObject counts as success; the error strings from post, and any other
        // object, reach callbackError as text.
        if (result instanceof JSONObject) {
            callback.callbackSuccess((JSONObject) result);
        } else {
            callback.callbackError(String.valueOf(result));
        }
    }

    /**
     * Params and answer pass through the encrypt and decrypt services, which change them only
     * where NetEncryptHelper says the base URL needs encryption.
     *
     * @return the answer as a JSONObject, or the error message
     */
    private Object post(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            URL target = new URL(url);
            // The authority keeps the port when the URL has one, so the base is scheme, host and
            // port.
            String baseUrl = target.getProtocol() + "://" + target.getAuthority();
            // Only one leading slash is removed: a path of "/v1/pay" becomes "v1/pay".
            String path = target.getPath().replaceFirst("^/", "");
            // The encryption gets the values as they would go plain: a null value as empty.
            Map<String, String> plain = new HashMap<>();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    plain.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            // The map the service returns is what gets encoded and sent, not params.
            Map<String, String> sent = encryptService.encrypt(baseUrl, target.getProtocol(), path, "POST", plain);
            connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            // Without output enabled, getOutputStream below would not give a stream for the body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(encode(sent).getBytes(StandardCharsets.UTF_8));
            }
            // This sends the request and waits for the status line.
            int code = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, returns text such as "HTTP 500
            // " followed by the URL, and the body is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                return "HTTP " + code + " " + url;
            }
            // The answer is decrypted with the same base, protocol, path and method used to
            // encrypt the request.
            String body = decryptService.decrypt(baseUrl, target.getProtocol(), path, "POST",
                    read(connection.getInputStream()));
            // A body that is not a JSON object throws JSONException, which the catch turns into
            // its text.
            return new JSONObject(body);
        } catch (Exception e) {
            LogHelper.e(TAG, "request " + url + " failed: " + e);
            return e.toString();
        } finally {
            if (connection != null) {
                // This runs on every path, including the early return for a non-200 status.
                connection.disconnect();
            }
        }
    }

    /**
     * Example: {"a":"x y","b":null} gives "a=x+y&b=", in the map's iteration order; URLEncoder
     * writes a space as a plus sign.
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return body.toString();
    }

    private static String read(InputStream in) throws IOException {
        // The response stream is closed once it has been read, even when reading fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding after all the bytes are in keeps a multi-byte character that spans two
            // 4096-byte reads intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
