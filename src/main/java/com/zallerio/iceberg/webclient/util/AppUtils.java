/*
 * Exposes LogUtil's package-private debug flag through a public method.
 */
package com.zallerio.iceberg.webclient.util;

public class AppUtils {

    /**
     * The debug switch that LogUtil.setDebugOpen sets.
     */
    public static boolean isDebug() {
        return LogUtil.isDebugOpen;
    }
}
