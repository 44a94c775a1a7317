/*
 * Pages through a user's weibos in two stages: it first fetches a full list of ids into mIds from
 * the weibo agent, or by tag from the HTTP gate, then resolves page-sized slices of those ids to
 * details. Details collect in result until a page's worth or the last page is reached. They then
 * pass through the base class's handleWeibos and onWeiboHandleFinish, which for init and refresh
 * tasks puts locally stored weibos first, fills user info and gives the observer the list on the
 * UI thread. While one id or page fetch runs, mLoading makes new requests return early, and a
 * publish-enqueue event triggers a refresh.
 */
package com.torletor.presentation.viewmodel.find;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dortera.transo.ICallback;
import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoException;
import com.dortera.transo.event.Event;
import com.dortera.transo.weibo.IWeiboAgent;
import com.torletor.SocialContext;
import com.torletor.data.bean.social.weibo.LocalWeibo;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.data.bean.social.weibo.WeiboIdResult;
import com.torletor.data.db.entity.DBWeibo;
import com.torletor.data.db.helper.WeiboHelper;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.utils.SocialNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WeiboModel extends BaseWeiboModel<WeiboObserver> {
    private static final String TAG = "WeiboModel";

    /**
     * Ordered ids for the shown user; each page is an index range into this list. It is a
     * synchronized wrapper because callbacks change it as well as public calls.
     */
    private List<Long> mIds;
    /**
     * Index of the last page requested; page n covers ids from n*mPageSize up to, but not
     * including, (n+1)*mPageSize.
     */
    private int mPageNum = 0;
    /**
     * True while an id list or a page is being fetched; volatile because callbacks clear it
     * outside the lock.
     */
    private volatile boolean mLoading = false;
    private int mPageSize = 10;
    private String mUserId;
    /**
     * Collects fetched details across requests until checkReturnWeibos decides a page is ready to
     * hand to handleWeibos.
     */
    private List<Weibo> result;

	public WeiboModel(WeiboObserver observer, String userId) {
		super(observer);
        mUserId = userId;
        mIds = Collections.synchronizedList(new ArrayList<Long>());
        mPageNum = 1;
        result = new ArrayList<Weibo>();
        // Registers for publish-enqueue events, which handle answers with a refresh.
        AppEventHub.getInstance().register(this, AppEvent.PUBLISH_WEIBO_ENQUEUE);
	}

    /**
     * Shared by both id sources. A failure still reports success with the number of ids held, so
     * the view gets a count rather than an error.
     */
    private ICallback<IWeiboAgent.WeiboIndexResult> mGetIdCallback = new ICallback<IWeiboAgent.WeiboIndexResult>() {
        @Override
        public void onFailed(Throwable throwable, Object o) {
            mLoading = false;
            getWeiboIdsSuccess(WeiboObserver.TASK_GET_IDS, mIds.size());
        }

        @Override
        public void onSucceed(IWeiboAgent.WeiboIndexResult result) {
            if (result != null && result.getIndexList() != null) {
                for (IWeiboAgent.WeiboIndex item : result.getIndexList()) {
                    mIds.add(item.id);
                }
            }
            // Cleared before notifying; otherwise a page request made in response would return
            // early at the mLoading check.
            mLoading = false;
            getWeiboIdsSuccess(WeiboObserver.TASK_GET_IDS, mIds.size());
        }
    };

    private void getUserWeiboIds(String userId) {
        TransoContext.getInstance().getWeiboAgent().getUserWeibos(userId, mGetIdCallback);
    }

    private void getAllWeiboIds(String userId) {
        TransoContext.getInstance().getWeiboAgent().getAllWeibos(userId, mGetIdCallback);
    }

    private void getWeiboIdsFailed(final int task, final Throwable throwable) {
        ThreadExecutor.getInstance().executeOnUI(new Runnable() {
            @Override
            public void run() {
                mObserver.onExecuteFail(task, throwable);
            }
        });
    }

    private void getWeiboIdsSuccess(final int task, final int idCount) {
        ThreadExecutor.getInstance().executeOnUI(new Runnable() {
            @Override
            public void run() {
                mObserver.onExecuteSuccess(task, idCount);
            }
        });
    }

    @Override
    protected void onWeiboHandleFinish(final List<Weibo> list, final Bundle extra) {
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Keys written by checkReturnWeibos: "data" holds the task id and "bool" the
                // last-page flag.
                final int task = extra.getInt("data");
                final boolean isLastPage = extra.getBoolean("bool");
                // Local weibos are merged before the copy is taken, so they appear at the head of
                // this page.
                fillLocalWeibo(task);
                // The observer gets a copy and the passed list is cleared, so the next page starts
                // empty.
                final ArrayList<Weibo> resultList = new ArrayList<Weibo>(list);
                list.clear();
                // Loading ends only here, once the page is ready to emit, not when the HTTP call
                // returned.
                mLoading = false;
                fillUserInfo(resultList);
                ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                    @Override
                    public void run() {
                        mObserver.onExecuteSuccess(task, resultList, isLastPage);
                    }
                });
            }
        });
    }

    /**
     * Called with each detail response, or with null when the ids run out. With mPageSize 10 and
     * 25 ids: on page 1, (1+1)*10=20 < 25, so it is not the last page; on page 2, 30 >= 25, so it
     * is. A short page that is not last fetches the next page to fill up, which is why mLoading is
     * reset first.
     */
    private synchronized void checkReturnWeibos(int task, List<Weibo> list, boolean end) {
        if(list != null) {
            result.addAll(list);
        }

        boolean lastPage = end || (mPageNum + 1) * mPageSize >= mIds.size();
        if(result.size() >= mPageSize || lastPage) {
            Bundle bundle = new Bundle();
            bundle.putInt("data", task);
            bundle.putBoolean("bool", lastPage);
            handleWeibos(result, bundle);
        } else {
            mLoading = false;
            moreWeibos(task);
        }
    }

    private void fillLocalWeibo(int task) {
        if(task == WeiboObserver.TASK_REFRESH || task == WeiboObserver.TASK_INIT) { //仅个人资料中填充
            String userId = SocialContext.getInstance().getCurrentUserId();
            // Local weibos are shown only on the current user's own list, or when no user id is
            // set.
            if(!TextUtils.isEmpty(mUserId) && !TextUtils.equals(mUserId, userId)) return;

            List<DBWeibo> dbWb = WeiboHelper.getInstance().getAllDBWeibos(mUserId);
            List<LocalWeibo> localWb = WeiboHelper.getInstance().convertToLocal(dbWb);
            Iterator<LocalWeibo> iterator = localWb.iterator();
            while(iterator.hasNext()) {
                LocalWeibo lw = iterator.next();
                // A local weibo whose id now appears in the fetched results is deleted from the
                // database and dropped from the list, so it is not shown twice.
                for(Weibo wb : result) {
                    if(lw.getId() == wb.getId()) {
                        WeiboHelper.getInstance().deleteDBWeibo(lw.getRowId());
                        iterator.remove();
                    }
                }
            }
            // The remaining local weibos go to the front of result.
            result.addAll(0, localWb);
        }
    }

    @Deprecated
    private void removeWeiboByBlacklist( List<Weibo> list) {
    }

    /**
     * Resets to page 0 and starts the init task that matches the id fetch that just finished; any
     * other task id only resets the page.
     */
    public void initWeibos(int task) {
        mPageNum = 0;
        switch (task) {
            case WeiboObserver.TASK_GET_IDS:
                getWeibos(0, mPageSize, WeiboObserver.TASK_INIT);
                break;
            case WeiboObserver.TASK_GET_IDS_TAG:
                getWeibos(0, mPageSize, WeiboObserver.TASK_INIT_TAG);
                break;
        }
    }

    /**
     * Advances the page before fetching; from page 0 with size 10 this requests ids 10 to 20. A
     * non-Transo failure steps the page number back again.
     */
    public synchronized void moreWeibos(int task) {
        if(mLoading) return;
        mPageNum++;
        int start = mPageSize * mPageNum;
        getWeibos(start, start + mPageSize, task);
    }

    public void refreshWeibos() {
        synchronized (this) {
            if(mLoading) return;
        }
        // getWeiboIds repeats the mLoading check under the lock, because this check and that call
        // do not happen as one step.
        getWeiboIds();
    }

	public synchronized void getWeiboIds() {
        if(mLoading) return;
        mIds.clear();
        mLoading = true;
        // The observer hears about the start on the calling thread, before the background lookup
        // begins.
        mObserver.onStartExecuting(WeiboObserver.TASK_GET_IDS);

        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String currUid = SocialContext.getInstance().getCurrentUserId();
                // With no user id, or with the current user's own id, getAllWeibos is used for the
                // current user; otherwise only the given user's weibos are fetched.
                if(TextUtils.isEmpty(mUserId) || TextUtils.equals(currUid, mUserId)) {
                    getAllWeiboIds(currUid);
                } else {
                    getUserWeiboIds(mUserId);
                }
            }
        });

	}

    /**
     * end is exclusive and clamped to the id count: with 25 ids, the range 20 to 30 becomes 20 to
     * 25. A start at or past the id count reports the last page without a network call.
     */
    private void getWeibos(int start, int end, final int task) {
        synchronized (this) {
            if(mLoading) return;
            mLoading = true;
        }
        if(start >= mIds.size()) { //加载完成
            checkReturnWeibos(task, null, true);
            return;
        }
        if(end >= mIds.size()) {
            end = mIds.size();
        }
        List<Long> reqIds = mIds.subList(start, end);
        SocialHttpGate.getInstance().getWeiBoDetail(reqIds, false, new com.torletor.data.http.ICallback<List<Weibo>>() {
                    @Override
                    public void onSuccess(List<Weibo> list) {
                        checkReturnWeibos(task, list, false);
                    }

                    @Override
                    public void onFail(Throwable throwable) {
            List<Weibo> list = null;
            // On failure, a TransoException's tag may carry a partial list, which is used as the
            // result. Any other failure is reported to the observer, and the page can be fetched
            // again.
            if (!(throwable instanceof TransoException)) {
                Log.i(TAG, "Fail but can not return");
                mPageNum--;
                mLoading = false;
                mObserver.onExecuteFail(task, throwable);
                return;
            } else {
                TransoException ex = (TransoException) throwable;
                list = (List<Weibo>) ex.getTag();
            }
            checkReturnWeibos(task, list, false);
                    }
                }
        );
    }

    public void resetIds() {
        mIds.clear();
    }

    public LocalWeibo getRecentLocalWeibo() {
        DBWeibo dbWb = WeiboHelper.getInstance().getRecentDBWeibo(mUserId);
        if(dbWb == null) return null;
        return new LocalWeibo(dbWb);
    }

    public void addWeiboId(long id) {
        // Inserting at index 0 shifts every page boundary by one.
        mIds.add(0, id);
    }

    public void delWeiboId(long id) {
        // Long.valueOf makes this remove by value; passing the primitive long would widen to
        // remove(int index) instead.
        mIds.remove(Long.valueOf(id));
        TransoContext.getInstance().getWeiboAgent().removeCache(id);
    }

    /**
     * 按标签搜索动态
     * @param tag
     */
    public synchronized void getWeiboIdsByTag(String tag) {
            // Unlike getWeiboIds, this neither checks nor sets mLoading, and it calls the observer
            // directly from the HTTP callback instead of posting to the UI thread.
            mIds.clear();
            SocialHttpGate.getInstance().queryWeiboByTag(tag,
                    new com.torletor.data.http.ICallback<WeiboIdResult>() {
                        @Override
                        public void onSuccess(WeiboIdResult o) {
                            if (o != null && o.getResult() != null) {
                                for (long id : o.getResult()) {
                                    mIds.add(id);
                                }
                            }
                            // Reports TASK_GET_IDS_TAG, which initWeibos maps to TASK_INIT_TAG.
                            mObserver.onExecuteSuccess(WeiboObserver.TASK_GET_IDS_TAG, mIds.size());
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            mObserver.onExecuteFail(WeiboObserver.TASK_GET_IDS_TAG, throwable);
                        }
                    }
            );
    }

    public WeiboModel setUserId(String id) {
        mUserId = id;
        return this;
    }

    public void goDynamicDetail(Weibo weibo, int type, int position) {
        SocialNavigator.getInstance().goDynamicDetail(mObserver.getViewContext(), weibo);
    }

    public void goUserHome(String userId) {
        SocialNavigator.getInstance().goUserHome(mObserver.getViewContext(), userId);
    }

    /**
     * Returns 0 after refreshing for a publish-enqueue event; every other event goes to the base
     * class.
     */
    @Override
    public int handle(Event event) {
        switch (event.Type) {
            case AppEvent.PUBLISH_WEIBO_ENQUEUE:
                Log.i("Weibo", "Weibo enqueue");
                refreshWeibos();
                return 0;
        }
        return super.handle(event);
    }
}
