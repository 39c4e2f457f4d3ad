package com.solmevio.webview;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131558495;
        public static int args_invalid = 2131558496;
        public static int cancel = 2131558508;
        public static int connect_failed = 2131558509;
        public static int continue1 = 2131558510;
        public static int new_version = 2131558550;
        public static int notification_error_ssl_cert_invalid = 2131558551;
        public static int ok = 2131558552;
    }
}
