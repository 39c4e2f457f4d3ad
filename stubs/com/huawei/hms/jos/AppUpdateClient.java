// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    /** The status of an update check that found no new version. */
    public static final int NO_UPGRADE = 3;

    /**
     * Answers on the UI thread after the caller returns, as a check over the network does: there
     * is no new version.
     */
    public void checkAppUpdate(Context context, final CheckUpdateCallBack callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onUpdateInfo(new Intent().putExtra("status", NO_UPGRADE));
            }
        });
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
    }
}
