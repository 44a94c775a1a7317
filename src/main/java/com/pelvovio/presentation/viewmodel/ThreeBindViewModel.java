/*
 * Links third-party platform accounts to the signed-in user. It fetches the current bindings and
 * binds or unbinds one platform, reporting each result under its ThreeBindObserver task id. Each
 * request reads the user id afresh from SocialContext. Fetched bindings are also cached as JSON in
 * PBSPHelper under "bind_info", and getSharedAccountBindInfo reads that cache back without a
 * network call.
 */
package com.pelvovio.presentation.viewmodel;

import android.content.BroadcastReceiver;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.model.HZHData;
import com.pelvovio.data.bean.others.AccountBindInfo;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.PBSPHelper;
import com.torletor.SocialContext;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.GsonUtil;

/**
 * 第三方平台关联ViewModel
 */
public class ThreeBindViewModel implements IViewModel{
	private ThreeBindObserver mObserver;
	private BroadcastReceiver receiver;
	private String userId;
	private int FAILED = -1;
	private int SUCCESS = 0;
	
	public interface ThreeBindObserver extends ITaskObserver {
		int TASK_BIND_INFO = 616;//获取绑定信息
		int TASK_BIND = 617;//绑定第三方帐号
		int TASK_UNBIND = 618;//解绑第三方账号
		int TASK_LOGOUT = 619;
	}
	
	public ThreeBindViewModel(ThreeBindObserver observer) {
		mObserver = observer;
	}
	
	public void getNetAccountBindInfo(){
		// getUserId is called for each request, so a change of signed-in user is picked up.
		PBHttpGate.getInstance().getAccountBindInfo(getUserId(), new ICallback<AccountBindInfo>() {
			@Override
			public void onFail(Throwable cause) {
				mObserver.onExecuteFail(ThreeBindObserver.TASK_BIND_INFO, cause);
			}
			
			@Override
			public void onSuccess(final AccountBindInfo accountBindInfo) {
				// A null body produces no callback and leaves the cache unchanged.
				if(accountBindInfo != null){
					mObserver.onExecuteSuccess(ThreeBindObserver.TASK_BIND_INFO, accountBindInfo);
					// The observer is told first. Serialising and committing the cache then runs
					// on ThreadExecutor, so a read made right afterwards may still see the old
					// value.
					ThreadExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							String info = GsonUtil.toJson(accountBindInfo);
							PBSPHelper.getInstance().putCommit("bind_info", info);
						}
					});
				}
			}
		});
	}
	

	public void unBindThreePlatform(String source){
		// source names the platform to detach for the current user; the reply value is not passed
		// on.
		PBHttpGate.getInstance().unBindThreeAccount(source, getUserId(), new ICallback<Integer>() {
			@Override
			public void onFail(Throwable cause) {
				mObserver.onExecuteFail(ThreeBindObserver.TASK_UNBIND, cause);
			}

			@Override
			public void onSuccess(Integer resp) {
				mObserver.onExecuteSuccess(ThreeBindObserver.TASK_UNBIND);
			}
		});
	}
	
	/**
	 * 绑定第三方账户
	 * @param data
	 */
	public void bindThreePlatform(final HZHData data){
		PBHttpGate.getInstance().bindThreeAccount(data, getUserId(), new ICallback<Integer>() {
			@Override
			public void onFail(Throwable cause) {
				mObserver.onExecuteFail(ThreeBindObserver.TASK_BIND, cause);
			}

			@Override
			public void onSuccess(Integer resp) {
				mObserver.onExecuteSuccess(ThreeBindObserver.TASK_BIND);
			}
		});
	}

	
	
	public AccountBindInfo getSharedAccountBindInfo(){
		// Returns null when nothing has been cached yet, that is, before the first successful
		// getNetAccountBindInfo.
		String data = PBSPHelper.getInstance().getString("bind_info", null);
		if(data != null){
			return GsonUtil.getGson().fromJson(data, AccountBindInfo.class);
		}else{
			return null;
		}
		
	}
	
	public String getUserId(){
		// Refreshes the field on each call instead of reading the stored value.
		userId = SocialContext.getInstance().getCurrentUserId();
		return userId;
	}
	
	@Override
	public void start() {}

	@Override
	public void stop() {}

	@Override
	public void resume() {}

	@Override
	public void pause() {}

	@Override
	public void destroy() {}
}
