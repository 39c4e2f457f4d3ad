// Replacement for the web view resource cache library, which no registry here serves.
package ren.yale.android.cachewebviewlib;

public enum CacheType {
    /** HTTP's caching rules decide when the server is asked again. */
    NORMAL,
    /** A cached copy is served without asking the server again. */
    FORCE
}
