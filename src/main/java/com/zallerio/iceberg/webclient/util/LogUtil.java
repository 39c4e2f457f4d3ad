/*
 * Logs under one fixed tag. setDebugOpen flips a static flag that every caller in the process
 * shares.
 */
package com.zallerio.iceberg.webclient.util;

import android.util.Log;

/**
 * The web client's log; d is written only while the debug switch is on, e always.
 */
public class LogUtil {
    private static final String TAG = "IcebergWebClient";
    /**
     * Package-private so that AppUtils can read it; it is off until setDebugOpen turns it on.
     */
    static boolean isDebugOpen = false;

    public static void setDebugOpen(boolean open) {
        isDebugOpen = open;
    }

    public static void d(String content) {
        if (isDebugOpen)
            Log.d(TAG, content);
    }

    public static void e(String content) {
        Log.e(TAG, content);
    }
}
