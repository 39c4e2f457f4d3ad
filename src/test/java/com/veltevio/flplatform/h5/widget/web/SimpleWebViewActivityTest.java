/*
 * Tests the in-app browser SimpleWebViewActivity through its real intents and the clients it
 * registers on its ExWebView. Each test builds the activity with setup, then calls WebViewClient
 * or WebChromeClient methods itself in place of page events. It then checks the title bar,
 * visibility, back history and whether the screen is finishing. Intents come from actionStart, so
 * their extras are the ones the app writes.
 */
package com.veltevio.flplatform.h5.widget.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltevio.Page;
import com.veltevio.ztk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class SimpleWebViewActivityTest {
    private static final String URL = "http://127.0.0.1:8000/agreement.html";

    private static SimpleWebViewActivity open(Intent intent) {
        SimpleWebViewActivity activity = Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
        Page.idle();
        return activity;
    }

    private static Intent intent(String title) {
        // actionStart starts the screen from the Application, so the intent is taken back off the
        // application's shadow.
        SimpleWebViewActivity.actionStart(RuntimeEnvironment.getApplication(), URL, title);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String title(SimpleWebViewActivity activity) {
        return ((TextView) activity.findViewById(R.id.mid_title)).getText().toString();
    }

    @Test
    public void opensTheUrlUnderItsTitleBar() {
        SimpleWebViewActivity activity = open(intent("用户协议"));
        ExWebView webView = activity.findViewById(R.id.webview);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals("用户协议", title(activity));
        // The settings' user agent carries the ExWebView marker.
        assertTrue(webView.getSettings().getUserAgentString().contains("ExWebView/1.0.0.0"));
        TextView close = activity.findViewById(R.id.right_text);
        assertEquals("关闭", close.getText().toString());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAUrlItCloses() {
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), SimpleWebViewActivity.class);
        assertTrue(open(empty).isFinishing());
        // A missing URL extra and an empty one both finish the screen as it starts.
        assertTrue(open(empty.putExtra(SimpleWebViewActivity.WEBVIEW_URL, "")).isFinishing());
    }

    @Test
    public void backWalksTheHistoryThenCloses() {
        SimpleWebViewActivity activity = open(intent(""));
        ExWebView webView = activity.findViewById(R.id.webview);
        // Robolectric's WebView keeps no real history, so whether it can go back is set by hand.
        shadowOf(webView).setCanGoBack(true);
        // The title bar's left image acts as back: with history, it goes back once and keeps the
        // screen open.
        activity.findViewById(R.id.left_img).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        // With no history left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleComesFromThePageUnlessForcedOrSetByItsScript() throws Exception {
        // The forced title holds for the starting URL only. A page finished at any other URL shows
        // the WebView's own title, as the next asserts show.
        SimpleWebViewActivity activity = open(intent("").putExtra(SimpleWebViewActivity.WEBVIEW_TITLE, "协议")
                .putExtra(SimpleWebViewActivity.WEBVIEW_USE_PRE_TITLE, true));
        ExWebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, URL);
        assertEquals("协议", title(activity));

        client.onPageFinished(webView, "http://127.0.0.1:8000/next.html");
        assertEquals(webView.getTitle(), title(activity));

        // The page's script object is registered under JS_NAME. idle runs anything setTitle posted
        // before the next page finish reads the title.
        WebViewJSManager script = (WebViewJSManager) shadowOf(webView).getJavascriptInterface(WebViewJSManager.JS_NAME);
        script.setTitle("脚本标题");
        Page.idle();
        client.onPageFinished(webView, "http://127.0.0.1:8000/next.html");
        // A title set by script outranks the page's title on later page finishes.
        assertEquals("脚本标题", title(activity));
    }

    @Test
    public void anErrorHidesThePageUntilBack() {
        SimpleWebViewActivity activity = open(intent(""));
        ExWebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An error reported through the old callback, followed by the page finish, hides the
        // WebView.
        client.onReceivedError(webView, -2, "unreachable", URL);
        client.onPageFinished(webView, URL);
        assertEquals(View.GONE, webView.getVisibility());
        shadowOf(webView).setCanGoBack(true);
        // Back with history both goes back and clears the error, so the next page finish shows the
        // WebView again.
        activity.onBackPressed();
        client.onPageFinished(webView, URL);
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void linksThatAreNotHttpGoToOtherApps() {
        SimpleWebViewActivity activity = open(intent(""));
        ExWebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // https links stay in the WebView, so the call returns false. Other schemes are handed to
        // an activity intent that carries the URL as its data.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://127.0.0.1:8000/next.html"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        assertEquals("tel:10086", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void videoGoesFullScreenUntilBack() {
        SimpleWebViewActivity activity = open(intent(""));
        ExWebView webView = activity.findViewById(R.id.webview);
        ViewGroup parent = (ViewGroup) webView.getParent();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // A plain FrameLayout stands in for the video view the engine would supply.
        View video = new FrameLayout(activity);
        final boolean[] hidden = {false};
        // The callback only records that the screen asked to leave full screen.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(parent, video.getParent());
        // The custom view takes the WebView's place in the same parent, and the screen turns
        // landscape.
        assertEquals(null, webView.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Back during full screen only leaves it: the WebView returns to its parent, the callback
        // runs, and the activity stays open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSame(parent, webView.getParent());
        assertTrue(hidden[0]);
        assertFalse(activity.isFinishing());
    }
}
