// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private final AccountAuthParams mBase;
    private boolean mAuthorizationCode;

    public AccountAuthParamsHelper(AccountAuthParams base) {
        mBase = base;
    }

    /** Asks for an authorization code with the account. */
    public AccountAuthParamsHelper setAuthorizationCode() {
        mAuthorizationCode = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(mAuthorizationCode);
    }
}
