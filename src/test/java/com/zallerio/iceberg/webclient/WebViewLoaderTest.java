/*
 * Tests the loader behind the game WebView through the client callbacks the WebView would make. A
 * local JDK HttpServer counts real fetches, which shows what the cache serves. Main-frame errors,
 * HTTP errors and a page that never finishes all put about:blank up and schedule a reload of the
 * game URL. The tests check this by advancing the paused main looper. Closed screens must leave
 * nothing behind that fails when looper time runs on.
 */
package com.zallerio.iceberg.webclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;
import com.veltevio.Page;
import com.veltevio.game.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The game WebView's loader: resource cache, heartbeat, load errors and retries. */
@RunWith(RobolectricTestRunner.class)
public class WebViewLoaderTest {

    @Test
    public void cacheDomainResourcesAreFetchedOnceThenAnsweredFromTheCache() throws Exception {
        // A small body that the cache must hand back byte for byte.
        final byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        final AtomicInteger fetched = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            fetched.incrementAndGet();
            // max-age marks the response as cacheable for 3600 seconds, one hour.
            exchange.getResponseHeaders().add("Cache-Control", "max-age=3600");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            Activity activity = Page.open(true).get();
            WebView webView = Page.webView(activity);
            WebViewClient client = shadowOf(webView).getWebViewClient();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            for (int i = 0; i < 2; i++) {
                // The same resource is asked for twice: the first call fetches it from the server
                // and the second is answered from the cache, so the counter ends at 1.
                WebResourceResponse response = client.shouldInterceptRequest(webView, Page.request(base + "/res/a.png", false));
                assertArrayEquals(png, read(response.getData()));
                assertEquals("image/png", response.getMimeType());
            }
            assertEquals(1, fetched.get());

            // The page, its script and a resource on another host all give null, so the WebView
            // loads them itself; the count staying at 1 shows that the loader fetched none of
            // them.
            for (String url : new String[] {base + "/index.html", base + "/main.js", "http://other.invalid/a.png"}) {
                assertNull(url, client.shouldInterceptRequest(webView, Page.request(url, false)));
            }
            assertEquals(1, fetched.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void heartbeatStartsWithTheGame() throws Exception {
        ActivityController<MainActivity> controller = Page.open(true);
        Activity activity = controller.get();
        WebView webView = Page.webView(activity);
        // The heartbeat is timed from the page load, so the load is reported first.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1:8000/index.html");
        Page.send(activity, "heartbeat", "{}");
        // The first beat comes a second after the load, on a timer of real time.
        for (int i = 0; i < 50 && !"heartbeat".equals(Page.lastMessage(activity)[0]); i++) {
            Thread.sleep(100);
            Page.idle();
        }
        assertEquals("heartbeat", Page.lastMessage(activity)[0]);
        controller.pause();
    }

    @Test
    public void loadErrorsShowABlankPageAndRetry() throws Exception {
        ActivityController<MainActivity> controller = Page.open(true);
        Activity activity = controller.get();
        WebView webView = Page.webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String game = shadowOf(webView).getLastLoadedUrl();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "unreachable"; }
        };
        // Errors on a sub-resource, whether network or HTTP, leave the game page loaded.
        client.onReceivedError(webView, Page.request(game + "/a.png", false), error);
        client.onReceivedHttpError(webView, Page.request(game + "/a.png", false), new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        assertEquals(game, shadowOf(webView).getLastLoadedUrl());

        // A main-frame error swaps in about:blank and hides the WebView.
        client.onReceivedError(webView, Page.request(game, true), error);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // Three seconds of looper time let the scheduled retry run; it loads the game URL again
        // with a query string added.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://127.0.0.1:8000/index.html?"));

        // A main-frame HTTP error blanks the page in the same way.
        client.onReceivedHttpError(webView, Page.request(game, true), new WebResourceResponse("text/html", "utf-8", 502, "Bad Gateway", null, null));
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        // Pausing and then resuming brings the game URL back.
        controller.pause().resume();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://127.0.0.1:8000/index.html?"));

        client.onReceivedSslError(webView, new SslErrorHandler() { }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, game));
        Page.idle();
        // The SSL error is shown to the player as a toast, which idle lets appear.
        assertEquals(activity.getString(R.string.notification_error_ssl_cert_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRequestWithoutAPathIsRefused() {
        Activity activity = Page.open(true).get();
        // A fresh loader on a bare WebView gets a message with nothing after the scheme's colon,
        // and rejects it with a toast.
        new WebViewLoader(activity, new WebView(activity), new WebViewRequestHandler()).receiveFromWebView("iceberg:heartbeat");
        Page.idle();
        assertEquals(activity.getString(R.string.args_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageThatNeverFinishesIsShownAsFailedAndRetried() throws Exception {
        Activity activity = Page.open(true).get();
        WebView webView = Page.webView(activity);
        // With no page finish for two minutes of looper time, the load is treated as failed:
        // about:blank is loaded and the WebView is hidden.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // The same three-second retry then reloads the game and shows the WebView again.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://127.0.0.1:8000/index.html?"));
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void aClosedGameScreenRunsNothingLater() {
        // A screen destroyed right after opening must not throw from anything it scheduled while
        // three minutes of looper time run.
        Page.open(true).pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);

        ActivityController<MainActivity> controller = Page.open(true);
        WebView webView = Page.webView(controller.get());
        // Here a retry is pending from the HTTP error when the screen is destroyed; letting its
        // delay pass must not throw.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, Page.request(shadowOf(webView).getLastLoadedUrl(), true),
                new WebResourceResponse("text/html", "utf-8", 502, "Bad Gateway", null, null));
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The buffer is never empty, so read returns at least 1 until the end of the stream, where
        // it gives -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
