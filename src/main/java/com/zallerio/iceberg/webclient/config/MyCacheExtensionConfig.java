package com.zallerio.iceberg.webclient.config;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

/**
 * The game's cache extensions, which WebViewLoader adds to and removes from the default set.
 */
public class MyCacheExtensionConfig extends CacheExtensionConfig {
}
