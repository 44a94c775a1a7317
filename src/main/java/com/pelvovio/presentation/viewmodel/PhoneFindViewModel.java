/*
 * Drives a phone-based password recovery in four steps. ifExistPhoneNum checks the number with the
 * social gateway, getVerification requests an SMS code, findPwdOne submits the phone and code, and
 * findPwdTwo sets the new password. Each call reports to the observer under its own task id, and a
 * failure passes the gateway's Throwable through. The existence check is also shared state:
 * findPwdOne runs only after that check has found the number. The lifecycle hooks do nothing.
 */
package com.pelvovio.presentation.viewmodel;

import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.ToastUtils;

public class PhoneFindViewModel implements IViewModel {
	private PhoneFindObserver mObserver;
	/**
	 * Server answer meaning the number has an account; any other value is treated as not found.
	 */
	private final int EXIST = 1; //此电话存在

	public PhoneFindViewModel(PhoneFindObserver observer) {
		mObserver = observer;
	}
	
	@Override
	public void start() {
		
	}

	@Override
	public void stop() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void destroy() {
		
	}
	
	/**
	 * 判断此电话号是否存在
	 * @param telephone
	 */
	public void ifExistPhoneNum(String telephone){
		SocialHttpGate.getInstance().ifExistAccount(telephone, new ICallback<Integer>() {

			@Override
			public void onFail(Throwable cause) {
				mObserver.onExecuteFail(PhoneFindObserver.TASK_IF_EXIST, cause);
			}

			@Override
			public void onSuccess(Integer resp) {
				// A response of 1 records the number as found and reports true. A 0 or any other
				// value reports false and leaves isCheck as it was.
				if(EXIST == resp){
					isCheck = resp; 
					mObserver.onExecuteSuccess(PhoneFindObserver.TASK_IF_EXIST, true);
				}else{
					mObserver.onExecuteSuccess(PhoneFindObserver.TASK_IF_EXIST, false);
				}
			}
			
		});
	}
	
	/**
	 * 获取验证码
	 * @param telephone
	 */
	public void getVerification(String telephone){
		SocialHttpGate.getInstance().getVerification(telephone, new ICallback<Integer>() {

			@Override
			public void onFail(Throwable cause) {
				mObserver.onExecuteFail(PhoneFindObserver.TASK_GET_VERIFICATION, cause);
			}

			@Override
			public void onSuccess(Integer resp) {
				mObserver.onExecuteSuccess(PhoneFindObserver.TASK_GET_VERIFICATION, resp);
			}
			
		});
	}
	
	/**
	 * Starts at -1 and becomes 1 only after ifExistPhoneNum sees an existing number; findPwdOne
	 * refuses to run while it is negative.
	 */
	private int isCheck = -1;
	public void findPwdOne(final String phone,String captcha){
		// Without a prior positive existence check, this shows a toast and sends no request, so
		// the observer gets no callback at all.
		if (isCheck < 0) {
			ToastUtils.showToast("请先执行发送验证码");
			return;
		}
		PBHttpGate.getInstance().findPwdOne(phone, captcha, new ICallback<Integer>() {

			@Override
			public void onFail(Throwable cause) {
				mObserver.onExecuteFail(PhoneFindObserver.TASK_FIND_ONE, cause);
			}

			@Override
			public void onSuccess(Integer resp) {
				// Reports the phone rather than the response, so the next step can pass the same
				// number to findPwdTwo.
				mObserver.onExecuteSuccess(PhoneFindObserver.TASK_FIND_ONE, phone);
			}
			
		});
	}
	
	public void findPwdTwo(String phone,String newPwd){
		PBHttpGate.getInstance().findPwdTwo(phone, newPwd, new ICallback<Integer>() {

			@Override
			public void onFail(Throwable cause) {
				mObserver.onExecuteFail(PhoneFindObserver.TASK_FIND_TWO, cause);
			}

			@Override
			public void onSuccess(Integer resp) {
				mObserver.onExecuteSuccess(PhoneFindObserver.TASK_FIND_TWO, resp);
			}
			
		});
	}
	
	public interface PhoneFindObserver extends ITaskObserver {
		int TASK_IF_EXIST = 525;
		int TASK_GET_VERIFICATION = 567;
		int TASK_FIND_ONE = 565;
		int TASK_FIND_TWO = 566;
	}
	
}
