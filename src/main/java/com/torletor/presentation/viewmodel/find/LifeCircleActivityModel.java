/*
 * Loads a weibo feed in two phases: a full id list first, from the weibo agent (getWeiboIds) or a
 * tag query (getWeiboIdsByTag), then detail pages cut from that list by index. The mLoading flag
 * keeps one request running at a time. getWeiboIds and getWeibos set it; the id callbacks, the
 * failure path, the short-page loop and onWeiboHandleFinish clear it. Short pages collect in
 * result while later pages are fetched, until a page is full or the list ends. onWeiboHandleFinish
 * then merges locally stored weibos, fills user info and reports on the UI thread. A
 * PUBLISH_WEIBO_ENQUEUE event refetches the ids.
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
import com.dortera.transo.event.EventHandler;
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
import java.util.Iterator;
import java.util.List;

/**
 * 生活圈动态列表的model, 先获取全部id, 再按页拉取微博详情.
 * */
public class LifeCircleActivityModel  extends BaseWeiboModel<LifeCircleActivityModel.IObserver> implements EventHandler {
    private final String TAG = "LifeCircleActivityModel";
    /**
     * Every id of the current feed, in display order; a page is the index range starting at
     * mPageNum * mPageSize and mPageSize long. It is cleared at the start of each id fetch and
     * edited in place by addWeiboId and delWeiboId.
     */
    private List<Long> mIds;
    /**
     * Index of the last page requested. The constructor sets 1, but initWeibos resets it to 0
     * before the first page. moreWeibos raises it, and a failed detail request lowers it again.
     */
    private int mPageNum = 0;
    /**
     * Weibos gathered across short pages until a full page or the last page can be reported;
     * onWeiboHandleFinish empties it.
     */
    private List<Weibo> result;

    /**
     * While set, refreshWeibos, moreWeibos and getWeibos return without doing anything or telling
     * the observer.
     */
    private volatile boolean mLoading = false;//同时只能有一个线程去请求.
    /**
     * Page length; with 10, page 2 covers mIds indexes 20 to 29.
     */
    private int mPageSize = 10;

    /**
     * When true, only mUserId's own weibos are listed, even when mUserId is the current user.
     */
    private boolean mOnlyPersonal;
    private String mUserId;


    /**
     * Task codes reported back through onExecuteSuccess and onExecuteFail. TASK_GET_IDS and
     * TASK_GET_IDS_TAG are also the values initWeibos accepts to choose TASK_INIT or
     * TASK_INIT_TAG, and fillLocalWeibo acts only on TASK_INIT and TASK_REFRESH.
     */
    public interface IObserver extends BaseWeiboObserver {
        int TASK_GET_IDS = 1;
        int TASK_GET_IDS_TAG = 2;
        int TASK_INIT = 3;
        int TASK_INIT_TAG = 4;
        int TASK_MORE = 5;
        int TASK_REFRESH = 6;

        @Override
        void onWeiboChanged(Weibo weibo);

        @Override
        void onWeiboDeleted(long weiboId);
    }

    public LifeCircleActivityModel(LifeCircleActivityModel.IObserver observer,
                                   String userId) {
        // Uses the combined feed unless userId names another user.
        this(observer, userId, false);
    }

    public LifeCircleActivityModel(LifeCircleActivityModel.IObserver observer,
                                   String userId, boolean onlyPersonal) {
        super(observer);
        mOnlyPersonal = onlyPersonal;
        mIds = new ArrayList<>();
        mPageNum = 1;
        result = new ArrayList<>();
        mUserId = userId;

        // Registers for publish events so that a newly queued local weibo triggers a refresh
        // through handle.
        AppEventHub.getInstance().register(this, AppEvent.PUBLISH_WEIBO_ENQUEUE);
    }


    /**
     * 从自己的人生日记列表里删除一个.
     * */
    public void delWeiboId(long id) {
        // Boxing picks remove(Object), so the first entry equal to id is removed rather than an
        // index; an id not in the list leaves the list unchanged.
        mIds.remove(Long.valueOf(id));
        //去掉微博的缓存
        TransoContext.getInstance().getWeiboAgent().removeCache(id);
    }

    public void addWeiboId(long id) {
        // Inserts at the head, which moves every later id up one index and so shifts existing page
        // boundaries by one.
        mIds.add(0, id);
    }



    /**
     * Replaces mIds with the ids for tag. mLoading is neither checked nor set here. The observer
     * is called straight from the HTTP callback, with TASK_GET_IDS_TAG and the id count.
     */
    public synchronized void getWeiboIdsByTag(String tag) {
        mIds.clear();
        SocialHttpGate.getInstance().queryWeiboByTag(tag, new com.torletor.data.http.ICallback<WeiboIdResult>() {
            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(IObserver.TASK_GET_IDS_TAG, e);
            }

            @Override
            public void onSuccess(WeiboIdResult weiboIdResult) {
                // A null result still reports success, with a count of 0.
                if (weiboIdResult != null && weiboIdResult.getResult() != null) {
                    for (long id : weiboIdResult.getResult()) {
                        mIds.add(id);
                    }
                }
                mObserver.onExecuteSuccess(IObserver.TASK_GET_IDS_TAG, mIds.size());
            }
        });
    }

    /**
     * 如果特别指出只看个人,或者查看的是别人的主页,就只获取该用户的列表,
     * 否则获取当前用户的全部列表.
     */
    public synchronized void getWeiboIds() {
        // A call made while a load runs is dropped without any observer callback.
        if (!mLoading) {
            mIds.clear();
            mLoading = true;
            mObserver.onStartExecuting(IObserver.TASK_GET_IDS);
            ThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String currentId = SocialContext.getInstance().getCurrentUserId();
                    // Example: with mOnlyPersonal false, an empty mUserId, or one equal to the
                    // current user, takes the all-weibos list for the current user, while another
                    // user's id takes only that user's list.
                    if (mOnlyPersonal ||
                            (!TextUtils.isEmpty(mUserId) &&
                                    !TextUtils.equals(currentId, mUserId))) {
                        getUserWeiboIds(mUserId);
                    } else {
                        getAllWeiboIds(currentId);
                    }
                }
            });
        }

    }

    private void getUserWeiboIds(String userId) {
        TransoContext.getInstance().getWeiboAgent().getUserWeibos(userId, mGetIdCallback);
    }

    private void getAllWeiboIds(String userId) {
        TransoContext.getInstance().getWeiboAgent().getAllWeibos(userId, mGetIdCallback);
    }


    /**
     * mGetIdCallback reports through this method and getWeiboIdsSuccess so that the observer is
     * called on the UI thread.
     */
    private void getWeiboIdsFailed(final int task, final Throwable throwable) {
        ThreadExecutor.getInstance().executeOnUI(new Runnable() {
            @Override
            public void run() {
                mObserver.onExecuteFail(task, throwable);
            }
        });
    }

    private void getWeiboIdsSuccess(final int task, final int count) {
        ThreadExecutor.getInstance().executeOnUI(new Runnable() {
            @Override
            public void run() {
                mObserver.onExecuteSuccess(task,count);
            }
        });

    }

    /**
     * Shared by both id sources. A failure is reported as TASK_GET_IDS failure.
     */
    private ICallback<IWeiboAgent.WeiboIndexResult> mGetIdCallback = new ICallback<IWeiboAgent.WeiboIndexResult>() {
        @Override
        public void onFailed(Throwable throwable, Object o) {
            if (throwable != null) {
                throwable.printStackTrace();
            }
            // Cleared before reporting so the observer can start paging right away; getWeibos
            // would otherwise return early.
            mLoading = false;
            getWeiboIdsFailed(IObserver.TASK_GET_IDS, throwable);
        }

        @Override
        public void onSucceed(IWeiboAgent.WeiboIndexResult weiboIndexResult) {
            // A null result or null index list reports success with 0 ids.
            if (weiboIndexResult != null && weiboIndexResult.getIndexList() != null) {
                List<IWeiboAgent.WeiboIndex> indexList = weiboIndexResult.getIndexList();
                for (IWeiboAgent.WeiboIndex index : indexList) {
                    mIds.add(index.id);
                }
            }
            mLoading = false;
            getWeiboIdsSuccess(IObserver.TASK_GET_IDS, mIds.size());
        }
    };


    /**
     * type is the id task that just succeeded. It picks TASK_INIT or TASK_INIT_TAG for the first
     * page, and any other value loads nothing. The page counter is reset either way.
     */
    public void initWeibos(int type) {
        mPageNum = 0;
        switch (type) {
            case IObserver.TASK_GET_IDS:
                getWeibos(0, mPageSize, IObserver.TASK_INIT);
                break;
            case IObserver.TASK_GET_IDS_TAG:
                getWeibos(0, mPageSize, IObserver.TASK_INIT_TAG);
            default:
                break;
        }

    }

    /**
     * Only refetches the id list; details follow when initWeibos is called after TASK_GET_IDS
     * succeeds.
     */
    public void refreshWeibos() {
        if (!mLoading) {
            getWeiboIds();
        }
    }


    /**
     * The counter moves before the request: from page 0 it becomes 1, which asks for ids 10 to 19
     * with a page size of 10.
     */
    public void moreWeibos(int task) {
        if (mLoading) return;
        mPageNum++;
        int start = mPageNum * mPageSize;
        getWeibos(start, start + mPageSize, task);
    }


    /**
     * 按区间取出一段id去获取微博详情, 结果不足一页时会继续取下一页.
     */
    private void getWeibos(int start, int end, int task) {
        // Check and set under one lock so two threads cannot both start a request.
        synchronized (this) {
            if (mLoading) return;
            mLoading = true;
        }
        // Nothing is left to fetch, so whatever result holds is reported as the last page without
        // a request.
        if (start >= mIds.size()) {
            checkReturnWeibos(task, null, true);
        } else {
            // Clamps the range: with 23 ids, page 2 asks for 20 to 30 and gets 20 to 23.
            if (end >= mIds.size()) {
                end = mIds.size();
            }
            List<Long> ids = mIds.subList(start, end);
            SocialHttpGate.getInstance().getWeiBoDetail(ids, false, new com.torletor.data.http.ICallback<List<Weibo>>() {
                @Override
                public void onFail(Throwable throwable) {
                    List<Weibo> weibos = null;
                    // The TransoException tag is read as the weibos that were still obtained. Any
                    // other failure is reported to the observer, and the page can be fetched again.
                    if (throwable instanceof TransoException) {
                        Object data = ((TransoException)throwable).getTag();
                        weibos = (List<Weibo>)data;
                    } else {
                        Log.i(TAG, "Fail but can not return");
                        mPageNum--;
                        mLoading = false;
                        mObserver.onExecuteFail(task, throwable);
                        return;
                    }
                    // A TransoException without a tag gives null here, which adds nothing to
                    // result before the page check.
                    checkReturnWeibos(task, weibos, false);
                }

                @Override
                public void onSuccess(List<Weibo> weibos) {
                    checkReturnWeibos(task, weibos, false);
                }
            });

        }
    }

    /**
     * Adds a page to result and decides whether to report or keep fetching. With 25 ids, page 1
     * gives (1+1)*10 = 20 < 25, so it is not last; if only 4 weibos came back, the method fetches
     * page 2. There 30 >= 25 marks the last page, and everything gathered is reported.
     */
    private synchronized void checkReturnWeibos(int task, List<Weibo> weibos, boolean lastPage) {
        if (weibos != null) {
            result.addAll(weibos);
        }
        //下一页的起始序号已超出id总数，相当于最后一页
        if ((mPageNum + 1) * mPageSize >= mIds.size()) {
            lastPage = true;
        }
        if (result.size() >= mPageSize || lastPage) {
            // The keys "data" and "bool" are read back in onWeiboHandleFinish; mLoading stays set
            // here and is cleared there.
            Bundle bundle = new Bundle();
            bundle.putInt("data", task);
            bundle.putBoolean("bool", lastPage);
            handleWeibos(result, bundle);
        } else {
            // Cleared first, or moreWeibos and getWeibos would return without fetching.
            mLoading = false;
            moreWeibos(task);
        }
    }

    private void removeWeiboByBlacklist(List<Weibo> weibos) {
    }

    /**
     * A queued publish refetches the ids; every other event goes to the base handler.
     */
    @Override
    public int handle(Event event) {
        switch (event.Type) {
            case AppEvent.PUBLISH_WEIBO_ENQUEUE:
                refreshWeibos();
                return 0;
        }

        return super.handle(event);
    }

    @Override
    public void start() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {

    }


    @Deprecated
    private synchronized void returnWeibos(final int type, List<Weibo> weibos) {
        if (weibos != null) {
            result.addAll(weibos);
        }
        mLoading = false;
        boolean lastPage = false;
        if ((mPageNum + 1) * mPageSize >= mIds.size()) {
            lastPage = true;
        }
        if (result.size() >= mPageSize || lastPage) {
            fillLocalWeibo(type);
            mObserver.onExecuteSuccess(type, new ArrayList<>(result), lastPage);
            result.clear();
        } else {
            moreWeibos(type);
        }

    }

    /**
     * Wraps the record WeiboHelper.getRecentDBWeibo returns for mUserId, or returns null when
     * there is none.
     */
    public LocalWeibo getRecentLocalWeibo() {
        DBWeibo weibo = WeiboHelper.getInstance().getRecentDBWeibo(mUserId);
        if (weibo == null) return null;
        return new LocalWeibo(weibo);
    }

    /**
     * Acts only for TASK_INIT and TASK_REFRESH on the current user's own feed, where an empty
     * mUserId counts as own. It loads that user's locally stored weibos, drops each one whose id
     * already appears in result and deletes its database row, then puts the rest ahead of the
     * fetched ones.
     */
    private void fillLocalWeibo(int type) {
        if (type == IObserver.TASK_INIT || type == IObserver.TASK_REFRESH) {
            String currentId = SocialContext.getInstance().getCurrentUserId();
            if (!TextUtils.isEmpty(mUserId) &&
                    !TextUtils.equals(mUserId, currentId)) {
                return;
            }
            List<DBWeibo> dbWeiboList = WeiboHelper.getInstance().getAllDBWeibos(currentId);
            List<LocalWeibo> localWeibos = WeiboHelper.getInstance().convertToLocal(dbWeiboList);
            Iterator<LocalWeibo> it = localWeibos.iterator();
            while (it.hasNext()) {
                LocalWeibo info = it.next();
                for (Weibo weibo : result) {
                    // A matching id means the fetched page already contains this weibo, so the
                    // local copy leaves both the database and the list.
                    if (info.getId() == weibo.getId()) {
                        WeiboHelper.getInstance().deleteDBWeibo(info.getRowId());
                        it.remove();
                    }
                }
            }
            result.addAll(0, localWeibos);
        }
    }


    public void goDynamicDetail(Weibo weibo, int type, int position){
        // Opens the detail screen using the observer's view context.
        SocialNavigator.getInstance().goDynamicDetail(mObserver.getViewContext(), weibo);
    }

    public void goUserHome(String userId) {
        SocialNavigator.getInstance().goUserHome(mObserver.getViewContext(), userId);
    }

    /**
     * Runs on a background thread. It merges local weibos, copies the list and then clears it so
     * later pages start empty, and clears mLoading. It then fills user info on the copy and posts
     * the copy to the observer on the UI thread.
     */
    @Override
    protected void onWeiboHandleFinish(List<Weibo> list, final Bundle extra) {
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int task = extra.getInt("data");
                boolean lastPage = extra.getBoolean("bool");
                fillLocalWeibo(task);
                List<Weibo> result = new ArrayList<>(list);
                list.clear();

                // Cleared only after the copy and clear, so a new page cannot append to the list
                // being copied.
                mLoading = false;

                fillUserInfo(result);

                ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                    @Override
                    public void run() {
                        mObserver.onExecuteSuccess(task,
                                result,
                                lastPage);
                    }
                });
            }
        });

    }
}
