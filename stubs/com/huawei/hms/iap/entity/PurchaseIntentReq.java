// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {
    private String mProductId;
    private String mDeveloperPayload;
    private int mPriceType;

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setDeveloperPayload(String developerPayload) {
        mDeveloperPayload = developerPayload;
    }

    public void setPriceType(int priceType) {
        mPriceType = priceType;
    }
}
