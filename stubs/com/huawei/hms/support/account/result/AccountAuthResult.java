// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.support.account.result;

import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in screen's answer: {"statusCode": 0, "openId": ..., "authorizationCode": ...}.
 */
public class AccountAuthResult {
    private Status mStatus;
    private AuthAccount mAccount;

    /** Reads the answer; a success (status code 0) signs that account in. */
    public AccountAuthResult fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        mStatus = new Status(object.getInt("statusCode"));
        if (mStatus.getStatusCode() == 0) {
            mAccount = new AuthAccount(object.getString("openId"), object.getString("authorizationCode"));
            AccountAuthManager.sSignedInAccount = mAccount;
        }
        return this;
    }

    public Status getStatus() {
        return mStatus;
    }

    public AuthAccount getAccount() {
        return mAccount;
    }
}
