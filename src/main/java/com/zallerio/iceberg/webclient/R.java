package com.zallerio.iceberg.webclient;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }
        public static int app_name = 0x7f0d005f;
        public static int args_invalid = 0x7f0d0060;
        public static int cancel = 0x7f0d006c;
        public static int connect_failed = 0x7f0d006d;
        public static int continue1 = 0x7f0d006e;
        public static int new_version = 0x7f0d0096;
        public static int notification_error_ssl_cert_invalid = 0x7f0d0097;
        public static int ok = 0x7f0d0098;
    }
}
