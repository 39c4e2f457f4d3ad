// Replacement for the web view resource cache library, which no registry here serves. The HTTP
// disk cache is OkHttp's.
package ren.yale.android.cachewebviewlib;

import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Answers a web view's GET requests for cacheable files from the app's assets or from an HTTP
 * disk cache; null lets the web view load a request itself.
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst sInstance = new WebViewCacheInterceptorInst();

    private WebViewCacheInterceptor.Builder mBuilder;
    private OkHttpClient mClient;
    private final List<String> mAssets = new ArrayList<>();

    public static WebViewCacheInterceptorInst getInstance() {
        return sInstance;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        mBuilder = builder;
        mClient = new OkHttpClient.Builder()
                .cache(new Cache(builder.mCachePath, builder.mCacheSize))
                .connectTimeout(builder.mConnectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.mReadTimeoutSecond, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Lists the files under the assets dir, by their path below it.
     */
    public void initAssetsData() {
        mAssets.clear();
        if (mBuilder.mAssetsDir != null) {
            listAssets(mBuilder.mAssetsDir, "");
        }
    }

    private void listAssets(String dir, String relative) {
        try {
            String[] names = mBuilder.mContext.getAssets().list(dir);
            if (names == null || names.length == 0) {
                if (!relative.isEmpty()) {
                    mAssets.add(relative);
                }
                return;
            }
            for (String name : names) {
                listAssets(dir + "/" + name, relative.isEmpty() ? name : relative + "/" + name);
            }
        } catch (IOException ignored) {
        }
    }

    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (mClient == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        Uri uri = request.getUrl();
        String path = uri.getPath() == null ? "" : uri.getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1);
        if (!mBuilder.mCacheExtensionConfig.canCache(extension)) {
            return null;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime == null) {
            mime = "application/octet-stream";
        }

        for (String asset : mAssets) {
            if (mBuilder.mAssetsSuffixMod ? path.endsWith("/" + asset) : path.equals("/" + asset)) {
                try {
                    return new WebResourceResponse(mime, null,
                            mBuilder.mContext.getAssets().open(mBuilder.mAssetsDir + "/" + asset));
                } catch (IOException ignored) {
                }
            }
        }

        Request.Builder builder = new Request.Builder().url(uri.toString());
        for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        Request http = builder.build();
        try {
            Response response = null;
            if (mBuilder.mCacheType == CacheType.FORCE) {
                response = mClient.newCall(http.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()).execute();
                if (!response.isSuccessful()) {
                    // Not cached yet: fetched from the server and stored.
                    response.close();
                    response = null;
                }
            }
            if (response == null) {
                response = mClient.newCall(http).execute();
            }
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            Map<String, String> headers = new HashMap<>();
            for (String header : response.headers().names()) {
                headers.put(header, response.header(header));
            }
            return new WebResourceResponse(mime, null, response.code(),
                    response.message().isEmpty() ? "OK" : response.message(), headers,
                    response.body().byteStream());
        } catch (IOException e) {
            return null;
        }
    }
}
