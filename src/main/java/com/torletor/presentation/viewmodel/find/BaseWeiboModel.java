/*
 * Base view model for weibo lists. It keeps one static cache of users so that each weibo can show
 * its owner's name and avatar, sends like and unlike requests, and turns app events into observer
 * callbacks. Subclasses pass a loaded list to handleWeibos. On a background thread it gathers
 * owner ids missing from the cache, fetches them in one batch, merges them into the cache and then
 * calls onWeiboHandleFinish, which fills in names and avatars by default. The constructor
 * registers with the event hub, and destroy must be called to undo that.
 */
package com.torletor.presentation.viewmodel.find;

import android.os.Bundle;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoContext;
import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.dortera.transo.weibo.IWeiboAgent;
import com.torletor.SocialContext;
import com.torletor.data.UserCache;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.utils.EventUtils;
import com.torletor.utils.UserCenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseWeiboModel<OBSERVER extends BaseWeiboObserver> extends BaseViewModel<BaseWeiboObserver> implements EventHandler {

	/**
	 * Static, so every instance and subclass shares one cache; it is filled from the current user,
	 * from user and group change events, and by mergeUsers.
	 */
	protected static UserCache mUserCache = new UserCache(20);

	public BaseWeiboModel(OBSERVER observer) {
		super(observer);
		// Seeds the cache with the signed-in user, so that user's own weibos get a name and avatar
		// without a fetch.
		User user = SocialContext.getInstance().getCurrentUser();
		if (user != null) {
			mUserCache.put(user.getId(), user);
		}
		AppEventHub.getInstance().register(this, AppEvent.TYPE_WEIBO_CHANGE, AppEvent.TYPE_DELETE_WEIBO, AppEvent.TYPE_USER_INFO_CHANGED, AppEvent.GROUP_INFO_CHANGED);
	}

	/**
	 * Stores 1 or 0 from the agent's local like record, not from any server reply.
	 */
	protected void checkLikeState(IWeiboAgent weiboAgent, Weibo item) {
		item.setIsLiked(weiboAgent.hasLiked(item.getId()) ? 1 : 0);
	}

	protected void checkLikeState(Collection<Weibo> list) {

		// A null or empty list returns before the agent is looked up; otherwise one agent is
		// reused for every item.
		if (list == null || list.size() == 0) {
			return;
		}

		IWeiboAgent weiboAgent = TransoContext.getInstance().getWeiboAgent();
		for (Weibo w : list) {
			checkLikeState(weiboAgent, w);
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		AppEventHub.getInstance().unregister(this);
	}

	public void dislike(long weiboId) {
		SocialHttpGate.getInstance().likeWeibo(weiboId, SocialContext.getInstance().getCurrentUserId(), 0, new ICallback<Integer>() {

			@Override
			public void onFail(Throwable t) {
				mObserver.onExecuteFail(BaseWeiboObserver.TASK_DISLIKE, t);
			}

			@Override
			public void onSuccess(Integer t) {
				// A null or non-positive count is routed through onFail, so a reply of 0 reaches
				// onExecuteFail with an "Execute fail" exception.
				if (t == null || t.intValue() <= 0) {
					onFail(new Exception("Execute fail"));
				} else {
					mObserver.onExecuteSuccess(BaseWeiboObserver.TASK_DISLIKE, t);
				}
			}
		});
	}

	/**
	 * Weibos whose owner is not cached keep their current name and avatar; no fetch is made here.
	 */
	protected void fillUserInfo(List<Weibo> weibos) {
		UserCache cacher = mUserCache;
		for (Weibo weibo : weibos) {
			BaseUser user = cacher.get(weibo.getUserId());
			if (user != null) {
				weibo.setOwnerAvatar(user.getAvatar());
				weibo.setOwnerName(user.getNickName());
			}
		}
	}

	@Override
	public int handle(Event event) {
		// Every branch returns 0, and unknown types are ignored.
		switch (event.Type) {
		case AppEvent.TYPE_USER_INFO_CHANGED:
		case AppEvent.GROUP_INFO_CHANGED:
			// Updates the cache before telling the observer, so later fillUserInfo calls use the
			// new data.
			User user = EventUtils.resolveUserFromEvent(event);
			if (user != null) {
				mUserCache.put(user.getId(), user);
				mObserver.onUserUpdate(user);
			}
			break;
		case AppEvent.TYPE_DELETE_WEIBO:
			long id = event.getExtra().getLong("id");
			// A Bundle with no "id" yields 0, so a missing id and any negative id are both
			// dropped.
			boolean invalid = id <= 0;
			if (!invalid) {
				mObserver.onWeiboDeleted(id);
			}
			break;
		case AppEvent.TYPE_WEIBO_CHANGE:
			// A failed cast or read of the parcelable is printed and swallowed, so the observer is
			// not called.
			try {
				Weibo weibo = (Weibo) event.getExtra().getParcelable("weiboInfo");
				if (weibo != null) {
					mObserver.onWeiboChanged(weibo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return 0;
	}

	/**
	 * The body runs on ThreadExecutor, so onWeiboHandleFinish and any subclass override of it run
	 * off the caller's thread.
	 */
	protected void handleWeibos(final List<Weibo> list, final Bundle extra) {
		ThreadExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				int size = list != null ? list.size() : 0;
				List<String> ownerIds = new ArrayList<String>();
				UserCache userCache = mUserCache;
				Weibo weibo = null;
				for (int i = 0; i < size; i++) {
					weibo = list.get(i);
					BaseUser user = userCache.get(weibo.getUserId());
					// Ids are deduplicated, so three weibos from one uncached owner add a single
					// id to the request.
					if ((user == null) && (!ownerIds.contains(weibo.getUserId()))) {
						ownerIds.add(weibo.getUserId());
					}
				}
				// If every owner is already cached, no request is made and the finish hook runs at
				// once.
				if (ownerIds.size() <= 0) {
					onWeiboHandleFinish(list, extra);
				} else {
					UserCenter.getInstance().getUserList(ownerIds, "user", false, new ICallback<List<User>>() {

						@Override
						public void onFail(Throwable t) {
							// On a failed fetch the list is still finished, and uncached owners
							// are left without a name or avatar.
							onWeiboHandleFinish(list, extra);
						}

						@Override
						public void onSuccess(List<User> result) {
							mergeUsers(result);
							onWeiboHandleFinish(list, extra);
						}
					});
				}
			}
		});
	}

	public void like(long weiboId) {
		SocialHttpGate.getInstance().likeWeibo(weiboId, SocialContext.getInstance().getCurrentUserId(), 1, new ICallback<Integer>() {

			@Override
			public void onFail(Throwable t) {
				mObserver.onExecuteFail(BaseWeiboObserver.TASK_LIKE, t);
			}

			@Override
			public void onSuccess(Integer t) {
				if (t == null || t.intValue() <= 0) {
					onFail(new Exception("Execute fail"));
				} else {
					mObserver.onExecuteSuccess(BaseWeiboObserver.TASK_LIKE, t);
				}
			}
		});
	}

	/**
	 * Null or empty input is ignored; each entry is cast to User before it is stored.
	 */
	protected void mergeUsers(List<? extends BaseUser> users) {
		if (users != null && users.size() > 0) {
			UserCache mCache = mUserCache;
			synchronized (mCache) {
				for (BaseUser user : users) {
					mCache.put(user.getId(), (User) user);
				}
			}
		}
	}

	/**
	 * Hook for subclasses; the default only copies owner names and avatars from the cache.
	 */
	protected void onWeiboHandleFinish(List<Weibo> weibos, Bundle extras) {
		fillUserInfo(weibos);
	}

	/**
	 * Drops only the agent's local copy; no server request is sent.
	 */
	public void removeWeibo(long weiboId) {
		TransoContext.getInstance().getWeiboAgent().removeCache(weiboId);
	}
}
