package com.lanrato.riversdk;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.server.SdkServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a game does before it calls the SDK: its manifest settings and its Application's start.
 */
public final class TestSdk {

    public static final String GAME_ID = "1001";
    public static final String SECRET_KEY = "game-secret-1001";

    private TestSdk() {
    }

    /**
     * Puts one of the game's manifest meta-data settings.
     */
    public static void setMeta(String key, Object value) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString(key, String.valueOf(value));
    }

    /**
     * Starts the server stand-in on a free port, points the server setting at it and starts the
     * SDK with the game's ids.
     */
    public static SdkServer startWithServer() throws Exception {
        SdkServer server = new SdkServer(0);
        setMeta("RiverSDK.ServerUrl", server.baseUrl());
        setMeta("PRODUCTID", GAME_ID);
        setMeta("SECRETKEY", SECRET_KEY);
        start();
        return server;
    }

    public static void start() {
        RiverSDKApplicationProxy.onCreate(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
