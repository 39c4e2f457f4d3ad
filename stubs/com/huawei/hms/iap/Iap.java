// Stand-in for the store SDK, which no registry here serves; its sign-in, billing and update
// services are not rebuilt.
package com.huawei.hms.iap;

import android.app.Activity;

import com.huawei.hms.iap.entity.PurchaseResultInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app purchases. Nothing is ever paid here: a purchase answers cancelled and nothing is owned,
 * unless a test's own call has set another answer.
 */
public class Iap {
    static PurchaseResultInfo sNextPurchaseResult;
    static final List<String> sOwnedData = new ArrayList<>();
    static final List<String> sOwnedSignatures = new ArrayList<>();

    /**
     * This stub ignores the activity and returns a new IapClient on each call; the store SDK's
     * client is bound to that activity.
     */
    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }

    /** For tests: the answer of the next purchase screen. */
    public static void setNextPurchaseResult(PurchaseResultInfo result) {
        sNextPurchaseResult = result;
    }

    /** For tests: an item owned by the player, with its purchase data and signature. */
    public static void addOwnedPurchase(String inAppPurchaseData, String signature) {
        sOwnedData.add(inAppPurchaseData);
        sOwnedSignatures.add(signature);
    }
}
