/*
 * Checks how SDK startup sets logging from two manifest meta-data keys and a file.
 * RiverSDK.DebugMode true turns on both debug mode and logging, and a RiverSDK.LogMode of 2 keeps
 * logging off even in debug mode. A log.txt in the external cache dir turns logging on at the next
 * start without debug mode.
 */
package com.lanrato.riversdk.startup;

import com.lanrato.riversdk.TestSdk;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.debug.DebugConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogConfiguratorTest {

    @Test
    public void debugModeFromManifestTurnsLogOn() {
        TestSdk.setMeta("RiverSDK.DebugMode", true);
        TestSdk.start();
        assertTrue(DebugConfig.isDebugMode());
        assertTrue(LogHelper.isLogOn());
    }

    @Test
    public void logModeSettingWinsOverDebugMode() {
        TestSdk.setMeta("RiverSDK.DebugMode", true);
        TestSdk.setMeta("RiverSDK.LogMode", 2);
        TestSdk.start();
        assertTrue(DebugConfig.isDebugMode());
        assertFalse(LogHelper.isLogOn());
    }

    @Test
    public void logFileInExternalCacheTurnsLogOnWithoutDebugMode() throws Exception {
        TestSdk.start();
        assertFalse(LogHelper.isLogOn());
        File cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
        // createNewFile gives false when log.txt already exists, so this also asserts the file is
        // new.
        assertTrue(new File(cache, "log.txt").createNewFile());
        TestSdk.start();
        assertFalse(DebugConfig.isDebugMode());
        assertTrue(LogHelper.isLogOn());
    }
}
