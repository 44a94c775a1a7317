/*
 * Lazily created singleton that signs the app out of three third-party login platforms obtained
 * from the sharing SDK. getAccountList builds a fixed list of the three platform objects, and
 * removeAllAccount passes each one to remove. remove calls removeAccount only for platforms whose
 * isValid check passes. The listener callbacks do nothing.
 */
package com.pelvovio.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoveAccoutHelper implements PlatformActionListener{

	private static RemoveAccoutHelper helper = null;
	
	private RemoveAccoutHelper() {
	}
	
	/**
	 * Creates the single instance on the first call, checking again under the class lock so that
	 * concurrent first calls build only one.
	 */
	public static RemoveAccoutHelper getHelper(){
		if (helper == null) {
			synchronized (RemoveAccoutHelper.class) {
				if (helper == null) {
					helper = new RemoveAccoutHelper();
				}
			}
		}
		return helper;
	}
	
	public List<Platform> getAccountList(Context context){
		List<Platform> list = new ArrayList<Platform>();
		Platform qqPlatform = ShareSDK.getPlatform(context, QQ.NAME);
		Platform weichatPlatform = ShareSDK.getPlatform(context, Wechat.NAME);
		Platform weiboPlatform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		list.add(qqPlatform);
		list.add(weichatPlatform);
		list.add(weiboPlatform);
		return list;
	}
	
	public void remove(Platform platform) {
		// A null or invalid platform is skipped, so removing an account that was never signed in
		// has no effect.
		if (platform == null || !platform.isValid()) {
			return;
		}
		platform.removeAccount();
	}
	
	public void removeAllAccount(Context context) {
		List<Platform> namePlatform = getAccountList(context);
		if (namePlatform != null) {
			for(Platform platform : namePlatform){
				remove(platform);
			}
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
	}
	
}
