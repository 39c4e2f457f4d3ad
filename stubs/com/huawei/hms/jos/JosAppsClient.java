// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;

public class JosAppsClient {
    /** The SDK's init always succeeds here. */
    public Task<Void> init(AppParams params) {
        return Task.success(null);
    }
}
