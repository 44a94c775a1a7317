/*
 * Binds a new phone number to the current account. onSendCodeClick checks that the number is
 * unused and, if so, requests an SMS code; bind then submits the number, password and code.
 * Callbacks go through a local ReplacePhoneObserver reference kept beside the one passed to
 * MeViewModel, so both refer to the same object.
 */
package com.pelvovio.presentation.viewmodel;

import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;

public class ReplacePhoneViewModel extends MeViewModel {
	private ReplacePhoneObserver mObserver;
	/**
	 * Set before the existence check so that SendCodeCallback's code request uses the same number.
	 */
	private String mNumber;
	private final int EXIST = 1;
	private final int NOT_EXIST = 0;

	public interface ReplacePhoneObserver extends MeObserver {
		int TASK_IF_EXIST = 525;
		int TASK_GET_VERIFICATION = 526;
		int TASK_BIND_PHONE = 527;
	}

	public ReplacePhoneViewModel(ReplacePhoneObserver observer) {
		super(observer);
		mObserver = observer;
	}

	public void bind(String account, String password, String smsCode) {
		// The "telephone" kind tells the shared bind endpoint that the account is a phone number.
		PBHttpGate.getInstance().bindPhoneOrMail("telephone", account, password, smsCode, new ICallback<Integer>() {
			
			@Override
			public void onFail(Throwable cause) {
				mObserver.onExecuteFail(ReplacePhoneObserver.TASK_BIND_PHONE, cause);
			}
			
			@Override
			public void onSuccess(Integer resp) {
				mObserver.onExecuteSuccess(ReplacePhoneObserver.TASK_BIND_PHONE, resp);
			}
			
		});
	}

	/**
	 * 校验电话号码是否存在
	 * @param number
	 */
	public void onSendCodeClick(String number) {
		mNumber = number;
		SocialHttpGate.getInstance().ifExistAccount(number, new VerifyNumCallback());
	}
	
	private class VerifyNumCallback implements ICallback<Integer>{
		@Override
		public void onFail(Throwable cause) {
			mObserver.onExecuteFail(ReplacePhoneObserver.TASK_IF_EXIST, cause);
		}
		
		@Override
		public void onSuccess(Integer resp) {
			// A number that is not yet registered gets a code request and a success report. An
			// existing one is reported as a failure with a null cause. Other values are ignored.
			if (resp == NOT_EXIST) {
				SocialHttpGate.getInstance().getVerification(mNumber, new SendCodeCallback());
				mObserver.onExecuteSuccess(ReplacePhoneObserver.TASK_IF_EXIST, resp);
			}else if(resp == EXIST){
				mObserver.onExecuteFail(ReplacePhoneObserver.TASK_IF_EXIST, null);
			}
		}
	}
	
	/**
	 * 发送验证码
	 */
	private class SendCodeCallback implements ICallback<Integer>{
		@Override
		public void onFail(Throwable cause) {
			mObserver.onExecuteFail(ReplacePhoneObserver.TASK_GET_VERIFICATION, cause);
		}
		
		@Override
		public void onSuccess(Integer resp) {
			mObserver.onExecuteSuccess(ReplacePhoneObserver.TASK_GET_VERIFICATION);
		}
	}

}
