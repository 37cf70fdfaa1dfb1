/*
 * Maps a channel code to a module class name and builds that class by reflection through its
 * no-argument constructor. An unknown code gives null. So does a class absent from the build, or
 * any exception while constructing or casting. Callers must check for null.
 */
package com.lanrato.riversdk.module;

import com.lanrato.riversdk.startup.PlatformModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the channel module of a channel code. Module classes are named as strings and loaded by
 * reflection, so a channel that is not built in gives null.
 */
public class ModuleLoader {

    private static final Map<String, String> MODULES = new HashMap<>();

    static {
        MODULES.put("googleplay", "com.lanrato.riversdk.functions.googleplay.GooglePlayModule");
    }

    public static PlatformModule load(String channelCode) {
        String className = MODULES.get(channelCode);
        if (className == null) {
            return null;
        }
        try {
            // ClassCastException is an Exception too, so a class that is not a PlatformModule also
            // ends in null.
            return (PlatformModule) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
