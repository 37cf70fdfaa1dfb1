/*
 * Process-wide static debug switch, false until setDebugMode is called.
 */
package com.lanrato.riversdk.debug;

/**
 * The SDK's global debug flag, set from the manifest at start-up.
 */
public class DebugConfig {

    private static boolean debugMode = false;

    public static void setDebugMode(boolean debugMode) {
        DebugConfig.debugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
