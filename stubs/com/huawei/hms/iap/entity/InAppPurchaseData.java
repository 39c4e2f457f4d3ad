// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase's data, read from its JSON.
 */
public class InAppPurchaseData {
    private final String mProductId;
    private final long mPrice;
    private final String mPurchaseToken;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        mProductId = object.optString("productId");
        mPrice = object.optLong("price");
        mPurchaseToken = object.optString("purchaseToken");
    }

    public String getProductId() {
        return mProductId;
    }

    public long getPrice() {
        return mPrice;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    @Override
    public String toString() {
        return "InAppPurchaseData{productId=" + mProductId + ", price=" + mPrice + "}";
    }
}
