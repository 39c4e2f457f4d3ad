/*
 * Holds the request names that the page and native code exchange, plus the reply naming rule: a
 * reply is the request name with an on_ prefix, sent with a Status whose ordinal goes to the page.
 */
package com.zallerio.iceberg.webclient;

public final class WebViewRequest {
    public enum Status {
        OK, FAIL
    }

    public static String LOGOUT = "logout";
    public static String HEARTBEAT = "heartbeat";
    public static String INIT = "init";
    public static String RESTART = "restart";
    public static String PAY = "pay";
    public static String LOGIN = "login";
    public static String REQUEST_ADV = "requestAdv";
    public static String LOGOUT_FROM_SDK = "logoutFromSDK";
    public static String EXIT = "exit";
    public static String UPDATE_CLIENT = "updateClient";
    public static String OPEN_WEBVIEW = "openWebview";
    public static String ACCOUNT_CENTER = "accountCenter";
    public static String UPLOAD_STATISTIC = "uploadStatistic";

    /**
     * For example, heartbeat gives on_heartbeat, the name the page receives.
     */
    public static String makeResponse(String request) {
        return "on_" + request;
    }
}
