/*
 * Adapts a Transo request future to an ICallback. call attaches success and failure handlers,
 * converts the response into the result class and posts the outcome to the UI thread. The result
 * class is either passed in or found by reflection on the callback's generic interface. Each
 * instance stays in a static list from construction until it reports success or failure. On
 * no-network or timeout errors, a retry runnable, if one was set, is rescheduled.
 */
package com.torletor.data.http;

import android.text.TextUtils;
import android.util.Log;

import com.telnevan.ICoder;
import com.telnevan.model.utils.HZHUtils;
import com.telnevan.task.IFuture;
import com.telnevan.task.TaskCallback;
import com.dortera.transo.IAndroidCoder;
import com.dortera.transo.Response;
import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoException;
import com.dortera.transo.util.HZHWrapperUtil;
import com.torletor.SocialContext;
import com.torletor.constant.Config;
import com.torletor.data.bean.http.keys.HttpErrorCodeKeys;
import com.torletor.data.bean.http.param.BaseParam;
import com.torletor.data.bean.http.resp.BaseResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class HttpCallback<T> extends TaskCallback<Response> {
	static final String TAG = "HttpCallback";
	/**
	 * Keeps every pending instance strongly referenced until onSuccess or onFailed removes it; an
	 * instance whose future never completes stays listed.
	 */
	private static ArrayList<HttpCallback> mRefList = new ArrayList<HttpCallback>();
	public ICallback callback;
	public Class<T> clazz;
	private BaseParam mReqParam;
	/**
	 * Never reset, so MAX_RETRY caps the retries over this instance's whole life.
	 */
	private int mRetryCount = 0;
	public static final int MAX_RETRY = 3;
	public static final long RETRY_DELAY = 1500L;
	private Runnable mRequestRunnable;

	public HttpCallback(BaseParam reqParam, ICallback callback) {
		this(reqParam, callback, null);
	}

	/**
	 * With a null clazz, callback must be non-null for the reflection lookup.
	 */
	public HttpCallback(BaseParam reqParam, ICallback callback, Class<T> clazz) {
		mReqParam = reqParam;
		if (Config.DEBUG) {
			Log.d(TAG, "doRequest param: \n" + mReqParam.getParamData());
		}
		this.callback = callback;
		this.clazz = clazz != null ? clazz : getCallbackResultType(callback);

		synchronized (mRefList) {
			mRefList.add(this);
		}
	}

	/**
	 * Looks only at interfaces declared by the callback's own class. For each parameterized
	 * interface whose text contains that class's simple name, it takes the first type argument,
	 * and the last match wins. With no match it returns null, and every response then delivers
	 * null.
	 */
	public static Class getCallbackResultType(ICallback call){
		Class callClass = call.getClass();
		Type[] interfaces =  callClass.getGenericInterfaces();
		Type atType = null;
		if(interfaces != null && interfaces.length > 0){
			for (Type type : interfaces) {
				if(type instanceof ParameterizedType){
					String name = type.toString();
					if(name.contains(callClass.getSimpleName())){
						ParameterizedType ptype = (ParameterizedType) type;
						atType = ptype.getActualTypeArguments()[0];
					}
				}
			}
		}
		return atType != null ? getTypeClass(atType) : null;
	}

	/**
	 * Non-Class types go through their text: "java.util.List<java.lang.String>" has no space, so
	 * the lookup yields null.
	 */
	public static Class getTypeClass(Type type){
		Class clazz;
		if(!(type instanceof Class)){
			String name = getTypeClassName(type);
			if(!TextUtils.isEmpty(name)){
				try {
					clazz = Class.forName(name);
				} catch (ClassNotFoundException e) {
					clazz = null;
					e.printStackTrace();
				}
			}else{
				clazz = null;
			}
		}else{
			clazz = (Class) type;
		}

		return clazz;
	}

	/**
	 * Text like "class com.x.Foo" gives "com.x.Foo"; text without a space throws, which is printed
	 * and yields null.
	 */
	public static String getTypeClassName(Type type){
		String temp = type.toString();
		String name = null;
		try {
			name = temp.split(" ")[1];
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	@Override
	public IFuture<Response> call(IFuture<Response> t) {
		t.onSuccess(new TaskCallback<Response>() {

			@Override
			public IFuture<Response> call(IFuture<Response> t) {
				Response res = t.getNow();
				IAndroidCoder coder = null;
				if (res != null) {
					coder = res.getData();
				}

				if (Config.DEBUG) {
					Log.i(TAG, "Response: \n" + coder);
				}

				Object data = null;
				if (res != null) {
					ICoder unwrap = HZHWrapperUtil.unwrap(coder);
					try {
						// Void.class, or no known result class, skips conversion and delivers null.
						if (unwrap != null && clazz != null && clazz != Void.class) {
							data = HZHUtils.convertFromCoder(clazz, unwrap);
						}
						if (BaseResponse.class.isInstance(data)) {
							((BaseResponse) data).process(mReqParam);
						}
					} catch (Exception e) {
						// Conversion errors are delivered to onFail.
						if (Config.DEBUG) {
							Log.e(TAG, "Converting response data failed", e);
						}
						HttpCallback.this.onFailed(e);
						return t;
					}
				}
				// Data is null when the response is null, unwrapping gave nothing, or the class is
				// unknown or Void.
				HttpCallback.this.onSuccess(data);
				return t;
			}
		});

		t.onFailure(new TaskCallback<Response>() {

			@Override
			public IFuture<Response> call(IFuture<Response> t) {
				try {
					// The response is read only for the debug log; any exception is printed so
					// that the cause below is still handled.
					Response res = t.get();
					if (Config.DEBUG) {
						Log.d(TAG, "" + res.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					Throwable cause = t.cause();
					boolean isRetry = false;
					if(cause instanceof TransoException){
						int errCode = ((TransoException) cause).getCode();
						// These two errors retry only if setRequestRunnable was called: the
						// context is re-initialized and the request runs again after 1500 ms, with
						// no callback call. The fourth such error, or any other error, reaches
						// onFailed.
						if (errCode == HttpErrorCodeKeys.CODE_NOT_NETWORK || errCode == HttpErrorCodeKeys.CODE_TIMEOUT){
							if(mRequestRunnable != null && mRetryCount < MAX_RETRY){
								mRetryCount++;
								Log.w(TAG, "Reinitialize TransoContext...");
								TransoContext.initlialize(SocialContext.getAppContext());
								ThreadExecutor.getInstance().executeDelay(mRequestRunnable, RETRY_DELAY);
								isRetry = true;
							}
						}
					}
					if(!isRetry){
						HttpCallback.this.onFailed(cause);
					}
				} catch (Exception e) {
					HttpCallback.this.onFailed(e);
				}
				return t;
			}
		});
		return t;
	}

	/**
	 * Removes this instance from the pending list, then calls onFail on the UI thread; onSuccess
	 * does the same for results.
	 */
	protected void onFailed(final Throwable data) {
		synchronized (mRefList) {
			mRefList.remove(this);
		}
		ThreadExecutor.getInstance().executeOnUI(new Runnable() {

			@Override
			public void run() {
				HttpCallback.this.callback.onFail(data);
			}
		});
	}

	protected void onSuccess(final Object data) {
		synchronized (mRefList) {
			mRefList.remove(this);
		}
		ThreadExecutor.getInstance().executeOnUI(new Runnable() {

			@Override
			public void run() {
				HttpCallback.this.callback.onSuccess(data);
			}
		});
	}

	/**
	 * Without this, network errors fail at once.
	 */
	public HttpCallback setRequestRunnable(Runnable r){
		mRequestRunnable = r;
		return this;
	}
}
