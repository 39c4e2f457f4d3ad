/*
 * Declares the hooks a platform layer implements for init, login, purchase, sharing, ads, exit and
 * script calls; every method returns void, so no outcome can come back as a return value.
 */
package com.veltevio.flplatform.core;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public interface IUserSystem {	
	public void onOpenKefu();
	public void onGoInit();
	public void onGoLogin();
	public void onGoLogout();

	/**
	 * Returns void despite its name, so the channel id must reach the caller some other way.
	 */
	public void getGameChannelId();

	public void onNeedUpdateNativeRuntime(String rspInfo);
	public void runRuntime();

	public void getChannelName();
		
	public void onGoSwitchUser();

	public void onGoPurchase(JSONObject info) throws UnsupportedEncodingException;
	
	public void onFinallyExitGame();
	public void onExitGameDialog();

	public void onOpenURL(String url);
	
	public void showVideoAds(JSONObject info);
	
	public void onGoShare(JSONObject info);
	
	public void invokeLog(JSONObject info);

	public void onShowTool(JSONObject info);
	
	public void copyToClipBoard(String str);

	public void callJS(String str);
	
	public void onLoginRsp(JSONObject info);

    public void cmd(JSONObject info);
    
    public void restart();
}
