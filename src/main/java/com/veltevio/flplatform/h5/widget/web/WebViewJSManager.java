/*
 * Carries setTitle calls from page JavaScript to the screen hosting the web view, which implements
 * the observer interface.
 */
package com.veltevio.flplatform.h5.widget.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The page's calls into the in-app browser, as window.WebViewJSManager.
 */
public class WebViewJSManager {
    public static final String JS_NAME = "WebViewJSManager";

    public interface WebViewJSManagerObsv {
        void notifyWebviewSetTitle(String title);
    }

    private final WebViewJSManagerObsv mObsv;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public WebViewJSManager(WebViewJSManagerObsv obsv) {
        mObsv = obsv;
    }

    /**
     * Called on the web view's JavaScript thread; the title is set on the UI thread.
     */
    @JavascriptInterface
    public void setTitle(final String title) {
        // post returns at once and the titles run in call order, so the page's last setTitle is
        // the title that stays.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mObsv.notifyWebviewSetTitle(title);
            }
        });
    }
}
