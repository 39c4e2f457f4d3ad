/*
 * Starts the game screen once the internet permission is granted, and otherwise asks for that
 * permission and checks again when the answer arrives. onCreate and the permission callback both
 * run the same check. A grant starts MainActivity with no transition animation, and this activity
 * closes two seconds later from a separate thread.
 */
package com.veltevio.flplatform.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.game.MainActivity;

public class LoadActivity extends Activity {

    ImageView img_logo;
    AlphaAnimation enterAnim;
    /**
     * Returns true when MainActivity was started and false when a permission request was sent
     * instead; neither caller uses the result.
     */
    private boolean checkCanLoadRuntime() {
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            LogUtil.log("有权限");
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            // Close this screen a little after the game activity has started
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }).start();
            return  true;
        } else {
            // This request code must match the case in onRequestPermissionsResult, because that
            // match is how the check runs again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET},99900001);
            return  false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code is ignored.
        switch (requestCode)
        {
            case 99900001:
                checkCanLoadRuntime();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkCanLoadRuntime();
    }
}
