/*
 * Hosts one web page in a WebView under a title bar. The back arrow steps back through the page
 * history and the close button ends the screen. actionStart packs the URL and title into the
 * Intent, and doOnCreate reads them, finishing at once when no URL is given. It then wires the
 * widgets and installs the page and chrome clients, and the first draw triggers the initial load.
 * The title comes from the passed-in title (forced, first URL only), a title pushed through
 * notifyWebviewSetTitle, or the page's own title; load errors hide the WebView, and video
 * full-screen swaps the WebView out for the player view in landscape.
 */
package com.veltevio.flplatform.h5.widget.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.veltevio.ztk.R;

/**
 * 打开网页的Activity
 */
public class SimpleWebViewActivity extends Activity implements WebViewJSManager.WebViewJSManagerObsv {
    /**
     * These are the Intent extra keys read by doOnCreate; WEBVIEW_USE_PRE_TITLE makes the
     * passed-in title win over the page title while the first URL is still showing.
     */
    public static final String WEBVIEW_TITLE = "webview_title";
    public static final String WEBVIEW_URL = "webview_url";
    public static final String WEBVIEW_USE_PRE_TITLE = "webview_use_pre_title";
    protected static final String TAG = "SimpleWebViewActivityT";
    /**
     * These are static, so every instance shares them: each onCreate overwrites them with its own
     * URL and title, leaving the values of the most recently created screen.
     */
    public static String mTmpTitle = "";
    public static String mTmpUrl = "";
    protected GPGameTitleBar mActionBar;
    protected Context mContext;
    /**
     * mFirstUrl is what freshPage loads; mCurrentUrl tracks the last finished page and is compared
     * with it in setTitle.
     */
    protected String mFirstUrl = "";
    protected String mCurrentUrl = "";
    protected boolean mIsForceSetTitle = false;
    /**
     * Set when the page pushes a title through notifyWebviewSetTitle, and cleared on each new
     * navigation so the next page's own title may show again.
     */
    protected boolean mIsSetTitleByWebview = false;
    protected ExWebView mWebView;
    protected String mTitle;
    public View mFullScreenView; //全屏时视频加载view
    private WebViewClient mWebViewClient;
    /**
     * Raised by onReceivedError and keeps the WebView hidden in onPageFinished; cleared when going
     * back in history or reloading.
     */
    private boolean mIsReceivedError = false;
    private WebChromeClient mChromeClient;
    private LinearLayout mWebViewLayout;//包含webView的整体布局


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doOnCreate();
    }

    protected void doOnCreate() {
        Log.e(TAG, "doOnCreate ");
        setContentView(R.layout.fla_game_simple_webview);
        Log.e(TAG, "doOnCreate 11");
        mContext = this;
        Intent intent = getIntent();
        // Without the URL extra there is nothing to show, so the screen closes before any widget
        // is wired.
        if (!intent.hasExtra(WEBVIEW_URL)) {
            Log.e(TAG, "doOnCreate get url no url");
            finish();
            return;
        }
        Log.e(TAG, "doOnCreate get url from intent");
        mFirstUrl = intent.getStringExtra(WEBVIEW_URL);
        mTitle = intent.getStringExtra(WEBVIEW_TITLE);

        mTmpUrl = mFirstUrl;
        mTmpTitle = mTitle;

        mIsForceSetTitle = intent.getBooleanExtra(WEBVIEW_USE_PRE_TITLE, false);

        // An extra that is present but null or empty is handled like a missing one.
        if (mFirstUrl == null || mFirstUrl.isEmpty()) {
            finish();
            return;
        }

        Log.e(TAG, "mFirstUrl " + mFirstUrl);
        Log.e(TAG, "mTitle " + mTitle);

        mCurrentUrl = mFirstUrl;

        initWidget();
        initWebView();
    }

    protected void initWidget() {
        mWebViewLayout = findViewById(R.id.gp_game_rl_root);
        mWebView = findViewById(R.id.webview);
        mActionBar = findViewById(R.id.gp_game_simple_webview_action_bar);

        if (!TextUtils.isEmpty(mTitle)) {
            mActionBar.setTitle(mTitle);
        }

        mActionBar.setLeftImageRes(R.drawable.ryjq_icon_black_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mActionBar.setRightText("关闭", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Defers the first load until the WebView is about to draw; the listener removes itself so
        // it runs once, and returning false skips that one frame while loading starts.
        mWebView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mWebView.getViewTreeObserver().removeOnPreDrawListener(this);
                freshPage();
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        boolean isCanGoBack = false;

        // When there is no history left, the default back handling closes the screen.
        if ((mWebView != null) && mWebView.exCanGoBack()) {
            isCanGoBack = true;
        }

        Log.i(TAG, "isCanGoBack " + isCanGoBack);
        if (isCanGoBack) {
            mWebView.exGoBack();
            // The error flag is cleared so the page returned to can become visible again once it
            // finishes.
            mIsReceivedError = false;

        } else {
            super.onBackPressed();
        }
    }


    protected void setTitle() {
        // Example: with the force flag set, mTitle "Help" and mCurrentUrl still equal to
        // mFirstUrl, the bar shows "Help"; after navigating elsewhere this branch fails and the
        // page title is used, unless the page pushed its own.
        if (mIsForceSetTitle && !TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mFirstUrl)
                && !TextUtils.isEmpty(mCurrentUrl) && mFirstUrl.equals(mCurrentUrl)) {
            mActionBar.setTitle(mTitle);

        } else if (!mIsSetTitleByWebview) {
            String pageTitle = mWebView.getTitle();

            if (!TextUtils.isEmpty(pageTitle) && !TextUtils.isEmpty(pageTitle.trim())) {
                pageTitle = pageTitle.trim();

                // A title made only of the left-to-right mark U+200E would look blank, so it is
                // not applied and the previous title stays.
                if (pageTitle.length() == 1 && pageTitle.charAt(0) == '\u200e') {
                    // fix title show empty \u200e
                    Log.i(TAG, "not show empty title");
                } else {
                    mActionBar.setTitle(pageTitle.trim());
                }
            }
        }
    }

    protected void initWebView() {
        try {
            mWebViewClient = new WebViewClient() {
                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String url) {
                    super.onReceivedError(webView, errorCode, description, url);
                    Log.w(TAG, "webview onReceivedError failingUrl " + url);

                    url.startsWith("weixin");

                    if (mWebView != null) {
                        mWebView.setVisibility(View.GONE);
                    }

                    mIsReceivedError = true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.i(TAG, "onPageFinished url " + url + " " + System.currentTimeMillis());

                    // This placeholder URL is not recorded, so mCurrentUrl keeps naming the last
                    // real page loaded.
                    if (!url.equals("data:text/html,chromewebdata")) {
                        mCurrentUrl = url;
                    }

                    // After an error the WebView stays hidden and the title is left as it was.
                    if (!mIsReceivedError && (mWebView != null)) {
                        mWebView.setVisibility(View.VISIBLE);
                        setTitle();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i(TAG, "shouldOverrideUrlLoading url " + url);
                    // Each navigation gives the page's own title precedence again until the page
                    // pushes one.
                    mIsSetTitleByWebview = false;

                    // When this handler returns true the load counts as handled and the WebView
                    // does not load the URL itself.
                    if (mWebView.handleShouldOverrideUrlLoading(url)) {
                        return true;
                    }

                    return super.shouldOverrideUrlLoading(view, url);
                }
            };

            mChromeClient = new ExBaseWebView.ExWebChromeClient() {

                private CustomViewCallback mCallback;

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    Log.i(TAG, "onReceivedTitle title = " + title + " " + System.currentTimeMillis());
                    // Titles can arrive before or after onPageFinished, so setTitle runs from both
                    // callbacks.
                    setTitle();
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    Log.i(TAG, "onProgressChanged-----newProgress=" + newProgress);
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    //如果一个视图已经存在，那么立刻终止
                    if (null != mCallback) {
                        // Releasing the pending callback ends the earlier full-screen session; the
                        // view passed in this call is not attached.
                        mCallback.onCustomViewHidden();
                        mCallback = null;
                        return;
                    }

                    // Landscape, full-screen flags, zero padding and fitsSystemWindows off let the
                    // player view fill the screen; the WebView is then swapped out of its parent
                    // for it, and onHideCustomView reverses these steps.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mFullScreenView = view;
                    mFullScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    mWebViewLayout.setPadding(0, 0, 0, 0);
                    setIsFitSystem(false);
                    ViewGroup webViewParent = (ViewGroup) mWebView.getParent();
                    webViewParent.removeView(mWebView);
                    webViewParent.addView(view);
                    mCallback = callback;
                }

                @Override
                public void onHideCustomView() {
                    // Does nothing unless a full-screen view is showing, so a second call has no
                    // effect.
                    if (mFullScreenView != null) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        ViewGroup webViewParent = (ViewGroup) mFullScreenView.getParent();
                        webViewParent.removeView(mFullScreenView);
                        // The player view's parent is the one the WebView was taken from, so the
                        // WebView returns to its original place.
                        webViewParent.addView(mWebView);
                        mFullScreenView = null;
                        setIsFitSystem(true);
                        if (null != mCallback) {
                            mCallback.onCustomViewHidden();
                            mCallback = null;
                        }
                    }
                }

                @Override
                public View getVideoLoadingProgressView() {

                    // An empty full-size frame serves as the view shown while video loads.
                    FrameLayout frameLayout = new FrameLayout(SimpleWebViewActivity.this);
                    frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    return frameLayout;
                }
            };

            mWebView.setWebChromeClient(mChromeClient);

            mWebView.setWebViewClient(mWebViewClient);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setIsFitSystem(boolean fitSystem) {
        if (mWebViewLayout != null) {
            mWebViewLayout.setFitsSystemWindows(fitSystem);
        }
    }

    protected void freshPage() {
        // Clearing the cache, disk files included, before each load of mFirstUrl makes the first
        // page be fetched afresh.
        mWebView.clearCache(true);
        mIsReceivedError = false;

        mWebView.loadUrl(mFirstUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mWebView != null) {
            mWebView.onResume();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While a video is full-screen, the back key closes it first instead of reaching
            // onBackPressed.
            if (mChromeClient != null && null != mFullScreenView) {
                mChromeClient.onHideCustomView();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // The WebView is detached from its layout and its children removed before destroy;
            // nulling the field makes the later null checks skip it.
            if (mWebView != null) {
                if (mWebViewLayout != null) {
                    mWebViewLayout.removeView(mWebView);
                }

                mWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            }

        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    @Override
    public void notifyWebviewSetTitle(String title) {
        // Marks the title as page-supplied so setTitle's page-title branch stops overriding it; an
        // empty title still sets the mark but leaves the bar unchanged.
        mIsSetTitleByWebview = true;

        if (!TextUtils.isEmpty(title)) {
            mActionBar.setTitle(title);
        }
    }

    public static void actionStart(Context context, String url, String title) {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        // A non-Activity context has no task to join, so FLAG_ACTIVITY_NEW_TASK is required; a
        // null title simply leaves the bar's default until a page title arrives.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(WEBVIEW_URL, url);
        intent.putExtra(WEBVIEW_TITLE, title);
        context.startActivity(intent);
    }
}
