/*
 * Drives the page's requests to the native side through the Page helper, which opens MainActivity,
 * delivers a JSON request on a named path and runs the main looper. Each test then checks the last
 * message returned to the page, a started intent, a dialog, the clipboard or the vibrator.
 * Requests are single-quoted JSON, and a cmd request nests a second JSON string inside data. The
 * tests cover three entry points: a navigation, a sub-resource request and the script interface.
 */
package com.veltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltevio.game.MainActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The page's requests over the bridge and the app's answers. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Asks for the channel id. data holds a JSON string, so its quotes are double ones to sit
     * inside the single-quoted outer request.
     */
    private static final String CHANNEL_ID = "{method:'cmd', data:\"{type:'getGameChannelId'}\"}";

    @Test
    public void thePageReachesTheAppByNavigationSubResourceAndScript() throws Exception {
        MainActivity activity = Page.open(true).get();
        WebView webView = Page.webView(activity);
        String url = "http://iceberg/cmd?params=" + java.net.URLEncoder.encode(CHANNEL_ID, "UTF-8");

        // true means the navigation was taken as a bridge call rather than loaded; the reply
        // arrives once the looper runs.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, Page.request(url, true)));
        Page.idle();
        // Index 1 of the last message is the raw JSON sent back, here with channel id 0.
        assertEquals("{\"method\":\"onGameChannelIdCB\",\"params\":{\"game_channel_id\":0}}", Page.lastMessage(activity)[1]);

        // Reflection calls receiveFromWebView without depending on the interface's class.
        Object script = shadowOf(webView).getJavascriptInterface("_iceberg_android_js");
        Method receive = script.getClass().getMethod("receiveFromWebView", String.class);
        receive.setAccessible(true);
        receive.invoke(script, "http://iceberg/bridge?params="
                + java.net.URLEncoder.encode("{method:'copyToClipBoard', content:'by script'}", "UTF-8"));
        assertEquals("by script", clipboard(activity));
        // Once the page uses the script interface, its sub-resource requests are no longer read.
        Page.send(activity, "bridge", "{method:'copyToClipBoard', content:'by sub-resource'}");
        // The clipboard still holding the script's text shows that the sub-resource copy was
        // ignored.
        assertEquals("by script", clipboard(activity));
    }

    @Test
    public void goInitChecksTheRuntimeVersion() throws Exception {
        MainActivity activity = Page.open(true).get();
        // A minimum of 1001 is refused while 1000 passes, so no initCB is sent and the download
        // dialog appears instead.
        Page.send(activity, "goInit", "{method:'goInit', data:{nativeMinSupportRuntimeVer:1001, downloadUrl:'http://127.0.0.1:8000/new.apk'}}");
        assertFalse("initCB".equals(Page.lastMessage(activity)[0]));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游戏版本过低，请重新下载", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Page.idle();
        // The dialog's button opens downloadUrl in a view intent.
        assertEquals("http://127.0.0.1:8000/new.apk", shadowOf(activity).getNextStartedActivity().getDataString());

        // A non-numeric version passes just like 1000. The cmd sent first makes the last message
        // onGameChannelIdCB, so each initCB seen is a new one, and init labels the failing case.
        for (String init : new String[] {"{nativeMinSupportRuntimeVer:1000}", "{nativeMinSupportRuntimeVer:'new'}"}) {
            Page.send(activity, "cmd", CHANNEL_ID);
            Page.send(activity, "goInit", "{method:'goInit', data:" + init + "}");
            assertEquals(init, "initCB", Page.lastMessage(activity)[0]);
        }
    }

    @Test
    public void badMessagesAreDroppedAndTheBridgeGoesOn() throws Exception {
        MainActivity activity = Page.open(true).get();
        // The cases are an empty object, an unknown method, cmd with non-JSON data, cmd with no
        // data, OpenURL without a url and invokeLog without data; none may start an activity.
        for (String bad : new String[] {"{}", "{method:'unknown'}", "{method:'cmd', data:'not json'}",
                "{method:'cmd'}", "{method:'cmd', data:\"{type:'OpenURL'}\"}", "{method:'invokeLog'}"}) {
            Page.send(activity, "bridge", bad);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A valid request must still be answered after the bad ones.
        Page.send(activity, "cmd", CHANNEL_ID);
        assertEquals("onGameChannelIdCB", Page.lastMessage(activity)[0]);
    }

    @Test
    public void cmdLogsThePagesText() throws Exception {
        MainActivity activity = Page.open(true).get();
        // The log text arrives URL-encoded and is written decoded, with %20 as a space, as the
        // newest FlPlatform log line.
        Page.send(activity, "cmd", "{method:'cmd', data:\"{type:'DebugLogToNative', params:{log:'game%20started'}}\"}");
        assertEquals("game started", ShadowLog.getLogsForTag("FlPlatform").get(ShadowLog.getLogsForTag("FlPlatform").size() - 1).msg);
    }

    @Test
    public void urlsOpenInAViewIntent() throws Exception {
        MainActivity activity = Page.open(true).get();
        String[][] requests = {
                {"bridge", "{method:'openURL', url:'http://127.0.0.1:8000/a'}"},
                {"cmd", "{method:'cmd', data:\"{type:'OpenURL', url:'http://127.0.0.1:8000/b'}\"}"},
                {"openWebview", "{url:'http://127.0.0.1:8000/c'}"}};
        for (String[] request : requests) {
            Page.send(activity, request[0], request[1]);
            // getNextStartedActivity consumes the intent it returns, so each request is checked
            // against its own intent.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // The URL in the request JSON must be the intent's data.
            assertTrue(request[1].contains(intent.getDataString()));
        }
        Page.send(activity, "openWebview", "{url:'relative/d'}");
        Page.send(activity, "bridge", "{method:'openURL', url:''}");
        // Neither a relative url nor an empty one may start anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void navigationStaysOnTheGameHostAndHandsOtherSchemesOn() throws Exception {
        MainActivity activity = Page.open(true).get();
        WebView webView = Page.webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A URL on the game's host is loaded by the app itself, shows up as the last loaded URL,
        // and is reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(webView, Page.request("http://127.0.0.1:8000/next.html", true)));
        assertEquals("http://127.0.0.1:8000/next.html", shadowOf(webView).getLastLoadedUrl());
        // Another host returns false, leaving the WebView to load it.
        assertFalse(client.shouldOverrideUrlLoading(webView, Page.request("http://other.invalid/", true)));
        assertTrue(client.shouldOverrideUrlLoading(webView, Page.request("weixin://pay", true)));
        // The intent for the other scheme is recorded on the application, not on the activity.
        assertEquals("weixin://pay", shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void copyToClipBoard() throws Exception {
        MainActivity activity = Page.open(true).get();
        Page.send(activity, "bridge", "{method:'copyToClipBoard', content:'invite-42'}");
        assertEquals("invite-42", clipboard(activity));
    }

    @Test
    public void vibrateFor20Milliseconds() throws Exception {
        MainActivity activity = Page.open(true).get();
        Page.send(activity, "bridge", "{method:'vibrate'}");
        assertEquals(20, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void exitDialogFromThePageOrTheBackKey() throws Exception {
        MainActivity activity = Page.open(true).get();
        Page.send(activity, "bridge", "{method:'exitGameDialog'}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Page.idle();
        // The positive button closes the dialog and keeps the game running.
        assertFalse(dialog.isShowing() || activity.isFinishing());

        // The back key shows the same dialog; here it is the negative button that quits.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Page.idle();
        assertTrue(activity.isFinishing());
    }

    private static String clipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Throws if nothing has ever been copied, because there is then no primary clip.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
