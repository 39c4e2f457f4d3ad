// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
