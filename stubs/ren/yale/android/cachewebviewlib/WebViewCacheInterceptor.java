// Replacement for the web view resource cache library, which no registry here serves.
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import java.io.File;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebViewCacheInterceptor {

    /**
     * The settings that WebViewCacheInterceptorInst.init takes.
     */
    public static class Builder {
        final Context mContext;
        File mCachePath;
        long mCacheSize = 100 * 1024 * 1024;
        long mConnectTimeoutSecond = 20;
        long mReadTimeoutSecond = 20;
        CacheType mCacheType = CacheType.NORMAL;
        String mAssetsDir = null;
        boolean mAssetsSuffixMod = false;
        CacheExtensionConfig mCacheExtensionConfig = new CacheExtensionConfig();

        public Builder(Context context) {
            mContext = context.getApplicationContext();
            mCachePath = new File(context.getCacheDir(), "cache_path");
        }

        public Builder setCachePath(File file) {
            mCachePath = file;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            mCacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long seconds) {
            mConnectTimeoutSecond = seconds;
            return this;
        }

        public Builder setReadTimeoutSecond(long seconds) {
            mReadTimeoutSecond = seconds;
            return this;
        }

        public Builder setCacheType(CacheType cacheType) {
            mCacheType = cacheType;
            return this;
        }

        public Builder setAssetsDir(String dir) {
            mAssetsDir = dir;
            return this;
        }

        /** Matches an asset by the end of the URL's path, not by the whole path. */
        public Builder isAssetsSuffixMod(boolean suffixMod) {
            mAssetsSuffixMod = suffixMod;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            mCacheExtensionConfig = config;
            return this;
        }
    }
}
