// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

public class AppParams {
    private final AccountAuthParams mAuthParams;
    private final AntiAddictionCallback mCallback;

    public AppParams(AccountAuthParams authParams, AntiAddictionCallback callback) {
        mAuthParams = authParams;
        mCallback = callback;
    }
}
