// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String mOpenId;
    private final String mAuthorizationCode;

    public AuthAccount(String openId, String authorizationCode) {
        mOpenId = openId;
        mAuthorizationCode = authorizationCode;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }

    @Override
    public String toString() {
        return "AuthAccount{openId=" + mOpenId + "}";
    }
}
