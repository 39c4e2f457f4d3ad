package com.veltevio.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.flplatform.view.AlertDialogUtil;
import com.veltevio.flplatform.view.AppActivity;
import com.veltevio.flplatform.view.ShowUserPrivacySettings;
import com.zallerio.iceberg.webclient.WebViewRequest;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerRoleInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AccountAuthResult;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.utils.ResourceLoaderUtil;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the update-check callback, because onCreate passes itself to checkAppUpdate. Its
 * onUpdateInfo is therefore the point where SDK init, and everything after it, starts.
 */
public class MainActivity extends AppActivity implements CheckUpdateCallBack {
    private final String TAG = MainActivity.class.getSimpleName();

    /**
     * Holds the activity only through a WeakReference. handleMessage gives up once the activity
     * has been collected.
     */
    private static class MainHandler extends Handler {
        private WeakReference<MainActivity> mActivity;

        MainHandler(MainActivity a) {
            mActivity = new WeakReference<>(a);
        }

        /**
         * No message codes are handled here. In this class the handler only carries the delayed
         * init retries posted with postDelayed.
         */
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) {
                return;
            }

            switch (msg.what) {
                default:
                    break;
            }
        }
    }

    /**
     * Shared by every init retry, so that onDestroy can cancel all pending retries with a single
     * call.
     */
    private final MainHandler mainHandler;

    public MainActivity() {
        mainHandler = new MainHandler(this);
    }

    /**
     * Always false in the code shown; nothing reads or writes it after this point.
     */
    private boolean switchLogin = false;
    /**
     * Set only by a successful client.init. It gates both the initCB reply and any real login
     * attempt.
     */
    private boolean _isInit = false;
    /**
     * Records that the page asked to log in before init finished, or that getGamePlayer wants a
     * fresh login. The init success path reads it and calls onGoLogin.
     */
    private boolean _isLoginCallButSkip = false;
    private boolean _isLoginProcessing = false;
    /**
     * Set once the page has called goInit; _checkInitCB needs both this and _isInit.
     */
    private boolean _isJSReady = false;
    /**
     * Filled from either the silent sign-in or the sign-in activity result. getGamePlayer sends it
     * to the page URL-encoded as verify_token.
     */
    private String _authorizationCode = "";
    private String _openId = "";

    /**
     * Request codes used with startActivityForResult; onActivityResult branches on them. The
     * resolution that starts with 8888 in onGoPurchase matches neither code, so its result reaches
     * the unknown-requestCode branch.
     */
    private static final int LOGIN_INTENT = 999;
    private static final int PURCHASE_INTENT = 6666;


    /**
     * Every path that has a non-null intent ends in either onInitSdk or an exit. When intent is
     * null, nothing happens here and SDK init is not started by this method.
     */
    @Override
    public void onUpdateInfo(Intent intent) {
        LogUtil.log(TAG, "onUpdateInfo");
        if (intent != null) {
            int status = intent.getIntExtra("status", -99);
            LogUtil.log(TAG, "check update status is:" + status);
            // 7: a new version exists
            if (7 == status) {
                int rtnCode = intent.getIntExtra("failcause", -99);
                String rtnMessage = intent.getStringExtra("failreason");

                // When true, the game exits after any update dialog is shown, instead of going on
                // to init.
                boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false);
                LogUtil.log(TAG, "rtnCode = " + rtnCode + "rtnMessage = " + rtnMessage);

                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                // The update dialog is shown only when the extra really holds an ApkUpgradeInfo.
                // Whether or not it does, the code still goes on to the isExit branch.
                if (info instanceof ApkUpgradeInfo) {
                    JosApps.getAppUpdateClient(this).showUpdateDialog(this, (ApkUpgradeInfo) info, false);
                    LogUtil.log(TAG, "check update success and there is a new update");
                }
                LogUtil.log(TAG, "check update isExit=" + isExit);
                if (isExit) {
                    onFinallyExitGame();
                } else {
                    onInitSdk();
                }
            } else {
                onInitSdk();
            }
        }
    }

    /**
     * Login and purchase stay unavailable until the update check answers through onUpdateInfo.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        // Reset before super.onCreate, so that a recreated activity waits again for init success
        // before it answers goInit or starts a login.
        _isInit = false;
        super.onCreate(bundle);
        LogUtil.setDebugOpen(true);
        JosApps.getAppUpdateClient(this).checkAppUpdate(this, this);
    }

    /**
     * Each call builds a new init request. A failure retry or the getGamePlayer recovery path can
     * call this again, and every success runs the whole success block again.
     */
    private void onInitSdk() {
        LogUtil.log(TAG, "onInitSdk");
        LogUtil.setDebugOpen(true);
        AccountAuthParams authHuaweiIdParam = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
        JosAppsClient client = JosApps.getJosAppsClient(MainActivity.this);
        ResourceLoaderUtil.setmContext(this);
        // The anti-addiction callback's onExit ends the game through onFinallyExitGame.
        client.init(new AppParams(authHuaweiIdParam, new AntiAddictionCallback() {
            @Override
            public void onExit() {
                onFinallyExitGame();
            }
        })).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtil.log(TAG, "init success");
                // Must be set before _checkInitCB and onGoLogin run just below, because both of
                // them test it.
                _isInit = true;

                // Shows the floating window on every init success, including a success that
                // follows a retry.
                Games.getBuoyClient(MainActivity.this).showFloatWindow();
                // A goInit that came before init succeeded gets its initCB now.
                _checkInitCB();
                if (_isLoginCallButSkip) {
                    // 如果后面的初始化完毕了，并且有登录调用，那么执行
                    onGoLogin();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only ApiException failures are looked at. Any other exception type ends this
                // attempt with nothing logged and no retry.
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    if (apiException.getStatusCode() == 7401) {
                        LogUtil.log(TAG, "has reject the protocol");
                    } else if (apiException.getStatusCode() == 7002) {
                        LogUtil.log(TAG, "Network error");
                    } else {
                        // Code 907135003 and any other code not listed above retry init every 5 s
                        // until the activity is destroyed. Codes 7401 and 7002 stop without
                        // retrying, and non-ApiException failures are not retried either.
                        if (apiException.getStatusCode() == 907135003) {
                            LogUtil.log(TAG, "" + 907135003);
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onInitSdk();
                                }

                            }, 5000);
                        } else {
                            LogUtil.log(TAG, e.toString());
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onInitSdk();
                                }

                            }, 5000);
                        }
                    }

                }
            }
        });
    }

    /**
     * Clears the queue after the activity is torn down. Without this, a pending 5 s retry would
     * still call onInitSdk on the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the default back behaviour with the exit-confirmation dialog; returning true tells
     * the framework the key was handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onExitGameDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Catches the back key's down event before the default dispatch and opens the exit dialog. The
     * up event for the same key still goes to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            onExitGameDialog();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Every reply to the page goes through here. The text is parsed, its "method" field picks the
     * handler, and the whole object is passed along with status OK. Text that is not JSON, or that
     * has no "method", is only printed and never reaches the page.
     */
    @Override
    public void callJS(String data) {
        try {
            JSONObject responseObj = new JSONObject(data);
            String method = responseObj.getString("method");
            requestHandler.onResponse(method, WebViewRequest.Status.OK, responseObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty url is ignored; any other url is handed to whichever app handles ACTION_VIEW
     * for it.
     */
    @Override
    public void onOpenURL(String url) {
        if (url != null && (!url.isEmpty())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Tapping the dialog's button sends the given url through onOpenURL.
     */
    @Override
    public void onNeedUpdateNativeRuntime(String url) {
        AlertDialogUtil.popTipsDialog(this, "温馨提示", "游戏版本过低，请重新下载", "前 往", false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onOpenURL(url);
            }
        });
    }

    /**
     * The page's half of the init handshake. initCB goes out here only if SDK init has already
     * succeeded; otherwise the init success path sends it later.
     */
    @Override
    public void onGoInit() {
        _isJSReady = true;
        _checkInitCB();
    }

    /**
     * No guard stops a second send. If init succeeds again, for example after getGamePlayer
     * re-runs it, the page receives initCB again.
     */
    private void _checkInitCB() {
        // initCB is sent once both the page's goInit and SDK init have come, in either order.
        if (_isInit && _isJSReady) {
            JSONObject init_response = new JSONObject();
            try {
                init_response.put("method", "initCB");
                callJS(init_response.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoginRsp(JSONObject e) {

    }

    @Override
    public void getChannelName() {

    }

    /**
     * Always answers {"method":"onGameChannelIdCB","params":{"game_channel_id":0}}, with no lookup
     * involved.
     */
    @Override
    public void getGameChannelId() {
        try {
            JSONObject params = new JSONObject();
            params.put("game_channel_id", 0);
            JSONObject object = new JSONObject();
            object.put("method", "onGameChannelIdCB");
            object.put("params", params);
            callJS(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The game's default auth params, plus a request for an authorization code. This is why
     * getAuthorizationCode has a value in both sign-in paths.
     */
    private AccountAuthParams getHuaweiIdParams() {
        return new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
                .setAuthorizationCode().createParams();
    }

    @Override
    public void onGoLogin() {
        // Only one login runs at a time. The flag is cleared when the silent sign-in succeeds or
        // when a LOGIN_INTENT result arrives.
        if (_isLoginProcessing) return;

        // Before init, the request is only recorded in _isLoginCallButSkip. The init success
        // handler then calls this method again.
        if (_isInit) {
            // 已经初始完毕
            _isLoginProcessing = true;
            _isLoginCallButSkip = false;

            // First tries a sign-in with no UI. Only an ApiException failure falls back to the
            // sign-in activity, whose result comes back under LOGIN_INTENT.
            Task<AuthAccount> task = AccountAuthManager.getService(MainActivity.this, getHuaweiIdParams()).silentSignIn();
            task.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
                @Override
                public void onSuccess(AuthAccount authAccount) {
                    // callback when sign-in succeeds
                    _isLoginProcessing = false;
                    _authorizationCode = authAccount.getAuthorizationCode();
                    LogUtil.log(TAG, "Authentication succeeded" + authAccount.toString());
                    // getGamePlayer sends the loginCB to the page once the player's openId is
                    // known.
                    getGamePlayer();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException) e;
                        LogUtil.log(TAG, "signIn failed:" + apiException.getStatusCode());
                        Intent intent = AccountAuthManager.getService(MainActivity.this, getHuaweiIdParams()).getSignInIntent();
                        startActivityForResult(intent, LOGIN_INTENT);
                    }
                }
            });
        } else {
            // Repeated calls before init just set the flag again, so they lead to one login once
            // init succeeds.
            _isLoginCallButSkip = true;
        }
    }

    /**
     * LOGIN_INTENT results finish a login and PURCHASE_INTENT results finish a payment. Any other
     * request code is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (LOGIN_INTENT == requestCode) {
            // Cleared before the result is checked, so that any outcome, including a failure, lets
            // a later onGoLogin run.
            _isLoginProcessing = false;
            // A missing intent, an empty result and a non-zero status each send loginCB with empty
            // params. The page uses this to tell a failed login from a successful one, which
            // carries s_uid and verify_token.
            if (data == null) {
                LogUtil.log(TAG, "-----------------------------------------------------login intent data is null");
                try {
                    JSONObject loginObject = new JSONObject();
                    loginObject.put("method", "loginCB");
                    loginObject.put("params", new JSONObject());
                    callJS(loginObject.toString());
                } catch (JSONException ignored) {
                }
                return;
            }
            String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");
            if (TextUtils.isEmpty(jsonSignInResult)) {
                LogUtil.log(TAG, "-----------------------------------------------------emptyResult");
                try {
                    JSONObject loginObject = new JSONObject();
                    loginObject.put("method", "loginCB");
                    loginObject.put("params", new JSONObject());
                    callJS(loginObject.toString());
                } catch (JSONException ignored) {
                }
                return;
            }
            AccountAuthResult signInResult;
            try {
                signInResult = new AccountAuthResult().fromJson(jsonSignInResult);
                // Status code 0 is the only success case. It stores the authorization code and
                // goes on to getGamePlayer, exactly as a silent sign-in does.
                if (signInResult.getStatus().getStatusCode() == 0) {
                    _authorizationCode = signInResult.getAccount().getAuthorizationCode();
                    getGamePlayer();
                } else {
                    LogUtil.log(TAG, "--------------------------------------------login intent jsonSignInResult：" + jsonSignInResult);
                    try {
                        JSONObject loginObject = new JSONObject();
                        loginObject.put("method", "loginCB");
                        loginObject.put("params", new JSONObject());
                        callJS(loginObject.toString());
                    } catch (JSONException ignored) {
                    }
                }
            } catch (JSONException e) {
                // A result string that cannot be parsed is only logged. Unlike the other failure
                // cases, no loginCB is sent to the page.
                LogUtil.log(TAG, e.toString());
            }
        } else if (PURCHASE_INTENT == requestCode) { // process purchase result
            // A purchase result that has no intent is only logged; nothing is consumed or
            // reported.
            if (data == null) {
                LogUtil.log(TAG, "onActivityResult data is null");
                return;
            }
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);

            LogUtil.log(TAG, "pay result: " + purchaseResultInfo.toString());
            LogUtil.log(TAG, "pay return code: " + purchaseResultInfo.getReturnCode());
            LogUtil.log(TAG, "pay error msg: " + purchaseResultInfo.getErrMsg());

            // Return code 0 verifies the new order and consumes it. Codes -1, 1 and 60051 go to
            // processOwnProduct to handle orders already held. Any other code ends here.
            switch (purchaseResultInfo.getReturnCode()) {
                case 0:
                    String purchaseData = purchaseResultInfo.getInAppPurchaseData();
                    // The order is consumed only when checkSuccessOrder accepts it. That requires
                    // a valid signature and a match with the pending _purchaseObject.
                    if (checkSuccessOrder(purchaseData, purchaseResultInfo.getInAppDataSignature(), "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAydwId5/dFpwOfvNRbAFQszuVLGagWMNSUCWPws927wrr8Stidxp7pdA5YqZZcrEKq95nR775H36UAhjSufbG000CQvAsPe9FHW1SznBtp4HTt6vNBtPc4cXEzXRYt0QyN2VI3bAi+qbvFwCzOe9AbUqjfi6YPaE/fNPCiZVyFYX7PWP+BFf02TS/KQbKebu6FfZM8wo7Rt/BiuKM23a3pOxEDq8AM1gnKopuIEo++3DgJSVTnrQp/jekvLi9VGPSLqupSnntdpt0SCkYhLIIqMuEA5hf+62jSGF4Kec/BTqWzRO45rGgHUxWjMUDHXEd7r2WT/mFczDqVTjdnS5muvgPn7l4B4HP6OEYJASRul/2emOFs+BkTAMFHaU9oA5a7YFwXLGw7d/cAQbGTZTxsUWVry3pBiQOKISnqaB8iRK3ygllHd5hIUrJyIZo+dgBQOCRAh3I7kSyEThwxBHolxuD6zVFeXtQiD4LRwg08DU2dKQWA/75c//W9kFvQm2DAgMBAAE=", purchaseResultInfo.getSignatureAlgorithm())) {
                        consume(purchaseData);
                    }
                    break;
                case -1:
                case 1:
                case 60051:
                    // 商品已拥有
                    processOwnProduct();
                    break;
                default:
                    break;
            }
        } else {
            // This branch also receives the resolution started with request code 8888 in
            // onGoPurchase.
            LogUtil.log(TAG, "unknown requestCode in onActivityResult");
            return;
        }
    }

    /**
     * Fetches the purchases the account already holds, then verifies and consumes each one that
     * matches the pending request.
     */
    private void processOwnProduct() {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // Price type 0 is the same value onGoPurchase uses for its purchase request.
        ownedPurchasesReq.setPriceType(0);

        // get own products
        Task<OwnedPurchasesResult> task = Iap.getIapClient(MainActivity.this).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        // 解析返回的商品数据，验签，并进行发货处理
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        // The data list and the signature list are paired by index, so entry i of
                        // one is checked against entry i of the other.
                        String inAppSignature = result.getInAppSignature().get(i);
                        LogUtil.log(TAG, "inAppPurchaseData: " + inAppPurchaseData + ", " + "inAppSignature: " + inAppSignature);
                        // checkSuccessOrder compares every owned order with the current
                        // _purchaseObject. Owned orders for a different itemId or price, and all
                        // orders when _purchaseObject is null, are left unconsumed.
                        if (checkSuccessOrder(inAppPurchaseData, inAppSignature, "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAydwId5/dFpwOfvNRbAFQszuVLGagWMNSUCWPws927wrr8Stidxp7pdA5YqZZcrEKq95nR775H36UAhjSufbG000CQvAsPe9FHW1SznBtp4HTt6vNBtPc4cXEzXRYt0QyN2VI3bAi+qbvFwCzOe9AbUqjfi6YPaE/fNPCiZVyFYX7PWP+BFf02TS/KQbKebu6FfZM8wo7Rt/BiuKM23a3pOxEDq8AM1gnKopuIEo++3DgJSVTnrQp/jekvLi9VGPSLqupSnntdpt0SCkYhLIIqMuEA5hf+62jSGF4Kec/BTqWzRO45rGgHUxWjMUDHXEd7r2WT/mFczDqVTjdnS5muvgPn7l4B4HP6OEYJASRul/2emOFs+BkTAMFHaU9oA5a7YFwXLGw7d/cAQbGTZTxsUWVry3pBiQOKISnqaB8iRK3ygllHd5hIUrJyIZo+dgBQOCRAh3I7kSyEThwxBHolxuD6zVFeXtQiD4LRwg08DU2dKQWA/75c//W9kFvQm2DAgMBAAE=", result.getSignatureAlgorithm())) {
                            consume(inAppPurchaseData);
                        }
                    }
                }

                if (result != null) {
                    LogUtil.log(TAG, "get owned purchase success: " + result);
                } else {
                    LogUtil.log(TAG, "get owned purchase success result is null");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtil.log(TAG, "pay get own purchase fail: " + e.toString());
            }
        });
    }

    /**
     * Parses the purchase token out of the signed order JSON and asks the IAP client to consume
     * it.
     */
    private void consume(String inAppPurchaseData) {
        ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq = new ConsumeOwnedPurchaseReq();
        // If the order JSON fails to parse, the empty token stays in place and the consume request
        // is still sent with it.
        String purchaseToken = "";
        try {
            purchaseToken = new InAppPurchaseData(inAppPurchaseData).getPurchaseToken();
        } catch (JSONException e) {
        }
        consumeOwnedPurchaseReq.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(MainActivity.this).consumeOwnedPurchase(consumeOwnedPurchaseReq);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) {

                // A successful consume ends the pending purchase. Any later checkSuccessOrder
                // returns false until onGoPurchase stores a new request.
                _purchaseObject = null;
                LogUtil.log(TAG, "consume success: " + inAppPurchaseData);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtil.log(TAG, "consume failed, e: " + e.toString());
                LogUtil.log(TAG, "consume failed: " + inAppPurchaseData);
            }
        });
    }

    /**
     * Called after either sign-in path has stored _authorizationCode. Its success sends the real
     * loginCB to the page.
     */
    public void getGamePlayer() {
        Games.getPlayersClient(MainActivity.this).getGamePlayer()
                .addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        LogUtil.log(TAG, "getGamePlayer Success" + player.toString());
                        // Kept so that invokeLog can attach it to role reports later on.
                        _openId = player.getOpenId();
                        try {
                            // URL-encoded so the code can travel as a query value. For example,
                            // "a+b/c" becomes "a%2Bb%2Fc". Only the length is logged.
                            String encoded = URLEncoder.encode(_authorizationCode, "UTF-8");
                            LogUtil.log(TAG, "_authorizationCode length: " + encoded.length());

                            JSONObject params = new JSONObject();

                            // The reply looks like
                            // {"method":"loginCB","params":{"s_uid":openId,"verify_token":encodedCode}}.
                            params.put("s_uid", _openId);
                            params.put("verify_token", encoded);
                            JSONObject object = new JSONObject();

                            object.put("method", "loginCB");
                            object.put("params", params);
                            callJS(object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            String rtnCode = "rtnCode:" + apiException.getStatusCode();
                            LogUtil.log(TAG, "getGamePlayer fail:" + rtnCode);
                            // These two codes re-run SDK init and mark the login as pending, so
                            // the init's success path logs in again.
                            if (7400 == apiException.getStatusCode()
                                    || 7018 == apiException.getStatusCode()) {
                                // The flag has to be set before onInitSdk, because the init
                                // success handler reads it to start onGoLogin again.
                                _isLoginCallButSkip = true;
                                onInitSdk();
                            }

                        }
                    }
                });
    }

    /**
     * Logout and user switching both just run onGoLogin again; no sign-out call is made here.
     */
    @Override
    public void onGoLogout() {
        onGoSwitchUser();
    }

    @Override
    public void onGoSwitchUser() {
        onGoLogin();
    }

    /**
     * finishAffinity finishes this activity along with the activities below it in the same task.
     */
    @Override
    public void onFinallyExitGame() {
        finishAffinity();
    }

    /**
     * The positive button only dismisses the dialog. The negative button dismisses it and then
     * exits through onFinallyExitGame.
     */
    @Override
    public void onExitGameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onFinallyExitGame();
            }
        }).setMessage("确定要退出游戏吗?")
                .create().show();
    }

    /**
     * Expects input like
     * {"type":"CreateRole","data":{"role_id":"r1","role_name":"hero","s_name":"S1","sid":"1"}}. A
     * null object, a missing key, or a data value that is not a JSON object is logged and dropped.
     */
    @Override
    public void invokeLog(JSONObject object) {

        if (object == null) {
            LogUtil.log("invokeLog", "报数据缺失 object null");
            return;
        }

        if (!object.has("type")) {
            LogUtil.log("invokeLog", "上报数据缺失 type");
            return;
        }

        if (!object.has("data")) {
            LogUtil.log("invokeLog", "上报数据缺失 data");
            return;
        }
        String type = object.optString("type");
        // optJSONObject returns null when "data" exists but is not an object, for example a
        // string. That case is caught just below.
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            LogUtil.log("invokeLog", "上报数据缺失 data 1");
            return;
        }
        LogUtil.log("invokeLog", "type " + type);
        LogUtil.log("invokeLog", "data " + data.toString());

        // Only the listed type strings cause any action; any other type ends after the two log
        // lines.
        switch (type) {
            case "CreateRole":
            case "StartGameLogic":
                // Fields missing from data become empty strings through optString, and the role is
                // still saved.
                PlayerRoleInfo playerRoleInfo = new PlayerRoleInfo();
                playerRoleInfo.setRoleId(data.optString("role_id"));
                playerRoleInfo.setRoleName(data.optString("role_name"));
                playerRoleInfo.setServerName(data.optString("s_name"));
                playerRoleInfo.setServerId(data.optString("sid"));
                // Uses the openId stored by the last getGamePlayer success; before any login it is
                // still the empty string.
                playerRoleInfo.setOpenId(_openId);

                Games.getPlayersClient(this)
                        .savePlayerRole(playerRoleInfo)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                LogUtil.log("-----------------------------------------------------------------------------");
                                LogUtil.log(TAG, "savePlayerRole succeeded.");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                if (e instanceof ApiException) {
                                    ApiException apiException = (ApiException) e;
                                    LogUtil.log("-----------------------------------------------------------------------------");
                                    LogUtil.log(TAG, "savePlayerRole failed: " + apiException.getStatusCode());
                                }
                            }
                        });
                break;
            case "HangupPass":
                try {
                    String level = data.getJSONObject("extra").optString("level");
                    String name = data.getJSONObject("extra").optString("name");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Sets up the privacy prompt shown when the app starts. The two link spans point into
     * mTextTip, and their URLs come from manifest meta-data.
     */
    @Override
    protected void setUserPrivacySettings() {
        mShowUserPrivacySettings = new ShowUserPrivacySettings();
        mShowUserPrivacySettings.mIsShowOnAppStart = true;
        mShowUserPrivacySettings.mTitle = "温馨提示";
        mShowUserPrivacySettings.mTextTip =
                "亲爱的用户，感谢你的支持。为了更好保护您的权益，请您充分阅读并理解《用户协议》、《隐私政策》 ；\n1、为向您提供基本服务，我们会遵守正当、合法、必要的原则收集和使用必要的信息。\n2、基于您的授权我们可能会申请存储权限，用于您启动、加载、检测游戏的更新、缓存相关文件；我们还可能会申请您的唯一设备识别码（IMEI），用户识别手机设备信息和运营商网络。\n3、上述权限均不会默认或强制开启收集信息，您有权拒绝或取消授权。未经您的授权同意，我们不会将您的信息共享给第三方或用于您未授权的其他用途";
        // Counted over mTextTip: indices 33 to 38 hold the first bracketed title, index 39 is the
        // separator, and indices 40 to 45 hold the second title. Any edit to the text before these
        // spans means every one of these numbers has to be recounted.
        mShowUserPrivacySettings.start1 = 33;   //《用户协议》的开始位置
        mShowUserPrivacySettings.end1 = 39;     //《用户协议》的结束位置
        mShowUserPrivacySettings.mUrl1 = getStrFromAndroidManifestMetaData("FLA_GAME_USER_AGREEMENT_URL");
        mShowUserPrivacySettings.start2 = 40;
        mShowUserPrivacySettings.end2 = 46;
        mShowUserPrivacySettings.mUrl2 = getStrFromAndroidManifestMetaData("FLA_GAME_PRIVACY_URL");
    }

    @Override
    public void onMarketStoreError(int responseCode) {

    }

    @Override
    public void onMarketInstallInfo(Intent intent) {

    }

    @Override
    public void onUpdateStoreError(int rtnCode) {

    }

    /*======================================= 华为支付 ================================*/

    private final String _purchasePublicKey = "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAydwId5/dFpwOfvNRbAFQszuVLGagWMNSUCWPws927wrr8Stidxp7pdA5YqZZcrEKq95nR775H36UAhjSufbG000CQvAsPe9FHW1SznBtp4HTt6vNBtPc4cXEzXRYt0QyN2VI3bAi+qbvFwCzOe9AbUqjfi6YPaE/fNPCiZVyFYX7PWP+BFf02TS/KQbKebu6FfZM8wo7Rt/BiuKM23a3pOxEDq8AM1gnKopuIEo++3DgJSVTnrQp/jekvLi9VGPSLqupSnntdpt0SCkYhLIIqMuEA5hf+62jSGF4Kec/BTqWzRO45rGgHUxWjMUDHXEd7r2WT/mFczDqVTjdnS5muvgPn7l4B4HP6OEYJASRul/2emOFs+BkTAMFHaU9oA5a7YFwXLGw7d/cAQbGTZTxsUWVry3pBiQOKISnqaB8iRK3ygllHd5hIUrJyIZo+dgBQOCRAh3I7kSyEThwxBHolxuD6zVFeXtQiD4LRwg08DU2dKQWA/75c//W9kFvQm2DAgMBAAE=";

    /**
     * Only one purchase is pending at a time. onGoPurchase overwrites it, checkSuccessOrder reads
     * it, and a successful consume clears it.
     */
    private JSONObject _purchaseObject = null;

    /**
     * Expects itemId, itemPrice and orderId in object. It checks that IAP is available, creates a
     * purchase intent for itemId, and starts the payment UI; the outcome arrives in
     * onActivityResult under PURCHASE_INTENT.
     */
    @Override
    public void onGoPurchase(final JSONObject object) throws UnsupportedEncodingException {
        LogUtil.log("onGoPurchase ***");
        LogUtil.log(object.toString());

        // Stored before any async call, so the verification step can later compare the signed
        // order with this request.
        _purchaseObject = object;
        Task<IsEnvReadyResult> task = Iap.getIapClient(this).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult isEnvReadyResult) {
                LogUtil.log(TAG, "is ready");
                PurchaseIntentReq req = new PurchaseIntentReq();
                // itemId is read as an int and turned into text. For example, 1001 becomes "1001",
                // and a missing itemId becomes "0".
                req.setProductId("" + object.optInt("itemId"));

                try {
                    // The game's order id is sent as developer payload in the form
                    // {"cpOrderId":orderId}.
                    JSONObject developerPayload = new JSONObject();
                    developerPayload.put("cpOrderId", object.optString("orderId"));
                    req.setDeveloperPayload(developerPayload.toString());
                } catch (JSONException ignored) {
                }
                req.setPriceType(0);
                Iap.getIapClient(MainActivity.this).createPurchaseIntent(req).addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                    @Override
                    public void onSuccess(PurchaseIntentResult result) {
                        Status status = result.getStatus();
                        LogUtil.log(TAG, "create purchase intent success: " + status.toString());
                        // The payment UI starts only when the status carries a resolution. Without
                        // one, nothing further happens for this purchase.
                        if (status.hasResolution()) {
                            try {
                                // 启动支付界面
                                status.startResolutionForResult(MainActivity.this, PURCHASE_INTENT);
                            } catch (IntentSender.SendIntentException e) {
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException) e;
                            int returnCode = apiException.getStatusCode();
                            LogUtil.log(TAG, "pay fail: " + returnCode);
                            LogUtil.log(TAG, apiException.toString());
                            switch (returnCode) {
                                // For these codes the SDK's own resolution UI is started with
                                // request code 8888. That result is not handled as a purchase, so
                                // the page has to start the purchase again.
                                case 60050:
                                case 60055:
                                    Status status = apiException.getStatus();
                                    if (status != null && status.hasResolution()) {
                                        try {
                                            status.startResolutionForResult(MainActivity.this, 8888);
                                        } catch (IntentSender.SendIntentException exp) {
                                        }
                                    }
                                    break;
                                // An already-owned product is sent through processOwnProduct,
                                // which can consume it against the current _purchaseObject.
                                case 60051:// 商品已拥有
                                    processOwnProduct();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failures that are not IapApiException are only logged. An IapApiException with a
                // code other than the two handled here is ignored.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    // Here the resolution uses PURCHASE_INTENT, so its result comes back through
                    // the purchase branch of onActivityResult.
                    if (status.getStatusCode() == 60050) {
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(MainActivity.this, PURCHASE_INTENT);
                            } catch (IntentSender.SendIntentException exp) {
                                LogUtil.log(TAG, exp.toString());
                            }
                        }
                    } else if (status.getStatusCode() == 60054) {
                        LogUtil.log(TAG, "iap not support");
                    }
                } else {
                    LogUtil.log(TAG, "other exception" + e.toString());
                }
            }
        });
    }

    /**
     * Passes only when a purchase is pending, the signature verifies, and the product and price
     * match the pending request. The first check that fails returns false and skips the rest.
     */
    private boolean checkSuccessOrder(String mDataSignature, String signature, String pubKey, String signatureAlgorithm) {
        // Without a stored request there is nothing to compare the order with, so it is rejected
        // before any crypto work is done.
        if (_purchaseObject == null) {
            return false;
        }

        boolean result = checkSign(mDataSignature, signature, pubKey, signatureAlgorithm);
        if (result) {
            return checkProductIdAndPrice(mDataSignature);
        }
        return result;
    }

    /**
     * Parses the signed order and compares its product id and price with the pending
     * _purchaseObject.
     */
    private boolean checkProductIdAndPrice(String data) {
        InAppPurchaseData cardInfo = null;
        // Order JSON that does not parse is rethrown as a RuntimeException, which leaves the
        // calling callback instead of returning false.
        try {
            cardInfo = new InAppPurchaseData(data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        LogUtil.log(TAG, cardInfo.toString());
        LogUtil.log(TAG, cardInfo.getProductId());
        LogUtil.log(TAG, "" + cardInfo.getPrice());

        // 验证订单productId和价格是否一致
        long expectPrice = Integer.parseInt(_purchaseObject.optString("itemPrice")) * 100L;
        // expectPrice is itemPrice times 100: for example, itemPrice "6" gives 600, and the
        // order's getPrice must equal 600 exactly. An itemPrice that is not an integer, such as
        // "6.5", makes Integer.parseInt throw. The product id is compared as text with itemId.
        return cardInfo.getProductId().equals(_purchaseObject.optString("itemId")) && cardInfo.getPrice() == expectPrice;
    }

    /**
     * Verifies an RSA signature over the UTF-8 bytes of content, using a public key given as
     * base64 X.509 text. A null signature or a null key returns false without any crypto work.
     */
    private boolean checkSign(String content, String sign, String publicKey, String algorithm) {
        if (sign == null) {
            return false;
        }
        if (publicKey == null) {
            return false;
        }
        // A missing or empty algorithm name falls back to SHA256WithRSA.
        if (algorithm == null || algorithm.length() == 0) {
            System.out.println("doCheck, algorithm: SHA256WithRSA");
            algorithm = "SHA256WithRSA";
        }
        try {
            // Called on every check; when a provider of the same name is already installed,
            // Security.addProvider adds nothing and returns -1.
            Security.addProvider(new BouncyCastleProvider());
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Both the key and the signature are decoded from base64 with the DEFAULT flags.
            byte[] encodedKey = android.util.Base64.decode(publicKey, android.util.Base64.DEFAULT);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            Signature signature = Signature.getInstance(algorithm);

            signature.initVerify(pubKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));

            // True only when the signature matches content under this key and algorithm.
            return signature.verify(Base64.decode(sign, android.util.Base64.DEFAULT));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*================================== 华为广告激励视频 ===============================*/

    @Override
    public void showVideoAds(JSONObject object) {

    }

    @Override
    public void onShowTool(JSONObject object) {

    }

    @Override
    public void onOpenKefu() {

    }
}
