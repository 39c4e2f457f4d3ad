// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {
    private String mPurchaseToken;

    public void setPurchaseToken(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }
}
