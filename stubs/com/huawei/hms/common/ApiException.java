// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

public class ApiException extends Exception {
    private final Status mStatus;

    public ApiException(Status status) {
        super("status code " + status.getStatusCode());
        mStatus = status;
    }

    public int getStatusCode() {
        return mStatus.getStatusCode();
    }

    public Status getStatus() {
        return mStatus;
    }
}
