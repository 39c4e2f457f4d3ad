/*
 * Relaunches the app. onCreate looks up the package's launch intent, starts it as a fresh task and
 * then finishes itself.
 */
package com.veltevio.flplatform.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veltevio.ztk.R;

/**
 * Runs in a process of its own, so that it outlives the game's process, which restart() kills,
 * and starts the app again from its launcher activity.
 */
public class RestartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restart);
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // CLEAR_TASK together with NEW_TASK drops any activities left in the app's task, so the
        // launcher activity starts on an empty stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
