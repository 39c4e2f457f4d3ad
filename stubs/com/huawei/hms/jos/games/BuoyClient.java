// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.jos.games;

/**
 * The store's float window, which shows nothing here.
 */
public class BuoyClient {
    public void showFloatWindow() {
    }
}
