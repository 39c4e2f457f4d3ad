/*
 * Hosts a web game in a full-screen WebView and bridges messages from the page to native actions.
 * onCreate runs a fixed sequence: it clears cached game directories when the stored runtime
 * version differs, checks permissions, builds the WebView and its loader, then either shows a
 * privacy-consent overlay or loads the game URL from manifest metadata. Page messages arrive
 * through onReceived, move to the UI thread in handleMsg, and doHandleMsg dispatches them on their
 * "method" field to hook methods, many of them empty bodies for subclasses to override.
 * webviewLoader must exist before loadGame runs. mShowUserPrivacySettings is filled by
 * setUserPrivacySettings and later read by the overlay.
 */
package com.veltevio.flplatform.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.autil.FullScreenUtils;
import com.veltevio.flplatform.core.IUserSystem;
import com.veltevio.flplatform.h5.widget.web.SimpleWebViewActivity;
import com.veltevio.flplatform.util.frameworks.ApplicationUtils;
import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.flplatform.util.frameworks.SharedPreferencesCenter;
import com.zallerio.iceberg.webclient.WebViewLoader;
import com.zallerio.iceberg.webclient.WebViewRequest;
import com.zallerio.iceberg.webclient.WebViewRequestHandler;
import com.zallerio.iceberg.webclient.util.AndroidBug5497Workaround;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each message from the page reaches this activity as a WebViewRequestHandler.RequestCallback. The
 * empty hooks below, such as runRuntime, onGoShare and showVideoAds, do nothing unless a subclass
 * overrides them.
 */
public abstract class AppActivity extends Activity
        implements
        IUserSystem,
        ActivityCompat.OnRequestPermissionsResultCallback,
        WebViewRequestHandler.RequestCallback
{

	/**
	 * Log tag built from the base class name, so subclasses log under "AppActivity" too.
	 */
	private final String TAG = AppActivity.class.getSimpleName();

	/**
	 * Holds the consent overlay while it is attached to the window manager, so that both the agree
	 * button and onDestroy can detach it.
	 */
	private FrameLayout mAskDialogRootView;
	/**
	 * Null unless a subclass assigns it in setUserPrivacySettings; when null, onCreate skips the
	 * consent overlay and loads the game directly.
	 */
	protected ShowUserPrivacySettings mShowUserPrivacySettings;

    // 系统主 web view
    protected WebView mWebView = null;
    /**
     * Created in createWebView and cleared in onDestroy; every lifecycle forward checks it for
     * null because of that.
     */
    private WebViewLoader webviewLoader = null;
    /**
     * Routes page requests back to this activity through onReceived once registerRequest(this) has
     * run.
     */
    protected WebViewRequestHandler requestHandler = null;

	// 需要请求的权限列表
    protected String[] mRequestPermissions = new String[0];

	/**
	 * The order of steps matters: version check and cache cleanup come first, so stale files are
	 * gone before the WebView can read them. The layout must be set before createWebView looks up
	 * root_layout. Privacy settings must exist before the consent decision.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Keeps an existing value; only a null global application reference is filled from this
		// activity.
		if (ApplicationUtils.mApplication == null) {
			ApplicationUtils.mApplication = getApplication();
		}
		
		// When the stored runtime version differs from getNativeRuntimeVer, the RGDir, RGDir_temp
		// and gamecaches folders are deleted before anything loads.
		if (_isAppUpdated()) {
			_clearAppData();
		}
		// Runs before super.onCreate. With the default empty permission list, it calls runRuntime
		// straight away.
		this.checkCanLoadRuntime();
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		FullScreenUtils.setFullScreen(this);

		// The layout is resolved by name at runtime, so "activity_main" must exist in this app's
		// own package resources.
		setContentView(getLayoutId("activity_main"));

		AndroidBug5497Workaround.assistActivity(this);

		hideBottomUIMenu();
        getWindow().getDecorView().setKeepScreenOn(true);

		createWebView();

		//创建UserPrivacySettings
		setUserPrivacySettings();

		//展示隐私弹窗
		if (isExternalShowUserPrivacy()) {
			// An external privacy flow owns consent here, so this returns before either the
			// overlay or loadGame runs; that flow must start the game itself.
			LogUtil.log(TAG, "isExternalShowUserPrivacy: " + isExternalShowUserPrivacy());
			return; //表明是外部隐私框，直接退出
		}
		// The overlay shows only when settings exist, they ask for it on app start, and no earlier
		// consent is stored under "USER_AGREE_PROTO". Otherwise consent is treated as given and
		// the game loads at once.
		if (mShowUserPrivacySettings != null &&
				mShowUserPrivacySettings.mIsShowOnAppStart &&
				!SharedPreferencesCenter.ins().getLocalBool("USER_AGREE_PROTO", false)) {
			showAskUserProtoDialog();
		} else {
			onAgreeProto();
			this.loadGame();
		}
	}
	/**
	 * Hook for subclasses to assign mShowUserPrivacySettings; the base body leaves it null.
	 */
	protected void setUserPrivacySettings() {
	}

	/**
	 * Example: "activity_main" is looked up as type "layout" in this app's package.
	 */
	protected int getLayoutId(String layoutName) {
		return this.getIdByName("layout", layoutName);
	}
    
	/**
	 * Resolves a resource id by its type and name via Resources.getIdentifier; the result is 0
	 * when no such resource exists in this package.
	 */
	protected int getIdByName(String rType, String name) {
        String pkg = this.getPackageName();
        Resources res = this.getResources();
        return res.getIdentifier(name, rType, pkg);
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode, so bars revealed by a swipe
     * hide again on their own.
     */
    protected void hideBottomUIMenu() {

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Builds the WebView in code on the application context, places it in the layout's root_layout
     * frame with a transparent background, and wires the loader and request handler. The loader
     * receives the cache domains from manifest metadata before any page loads.
     */
    private void createWebView(){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView = new WebView(this.getApplicationContext());
        mWebView.setLayoutParams(lp);

        FrameLayout rootLayout = findViewById(getIdByName("id", "root_layout"));
        rootLayout.addView(mWebView);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        mWebView.setVisibility(View.VISIBLE);

        requestHandler = new WebViewRequestHandler();
        webviewLoader = new WebViewLoader(this, mWebView, requestHandler);
        webviewLoader.setCacheDomains(getCacheDomains());
        // Registering this activity is what makes page requests arrive in onReceived.
        requestHandler.registerRequest(this);
    }

    /**
     * Requires createWebView to have run first, because webviewLoader is null before it. The URL
     * comes from the FLA_GAME_URL metadata.
     */
    public void loadGame(){
        webviewLoader.loadGame(getGameUrl(), "");
    }

    public void reloadGame(){
        webviewLoader.reloadGame();
    }

    /**
     * Reads FLA_GAME_URL through getStrFromAndroidManifestMetaData, so an integer-typed value
     * comes back as its decimal string.
     */
    public String getGameUrl(){
        return this.getStrFromAndroidManifestMetaData("FLA_GAME_URL");
    }

    /**
     * Splits the FLA_GAME_CACHE_DOMAINS metadata on semicolons; for example "a.com;b.com" yields
     * ["a.com", "b.com"].
     */
    public String[] getCacheDomains(){
        String gameCacheDomains = this.getStrFromAndroidManifestMetaData("FLA_GAME_CACHE_DOMAINS");
        LogUtil.log("FLA_GAME_CACHE_DOMAINS:" + gameCacheDomains);
        return gameCacheDomains.split(";");
    }

    /**
     * Heartbeat requests are the only ones not logged; every request, heartbeats included, is
     * still passed to handleMsg.
     */
    @Override
    public void onReceived(WebViewRequestHandler handler, String name, JSONObject params){
        if (!name.equals(WebViewRequest.HEARTBEAT)){
            LogUtil.log("onReceived request = " + name);
            LogUtil.log("onReceived params = " + params.toString());
        }
        this.handleMsg(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loader is null after onDestroy, so this call is skipped in that case.
        if (webviewLoader != null){
            webviewLoader.onResume();
        }
        // Re-applies the immersive flags each time the activity returns to the foreground.
        hideBottomUIMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webviewLoader != null) {
            webviewLoader.onPause();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Returns early inside removeViewFromWin when the overlay was never shown or was already
        // removed.
        removeViewFromWin(mAskDialogRootView);
        if (webviewLoader != null){
            webviewLoader.onDestroy();
            webviewLoader = null;
        }
        if (this.isTaskRoot()) { // 判断当前activity是不是所在任务栈的根
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * runOnUiThread runs the dispatch directly when already on the UI thread and posts it
     * otherwise. Any exception from doHandleMsg or a hook is printed and not rethrown, so one bad
     * message does not stop later ones.
     */
    public void handleMsg(final JSONObject params){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        doHandleMsg(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }
    /**
     * Dispatches on params.method. Messages that are null or have no "method" field are dropped,
     * and unknown methods fall to the default and do nothing. getString and getJSONObject throw on
     * missing fields; in that case the caller in handleMsg prints the exception.
     */
    public void doHandleMsg(final JSONObject params) throws Exception {
        if (params == null) {
            return;
        }
        if (!params.has("method")) {
            return;
        }

        final String method = params.getString("method");
        LogUtil.log("method:%s", method);
        switch (method) {
            case "openURL": {
                String url = params.optString("url");
                onOpenURL(url);
                break;
            }
            case "copyToClipBoard": {
                String content = params.optString("content");
                copyToClipBoard(content);
                break;
            }
            case "goShare":{
                onGoShare(params);
            }
            break;
            // goInit compares the page's minimum runtime version with getNativeRuntimeVer. With
            // the default 1000 and a minimum of 1001, onNeedUpdateNativeRuntime gets the
            // downloadUrl and onGoInit is skipped. A minimum of 0 means no check. If data or the
            // field is missing, the parsing exception is caught and onGoInit still runs.
            case "goInit": {
                try {
                    JSONObject data = params.getJSONObject("data");
                    int nativeMinSupportRuntimeVer = data.getInt("nativeMinSupportRuntimeVer");
                    if (nativeMinSupportRuntimeVer != 0) {
                        int nativeRuntimeVer = getNativeRuntimeVer();
                        if (nativeRuntimeVer < nativeMinSupportRuntimeVer) {
                            String downloadUrl = data.getString("downloadUrl");
                            onNeedUpdateNativeRuntime(downloadUrl);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onGoInit();
            }
            break;
            case "goLogin":{
                onGoLogin();
            }
                break;
            case "onLoginRsp":
                try {
                JSONObject data = params.getJSONObject("data");
                onLoginRsp(data);
                } catch (Exception e) {
                break;
            }
                break;
            case "goPurchase":{
                onGoPurchase(params);
            }
            break;
            case "showVideoAds":{
                showVideoAds(params);
            }
            break;
            // Data is optional; when the "data" key is absent, vibrate receives null.
            case "vibrate":{
                JSONObject data = null;
                if (params.has("data")) {
                    data = params.optJSONObject("data");
                }

                vibrate(data);
            }
            break;
            case "runRuntime": {
                runRuntime();
            }
            break;
            case "showTool":{
                onShowTool(params);
            }
            break;
            case "goLogout":{
                onGoLogout();
            }
            break;
            case "goSwitchUser":{
                onGoSwitchUser();
            }
            break;
            case "exitGameDialog":
                onExitGameDialog();
                break;
            case "onFinallyExitGame":
                onFinallyExitGame();
                break;
            case "restart":
                restart();
            break;
            case "invokeLog":
                invokeLog(params.getJSONObject("data"));
                break;
            case "getChannelName": {
                getChannelName();
            }
            break;
            // Here "data" holds a JSON text string, not an object, so it is parsed a second time
            // before cmd runs.
            case "cmd": {
                JSONObject data = new JSONObject(params.getString("data"));
                cmd(data);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles the second-level command protocol and switches on data.type. A null data or an
     * unknown type does nothing.
     */
    @Override
    public void cmd(JSONObject data){
        if (data == null) {
            return;
        }
        String type = data.optString("type");
        switch (type) {
            case "OpenURL":
                try {
                    // A missing "url" becomes a RuntimeException. When cmd is reached through
                    // doHandleMsg, handleMsg catches and prints it.
                    onOpenURL(data.getString("url"));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                break;
            case "ShowKefuImage":
                onOpenKefu();
                break;
            case "getGameChannelId":
                getGameChannelId();
                break;
            case "DebugLogToNative":
                try {
                    JSONObject params = data.getJSONObject("params");
                    // The log text arrives URL-encoded from the page; for example "a%20b" is
                    // logged as "a b".
                    String log = URLDecoder.decode(params.getString("log"));
                    LogUtil.log(log);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "GETrack":
                try {
                    JSONObject params = data.getJSONObject("params");
                    geTrack(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hook run once consent is given, either immediately in onCreate or from the agree button,
     * always before loadGame.
     */
    protected void onAgreeProto() {}

    @Override
    public void onGoShare(JSONObject params) {

    }

    @Override
    public void getGameChannelId(){}

    protected void geTrack(JSONObject data){}

    @Override
    public void restart() {
        // FLAG_ACTIVITY_NEW_TASK lets RestartActivity start as this process is about to be killed.
        // startActivity must come before killProcess, because nothing after the kill runs.
        Intent intent = new Intent(this, RestartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        /* 完全退出app */
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Subclasses return true when consent is handled outside this activity; onCreate then neither
     * shows the overlay nor loads the game.
     */
    protected boolean isExternalShowUserPrivacy() {
        return false;
    }

    /**
     * Stops at the first permission not granted and requests the whole list. When all are granted,
     * including the empty default list, it calls runRuntime. With one denied permission,
     * runRuntime is not called here.
     */
    private boolean checkCanLoadRuntime()
    {
        LogUtil.log(TAG,"checkCanLoadRuntime");

        boolean bCanLoad = true;
        for(int i=0;i<this.mRequestPermissions.length;i++)
        {
            int hasPermission = ContextCompat.checkSelfPermission(this,this.mRequestPermissions[i]);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                bCanLoad = true;
            } else {
                bCanLoad = false;
                break;
            }

            if(!bCanLoad)
            {
                break;
            }
        }

        if(bCanLoad)
        {
            LogUtil.log(TAG,"checkCanLoadRuntime yes");
            LogUtil.log("满足所有权限");

            this.runRuntime();
            return true;
        }
        else
        {
            LogUtil.log(TAG,"checkCanLoadRuntime no");

            this.requestPermissions();
            return false;
        }
    }

    /**
     * The request code passed is 99900001. The base onRequestPermissionsResult only forwards to
     * super, so any reaction to the user's answer is left to a subclass override.
     */
    protected void requestPermissions()
    {
        // 多个权限全部授权
        ActivityCompat.requestPermissions(this, this.mRequestPermissions, 99900001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void runRuntime() {

    }
    /**
     * Returns -1 when the package lookup fails, otherwise the package's versionCode.
     */
    public int getVersionCode(){

        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = -1;
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(),0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    @Override
    public void showVideoAds(JSONObject data){

    }

    /**
     * This single value is both the version stored by _isAppUpdated and the one compared against
     * the page's minimum in goInit, so overriding it affects both.
     */
    public int getNativeRuntimeVer() {
        return 1000;
    }

    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    @Override
    public void copyToClipBoard(String content) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard's primary clip with plain text under the label "Label".
        ClipData clip = ClipData.newPlainText("Label",content);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Finds this process's name by matching its pid against the running app processes; returns ""
     * when no entry matches.
     */
    public static String getAppProcessName(Context context) {
        //当前应用pid
        int pid = android.os.Process.myPid();
        //任务管理类
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //遍历所有运行中的进程
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid)//得到当前应用
                return info.processName;//返回进程名
        }
        return "";
    }
    /**
     * Passes the URL as the "image_url" extra. overridePendingTransition(0, 0) removes the open
     * animation.
     */
    public void previewImage(String url) {
        Intent intent = new Intent(this, PreviewImageActivity.class);
        intent.putExtra("image_url", url);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    // 记录当前 native runtime 版本，返回版本是否变化
    private boolean _isAppUpdated(){

        // Uses the current version as the default, so a first launch with nothing stored reads
        // equal and returns false: no cleanup happens. The current value is written on every call.
        // Example: stored 999, current 1000, so true is returned and 1000 is saved; the next
        // launch returns false.
        SharedPreferences sp = this.getSharedPreferences("NativeRuntimeVer", Context.MODE_PRIVATE);
        int currentVersionCode = getNativeRuntimeVer();
        int savedVersionCode = sp.getInt("NativeRuntimeVer", currentVersionCode);
        LogUtil.log(TAG,"savedVersionCode:" + savedVersionCode);
        LogUtil.log(TAG,"currentVersionCode:" + currentVersionCode);

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("NativeRuntimeVer", currentVersionCode);
        editor.apply();

        return savedVersionCode != currentVersionCode;
    }

    /**
     * Removes the three cache folders under the app's files directory; a folder that does not
     * exist is skipped by _deleteRecursive.
     */
    private void _clearAppData()
    {
        this._deleteRecursive(new File(this.getFilesDir().getAbsolutePath() + File.separator + "RGDir"));
        this._deleteRecursive(new File(this.getFilesDir().getAbsolutePath() + File.separator + "RGDir_temp"));
        this._deleteRecursive(new File(this.getFilesDir().getAbsolutePath() + File.separator + "gamecaches"));

    }

    //Checks if a file or folder exists and deletes it recursively
    private void _deleteRecursive(File file)
    {
        if (!file.exists()) {
            return;
        }

        LogUtil.log(TAG,"_deleteRecursive:" + file.getPath());
        // Children are deleted depth-first before their parent, since File.delete does not remove
        // a non-empty directory.
        if (file.isDirectory()) {
            for (File child : file.listFiles())
                this._deleteRecursive(child);
        }
        file.delete();
    }

    /**
     * Returns 0 when the key is absent or the lookup throws, for example when the app has no
     * metadata bundle.
     */
    public int getIntFromAndroidManifestMetaData(String name) {
        int value = 0;
        try {
            ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), (PackageManager.GET_META_DATA));
            value = ai.metaData.getInt(name);

            LogUtil.log(TAG,String.format("getIntFromAndroidManifestMetaData key=%s, value=%d", name, value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getStrFromAndroidManifestMetaData(String name) {
        String value = "";
        try {
            ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), (PackageManager.GET_META_DATA));
            // Bundle.getString returns null for a value stored as an integer, so the fallback
            // reads it with getInt. Example: a numeric value 42 comes back as "42", and a missing
            // key comes back as "0". An exception, such as a null metaData, leaves "".
            value = ai.metaData.getString(name);
            if(value == null)
            {
                value = String.valueOf(ai.metaData.getInt(name));
            }

            LogUtil.log(TAG,String.format("getStrFromAndroidManifestMetaData key=%s, value=%s", name, value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Builds the consent dialog in code and attaches it through the window manager with a dimmed
     * backdrop, so it sits above the WebView. It relies on mShowUserPrivacySettings being
     * non-null, which onCreate checks before calling. Sizes are in dp scaled by density; at
     * density 3 the 300 dp card is 900 px wide.
     */
    private void showAskUserProtoDialog() {
        final float density = getDisplayMetrics(this).density;

        mAskDialogRootView = new FrameLayout(this);

        final LinearLayout dialogRootLy = new LinearLayout(this);
        dialogRootLy.setOrientation(LinearLayout.VERTICAL);
        float conerRad = 10 * density;
        float[] outerRadii = new float[]{conerRad, conerRad, conerRad, conerRad, conerRad, conerRad, conerRad, conerRad};
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable background = new ShapeDrawable(roundRectShape);
        background.getPaint().setColor(Color.parseColor("#FFFFFF"));
        dialogRootLy.setBackgroundDrawable(background);

        final int WIDTH = (int) (300 * density);
        final int CONTENT_PADDING = (int) (15 * density);

        FrameLayout.LayoutParams viewLayoutData = new FrameLayout.LayoutParams(
                WIDTH,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        viewLayoutData.gravity = Gravity.CENTER;
        mAskDialogRootView.addView(dialogRootLy, viewLayoutData);

        final int COLOR_TITLE = Color.parseColor("#272b37");
        final int COLOR_TIP = Color.parseColor("#5f6672");
        final int COLOR_NEGATIVE = Color.parseColor("#FF979CA5");
        final int COLOR_POSITIVE = Color.parseColor("#2A84FE");

        // add title
        {
            TextView titleTv = new TextView(this);
            titleTv.setTextColor(COLOR_TITLE);
            titleTv.setTextSize(17);
            titleTv.setText(mShowUserPrivacySettings.mTitle);
            titleTv.setTypeface(Typeface.DEFAULT_BOLD);
            titleTv.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams titleTvLayoutData = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            titleTvLayoutData.topMargin = CONTENT_PADDING;
            dialogRootLy.addView(titleTv, titleTvLayoutData);
        }

        // add tip
        {
            TextView tipTv = new TextView(this);
            tipTv.setTextColor(COLOR_TIP);
            tipTv.setTextSize(13);
            tipTv.setLineSpacing(1, 1.2f);

            // 可以滚动
            tipTv.setVerticalScrollBarEnabled(true);
            tipTv.setMovementMethod(ScrollingMovementMethod.getInstance());

            // 富文本
            String strContent = mShowUserPrivacySettings.mTextTip;
            // Links are added only when both start1 and end1 are non-negative. The second link is
            // added only inside that branch, so start2/end2 take effect only when the first link
            // exists. The offsets must lie within mTextTip.
            if (mShowUserPrivacySettings.start1 >= 0 && mShowUserPrivacySettings.end1 >= 0) {
                SpannableString span = new SpannableString(strContent);

                TextViewWithPartialClickable clickSpan1 = new TextViewWithPartialClickable(COLOR_POSITIVE, false, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleWebViewActivity.actionStart(AppActivity.this, mShowUserPrivacySettings.mUrl1, "");
                    }
                });

                span.setSpan(clickSpan1, mShowUserPrivacySettings.start1, mShowUserPrivacySettings.end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (mShowUserPrivacySettings.start2 >= 0 && mShowUserPrivacySettings.end2 >= 0) {
                    TextViewWithPartialClickable clickSpan2 = new TextViewWithPartialClickable(COLOR_POSITIVE, false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SimpleWebViewActivity.actionStart(AppActivity.this, mShowUserPrivacySettings.mUrl2, "");
                        }
                    });

                    span.setSpan(clickSpan2, mShowUserPrivacySettings.start2, mShowUserPrivacySettings.end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                tipTv.setText(span);
                // LinkMovementMethod replaces the scrolling method set above; it extends
                // ScrollingMovementMethod, so the tip still scrolls while links become tappable.
                tipTv.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                tipTv.setText(strContent);
            }

            // Caps the tip text at 180 dp; longer text scrolls inside this height.
            tipTv.setMaxHeight((int) (180 * density));

            LinearLayout.LayoutParams tipTvLayoutData = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            tipTvLayoutData.topMargin = (int) (8 * density);
            tipTvLayoutData.leftMargin = CONTENT_PADDING;
            tipTvLayoutData.rightMargin = CONTENT_PADDING;
            dialogRootLy.addView(tipTv, tipTvLayoutData);
        }

        // add buttons
        {
            LinearLayout btnListLy = new LinearLayout(this);
            btnListLy.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams btnListLyData = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            btnListLyData.topMargin = CONTENT_PADDING;
            btnListLyData.bottomMargin = CONTENT_PADDING;
            dialogRootLy.addView(btnListLy, btnListLyData);

            // add btn 拒绝并退出
            {
                TextView negativeBtn = new TextView(this);
                negativeBtn.setTextColor(COLOR_NEGATIVE);
                negativeBtn.setTextSize(15);
                negativeBtn.setGravity(Gravity.CENTER);

                negativeBtn.setText("拒绝并退出");
                negativeBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refusing ends the whole process rather than only finishing this
                        // activity.
                        System.exit(0);
                    }
                });

                LinearLayout.LayoutParams negativeBtnLayoutData = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                negativeBtnLayoutData.leftMargin = (int) (25 * density);
                negativeBtnLayoutData.rightMargin = (int) (25 * density);
                negativeBtnLayoutData.gravity = Gravity.CENTER_VERTICAL;

                btnListLy.addView(negativeBtn, negativeBtnLayoutData);
            }

            // add btn 同意
            {
                TextView positiveBtn = new TextView(this);
                positiveBtn.setTextColor(Color.parseColor("#FFFFFF"));
                positiveBtn.setTextSize(15);
                positiveBtn.setGravity(Gravity.CENTER);

                int[] colors = new int[]{Color.parseColor("#377DFF"), Color.parseColor("#58BAFC")};
                GradientDrawable btnBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                btnBackground.setCornerRadius(48);
                positiveBtn.setBackground(btnBackground);

                int btnPaddingV = (int) (7 * density);
                positiveBtn.setIncludeFontPadding(false);
                positiveBtn.setPadding(0, btnPaddingV, 0, btnPaddingV);

                positiveBtn.setText("同意");
                positiveBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores consent before loading, so later launches skip the overlay; the
                        // overlay is then removed and the same agree-then-load sequence as
                        // onCreate runs.
                        SharedPreferencesCenter.ins().setLocalBoolean("USER_AGREE_PROTO", true);
                        removeViewFromWin(mAskDialogRootView);
                        onAgreeProto();
                        loadGame();
                    }
                });

                LinearLayout.LayoutParams positiveBtnLayoutData = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // Width 0 with weight 1 lets the agree button take all row width left after the
                // refuse button and margins.
                positiveBtnLayoutData.weight = 1;
                positiveBtnLayoutData.rightMargin = (int) (25 * density);

                btnListLy.addView(positiveBtn, positiveBtnLayoutData);
            }
        }

        addViewToWin(mAskDialogRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Adds the view as an application-type window with a fullscreen flag and a 50% dim behind it.
     * The view must not already have a parent, or addView fails.
     */
    private void addViewToWin(View targetView, int width, int height) {
        WindowManager wm = getWindowManager();
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmlp.width = width;
        wmlp.height = height;

        wmlp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // 背景变暗
        wmlp.dimAmount = 0.5f;
        wmlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        wmlp.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        wmlp.format = PixelFormat.RGBA_8888;
        wm.addView(targetView, wmlp);
    }

    private void removeViewFromWin(View targetView) {
        // A view attached through the window manager has a parent, so a null parent means it was
        // never added or was already removed; removeView is called only for an attached view.
        if (targetView == null || targetView.getParent() == null) {
            return;
        }

        WindowManager wm = getWindowManager();
        wm.removeView(targetView);
    }

    /**
     * Reads metrics of the default display; showAskUserProtoDialog uses its density to turn dp
     * values into pixels.
     */
    protected DisplayMetrics getDisplayMetrics(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    private Vibrator mVibrator;
    /**
     * Fetches the vibrator service lazily on the first call and reuses it; each call vibrates for
     * a fixed 20 ms.
     */
    protected void vibrate(JSONObject params) {
        if (mVibrator == null) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }

        long milliseconds = 20;
        mVibrator.vibrate(milliseconds);
    }

}
