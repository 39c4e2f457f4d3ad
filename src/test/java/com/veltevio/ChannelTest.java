/*
 * Tests the store channel as the page drives it: init, sign-in, purchase and role reports. Each
 * test first sets the store libraries' static state, such as the signed-in account, owned
 * purchases, next purchase result and saved roles, and then opens the game. It sends requests
 * through Page and checks the loginCB or initCB sent back, the screens started for a result, and
 * what the libraries recorded.
 */
package com.veltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.PlayerRoleInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.AccountAuthService;
import com.huawei.hms.support.account.result.AuthAccount;
import com.veltevio.game.MainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The store channel: init, sign-in, purchase and role reports, as the page asks for them. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * PURCHASE asks to buy item 12; OWNED is a purchase record for product '12' that tests seed as
     * already owned.
     */
    private static final String PURCHASE = "{method:'goPurchase', itemId:12, itemPrice:'6', orderId:'o1'}";
    private static final String OWNED = "{productId:'12', price:600, purchaseToken:'t1'}";

    @Before
    public void signedOut() {
        // The account is static, so without this one test's sign-in would carry over into the next
        // test.
        AccountAuthManager.sSignedInAccount = null;
    }

    @Test
    public void initCBReachesThePageWhenGoInitComesBeforeSdkInit() throws Exception {
        // Only create() has run, so the activity exists but is not yet shown when goInit arrives.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        Page.send(activity, "goInit", "{method:'goInit', data:{nativeMinSupportRuntimeVer:0}}");
        // The page's messages are evaluated once the WebView is on the screen.
        controller.start().resume().visible();
        Page.idle();
        // The early goInit is answered, not dropped, once the screen is visible.
        assertEquals("initCB", Page.lastMessage(activity)[0]);
    }

    @Test
    public void loginBySignInScreenThenSilently() throws Exception {
        MainActivity activity = Page.open(true).get();
        Page.send(activity, "goLogin", "{method:'goLogin'}");
        // With no signed-in account, goLogin opens the sign-in screen for a result.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AccountAuthService.ACTION_SIGN_IN, screen.intent.getAction());
        // authorizationCode holds a space and a slash so that the encoding of verify_token can be
        // checked.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra(
                "HUAWEIID_SIGNIN_RESULT", "{statusCode:0, openId:'p1', authorizationCode:'a b/c'}"));
        Page.idle();
        // The code comes back form-encoded: the space becomes + and the slash becomes %2F.
        assertLoginCB(activity, "{s_uid:'p1', verify_token:'a+b%2Fc'}");

        // After a successful sign-in, goSwitchUser starts no screen and answers at once with the
        // same player.
        Page.send(activity, "goSwitchUser", "{method:'goSwitchUser'}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertLoginCB(activity, "{s_uid:'p1', verify_token:'a+b%2Fc'}");
    }

    @Test
    public void everyLoginAfterASilentOneIsAnswered() throws Exception {
        // An account that is already signed in makes goLogin silent: loginCB returns its open id
        // and code without any screen.
        AccountAuthManager.sSignedInAccount = new AuthAccount("p1", "c1");
        MainActivity activity = Page.open(true).get();
        Page.send(activity, "goLogin", "{method:'goLogin'}");
        assertLoginCB(activity, "{s_uid:'p1', verify_token:'c1'}");

        // The logout answer reflects whichever account is signed in when goLogout arrives.
        AccountAuthManager.sSignedInAccount = new AuthAccount("p2", "c2");
        Page.send(activity, "goLogout", "{method:'goLogout'}");
        assertLoginCB(activity, "{s_uid:'p2', verify_token:'c2'}");
    }

    @Test
    public void aLoginBeforeSdkInitWaitsForIt() throws Exception {
        AccountAuthManager.sSignedInAccount = new AuthAccount("p1", "c1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        // Sent after create() but before the screen shows, as in the goInit case, and it must be
        // answered once the screen shows.
        Page.send(activity, "goLogin", "{method:'goLogin'}");
        controller.start().resume().visible();
        Page.idle();
        assertLoginCB(activity, "{s_uid:'p1', verify_token:'c1'}");
    }

    @Test
    public void failedSignInsAnswerLoginCBWithEmptyParams() throws Exception {
        MainActivity activity = Page.open(true).get();
        // No result, an empty result and a failing status code all count as failures.
        Intent[] answers = {null, new Intent(),
                new Intent().putExtra("HUAWEIID_SIGNIN_RESULT", "{statusCode:13}")};
        for (Intent answer : answers) {
            Page.send(activity, "goLogin", "{method:'goLogin'}");
            ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, answer);
            Page.idle();
            assertLoginCB(activity, "{}");
            // Moves the last message off loginCB, so the next round's check sees a new answer.
            Page.send(activity, "cmd", "{method:'cmd', data:\"{type:'getGameChannelId'}\"}");
        }
        // No failed attempt may leave an account signed in.
        assertNull(AccountAuthManager.sSignedInAccount);
    }

    @Test
    public void aPurchaseEndsUnpaidAndNothingIsConsumed() throws Exception {
        Iap.addOwnedPurchase(OWNED, "c2ln");
        MainActivity activity = Page.open(true).get();
        // The owned count before the purchase; an unchanged count afterwards means nothing was
        // consumed.
        int owned = owned(activity).size();
        Page.send(activity, "goPurchase", PURCHASE);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6666, screen.requestCode);
        // An empty result carries no purchase data, so nothing may be consumed.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
        assertEquals(owned, owned(activity).size());
    }

    @Test
    public void aPurchaseWhoseSignatureDoesNotVerifyIsNotConsumed() throws Exception {
        // An all-zero byte array, Base64-encoded without line breaks, is the signature for every
        // purchase in this test.
        String forged = Base64.encodeToString(new byte[384], Base64.NO_WRAP);
        Iap.addOwnedPurchase(OWNED, forged);
        MainActivity activity = Page.open(true).get();
        int owned = owned(activity).size();
        // Both result codes return the purchase with that signature, and neither may lead to it
        // being consumed.
        for (int code : new int[] {0, 60051}) {
            Iap.setNextPurchaseResult(new PurchaseResultInfo(code, "", OWNED, forged));
            Page.send(activity, "goPurchase", PURCHASE);
            ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
            assertEquals(owned, owned(activity).size());
        }
    }

    @Test
    public void createRoleSavesTheRoleWithThePlayersOpenId() throws Exception {
        AccountAuthManager.sSignedInAccount = new AuthAccount("p1", "c1");
        MainActivity activity = Page.open(true).get();
        // The silent sign-in gives the app the open id that the saved role must carry.
        Page.send(activity, "goLogin", "{method:'goLogin'}");
        int saved = PlayersClient.SAVED_ROLES.size();
        // A CreateRole log saves exactly one role, whose id comes from data.role_id.
        Page.send(activity, "invokeLog", "{method:'invokeLog', data:{type:'CreateRole', data:{role_id:'r1'}}}");
        assertEquals(saved + 1, PlayersClient.SAVED_ROLES.size());
        PlayerRoleInfo role = PlayersClient.SAVED_ROLES.get(saved);
        assertEquals("r1", role.getRoleId());
        assertEquals("p1", role.getOpenId());

        // No data, no type, no inner data and a non-object inner data must each save nothing.
        for (String log : new String[] {"{method:'invokeLog'}", "{method:'invokeLog', data:{data:{}}}",
                "{method:'invokeLog', data:{type:'CreateRole'}}", "{method:'invokeLog', data:{type:'CreateRole', data:1}}"}) {
            Page.send(activity, "invokeLog", log);
        }
        assertEquals(saved + 1, PlayersClient.SAVED_ROLES.size());
    }

    private static void assertLoginCB(Activity activity, String params) throws Exception {
        String[] message = Page.lastMessage(activity);
        assertEquals("loginCB", message[0]);
        // Both sides are parsed, so the single-quoted expectation can compare equal to the JSON
        // the page received.
        assertEquals(new JSONObject(params).toString(), new JSONObject(message[1]).getJSONObject("params").toString());
    }

    private static List<String> owned(Activity activity) {
        // The one-element array lets the anonymous listener hand the list out. Returning it right
        // away relies on the listener having run before addOnSuccessListener returns.
        final List<String>[] owned = new List[1];
        Iap.getIapClient(activity).obtainOwnedPurchases(new OwnedPurchasesReq())
                .addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
                    @Override
                    public void onSuccess(OwnedPurchasesResult result) {
                        owned[0] = result.getInAppPurchaseDataList();
                    }
                });
        return owned[0];
    }
}
