// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class IapApiException extends ApiException {
    public IapApiException(Status status) {
        super(status);
    }
}
