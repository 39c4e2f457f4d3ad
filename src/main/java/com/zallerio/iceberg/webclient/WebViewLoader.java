/*
 * Hosts the game page in a WebView and runs the native side of its message bridge. Every load goes
 * through startLoad, which resets the state flags, arms a two-minute timeout, loads the URL built
 * by getUrl through the cache interceptor and starts the heartbeat timer. The page reaches native
 * code either through the _iceberg_android_js interface or by loading http(s)://iceberg/ URLs;
 * both paths end in receiveFromWebView, which hands the parsed request to the
 * WebViewRequestHandler on the UI thread, while replies go back as JavaScript calls from
 * sendToWebView. Errors, timeouts and lost heartbeats blank the view and lead back to reloadGame,
 * and the owning Activity must forward onPause, onResume and onDestroy.
 */
package com.zallerio.iceberg.webclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.device.yearclass.YearClass;
import com.zallerio.iceberg.webclient.config.MyCacheExtensionConfig;
import com.zallerio.iceberg.webclient.util.AppUtils;
import com.zallerio.iceberg.webclient.util.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class WebViewLoader implements WebViewRequestHandler.RequestCallback{
    protected Activity mContext;
    protected WebView mWebView;
    protected boolean mDebug;

    /**
     * Authority (host plus any port) of the game URL; navigations to it stay inside the WebView
     * through the interceptor. It is set by the first loadGame and not replaced by later calls.
     */
    protected String mHostUrl = "";
    /**
     * Substrings that route a non-.html request through the cache interceptor; null means no
     * request is routed there.
     */
    protected String[] mCacheDomains = null;
    protected String mGameUrl = "";
    protected String mChannel = "";

    /**
     * Set by any inner iceberg request; until then heartbeat ticks do nothing, so a page that
     * never talks to native code is not reloaded for missing heartbeats.
     */
    protected boolean isGameInitialized = false;
    protected StringBuilder mLoginParam = null;

    /**
     * isPageFinished and isShowErrorPage together let a load end only once: whichever comes first
     * of page finish, error or timeout wins, and startLoad clears both.
     */
    private boolean isPageFinished = false;
    private boolean isShowErrorPage = false;
    /**
     * Becomes true on the first call through the JS interface and then stays true; from then on
     * shouldInterceptRequest no longer treats iceberg URLs as messages.
     */
    private boolean isNewJsApi = false;
    // 心跳计时器
    private Timer mTimer = null;
    /**
     * Heartbeat ticks since the game last answered; reset by onHeartbeat and by each load.
     */
    private int lostHeartbeatNum = 0;

    /**
     * 2 * 60 * 1000 = 120000 ms, so a load that neither finishes nor errors within two minutes is
     * treated as failed.
     */
    private final int timeOutDelayMillis = 2 * 60 * 1000;
    private final Handler timeOutHandler = new Handler();
    /**
     * Posted by startLoad. If neither a finish nor an error has come, it shows the error page and
     * then marks the page finished, so a late onPageFinished is ignored.
     */
    private final Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPageFinished && !isShowErrorPage) {
                showErrorPage(800408);
                isPageFinished = true;
            }
            timeOutHandler.removeCallbacks(this);
        }
    };
    private final WebViewCacheInterceptorInst mInterceptor;
    private final WebViewRequestHandler mRequestHandler;

    /**
     * The order matters: the handler gets its loader before any request can arrive, and the cache
     * interceptor is set up before constructor() configures the WebView that will use it.
     */
    public WebViewLoader(Activity context, WebView webView,
                         WebViewRequestHandler requestHandler){
        mDebug = AppUtils.isDebug();
        mContext = context;
        mWebView = webView;

        mInterceptor = WebViewCacheInterceptorInst.getInstance();
        // 请求处理器
        mRequestHandler = requestHandler;
        mRequestHandler.setLoader(this);
        mRequestHandler.registerRequest(this);

        // init cache settings
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(mContext);
        // cache spec
        MyCacheExtensionConfig config = new MyCacheExtensionConfig();

        // File types given to the interceptor's extension config.
        config.addExtension("json")
                .addExtension("atlas")
                .addExtension("mp3")
                .addExtension("ogg")
                .addExtension("wav")
                .addExtension("ico")
                .addExtension("pkm")
                .addExtension("astc")
                .addExtension("png")
                .addExtension("jpg");

        config.removeExtension("js")
                .removeExtension("bin");

        // 512 * 1024 * 1024 = 536870912 bytes of disk cache under cacheDir/remote. Release builds
        // use the FORCE cache type and debug builds use NORMAL, and web-mobile/assets is
        // registered as the assets directory.
        builder.setCachePath(new File(mContext.getCacheDir(), "remote"))
                .setCacheSize(512 * 1024 * 1024)
                .setConnectTimeoutSecond(30)        //unit:second
                .setReadTimeoutSecond(30)     //unit:second
                .setCacheType(mDebug ? CacheType.NORMAL: CacheType.FORCE)
                .setAssetsDir("web-mobile/assets")
                .isAssetsSuffixMod(true)
                .setCacheExtensionConfig(config);
        mInterceptor.init(builder);
        mInterceptor.initAssetsData();

        constructor();
    }

    //-----------------------------------------------------------------------------------
    // JS交互
    // 游戏请求处理器回调
    @Override
    public void onReceived(WebViewRequestHandler handler, String request, JSONObject params) {
        // Only these three requests are handled here; any other request is left to other callbacks
        // registered on the same handler.
        if (request.equals(WebViewRequest.HEARTBEAT)) {
            onHeartbeat();
        } else if (request.equals(WebViewRequest.RESTART)) {
            reloadGame();
        } else if(request.equals(WebViewRequest.OPEN_WEBVIEW)) {    //打开网页
            openWebview(params);
        }
    }



    // 用外部应用打开游戏请求的绝对地址
    public void openWebview(JSONObject params) {
        try {
            // Only absolute URIs, meaning ones with a scheme, are launched as an ACTION_VIEW
            // intent. An empty or relative url does nothing, and failures such as no matching app
            // are printed and swallowed.
            String url = params.optString("url","");
            LogUtil.d("openWebview url = " + url);
            if (!url.isEmpty()) {
                Uri uri = Uri.parse(url);
                if(uri.isAbsolute()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-----------------------------------------------------------------------------------
    // 按名称查找资源id
    protected int getIdByName(String resType, String idName) {
        // getIdentifier returns 0 when no resource of that type and name exists in the app
        // package.
        String packageName = mContext.getPackageName();
        return mContext.getResources().getIdentifier(idName, resType, packageName);
    }

    protected int getStringIdByName(String stringName) {
        return getIdByName("string", stringName);
    }



    //-----------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------
    protected void constructor() {
        // constructor() is called from the base constructor, so a subclass override runs before
        // the subclass's own field initializers.
        initWebView();

        WebView.setWebContentsDebuggingEnabled(mDebug);
    }


    // 游戏心跳处理
    private void startHeartbeat() {
        // Cancelling any running timer first means repeated starts never leave two timers ticking.
        stopHeartbeat();

        lostHeartbeatNum = 0;
        mTimer = new Timer();
        // The first tick comes after 1 s and then one every 6 s, on the Timer thread. The work is
        // moved to the UI thread, where the flags are also changed.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mContext.runOnUiThread(()->{
                    // Ticks are skipped while an error page is shown, before the page finishes, or
                    // before the game's first inner request.
                    if(isShowErrorPage || !isPageFinished || !isGameInitialized) {
                        return;
                    }

                    // Each tick counts one unanswered heartbeat before sending the next, and
                    // onHeartbeat resets the count. With no replies, ticks 1 to 11 raise the count
                    // to 11 and tick 12 reloads, about 66 to 72 s after the last reply.
                    if (lostHeartbeatNum > 10) {
                        LogUtil.d("[GameLog]游戏心跳丢失，退出游戏");
                        toast(getStringIdByName("connect_failed"));
                        stopHeartbeat();
                        reloadGame();
                    } else {
                        lostHeartbeatNum += 1;
                        // A count of 1 is the normal wait for the heartbeat just sent, so only
                        // counts above it are logged as losses.
                        if (lostHeartbeatNum > 1) {
                            LogUtil.e("[GameLog]游戏心跳丢失(次数：" + (lostHeartbeatNum - 1) + ")");
                        }
                        heartbeatGame();
                    }
                });
            }
        }, 1000, 6000);
    }

    private void stopHeartbeat() {
        // Does nothing when no timer runs, so pause and destroy may call it repeatedly.
        if (mTimer == null) {
            return;
        }

        mTimer.cancel();
        mTimer = null;
    }

    private void heartbeatGame() {
        sendToWebView(WebViewRequest.makeResponse(WebViewRequest.HEARTBEAT), WebViewRequest.Status.OK);
    }

    /**
     * 页面加载
     */
    protected void onLoadPage() {
        LogUtil.d("[GameLog]第一次请求加载游戏html");
    }

    /**
     * 页面加载失败，等待3秒后再次尝试加载
     */
    protected void onLoadError(int errorCode) {
        LogUtil.d("[GameLog]加载游戏html失败" + errorCode);
        // tryLoadGameWhenError reloads only while the error page is still up. A reload that fails
        // again schedules another retry, so failures repeat every 3 s until a load succeeds.
        timeOutHandler.postDelayed(this::tryLoadGameWhenError, 3000);
    }


    protected void onReloadPage() {
        LogUtil.d("[GameLog]重新再加载游戏html,需要退出sdk");
    }

    protected void onFinishLoadPage() {
        LogUtil.d("[GameLog]游戏html加载成功");
    }

    /**
     * 加载游戏
     */
    public void loadGame(String url, String channel) {
        // Stores url and channel for later reloads; the host is captured only while mHostUrl is
        // still empty.
        mGameUrl = url;
        mChannel = channel;
        if (TextUtils.isEmpty(mHostUrl)) {
            mHostUrl = Uri.parse(mGameUrl).getAuthority();
        }

        onLoadPage();

        startLoad();
    }

    /**
     * 重新加载游戏
     */
    public void reloadGame() {
        // Reuses the stored game URL and channel; getUrl adds a fresh _t, so each reload requests
        // a different URL.
        onReloadPage();

        startLoad();
    }

    /**
     * 加载失败的话，再次尝试加载
     */
    public void tryLoadGameWhenError() {
        // Does nothing unless the error page is showing, so onResume and the delayed retry do not
        // reload a working game.
        if (!isShowErrorPage) {
            return;
        }

        reloadGame();
    }

    //-----------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------

    protected void toast(int id) {
        Toast.makeText(mContext, id, Toast.LENGTH_SHORT).show();
    }

    //-----------------------------------------------------------------------------------
    // 游戏直接传输
    public void sendToWebView(String request, WebViewRequest.Status status) {
        sendToWebView(request, status, "");
    }

    public void sendToWebView(String request, WebViewRequest.Status status, String data) {
        // status is sent by its ordinal (OK 0, FAIL 1); for example, a heartbeat produces
        // javascript:_iceberg_android_onmessage('on_heartbeat', 0, ''). request and data go inside
        // single quotes as given; onResponse URL-encodes data before it arrives here.
        String js = String.format(Locale.getDefault(), "javascript:_iceberg_android_onmessage('%s', %d, '%s')", request, status.ordinal(), data);

        // Posted to the WebView's thread because callers may run on other threads; the JavaScript
        // result is ignored.
        mWebView.post(() -> mWebView.evaluateJavascript(js, value -> {

        }));
    }

    protected void receiveFromWebView(String url) {
        Uri uri = Uri.parse(url);
        receiveFromWebView(uri);
    }

    protected void receiveFromWebView(Uri uri) {
        LogUtil.d("receiveFromWebView: " + uri.toString());
        // 获取请求命令
        String request = uri.getPath();
        if (request == null) {
            toast(getStringIdByName("args_invalid"));
            return;
        }

        // 获取请求参数
        JSONObject params = new JSONObject();
        // get params
        try {
            // Only the first params query value is used; it is URL-decoded and parsed as a JSON
            // object. A missing or unparsable value leaves params as an empty object, and the
            // request is still dispatched.
            for (String key : uri.getQueryParameterNames().toArray(new String[0])) {
                if (key.equals("params")) {
                    // handle encoded params string to json object
                    String paramsEncode = uri.getQueryParameter(key);
                    String paramsDecode = URLDecoder.decode(paramsEncode);
                    params = new JSONObject(paramsDecode);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        request = request.substring(1);             // trim the first '/'

        LogUtil.d("receiveFromWebView: request = " + request);
        LogUtil.d("receiveFromWebView: params = " + params);

        // 在主线程分发请求
        String finalRequest = request;
        JSONObject finalParams = params;
        // Dispatch moves to the UI thread because this can run on the JS bridge thread or on the
        // WebView's request thread, and the callbacks touch views and loader state.
        mContext.runOnUiThread(() -> {
            mRequestHandler.dispatchRequest(finalRequest, finalParams);
        });
    }

    //-----------------------------------------------------------------------------------
    private void startLoad() {
        // Clears the state left by the previous attempt, so the timeout, the error page and the
        // heartbeat start fresh for this load.
        isShowErrorPage = false;
        isPageFinished = false;
        isGameInitialized = false;
        lostHeartbeatNum = 0;

        mLoginParam = null;
        // Removing the pending timeout first keeps only one of them queued, even when loads
        // restart quickly.
        timeOutHandler.removeCallbacks(timeOutRunnable);
        timeOutHandler.postDelayed(timeOutRunnable, timeOutDelayMillis);

        mWebView.setVisibility(View.VISIBLE);
        mInterceptor.loadUrl(mWebView, getUrl());
        startHeartbeat();
    }

    protected String getUrl() {
        String brand = Build.BRAND;
        String model = Build.MODEL;

        try {
            brand = URLEncoder.encode(brand, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        try {
            model = URLEncoder.encode(model, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        String finalUrl = mGameUrl ;
        if(mGameUrl.indexOf("?")>0) {
            finalUrl += "&";
        } else {
            finalUrl += "?";
        }

        finalUrl += "channel=" + mChannel ;
        finalUrl += "&brand=" + brand ;
        finalUrl += "&model=" + model ;
        finalUrl += "&app=true";
        int yearClass = YearClass.get(mContext);
        if (yearClass < YearClass.CLASS_2012) {
                finalUrl +=  "&frameRate=" + 30;
        }
        finalUrl += "&_t=" + System.currentTimeMillis();
        return finalUrl;
    }

    private void showErrorPage(int errorCode) {
        // Once the page has finished, later error callbacks do not blank it.
        if (isPageFinished) {
            return;
        }
        //防止重复调用
        if (isShowErrorPage) {
            return;
        }
        isShowErrorPage = true;

        // The view is blanked and hidden so the failed page's content is not shown; startLoad
        // makes it visible again.
        mWebView.loadUrl("about:blank");
        mWebView.setVisibility(View.INVISIBLE);
        onLoadError(errorCode);
    }

    private boolean _handleInnerRequest(String url) {
        // Any URL under the host iceberg, over http or https, is a message from the game and not a
        // page load. It also marks the game as initialized, which enables the heartbeat checks.
        if (url.startsWith("http://iceberg/")) {
            isGameInitialized = true;
            receiveFromWebView(url);
            return true;
        } else if (url.startsWith("https://iceberg/")) {
            isGameInitialized = true;
            receiveFromWebView(url);
            return true;
        }
        return false;
    }

    /**
     * Compares the authority, which is the host plus any port, with mHostUrl; the same host on a
     * different port counts as a different host.
     */
    private boolean _isSameHost(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getAuthority();
        return mHostUrl.equals(host);
    }

    private boolean _isCacheDomain(String url) {
        // .html documents never go through the cache system; other URLs qualify when they contain
        // any non-null configured domain as a substring.
        if (url.endsWith(".html")) {
            return false;
        }

        if (mCacheDomains == null) {
            return false;
        }

        for (String domain : mCacheDomains) {
            if (domain == null) {
                continue;
            }

            if (url.contains(domain)) {
                return true;
            }
        }
        return false;
    }

    public void setCacheDomains(String[] cacheDomains) {
        // The array is stored as given, so later changes to it also change how requests are
        // routed.
        mCacheDomains = cacheDomains;

        for(int i = 0;i<mCacheDomains.length;i++) {
            LogUtil.d("mCacheDomains "+i +" "+mCacheDomains[i]);
        }
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and DOM storage are needed by the game page; zoom and multiple windows are
        // turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(false);

        webSettings.setSupportZoom(false);

        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The page sends a message by calling _iceberg_android_js.receiveFromWebView(url), which
        // runs JSInterface.
        mWebView.addJavascriptInterface(new JSInterface(), "_iceberg_android_js");

        mWebView.setWebViewClient(new WebViewClient() {
            // The checks run in this order: game messages first, then same-host navigation kept
            // inside the WebView through the interceptor, then non-http(s) schemes handed to other
            // apps. Anything else falls back to the default handling.
            private boolean _shouldOverrideUrlLoading(WebView view, String url) {
                // 引擎内部请求
                if (_handleInnerRequest(url)) {
                    return true;
                }

                // 相同的域名处理
                if (_isSameHost(url)) {
                    mInterceptor.loadUrl(mWebView, url);
                    return true;
                }

                try {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    LogUtil.d("scheme "+ scheme);
                    // 非https和http的scheme交给外部应用打开
                    if(!TextUtils.isEmpty(scheme) && !scheme.equals("https") && !scheme.equals("http")) {
                        return openActivityFromWebview_ShouldOverrideUrlLoading(url);
                    }
                } catch (Exception e) {
                      LogUtil.d(e.toString());
                    return false;
                }
                return false;
            }

            // Returns false, letting the WebView handle the URL, when the URL is malformed or
            // startActivity throws. A missing handler app is only logged; the startActivity call
            // that follows then throws, and that exception is caught.
            protected boolean openActivityFromWebview_ShouldOverrideUrlLoading(String url) {
                final Intent intent = new Intent();
                try {
                    // find activity
                    LogUtil.d("openActivityFromWebview_ShouldOverrideUrlLoading url="+url);
                    URI uri = new URI(url);
                    intent.setData(Uri.parse(uri.toString()));
                    intent.setAction(Intent.ACTION_VIEW);

                    if (intent.resolveActivity(mWebView.getContext().getPackageManager()) == null) {
                        LogUtil.d("openActivityFromWebview_ShouldOverrideUrlLoading not match weixin");
                    }

                    // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
                    // activity.
                    if (!(mWebView.getContext() instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    mWebView.getContext().startActivity(intent);
                    return true;
                } catch (Exception e) {
                    LogUtil.d(e.toString());
                    return false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (_shouldOverrideUrlLoading(view, url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                // 非新版API且引擎内部请求，请求成功后返回null，不做任何处理
                if (!isNewJsApi && _handleInnerRequest(url)) {
                    return null;
                }

                // Non-.html URLs on a configured cache domain are answered by the interceptor;
                // everything else goes to the network as usual.
                if (_isCacheDomain(url)) {
                    // 走缓存系统
                    return mInterceptor.interceptRequest(request);

                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d("onPageStarted, url = " + url);

                // An iceberg URL can also appear as a page start, so it is processed as a message
                // here as well.
                _handleInnerRequest(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A message URL finishing does not count as the game page finishing.
                if (_handleInnerRequest(url)) {
                    return;
                }

                // Only the first finish of a load counts; later finishes, for example after
                // same-host navigation, are ignored until startLoad resets the flag.
                if (isPageFinished) {
                    return;
                }

                // While an error page is up, the finish of about:blank or of the failed page is
                // not treated as success.
                if (!isShowErrorPage) {
                    isPageFinished = true;
                    mWebView.setVisibility(View.VISIBLE);
                    LogUtil.d("onPageFinished, url = " + url);
                    onFinishLoadPage();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures blank the page; failed subresources are ignored.
                if (request.isForMainFrame()) {
                    LogUtil.e("onReceivedError (android version above 6.0), code = " + error.getErrorCode() + ", desc = " + error.getDescription());
                    showErrorPage(error.getErrorCode());
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On API 23 and later the WebResourceRequest overload reports errors, so this one
                // returns early to avoid handling the same error twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                LogUtil.e("onReceivedError (android version below 6.0), code = " + errorCode + ", desc = " + description);
                showErrorPage(errorCode);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int statusCode = errorResponse.getStatusCode();
                // Status 0 and 200 are not errors. Any other status on the main frame, for example
                // 404, shows the error page with that status as its code.
                if (request.isForMainFrame() && statusCode != 0 && HttpURLConnection.HTTP_OK != statusCode) {
                    LogUtil.e("deal http error(android version above 6.0), statusCode = " + statusCode);
                    showErrorPage(statusCode);
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Only tells the user the certificate is invalid; whether to proceed or cancel is
                // left to the superclass call.
                toast(getStringIdByName("notification_error_ssl_cert_invalid"));
            }
        });


        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // Below API 23 the HTTP status is not checked here, so error pages are detected
                // from their title text; code 0 marks such a title match.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 23
                    if (title.contains("403") || title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("Forbidden")
                            || title.contains("找不到网页") || title.contains("网页无法打开")) {
                        LogUtil.e("http error(android version below 6.0), title = " + title);
                        showErrorPage(0);
                    }
                }
            }
        });
    }

    private class JSInterface {
        @JavascriptInterface
        public void receiveFromWebView(String url) {
            // Marks that the page uses this interface, which stops shouldInterceptRequest from
            // also treating iceberg URLs as messages. This runs on a WebView background thread;
            // receiveFromWebView moves the dispatch to the UI thread.
            isNewJsApi = true;
            _handleInnerRequest(url);
        }
    }

    public void onPause() {
        // Stopping the timer means a paused game is not counted as lost and reloaded.
        stopHeartbeat();
    }

    public void onResume() {
        mWebView.onResume();
        startHeartbeat();
        // Resumes heartbeats and, if the last load failed, retries right away.
        tryLoadGameWhenError();
    }

    public void onDestroy() {
        if (mWebView != null) {
            //load blank page before destroy
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }

        // Passing null removes both the pending timeout and any queued 3 s retry.
        timeOutHandler.removeCallbacksAndMessages(null);
        stopHeartbeat();
    }

    private void onHeartbeat() {
        // The game's heartbeat request answers the last native ping, so the lost count starts
        // over.
        lostHeartbeatNum = 0;
    }


}
