/*
 * View model for one weibo's detail screen. It loads the weibo with its owner's name and avatar,
 * the first few likers and pages of comments, and it sends comment, like and delete requests. Each
 * request reports to the observer under one of the IObserver task codes, so a single observer can
 * tell the replies apart. The weibo id and a Bundle carrying it are kept so that a deletion can be
 * broadcast as an app event and the agent's cache entry dropped; setWeiboId keeps the two in step.
 * The lifecycle methods do nothing.
 */
package com.torletor.presentation.viewmodel.find;

import android.os.Bundle;

import com.dortera.transo.TransoContext;
import com.dortera.transo.event.Event;
import com.dortera.transo.msg.content.element.Element;
import com.torletor.SocialContext;
import com.torletor.data.bean.social.LikeArray;
import com.torletor.data.bean.social.Reply;
import com.torletor.data.bean.social.ReplyArray;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.UserCenter;

import java.util.ArrayList;
import java.util.List;

public class DynamicDetailActivityModel implements IViewModel{

	private IObserver mObserver;
	private long mWeiboId;
	/**
	 * Used as the extra of every dispatched event; it holds the id under the "id" key that
	 * BaseWeiboModel.handle reads for deletions.
	 */
	private Bundle mBundle;
	/**
	 * Task codes 0 to 9, passed to onStartExecuting, onExecuteSuccess and onExecuteFail to name
	 * the operation a reply belongs to.
	 */
	public interface IObserver extends ITaskObserver {
		public static final int TASK_INIT_DETAIL = 0;
		public static final int TASK_INIT_FAVOUR = 1;
		public static final int TASK_INIT_COMMENT = 2;
		public static final int TASK_MORE_COMMENT = 3;
		public static final int TASK_REFRESH_COMMENT = 4;
		public static final int TASK_DEL_DETAIL = 5;
		public static final int TASK_DEL_COMMENT = 6;
		public static final int TASK_ADD_COMMENT = 7;
		public static final int TASK_NOT_LIKE = 8;
		public static final int TASK_LIKE = 9;
	}

	public DynamicDetailActivityModel(IObserver observer, long weiboId) {
		super();
		mObserver = observer;
		mWeiboId = weiboId;
		mBundle = new Bundle();
		mBundle.putLong("id", weiboId);
	}

	/**
	 * Dispatches with mBundle and clears the cache for mWeiboId, not for any id given to the
	 * method that called it.
	 */
	private void dispatchEvent(int type) {
		Event event = new Event(type, mBundle);
		AppEventHub.getInstance().dispatch(event);
		TransoContext.getInstance().getWeiboAgent().removeCache(mWeiboId);
	}

	/**
	 * Shared by the init, more and refresh paths; only the task code tells the observer which
	 * operation the ReplyArray answers.
	 */
	private void getComment(long weiboId, int offset, int limit, final int type) {
		SocialHttpGate.getInstance().getCommentList(weiboId, offset, limit, new ICallback<ReplyArray>() {

			@Override
			public void onFail(Throwable t) {
				mObserver.onExecuteFail(type, t);
			}

			@Override
			public void onSuccess(ReplyArray t) {
				mObserver.onExecuteSuccess(type, t);
			}
		});
	}

	public void addComment(long weiboId, List<Element> elements) {
		SocialHttpGate.getInstance().commentWeibo(weiboId, elements, new ICallback<Reply>() {

			@Override
			public void onFail(Throwable t) {
				mObserver.onExecuteFail(IObserver.TASK_ADD_COMMENT, t);
			}

			@Override
			public void onSuccess(Reply t) {
				// A null reply sends neither a success nor a failure.
				if (t != null) {
					mObserver.onExecuteSuccess(IObserver.TASK_ADD_COMMENT, t);
				}
			}
		});
	}

	/**
	 * Local-only delete: clears the cache, broadcasts the deletion and reports success with 1 at
	 * once, with no server call.
	 */
	public void delCacheDetail(long weiboId) {
		TransoContext.getInstance().getWeiboAgent().removeCache(weiboId);
		dispatchEvent(AppEvent.TYPE_DELETE_WEIBO);
		mObserver.onExecuteSuccess(IObserver.TASK_DEL_DETAIL, 1);
	}

	public void delComment(String commentId) {
		SocialHttpGate.getInstance().deleteComment(commentId, 0, new ICallback<Integer>() {

			@Override
			public void onFail(Throwable t) {
				mObserver.onExecuteFail(IObserver.TASK_DEL_COMMENT, t);
			}

			@Override
			public void onSuccess(Integer t) {
				// Only a positive count reports success; zero or less sends no callback.
				if (t.intValue() > 0) {
					mObserver.onExecuteSuccess(IObserver.TASK_DEL_COMMENT, t);
				}
			}
		});
	}

	public void delDetail(long weiboId) {
		SocialHttpGate.getInstance().deleteWeibo(SocialContext.getInstance().getCurrentUserId(), weiboId, new ICallback<Integer>() {

			@Override
			public void onFail(Throwable t) {
				mObserver.onExecuteFail(IObserver.TASK_DEL_DETAIL, t);
			}

			@Override
			public void onSuccess(Integer t) {
				// The deletion is broadcast before the observer is told; a null reply sends
				// nothing.
				if (t != null) {
					dispatchEvent(AppEvent.TYPE_DELETE_WEIBO);
					mObserver.onExecuteSuccess(IObserver.TASK_DEL_DETAIL, t);
				}
			}
		});
	}

	@Override
	public void destroy() {
	}

	public void goUserHome(String userId) {
		SocialNavigator.getInstance().goUserHome(mObserver.getViewContext(), userId);
	}

	public void initComment(long weiboId, int offset, int limit) {
		// Only the init path calls onStartExecuting; moreComment and refreshComment go straight to
		// the request.
		mObserver.onStartExecuting(IObserver.TASK_INIT_COMMENT);
		getComment(weiboId, offset, limit, IObserver.TASK_INIT_COMMENT);
	}

	public void initDetail(long weiboId) {
		mObserver.onStartExecuting(IObserver.TASK_INIT_DETAIL);

		// The detail request takes a list of ids, so a one-item list fetches just this weibo.
		List<Long> list = new ArrayList<Long>();
		list.add(weiboId);
		SocialHttpGate.getInstance().getWeiBoDetail(list, true, new ICallback<List<Weibo>>() {

			@Override
			public void onFail(Throwable t) {
				mObserver.onExecuteFail(IObserver.TASK_INIT_DETAIL, t);
			}

			@Override
			public void onSuccess(List<Weibo> t) {
				if (t == null || t.size() < 1) {
					// An empty result still counts as success and is reported without a weibo.
					mObserver.onExecuteSuccess(IObserver.TASK_INIT_DETAIL);
				} else {
					final Weibo weibo = t.get(0);
					UserCenter.getInstance().getUser(weibo.getUserId(), false, new ICallback<User>() {

						@Override
						public void onFail(Throwable t) {
							// If the owner lookup fails, the weibo is still reported, just without
							// a name and avatar.
							mObserver.onExecuteSuccess(IObserver.TASK_INIT_DETAIL, weibo);
						}

						@Override
						public void onSuccess(User result) {
							weibo.setOwnerAvatar(result.getAvatar());
							weibo.setOwnerName(result.getNickName());
							mObserver.onExecuteSuccess(IObserver.TASK_INIT_DETAIL, weibo);
						}
					});
				}
			}
		});
	}

	public void initFavour(long weiboId) {
		mObserver.onStartExecuting(IObserver.TASK_INIT_FAVOUR);
		// Asks only for the first 4 likes, from offset 0.
		SocialHttpGate.getInstance().likeList(weiboId, 0, 4, new ICallback<LikeArray>() {
			@Override
			public void onFail(Throwable t) {
				mObserver.onExecuteFail(IObserver.TASK_INIT_FAVOUR, t);
			}

			@Override
			public void onSuccess(LikeArray t) {
				mObserver.onExecuteSuccess(IObserver.TASK_INIT_FAVOUR, t);
			}
		});
	}

	public void like(long weiboId) {
		SocialHttpGate.getInstance().likeWeibo(weiboId, SocialContext.getInstance().getCurrentUserId(), 1, new ICallback<Integer>() {

			@Override
			public void onFail(Throwable t) {
				mObserver.onExecuteFail(IObserver.TASK_LIKE, t);
			}

			@Override
			public void onSuccess(Integer t) {
				// Like and notLike report success only for a positive count and send nothing for
				// zero or less.
				if (t.intValue() > 0) {
					mObserver.onExecuteSuccess(IObserver.TASK_LIKE, t);
				}
			}
		});
	}

	public void moreComment(long weiboId, int offset, int limit) {
		getComment(weiboId, offset, limit, IObserver.TASK_MORE_COMMENT);
	}

	public void notLike(long weiboId) {
		SocialHttpGate.getInstance().likeWeibo(weiboId, SocialContext.getInstance().getCurrentUserId(), 0, new ICallback<Integer>() {

			@Override
			public void onFail(Throwable t) {
				mObserver.onExecuteFail(IObserver.TASK_NOT_LIKE, t);
			}

			@Override
			public void onSuccess(Integer t) {
				if (t.intValue() > 0) {
					mObserver.onExecuteSuccess(IObserver.TASK_NOT_LIKE, t);
				}
			}
		});
	}

	@Override
	public void pause() {
	}

	public void refreshComment(long weiboId, int offset, int limit) {
		getComment(weiboId, offset, limit, IObserver.TASK_REFRESH_COMMENT);
	}

	@Override
	public void resume() {
	}

	/**
	 * Changes mWeiboId and the id that mBundle carries.
	 */
	public void setWeiboId(long weiboId) {
		mWeiboId = weiboId;
		mBundle.putLong("id", weiboId);
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}
}
