/*
 * Tests app start-up: the loading screen opening the game, the first-launch privacy dialog with
 * its links and its agree and refuse buttons, and the game URL loaded after consent. privacyDialog
 * finds the dialog among the window manager's views, and findText searches a view tree for a given
 * text.
 */
package com.veltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltevio.flplatform.h5.widget.web.SimpleWebViewActivity;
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
        // Polls for up to five seconds, 50 times 100 ms, because the loading screen finishes only
        // some time after starting the game.
        for (int i = 0; i < 50 && !load.isFinishing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(load.isFinishing());
    }

    @Test
    public void firstLaunchAsksForConsentThenLoadsTheGame() throws Exception {
        // false opens the game screen without consent given, as on a first launch.
        ActivityController<MainActivity> first = Page.open(false);
        MainActivity activity = first.get();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Nothing is loaded until the user agrees.
        assertNull(shadowOf(Page.webView(activity)).getLastLoadedUrl());

        View dialog = privacyDialog();
        // The two linked titles open the in-app browser on their pages.
        TextView tip = findText(dialog, null);
        Spanned text = (Spanned) tip.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Each link's text and the URL it must open, listed in the order the spans are returned.
        String[][] expected = {{"《用户协议》", "http://127.0.0.1:8000/agreement.html"}, {"《隐私政策》", "http://127.0.0.1:8000/privacy.html"}};
        for (int i = 0; i < 2; i++) {
            assertEquals(expected[i][0], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(tip);
            // Clicking a span must start the in-app browser with the page's URL in its WEBVIEW_URL
            // extra.
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(SimpleWebViewActivity.class.getName(), browser.getComponent().getClassName());
            assertEquals(expected[i][1], browser.getStringExtra(SimpleWebViewActivity.WEBVIEW_URL));
        }

        // Agreeing closes the dialog and loads the game page.
        findText(dialog, "同意").performClick();

        assertNull(privacyDialog());
        String url = shadowOf(Page.webView(activity)).getLastLoadedUrl();
        // Only the fixed prefix and the app and _t parameters are checked; the brand value is left
        // open.
        assertTrue(url, url.startsWith("http://127.0.0.1:8000/index.html?channel=&brand="));
        assertTrue(url, url.contains("&app=true") && url.contains("&_t="));

        // Consent is kept: the next launch loads the game at once.
        MainActivity again = Page.open(true).get();
        assertNull(privacyDialog());
        assertNotNull(shadowOf(Page.webView(again)).getLastLoadedUrl());
    }

    @Test
    public void refusingQuits() {
        Page.open(false);
        // Refusing calls System.exit, so this manager records the status and throws instead of
        // ending the test JVM. Its empty checkPermission lets the manager be installed and later
        // restored.
        SecurityManager before = System.getSecurityManager();
        final int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        // The click ends in the SecurityException from checkExit, which is caught; finally puts
        // the previous manager back either way.
        try {
            findText(privacyDialog(), "拒绝并退出").performClick();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        // The app asked to exit with status 0.
        assertEquals(0, exit[0]);
    }

    /**
     * Returns the first view added to the window manager whose class is not named DecorView, or
     * null when there is none.
     */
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

    /**
     * Searches depth-first with children in order and returns the first match; returns null when
     * nothing in the tree matches.
     */
    static TextView findText(View view, String text) {
        // A null text finds the text that holds links.
        if (view instanceof TextView && (text == null ? ((TextView) view).getText() instanceof Spanned
                : ((TextView) view).getText().toString().equals(text))) {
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
