/*
 * Registers a phone account in three network steps. verifyNumber checks that the number is free
 * and then requests an SMS code for it. register submits the phone, password, code and platform,
 * and on success logs in through the inherited LoginModel flow. The number passed to verifyNumber
 * is kept in mNumber so that sendCode can reuse it.
 */
package com.pelvovio.presentation.viewmodel;

import com.pelvovio.app.RuntimeContext;
import com.torletor.data.bean.user.RegisterParam;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.utils.EnvUtils;

public class RegisterModel extends LoginModel {
	/**
	 * Set by verifyNumber and read by sendCode; holds the last number checked.
	 */
	private String mNumber;

	public interface IRegisterObserver extends LoginModel.LoginObserver{
		int TASK_VERIFY_NUM = 1001;
		int TASK_SEND_CODE = 1002;
		int TASK_REGISTER = 1003;
	}
	
	public RegisterModel(IRegisterObserver observer) {
		super(observer);
	}
	
	/**
	 * 校验电话号码是否存在
	 * @param number
	 */
	public void verifyNumber(String number) {
		mNumber = number;
		SocialHttpGate.getInstance().ifExistAccount(number, new ICallback<Integer>() {
			@Override
			public void onFail(Throwable cause) {
				mObserver.onExecuteFail(IRegisterObserver.TASK_VERIFY_NUM, cause);
			}
			
			@Override
			public void onSuccess(Integer resp) {
				// A response of 0 means the number is free: the code request starts before the
				// verify success is reported. A 1 means the number is already registered and is
				// reported as a failure with a null cause. Any other value produces no callback.
				if (resp == 0) {
					sendCode();
					mObserver.onExecuteSuccess(IRegisterObserver.TASK_VERIFY_NUM, resp);
				}else if(resp == 1){
					mObserver.onExecuteFail(IRegisterObserver.TASK_VERIFY_NUM, null);
				}
			}
		});
	}
	
	/**
	 * 发送验证码
	 */
	private void sendCode() {
		SocialHttpGate.getInstance().getVerification(mNumber, new ICallback<Integer>() {
			@Override
			public void onFail(Throwable cause) {
				mObserver.onExecuteFail(IRegisterObserver.TASK_SEND_CODE, cause);
			}
			
			@Override
			public void onSuccess(Integer resp) {
				mObserver.onExecuteSuccess(IRegisterObserver.TASK_SEND_CODE);
			}
		});
	}
	
	/**
	 * 注册并登录
	 * @param number
	 * @param password
	 * @param smsCode
	 */
	public void register(final String number, final String password, String smsCode) {
		RegisterParam param = new RegisterParam();
		param.setPhone(number);
		param.setPwd(password);
		param.setCode(smsCode);
		param.setSource(EnvUtils.getPlatform(RuntimeContext.getAppContext()));
		SocialHttpGate.getInstance().register(param, new ICallback<Integer>() {
			@Override
			public void onFail(Throwable cause) {
				mObserver.onExecuteFail(IRegisterObserver.TASK_REGISTER, cause);
			}
			
			@Override
			public void onSuccess(Integer resp) {
				// Login starts before TASK_REGISTER success is reported, so the login callbacks
				// arrive separately.
				login(number, password);
				mObserver.onExecuteSuccess(IRegisterObserver.TASK_REGISTER);
			}
		});
	}
}
