// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.iap.entity;

/**
 * What the purchase screen answered: a return code and, when paid, the signed purchase data.
 */
public class PurchaseResultInfo {
    private final int mReturnCode;
    private final String mErrMsg;
    private final String mInAppPurchaseData;
    private final String mInAppDataSignature;

    public PurchaseResultInfo(int returnCode, String errMsg, String inAppPurchaseData, String inAppDataSignature) {
        mReturnCode = returnCode;
        mErrMsg = errMsg;
        mInAppPurchaseData = inAppPurchaseData;
        mInAppDataSignature = inAppDataSignature;
    }

    public int getReturnCode() {
        return mReturnCode;
    }

    public String getErrMsg() {
        return mErrMsg;
    }

    public String getInAppPurchaseData() {
        return mInAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return mInAppDataSignature;
    }

    public String getSignatureAlgorithm() {
        return null;
    }
}
