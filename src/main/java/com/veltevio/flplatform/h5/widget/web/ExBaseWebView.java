/*
 * Sets up a JavaScript-enabled WebView for the in-app browser. Every constructor calls init, which
 * turns on JavaScript and DOM storage and adds the subclass's product details to the user agent.
 * When the context implements the observer interface, init also registers a WebViewJSManager.
 * handleShouldOverrideUrlLoading sends non-web links to other apps, and the back methods pass
 * straight to WebView.
 */
package com.veltevio.flplatform.h5.widget.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Web view of the in-app browser. Its user agent names the product; a page can set the title of a
 * screen that is a WebViewJSManager.WebViewJSManagerObsv.
 */
public abstract class ExBaseWebView extends WebView {
    private static final String TAG = "ExBaseWebView";

    public ExBaseWebView(Context context) {
        super(context);
        init(context);
    }

    public ExBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExBaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected abstract String getProductVersion();

    protected abstract int getProductId();

    protected abstract String getExtraAgentString();

    /**
     * Runs from the superclass constructors, before a subclass's own fields are set, so the
     * abstract getters must not depend on those fields.
     */
    private void init(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With version 1.2, id 7 and extra " X", the agent ends in " ExWebView/1.2 ProductId/7 X";
        // the extra string gets no separator of its own, so it must supply any leading space.
        settings.setUserAgentString(settings.getUserAgentString() + " ExWebView/" + getProductVersion()
                + " ProductId/" + getProductId() + getExtraAgentString());

        if (context instanceof WebViewJSManager.WebViewJSManagerObsv) {
            addJavascriptInterface(new WebViewJSManager((WebViewJSManager.WebViewJSManagerObsv) context),
                    WebViewJSManager.JS_NAME);
        }
    }

    public boolean exCanGoBack() {
        return canGoBack();
    }

    public void exGoBack() {
        goBack();
    }

    /**
     * Hands a link that is not http or https to the app that opens it, and answers true; answers
     * false for the web view to load the link itself.
     */
    public boolean handleShouldOverrideUrlLoading(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // A link with no scheme, such as a relative path, stays in the view just like http and
        // https.
        if (scheme == null || scheme.equals("http") || scheme.equals("https")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app opens " + url);
        }
        // Answers true even when no app takes the link, so such a link is dropped rather than
        // loaded in the view.
        return true;
    }

    public static class ExWebChromeClient extends WebChromeClient {
    }
}
