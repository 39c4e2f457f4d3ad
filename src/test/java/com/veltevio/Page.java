package com.veltevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.veltevio.flplatform.util.frameworks.ApplicationUtils;
import com.veltevio.flplatform.util.frameworks.SharedPreferencesCenter;
import com.veltevio.game.MainActivity;
import com.veltevio.ztk.R;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The game page's side of the bridge, for tests: opens the game screen, sends the page's requests
 * through the game WebView's client and reads what the app evaluates in the page.
 */
public final class Page {
    /**
     * The groups are the message name after on_, one digit, and the quoted URL-encoded data. For
     * example, _iceberg_android_onmessage('on_heartbeat', 0, '%7B%7D') gives heartbeat and %7B%7D,
     * which decodes to {}.
     */
    private static final Pattern MESSAGE = Pattern.compile("_iceberg_android_onmessage\\('on_(\\w+)', (\\d), '(.*)'\\)");

    /** Opens the game screen, with the privacy terms agreed to before or not. */
    public static ActivityController<MainActivity> open(boolean agreed) {
        // The app keeps its first Application, and its preferences, for the whole process.
        if (ApplicationUtils.mApplication == null) {
            ApplicationUtils.mApplication = RuntimeEnvironment.getApplication();
        }
        // The flag is written before the activity is built, so start-up reads the agreement state
        // the test asks for.
        SharedPreferencesCenter.ins().setLocalBoolean("USER_AGREE_PROTO", agreed);
        // setup runs create, start, post-create, resume and visible, and idle then runs what those
        // steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        // Runs every task already due on the paused main looper; delayed tasks wait until looper
        // time is advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static WebView webView(Activity activity) {
        // The cast fails if the layout ever puts another view first in root_layout.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.root_layout)).getChildAt(0);
    }

    /** The page's request to http://iceberg/name?params=..., as a sub-resource request. */
    public static void send(Activity activity, String name, String params) throws Exception {
        WebView webView = webView(activity);
        // The client is called directly with a sub-resource request, as the WebView would for a
        // fetch. The returned response is dropped, so only its effects can be checked. The params
        // are URL-encoded, so {} goes out as params=%7B%7D.
        shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView,
                request("http://iceberg/" + name + "?params=" + URLEncoder.encode(params, "UTF-8"), false));
        idle();
    }

    /** The last message sent to the page: its name without "on_", and its decoded data. */
    public static String[] lastMessage(Activity activity) throws Exception {
        String js = shadowOf(webView(activity)).getLastEvaluatedJavascript();
        // No script has been evaluated yet; empty strings let a polling caller keep comparing
        // names without a null check.
        if (js == null) {
            return new String[] {"", ""};
        }
        Matcher m = MESSAGE.matcher(js);
        if (!m.find()) {
            // Any other evaluated script fails the test, with the script itself as the message.
            throw new AssertionError(js);
        }
        return new String[] {m.group(1), URLDecoder.decode(m.group(3), "UTF-8")};
    }

    public static JSONObject lastData(Activity activity) throws Exception {
        return new JSONObject(lastMessage(activity)[1]);
    }

    /**
     * A GET with no headers that is never a redirect or a gesture. mainFrame decides whether the
     * client treats it as the page itself or as one of its resources, which the load-error tests
     * depend on.
     */
    public static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
