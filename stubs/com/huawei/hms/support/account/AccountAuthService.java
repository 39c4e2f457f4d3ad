// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.support.account;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthService {
    /** The sign-in screen's action; it answers JSON under HUAWEIID_SIGNIN_RESULT. */
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";
    /** The status of a silent sign-in with no account signed in before. */
    public static final int SIGN_IN_REQUIRED = 5;

    public Task<AuthAccount> silentSignIn() {
        if (AccountAuthManager.sSignedInAccount == null) {
            return Task.failure(new ApiException(new Status(SIGN_IN_REQUIRED)));
        }
        return Task.success(AccountAuthManager.sSignedInAccount);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
