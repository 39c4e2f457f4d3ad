/*
 * Walks the app's start the way a launcher would. It takes the package's launch intent and builds
 * each activity the previous one started, until one starts nothing more. It then looks for windows
 * beside the activities' own, prints their texts and taps the last one. Finally it prints the URL
 * the game WebView loaded.
 */
package com.veltevio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start, not a test: opens the manifest's launcher activity as Android does, then the screen
 * that it opens, and prints what the screen shows. The README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Android grants a normal permission such as INTERNET when the app is installed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        // The walk ends when a screen starts nothing, or starts an intent without a component,
        // which cannot be opened by class name.
        while (intent != null && intent.getComponent() != null) {
            screen = open(intent);
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // opened only once.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        // Robolectric's window manager shadow lists every view added as a window by this screen,
        // dialogs included.
        View[] windows = ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews().toArray(new View[0]);
        for (View window : windows) {
            // The screens' own windows are DecorViews; the privacy dialog is a window of its own.
            if (!window.getClass().getSimpleName().equals("DecorView")) {
                System.out.println("dialog:");
                // print returns the last TextView met depth-first, which is taken here as the
                // agree button.
                TextView agree = print(window, null);
                System.out.println("tapping " + agree.getText());
                agree.performClick();
            }
        }
        // The same lookup as Page.webView: the first child of root_layout.
        WebView game = (WebView) ((ViewGroup) screen.findViewById(com.veltevio.ztk.R.id.root_layout)).getChildAt(0);
        System.out.println("the game's WebView loads: " + shadowOf(game).getLastLoadedUrl());
    }

    private static Activity open(Intent intent) throws Exception {
        // The class is loaded by name; asSubclass throws ClassCastException if it is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + type.getName());
        return activity;
    }

    /** Prints the texts of a view tree; answers its last text, the agree button of the dialog. */
    private static TextView print(View view, TextView last) {
        // Buttons are TextViews too, so they are printed and can become the result.
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // last is threaded through the children in order, so for a title, some texts and
                // then a button, the button comes back.
                last = print(((ViewGroup) view).getChildAt(i), last);
            }
        }
        // If the tree holds no TextView, the last value passed in is returned, which is null from
        // the top call.
        return last;
    }
}
