/*
 * Writes debug output to Android's log only while a static switch, which starts off, is on; errors
 * are logged every time.
 */
package com.veltevio.flplatform.util.frameworks;

import android.util.Log;

/**
 * 通用工具 - 日志输出
 *
 */
public class LogUtil {
    private static boolean isDebugOpen = false;

    public static void setDebugOpen(boolean open) {
        LogUtil.isDebugOpen = open;
        // Passes the same switch to the web client library's logger so that both stay in step.
        com.zallerio.iceberg.webclient.util.LogUtil.setDebugOpen(open);
    }

    public static void log(String content) {
        if (isDebugOpen)
            Log.d("FlPlatform", content);
    }

    public static void log(String tag, String content) {
        if (isDebugOpen)
            Log.d("FlPlatform_" + tag, content);
    }

    public static void throwError(String error) {
        Log.e("FlPlatform", error);
    }
}
