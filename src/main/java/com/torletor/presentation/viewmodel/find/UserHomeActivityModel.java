/*
 * Backs a user's home page: follower and following counts, profile data, whether the current user
 * follows this user, follow and unfollow, and the user's weibos. Weibos load in two steps:
 * getWeiboIds stores the full id list, then initUserWeibos and moreUserWeibos fetch details for an
 * index range of it. No result is posted to the UI thread. Each result goes to the observer with
 * its task code from the request's callback or, for an out-of-range start, from the caller's
 * thread.
 */
package com.torletor.presentation.viewmodel.find;

import android.text.TextUtils;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoContext;
import com.dortera.transo.weibo.IWeiboAgent;
import com.torletor.SocialContext;
import com.torletor.data.bean.social.Attention;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.data.bean.user.User;
import com.torletor.data.bean.user.UserIndexArray;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.UserCenter;

import java.util.ArrayList;
import java.util.List;

public class UserHomeActivityModel implements IViewModel {

    /**
     * Task codes that tell the observer which request a callback answers.
     */
    public interface IObserver extends ITaskObserver {
        int TASK_GET_USERINFO = 0;
        int TASK_GET_FANS_COUNT = 1;
        int TASK_GET_ATTENT_COUNT = 2;
        int TASK_IS_ATTENTED = 3;
        int TASK_INIT_USER_WEIBO = 4;
        int TASK_MORE_USER_WEIBO = 5;
        int TASK_GET_WEIBO_IDS = 6;
        int TASK_CANCEL_ATTENT = 7;
        int TASK_ATTENT = 8;
    }

    /**
     * Receives every result and failure; the constructor sets it once.
     */
    private IObserver mObserver;
    /**
     * Filled by getWeiboIds and sliced by getUserWeibos; each getWeiboIds replaces its contents.
     * Guarded by synchronizing on itself.
     */
    private List<Long> mWeiboIds;

    public UserHomeActivityModel(IObserver observer) {
        mObserver = observer;
        mWeiboIds = new ArrayList<>();
    }


    public void goDynamicDetail(long weiboId, String userId) {
    }

    /**
     * Reports the count as an Integer under TASK_GET_FANS_COUNT, as getAttentionsCounts does under
     * TASK_GET_ATTENT_COUNT.
     */
    public void getFansCounts(String userId) {
        SocialHttpGate.getInstance().getFansCounts(userId, new ICallback<Integer>() {
            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(IObserver.TASK_GET_FANS_COUNT, throwable);
            }

            @Override
            public void onSuccess(Integer integer) {
                mObserver.onExecuteSuccess(IObserver.TASK_GET_FANS_COUNT, integer);
            }
        });
    }

    public void getAttentionsCounts(String userId) {
        SocialHttpGate.getInstance().getAttentionsCounts(userId, new ICallback<Integer>() {
            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(IObserver.TASK_GET_ATTENT_COUNT, throwable);
            }

            @Override
            public void onSuccess(Integer integer) {
                mObserver.onExecuteSuccess(IObserver.TASK_GET_ATTENT_COUNT, integer);
            }
        });
    }

    /**
     * Asks UserCenter with a one-element id list and reports the whole returned list, not a single
     * User.
     */
    public void getUserInfo(final String userId) {
        List<String> ids = new ArrayList<>();
        ids.add(userId);
        UserCenter.getInstance().getUserList(ids, true, new ICallback<List<User>>() {
            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(IObserver.TASK_GET_USERINFO, throwable);
            }

            @Override
            public void onSuccess(List<User> users) {
                mObserver.onExecuteSuccess(IObserver.TASK_GET_USERINFO, users);
            }
        });
    }

    /**
     * start and end are indexes into the stored id list, with end exclusive; getUserWeibos clamps
     * them.
     */
    public void moreUserWeibos(int start, int end) {
        getUserWeibos(start, end, IObserver.TASK_MORE_USER_WEIBO);
    }

    public void initUserWeibos(int start, int end) {
        getUserWeibos(start, end, IObserver.TASK_INIT_USER_WEIBO);
    }

    /**
     * Fetches the current user's follow list and reports true if userId is among its entries. It
     * reports false otherwise, including when the list is null or empty.
     */
    public void isAttentUser(final String userId) {
        String current = SocialContext.getInstance().getCurrentUserId();
        SocialHttpGate.getInstance().getAttentions(current, true, new ICallback<UserIndexArray>() {
            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(IObserver.TASK_IS_ATTENTED, throwable);
            }

            @Override
            public void onSuccess(UserIndexArray userIndexArray) {
                if (userIndexArray == null ||
                        userIndexArray.getResult() == null ||
                        userIndexArray.getResult().length <= 0) {
                    mObserver.onExecuteSuccess(IObserver.TASK_IS_ATTENTED, false);
                } else {
                    String[] arr = userIndexArray.getResult();
                    for (String id:arr) {
                        // TextUtils.equals treats two nulls as equal and a single null as unequal.
                        if (TextUtils.equals(userId, id)) {
                            mObserver.onExecuteSuccess(IObserver.TASK_IS_ATTENTED, true);
                            return;
                        }
                    }
                    mObserver.onExecuteSuccess(IObserver.TASK_IS_ATTENTED, false);
                }

            }
        });
    }


    /**
     * 取消关注一个用户
     * */
    public void cancelAttent(String userId) {
        // Same call as attent but with 0 instead of 1; the returned Attention goes to the
        // observer.
        SocialHttpGate.getInstance().followUser(userId,
                0, new ICallback<Attention>() {
                    @Override
                    public void onFail(Throwable throwable) {
                        mObserver.onExecuteFail(IObserver.TASK_CANCEL_ATTENT, throwable);
                    }

                    @Override
                    public void onSuccess(Attention attention) {
                        mObserver.onExecuteSuccess(IObserver.TASK_CANCEL_ATTENT, attention);
                    }
                });
    }


    /**
     * 关注一个用户
     * */
    public void attent(String userId) {
        SocialHttpGate.getInstance().followUser(userId,
                1, new ICallback<Attention>() {
                    @Override
                    public void onFail(Throwable throwable) {
                        mObserver.onExecuteFail(IObserver.TASK_ATTENT, throwable);
                    }

                    @Override
                    public void onSuccess(Attention attention) {
                        mObserver.onExecuteSuccess(IObserver.TASK_ATTENT, attention);
                    }
                });
    }

    /**
     * Each call replaces the ids held in mWeiboIds, and the reported count is the number held.
     * The observer is called from the agent callback, not posted to the UI thread.
     */
    public void getWeiboIds(final String userId) {
        // The agent call is started on the executor, and its callback then reports on whatever
        // thread it runs.
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                TransoContext.getInstance().getWeiboAgent().getUserWeibos(userId,
                        new com.dortera.transo.ICallback<IWeiboAgent.WeiboIndexResult>() {
                            @Override
                            public void onFailed(Throwable throwable, Object o) {
                                mObserver.onExecuteFail(IObserver.TASK_GET_WEIBO_IDS, throwable);
                            }

                            @Override
                            public void onSucceed(IWeiboAgent.WeiboIndexResult weiboIndexResult) {
                                int count;
                                synchronized (mWeiboIds) {
                                    // A null result or null index list skips the clear, so the
                                    // previous ids stay and their count is reported.
                                    if (weiboIndexResult != null && weiboIndexResult.getIndexList() != null) {
                                        List<IWeiboAgent.WeiboIndex> indexList = weiboIndexResult.getIndexList();
                                        mWeiboIds.clear();
                                        for (IWeiboAgent.WeiboIndex index : indexList) {
                                            mWeiboIds.add(index.id);
                                        }
                                    }
                                    count = mWeiboIds.size();
                                }
                                // The count is read under the lock and reported after releasing
                                // it, so the observer runs without holding mWeiboIds.
                                mObserver.onExecuteSuccess(IObserver.TASK_GET_WEIBO_IDS, count);

                            }
                        });
            }
        });
    }

    /**
     * Example with 25 stored ids: 20 to 30 is clamped to 20 to 25 and requests 5 details. Start 25
     * gives an empty copy, which is still requested. Start 26 requests nothing and reports an
     * empty result.
     */
    private void getUserWeibos(int start, int end, final int task) {
        List<Long> ids = null;
        synchronized (mWeiboIds) {
            if (start <= mWeiboIds.size()) {
                if (end > mWeiboIds.size()) {
                    end = mWeiboIds.size();
                }
                // A copy taken under the lock, so a later getWeiboIds does not affect it.
                ids = new ArrayList<>(mWeiboIds.subList(start, end));
            }
        }
        if (ids != null) {
            SocialHttpGate.getInstance().getWeiBoDetail(ids, true, new ICallback<List<Weibo>>() {
                @Override
                public void onFail(Throwable throwable) {
                    mObserver.onExecuteFail(task, throwable);
                }

                @Override
                public void onSuccess(List<Weibo> weibos) {
                    mObserver.onExecuteSuccess(task, weibos);
                }
            });
        } else {
            // Reports success under the same task with an empty Weibo array, without a network
            // call.
            mObserver.onExecuteSuccess(task, new Object[]{new Weibo[0]});
        }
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

    @Override
    public void destroy() {

    }
}
