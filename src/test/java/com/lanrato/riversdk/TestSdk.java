package com.lanrato.riversdk;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.server.ServerUrlProvider;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.SdkServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a game does before it calls the SDK: its manifest settings and its Application's start.
 */
public final class TestSdk {

    public static final String GAME_ID = "1001";
    /**
     * The value startWithServer gives to the SECRETKEY setting.
     */
    public static final String SECRET_KEY = "game-secret-1001";

    private TestSdk() {
    }

    /**
     * Puts one of the game's manifest meta-data settings.
     */
    public static void setMeta(String key, Object value) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable PackageInfo is changed in place, so later reads of the
        // application's meta-data through the package manager see the new key.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // An app without meta-data has a null Bundle, so the first setting creates one.
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        // Every value is stored as a string; for example, setMeta(key, 5) stores "5".
        info.applicationInfo.metaData.putString(key, String.valueOf(value));
    }

    /**
     * Starts the server stand-in on a free port, points the server setting at it and starts the
     * SDK with the game's ids.
     */
    public static SdkServer startWithServer() throws Exception {
        // The server is created first because its base URL, including the port it picked, exists
        // only after construction.
        SdkServer server = new SdkServer(0);
        setMeta("RiverSDK.ServerUrl", server.baseUrl());
        setMeta("PRODUCTID", GAME_ID);
        setMeta("SECRETKEY", SECRET_KEY);
        // start runs last, so the SDK starts with all three settings already written.
        start();
        return server;
    }

    public static void start() {
        RiverSDKApplicationProxy.onCreate(RuntimeEnvironment.getApplication());
    }

    /**
     * Posts the params to the server path through HttpClient, as the library does.
     *
     * @return the server's JSON answer, or the error message
     */
    public static Object post(String path, Map<String, String> params) {
        // Holds the result of whichever callback ran. Both the JSON object and the error message
        // go here, so callers tell them apart by type.
        AtomicReference<Object> answer = new AtomicReference<>();
        // Server 7 is the same game-services server the stage manager and the trigger handler post
        // to; its base is the URL startWithServer set.
        HttpClient.getInstance().request(RuntimeEnvironment.getApplication(), ServerUrlProvider.getInstance().getUrl(7, path),
                params, new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject data) {
                        answer.set(data);
                    }

                    @Override
                    public void callbackError(String msg) {
                        answer.set(msg);
                    }
                });
        // The callback is delivered through the main looper, so idleUntil keeps running it until
        // an answer is set.
        idleUntil(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // Deadline of 10,000 ms of wall-clock time from now.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs the tasks queued on the main looper, which delivers posted callbacks;
            // the yield lets other threads make progress between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Checked again after the loop, so a condition still false at the deadline fails the test
        // with this message instead of returning quietly.
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
