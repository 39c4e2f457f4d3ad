/*
 * Turns on the full-screen window flag for the given activity.
 */
package com.autil;

import android.app.Activity;
import android.view.WindowManager;

public class FullScreenUtils {

    /**
     * Hides the status bar over the activity's window.
     */
    public static void setFullScreen(Activity activity) {
        // Passing the flag as its own mask changes only that bit and leaves the window's other
        // flags as they were.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
