// Replacement for the web view resource cache library, which no registry here serves.
package ren.yale.android.cachewebviewlib.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The file extensions whose requests may be cached, starting from static-file types.
 */
public class CacheExtensionConfig {
    private final Set<String> mExtensions = new HashSet<>(Arrays.asList(
            "html", "htm", "js", "css", "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg",
            "ttf", "otf", "woff", "woff2", "mp3", "mp4", "ogg", "wav", "json", "txt", "xml", "bin"));

    public CacheExtensionConfig addExtension(String extension) {
        mExtensions.add(extension.toLowerCase(Locale.ROOT));
        return this;
    }

    public CacheExtensionConfig removeExtension(String extension) {
        mExtensions.remove(extension.toLowerCase(Locale.ROOT));
        return this;
    }

    public boolean canCache(String extension) {
        return mExtensions.contains(extension.toLowerCase(Locale.ROOT));
    }
}
