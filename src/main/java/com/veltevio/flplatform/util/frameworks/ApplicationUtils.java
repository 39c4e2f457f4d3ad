/*
 * Keeps one Application reference in a public static field for code that has no activity at hand.
 */
package com.veltevio.flplatform.util.frameworks;

import android.app.Application;

/**
 * Holds the application, set by the first AppActivity.onCreate of the process.
 */
public class ApplicationUtils {
    public static Application mApplication;
}
