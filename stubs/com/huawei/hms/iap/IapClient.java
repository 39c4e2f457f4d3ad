// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;

import java.util.ArrayList;

public class IapClient {
    /** The purchase screen's action. */
    public static final String ACTION_PURCHASE = "com.huawei.hms.iap.PURCHASE";
    /** The code of a purchase that was not paid. */
    public static final int CANCELLED = 2;
    /** The code of a consume request whose item is not owned. */
    public static final int NOT_OWNED = 3;

    public Task<IsEnvReadyResult> isEnvReady() {
        return Task.success(new IsEnvReadyResult());
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent screen = new Intent(ACTION_PURCHASE).putExtra("productId", req.getProductId());
        return Task.success(new PurchaseIntentResult(new Status(0, screen)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        PurchaseResultInfo result = Iap.sNextPurchaseResult;
        Iap.sNextPurchaseResult = null;
        return result != null ? result : new PurchaseResultInfo(CANCELLED, "cancelled", null, null);
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Task.success(new OwnedPurchasesResult(new ArrayList<>(Iap.sOwnedData),
                new ArrayList<>(Iap.sOwnedSignatures)));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        for (int i = 0; i < Iap.sOwnedData.size(); i++) {
            try {
                if (new InAppPurchaseData(Iap.sOwnedData.get(i)).getPurchaseToken().equals(req.getPurchaseToken())) {
                    Iap.sOwnedData.remove(i);
                    Iap.sOwnedSignatures.remove(i);
                    return Task.success(new ConsumeOwnedPurchaseResult());
                }
            } catch (JSONException ignored) {
            }
        }
        return Task.failure(new IapApiException(new Status(NOT_OWNED)));
    }
}
