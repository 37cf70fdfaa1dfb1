/*
 * Process-wide logging switch: init sets the Android log tag and the mode, and every write method
 * checks isLogOn first, then writes the caller's tag and message under the shared tag.
 */
package com.lanrato.riversdk.common.log;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Wraps android.util.Log. Nothing is written until init turns the log on (mode 1); mode 2 turns
 * it off.
 */
public class LogHelper {

    public static final int MODE_ON = 1;
    public static final int MODE_OFF = 2;

    private static String sTag = "RiverSDK";
    private static int sMode = MODE_OFF;

    public static void init(Context context, String tag, int mode) {
        // A null or empty tag keeps the earlier tag, which starts as "RiverSDK".
        if (tag != null && tag.length() > 0) {
            sTag = tag;
        }
        // Any mode other than MODE_ON, not only MODE_OFF, leaves logging off.
        sMode = mode;
    }

    public static boolean isLogOn() {
        return sMode == MODE_ON;
    }

    public static void d(String tag, String msg) {
        if (isLogOn()) {
            Log.d(sTag, tag + ": " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isLogOn()) {
            Log.i(sTag, tag + ": " + msg);
        }
    }

    public static void i(String tag, Object... args) {
        if (isLogOn()) {
            // deepToString prints nested arrays by content, so {1, new int[]{2}} shows as "[1,
            // [2]]".
            Log.i(sTag, tag + ": " + Arrays.deepToString(args));
        }
    }

    public static void w(String tag, String msg) {
        if (isLogOn()) {
            Log.w(sTag, tag + ": " + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isLogOn()) {
            Log.e(sTag, tag + ": " + msg);
        }
    }

    public static void e(String msg) {
        if (isLogOn()) {
            Log.e(sTag, msg);
        }
    }

    public static void exception(String tag, Throwable e) {
        if (isLogOn()) {
            // Here tag becomes the log message itself, followed by the throwable's stack trace.
            Log.e(sTag, tag, e);
        }
    }
}
