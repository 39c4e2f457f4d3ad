// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new AccountAuthParams(false);

    private final boolean mAuthorizationCode;

    AccountAuthParams(boolean authorizationCode) {
        mAuthorizationCode = authorizationCode;
    }
}
