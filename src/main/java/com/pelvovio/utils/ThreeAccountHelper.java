/*
 * Singleton that runs third-party authorization and reports the outcome to a caller-supplied
 * Handler as message codes. setHandler must be called first with the handler and a mode, either
 * LOGIN_INVOKE or BIND_INVOKE; the mode decides which set of cancel, error or complete codes is
 * sent. authorize reports completion straight away when a valid authorization with a user id is
 * already stored. Otherwise it registers this object as the listener and starts authorization with
 * single sign-on turned off.
 */
package com.pelvovio.utils;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;

import java.util.HashMap;

public class ThreeAccountHelper implements PlatformActionListener{

	private static ThreeAccountHelper helper = null;
	private Handler mHandler;
	public final static int LOGIN_INVOKE = 100;//登录
	public final static int BIND_INVOKE = 200;//绑定
	public final static int MSG_USERID_FOUND = 1;
	public final static int MSG_AUTH_CANCEL = 2;
	public final static int MSG_AUTH_ERROR = 3;
	public final static int MSG_AUTH_COMPLETE = 4;
	public final static int BIND_MSG_CANCEL = 5;
	public final static int BIND_MSG_ERROR = 6;
	public final static int BIND_MSG_COMPLETE = 7;
	private int what;
	private ThreeAccountHelper() {
	}
	
	public static ThreeAccountHelper getHelper(){
		if (helper == null) {
			synchronized (ThreeAccountHelper.class) {
				if (helper == null) {
					helper = new ThreeAccountHelper();
				}
			}
		}
		return helper;
	}
	
	/**
	 * The handler and the mode are shared by every later callback, so a new caller replaces the
	 * previous caller's handler.
	 */
	public void setHandler(Handler handler,int what) {
		this.what = what;
		if (this.mHandler != null) {
			this.mHandler = null;
		}
		this.mHandler = handler;
	}
	
	public void authorize(Platform platform) {
		if (platform == null) {
			return;
		}
		if (platform.isAuthValid()) {
			PlatformDb db = platform.getDb();
			String userId = db.getUserId();
			if (userId != null) {
				sendToHandler(platform);
				return;
			}
		}
		platform.setPlatformActionListener(this);
		platform.SSOSetting(false);
		platform.authorize();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (what == LOGIN_INVOKE) {
			mHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
		} else if (what == BIND_INVOKE) {
			mHandler.sendEmptyMessage(BIND_MSG_CANCEL);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        // Both user-info and authorizing actions report completion; any other action sends
        // nothing.
        if (action == Platform.ACTION_USER_INFOR) {
        	sendToHandler(platform);
        } else if (action == Platform.ACTION_AUTHORIZING) {
        	sendToHandler(platform);
        }
	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
		if (what == LOGIN_INVOKE) {
			mHandler.sendEmptyMessage(MSG_AUTH_ERROR);
		} else if (what == BIND_INVOKE) {
			mHandler.sendEmptyMessage(BIND_MSG_ERROR);
		}
		error.printStackTrace();
	}
	
	/**
	 * Puts the platform in msg.obj; with a mode other than the two constants, the message keeps
	 * what as 0.
	 */
	public void sendToHandler(Platform platform) {
		Message msg = Message.obtain();
		if (LOGIN_INVOKE == what) {
			msg.what = MSG_AUTH_COMPLETE;
		} else if (BIND_INVOKE == what) {
			msg.what =  BIND_MSG_COMPLETE;
		}
		msg.obj = platform;
		mHandler.sendMessage(msg);
	}

}
