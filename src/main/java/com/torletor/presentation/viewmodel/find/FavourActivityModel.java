/*
 * View model for a paged list of a weibo's likes: initLike, moreLike and refreshLike all call
 * getLikeList with the caller's offset and limit. They differ only in the task code the observer
 * gets back with the LikeArray or error. The lifecycle methods do nothing.
 */
package com.torletor.presentation.viewmodel.find;

import com.torletor.data.bean.social.LikeArray;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;

public class FavourActivityModel implements IViewModel {

	private IObserver mObserver;

	public FavourActivityModel(IObserver observer) {
		super();
		mObserver = observer;
	}

	@Override
	public void destroy() {
	}

	/**
	 * Public, so any task code can be passed; it is echoed back unchanged to onExecuteSuccess or
	 * onExecuteFail.
	 */
	public void getLikeList(long weiboId, final int offset, int limit, final int task) {
		SocialHttpGate.getInstance().likeList(weiboId, offset, limit, new ICallback<LikeArray>() {

			@Override
			public void onFail(Throwable t) {
				mObserver.onExecuteFail(task, t);
			}

			@Override
			public void onSuccess(LikeArray t) {
				mObserver.onExecuteSuccess(task, t);
			}
		});
	}

	public void initLike(long weiboId, int offset, int limit) {
		getLikeList(weiboId, offset, limit, FavourActivityModel.IObserver.TASK_INIT);
	}

	public void moreLike(long weiboId, int offset, int limit) {
		getLikeList(weiboId, offset, limit, FavourActivityModel.IObserver.TASK_MORE);
	}

	@Override
	public void pause() {
	}

	public void refreshLike(long weiboId, int offset, int limit) {
		getLikeList(weiboId, offset, limit, FavourActivityModel.IObserver.TASK_REFRESH);
	}

	@Override
	public void resume() {
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	/**
	 * Codes 0 to 2 tell the observer which of the three paging calls a reply answers.
	 */
	public interface IObserver extends ITaskObserver {
		public static final int TASK_INIT = 0;
		public static final int TASK_MORE = 1;
		public static final int TASK_REFRESH = 2;
	}
}
