/*
 * Configures SDK logging at startup from the RiverSDK.DebugMode and RiverSDK.LogMode values read
 * through MetaDataUtil. onCreate calls initDebug with the SDK name. initDebug sets the debug flag
 * and picks the log mode before calling LogHelper.init.
 */
package com.lanrato.riversdk.startup;

import android.content.Context;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.MetaDataUtil;
import com.lanrato.riversdk.debug.DebugConfig;
import com.lanrato.riversdk.globalconstant.GlobalConfig;

import java.io.File;

public class LogConfigurator {

    /**
     * 可通过重写此方法, 以达到修改log tag或者 log mode. 被调用时，配置log 模块的tag和mode.
     */
    protected void initDebug(Context context, String logTag) {
        // 1. 判断是否配置debug模式.
        boolean isDebugMode = MetaDataUtil.getBoolean(context, "RiverSDK.DebugMode",
                false);

        DebugConfig.setDebugMode(isDebugMode);

        // 2. 读取配置的log模式, 未配置时按debug模式决定.
        int mode = MetaDataUtil.getInt(context, "RiverSDK.LogMode", -1);
        // -1 means no explicit log mode was set. An explicit value is passed to LogHelper.init
        // untouched and skips the checks below.
        if (mode == -1) {
            if (isDebugMode) {
                mode = LogHelper.MODE_ON;
            } else {
                mode = LogHelper.MODE_OFF;
            }
            // 外部缓存目录中存在log.txt时也开启日志.
            File appExtDir = context.getExternalCacheDir();
            // With no explicit mode, a log.txt file in the app's external cache directory turns
            // logging on even when debug mode is off. A null directory is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && appExtDir != null) {
                String logFilePath = appExtDir.getAbsolutePath() + File.separator + "log.txt";
                File sdkLogDebugFile = new File(logFilePath);
                if (sdkLogDebugFile.exists()) {
                    mode = LogHelper.MODE_ON;
                }
            }
        }

        LogHelper.init(context, logTag, mode);
    }

    /**
     * 可重写此方法, 覆盖默认操作.
     */
    public void onCreate(Context context) {
        initDebug(context, GlobalConfig.SDK_NAME);
    }
}
