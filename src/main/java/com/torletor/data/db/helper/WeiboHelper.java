/*
 * Stores drafted weibos in the DBWeibo table and publishes them in two stages. First the weibo's
 * media is uploaded through ResOperator, then the post is sent with the remote URLs through
 * SocialHttpGate. publishWeibo schedules a PublishTask per row id and keeps it in mPublishTasks,
 * so a row already in progress is not scheduled again; each outcome path removes the entry. The
 * status saved on the row tells getUnpublishedDBWeibos which drafts still need publishing, and
 * registered PublishCallback listeners are told of each success or failure. A published row is
 * deleted together with its resources.
 */
package com.torletor.data.db.helper;

import com.dortera.transo.TransoContext;
import com.dortera.transo.msg.content.element.Element;
import com.torletor.data.DataAccess;
import com.torletor.data.bean.social.weibo.LocalWeibo;
import com.torletor.data.bean.social.weibo.PublishWeiboParam;
import com.torletor.data.bean.social.weibo.PublishWeiboReslut;
import com.torletor.data.db.DBWeiboDao;
import com.torletor.data.db.entity.DBWeibo;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.utils.DataUtils;
import com.torletor.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WeiboHelper extends DataAccess<DBWeiboDao> {

    /**
     * Stored on DBWeibo. getUnpublishedDBWeibos selects every status except STATUS_PUBLISHED.
     */
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_PUBLISHING = 1;
    public static final int STATUS_PUBLISHED = 2;

    private static WeiboHelper INSTANCE;

    /**
     * Listeners told of each publish result. Every access locks on the list itself, so register,
     * unregister and notify do not overlap.
     */
    private ArrayList<PublishCallback> mCallbackList;

    /**
     * Store running tasks
     */
    private Map<Long, Runnable> mPublishTasks;


    private WeiboHelper() {
        mCallbackList = new ArrayList<>();

        // Entries are added by publishWeibo and removed from the PublishTask callbacks, which can
        // run on other threads.
        mPublishTasks = new ConcurrentHashMap<>();
    }

    public static WeiboHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (SPHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WeiboHelper();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Returns a new list with one LocalWeibo wrapped around each row, in order. The list is empty
     * for null or empty input.
     */
    public List<LocalWeibo> convertToLocal(List<DBWeibo> list) {
        List<LocalWeibo> l;

        if (list == null || list.size() <= 0) {
            l = new ArrayList<>();

        } else {
            l = new ArrayList<>(list.size());

            for (DBWeibo w : list) {
                l.add(new LocalWeibo(w));
            }
        }

        return l;
    }

    /**
     * Create a new weibo in database
     */
    public boolean createDBWeibo(DBWeibo weibo) {
        long result = 0;
        // insertOrReplace returns the row id, and zero or less counts as failure.
        result = getDao().insertOrReplace(weibo);

        return !(result <= 0);
    }

    /**
     * Delete weibo from database, it will delete resources of weibo also
     */
    public void deleteDBWeibo(long rowId) {
        getDao().deleteByKey(rowId);
        // Resources are keyed by the weibo row id, so this also removes the media records of the
        // same draft.
        ResOperator.getInstance().deleteResource(rowId);
    }


    /**
     * Show all the DBWeibos
     *
     * @return list of all weibo of user
     */
    public List<DBWeibo> getAllDBWeibos(String userId) {
        return getDao().queryBuilder().where(DBWeiboDao.Properties.UserId.eq(userId))
                .orderDesc(DBWeiboDao.Properties.CreateTime).list();
    }

    /**
     * Get the recent Weibo
     *
     * @return the recent weibo
     */
    public DBWeibo getRecentDBWeibo(String userId) {
        // Sorts newest first by CreateTime, and limit 1 lets unique return at most one row, or
        // null when the user has none.
        return getDao().queryBuilder().where(DBWeiboDao.Properties.UserId.eq(userId)).
                orderDesc(DBWeiboDao.Properties.CreateTime).offset(0).limit(1).unique();
    }

    /**
     * Get the weibo which is not publish successful
     */
    public List<DBWeibo> getUnpublishedDBWeibos(String userId) {
        // Returns failed rows and any other status except published, newest first.
        return getDao().queryBuilder().where(DBWeiboDao.Properties.Status.notEq
                (WeiboHelper.STATUS_PUBLISHED), DBWeiboDao.Properties.UserId.eq(userId)).
                orderDesc(DBWeiboDao.Properties.CreateTime).list();
    }


    public interface PublishCallback {

        /**
         * Notify that weibo is published
         */
        void onPublishSuccess(LocalWeibo weibo);

        /**
         * Notify that weibo has failed to publish
         */
        void onPublishFailure(Throwable error, LocalWeibo weibo);
    }

    /**
     * Notify registered callbacks that publishing has failed
     */
    protected void notifyPublishFail(LocalWeibo weibo, Throwable error) {
        // Callbacks run while the list lock is held, on whichever thread reported the result.
        synchronized (mCallbackList) {
            ListIterator<PublishCallback> it = mCallbackList.listIterator();

            while (it.hasNext()) {
                it.next().onPublishFailure(error, weibo);
            }
        }
    }

    protected void notifyPublishSuccess(LocalWeibo weibo) {
        synchronized (mCallbackList) {
            ListIterator<PublishCallback> it = mCallbackList.listIterator();

            while (it.hasNext()) {
                it.next().onPublishSuccess(weibo);
            }
        }
    }

    public void publishWeibo(LocalWeibo weibo) {
        // A second call for a row whose task is still in mPublishTasks returns without doing
        // anything. Every success or failure path removes that entry.
        if (mPublishTasks.containsKey(weibo.getRowId())) {
            return;
        }

        PublishTask task = new PublishTask(weibo);
        mPublishTasks.put(weibo.getRowId(), task);
        // Scheduled with zero delay on the shared scheduler, where run starts the upload stage.
        TransoContext.getInstance().getScheduler().scheduleOnce(task, 0);
    }

    /**
     * Send request to publish weibo, this weibo is read from database
     */
    public void publishWeibo(DBWeibo weibo) {
        // Wraps the stored row so that both overloads go through the same task map.
        publishWeibo(new LocalWeibo(weibo));
    }

    /**
     * Register callback for weibo published
     */
    public void registerPublishCallback(PublishCallback callback) {
        synchronized (mCallbackList) {
            // Adding the same listener twice is ignored, so it is notified once per result.
            if (!mCallbackList.contains(callback)) {
                mCallbackList.add(callback);
            }
        }
    }

    /**
     * Remove task which has finished
     */
    public void removeTask(long rowId) {
        mPublishTasks.remove(rowId);
    }

    public void unregisterPublishCallback(PublishCallback callback) {
        synchronized (mCallbackList) {
            mCallbackList.remove(callback);
        }
    }

    /**
     * Update the weibo in database
     */
    public void updateWeibo(DBWeibo weibo) {
        getDao().update(weibo);
    }


    private class PublishTask implements Runnable {

        private LocalWeibo mWeibo;

        public PublishTask(LocalWeibo weibo) {
            mWeibo = weibo;
        }

        private void publish() {
            List<Element> list = mWeibo.getContentList();
            // Swaps local file URLs for the remote ones ResOperator saved during upload. This
            // needs a successful uploadResource first, which is why publish is called only from
            // its onSuccess.
            List<Element> l = ResOperator.getInstance().replaceLocalUrl(mWeibo.getRowId(), list);

            PublishWeiboParam param = new PublishWeiboParam();
            param.setUserId(mWeibo.getUserId());
            param.setList(l);
            param.setAuth(mWeibo.getPublishAuth());
            param.setAreaCode(mWeibo.getAreaCode());

            // Coordinates are set only when the stored string parses into at least two numbers,
            // longitude first and then latitude; otherwise the request goes out without them.
            if (mWeibo.getLongLat() != null) {
                double[] longLat = DataUtils.getLongLat(mWeibo.getLongLat());

                if (longLat != null && longLat.length >= 2) {
                    param.setLongitude(longLat[0]);
                    param.setLatitude(longLat[1]);
                }
            }

            SocialHttpGate.getInstance().publishWeibo(param, new ICallback<PublishWeiboReslut>() {
                @Override
                public void onFail(Throwable throwable) {
                    // Saving STATUS_FAILED keeps the weibo among those getUnpublishedDBWeibos
                    // returns.
                    mWeibo.setStatus(STATUS_FAILED);
                    updateWeibo(mWeibo.toDBWeibo());
                    // The task entry is removed before listeners are notified, so a listener can
                    // call publishWeibo again for the same row.
                    removeTask(mWeibo.getRowId());
                    notifyPublishFail(mWeibo, throwable);
                }

                @Override
                public void onSuccess(PublishWeiboReslut publishWeiboReslut) {
                    // Status and server id are saved, then the row and its resources are deleted.
                    // Listeners still receive the in-memory LocalWeibo with the new id.
                    mWeibo.setStatus(STATUS_PUBLISHED);
                    mWeibo.setId(publishWeiboReslut.getWeiboId());
                    updateWeibo(mWeibo.toDBWeibo());
                    removeTask(mWeibo.getRowId());
                    WeiboHelper.this.deleteDBWeibo(mWeibo.getRowId());
                    notifyPublishSuccess(mWeibo);
                }
            });
        }

        @Override
        public void run() {

            // Upload comes first. ResOperator reports success at once when the row has no pending
            // media, so a text-only weibo goes straight to publish.
            ResOperator.getInstance().uploadResource(mWeibo.getRowId(), new ResOperator.Callback() {

                @Override
                public void onSuccess(long resourceId) {
                    publish();
                }

                @Override
                public void onFailure(long resourceId) {
                    // resourceId equals the row id here, because uploadResource was called with
                    // it, so this clears this task's entry.
                    removeTask(resourceId);
                    mWeibo.setStatus(STATUS_FAILED);
                    updateWeibo(mWeibo.toDBWeibo());
                    notifyPublishFail(mWeibo, new Throwable("资源上传失败"));
                }

            });

        }
    }
}
