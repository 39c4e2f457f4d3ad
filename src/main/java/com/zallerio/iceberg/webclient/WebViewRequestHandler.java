/*
 * Fans game requests out to registered callbacks and sends replies back through its WebViewLoader.
 * The loader calls setLoader and registers itself when it is constructed, so onResponse works only
 * once a loader has been set.
 */
package com.zallerio.iceberg.webclient;

import com.zallerio.iceberg.webclient.util.LogUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 游戏请求处理器。
 * 负责接收和分发游戏发送的请求
 */
public class WebViewRequestHandler {
    // --------------------------------------------------------------------------------------------
    // 请求回调
    public interface RequestCallback {
        void onReceived(WebViewRequestHandler handler, String request, JSONObject params);
    }

    private final ArrayList<RequestCallback> _callbacks = new ArrayList<>();
    private WebViewLoader _loader;

    /**
     * Each callback is kept only once; a repeated registration is logged and ignored.
     */
    public void registerRequest(RequestCallback callback) {
        if (_callbacks.contains(callback)) {
            LogUtil.d("WebViewRequestHandler.registerRequest: duplicated callback! ignored");
            return;
        }
        _callbacks.add(callback);
    }

    // --------------------------------------------------------------------------------------------
    // 请求分发
    public void dispatchRequest(String request, JSONObject params) {
        // Every callback receives every request, in registration order.
        for (RequestCallback callback : _callbacks) {
            callback.onReceived(this, request, params);
        }
    }

    // --------------------------------------------------------------------------------------------
    // 回应游戏
    public void onResponse(String request, WebViewRequest.Status status) {
        onResponse(request, status, "");
    }

    public void onResponse(String request, WebViewRequest.Status status, JSONObject data) {
        // A null JSON object is sent as an empty string.
        String dataEncode = data == null ? "" : data.toString();
        onResponse(request, status, dataEncode);
    }

    public void onResponse(String request, WebViewRequest.Status status, String data) {
        if (data == null) {
            data = "";
        }

        try {
            // Data is URL-encoded so it fits inside the quoted JavaScript argument; if encoding
            // throws, the raw text is sent instead.
            data = URLEncoder.encode(data, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        _loader.sendToWebView(WebViewRequest.makeResponse(request), status, data);
    }

    public void setLoader(WebViewLoader loader) {
        _loader = loader;
    }

}
