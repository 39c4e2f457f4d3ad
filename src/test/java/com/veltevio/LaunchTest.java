package com.veltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltevio.flplatform.view.LoadActivity;
import com.veltevio.game.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensGameScreenAndClosesItselfLater() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();

        Intent next = shadowOf(load).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(!load.isFinishing());
        Thread.sleep(2300);
        assertTrue(load.isFinishing());
    }

    @Test
    public void firstLaunchAsksForConsentThenLoadsTheGame() throws Exception {
        ActivityController<MainActivity> first = Page.open(false);
        MainActivity activity = first.get();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertNull(shadowOf(Page.webView(activity)).getLastLoadedUrl());

        View dialog = privacyDialog();
        TextView agree = findText(dialog, "同意");
        agree.performClick();

        assertNull(privacyDialog());
        String url = shadowOf(Page.webView(activity)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:8000/index.html?channel=&brand="));
        assertTrue(url, url.contains("&app=true") && url.contains("&_t="));

        // Consent is kept: the next launch loads the game at once.
        MainActivity again = Page.open(true).get();
        assertNull(privacyDialog());
        assertNotNull(shadowOf(Page.webView(again)).getLastLoadedUrl());
    }

    static View privacyDialog() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            if (!view.getClass().getSimpleName().equals("DecorView")) {
                return view;
            }
        }
        return null;
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
