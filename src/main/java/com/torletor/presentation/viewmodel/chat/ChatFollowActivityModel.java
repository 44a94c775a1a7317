/*
 * Loads the follow list of one user for a chat screen in two stages, first the followed user ids
 * and then the user records for those ids, and reports each stage to the observer under its own
 * task code. For the logged-in user the ids come from UserCenter's follow list; for anyone else
 * they come from the HTTP gateway. The ids are kept in mFowIdList and the users in
 * mFollowInfoList, and these same list objects are handed to the observer. queryFollowInfo takes
 * an id list, such as the one reported for TASK_QUERY_FOLLOW_ID, to run the second stage.
 */
package com.torletor.presentation.viewmodel.chat;

import android.text.TextUtils;
import android.util.Log;

import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.data.bean.user.UserIndexArray;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.UserCenter;

import java.util.ArrayList;
import java.util.List;

public class ChatFollowActivityModel implements IViewModel {
    /**
     * Holds the user id from the most recent queryFollowIds call.
     */
    private String reciveId = null;
    /**
     * Passed as the refresh flag to getUserList, so a caller sets it before calling
     * queryFollowInfo.
     */
    public boolean isReflash = false;
    private IChatFollowObserver mObserver;
    private SocialHttpGate mHttp;
    private List<User> mFollowInfoList;
    private String[] mFollowIds;
    /**
     * Ids reported for TASK_QUERY_FOLLOW_ID. FollowIdsCallBack clears and refills this list in
     * place, so a reference the observer already holds changes with it.
     */
    private List<String> mFowIdList;

    public ChatFollowActivityModel(IChatFollowObserver observer) {
        mObserver = observer;
        mHttp = SocialHttpGate.getInstance();
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void start() {

    }

    @Override
    public void resume() {

    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null reciveId takes the cache branch when
     * the login id is also null.
     */
    public void queryFollowIds(String reciveId) {
        this.reciveId = reciveId;


        if (TextUtils.equals(reciveId, getLoginId())) {
            //自己的id则走缓存
            UserCenter.getInstance().getFollows(new FollowIdsCallBack(), false);
        } else {
            mHttp.getAttentions(reciveId, true, new QueryFollowIdsCallback());
        }
    }

    public void queryFollowInfo(List<String> ids) {
        UserCenter.getInstance().getUserList(ids, isReflash, new QueryFollowInfoCallback());
    }

    /**
     * 刷新关注列表的用户id
     */
    public void refreshNewIds() {
        // This passes true where the own-id branch of queryFollowIds passes false; both reach the
        // observer through FollowIdsCallBack under TASK_QUERY_FOLLOW_ID.
        UserCenter.getInstance().getFollows(new FollowIdsCallBack(), true);
    }

    private class QueryFollowIdsCallback implements ICallback<UserIndexArray> {

        @Override
        public void onSuccess(UserIndexArray userIndexArray) {
            if (userIndexArray != null) {
                // A null result becomes an empty array, so the loop runs zero times and the
                // observer gets an empty list, not null.
                if (userIndexArray.getResult() == null) {
                    userIndexArray.setResult(new String[]{});
                }
                Log.d("QueryFollowIdsCallback", "onPublishSuccess: " + userIndexArray.toString());
                mFollowIds = userIndexArray.getResult();
                mFowIdList = new ArrayList<String>();
                // Drops duplicates and keeps first-seen order, e.g. ["a","b","a"] gives ["a","b"].
                for (String res : mFollowIds) {
                    if (!mFowIdList.contains(res))
                        mFowIdList.add(res);
                }
                mObserver.onExecuteSuccess(IChatFollowObserver.TASK_QUERY_FOLLOW_ID, mFowIdList);
            } else {
                // A null response body is reported as a failure with a null throwable.
                onFail(null);
            }
        }

        @Override
        public void onFail(Throwable throwable) {
            mObserver.onExecuteFail(IChatFollowObserver.TASK_QUERY_FOLLOW_ID, throwable);
        }
    }

    private class FollowIdsCallBack implements ICallback<List<String>> {

        @Override
        public void onSuccess(List<String> strings) {
            // These ids are copied as they come, without the duplicate check used for gateway
            // results.
            if (mFowIdList != null) {
                mFowIdList.clear();
            } else {
                mFowIdList = new ArrayList<>();
            }
            mFowIdList.addAll(strings);
            mObserver.onExecuteSuccess(IChatFollowObserver.TASK_QUERY_FOLLOW_ID, mFowIdList);
        }

        @Override
        public void onFail(Throwable throwable) {
            mObserver.onExecuteFail(IChatFollowObserver.TASK_QUERY_FOLLOW_ID, throwable);
        }
    }

    private class QueryFollowInfoCallback implements ICallback<List<User>> {

        @Override
        public void onSuccess(List<User> strings) {
            if (strings != null) {
                if (mFollowInfoList != null) {
                    mFollowInfoList.clear();
                } else {
                    mFollowInfoList = new ArrayList<>();
                }

                mFollowInfoList.addAll(strings);

                // Each user's relation is read from UserCenter by id and stored on the User before
                // reporting, so every item carries it.
                for (User user : mFollowInfoList) {
                    int relation = UserCenter.getInstance().getRelation(user.getId());

                    user.setRelation(relation);
                }

                mObserver.onExecuteSuccess(IChatFollowObserver.TASK_QUERY_FOLLOW, mFollowInfoList);
            } else {
                onFail(null);
            }
        }

        @Override
        public void onFail(Throwable throwable) {
            mObserver.onExecuteFail(IChatFollowObserver.TASK_QUERY_FOLLOW, throwable);
        }
    }

    public interface IChatFollowObserver extends ITaskObserver {
        int TASK_QUERY_FOLLOW_ID = 109;
        int TASK_QUERY_FOLLOW = 110;
        int TASK_CANCEL_FOLLOW = 2;
    }

    /**
     * Current user id from SocialContext; queryFollowIds compares against it to choose the id
     * source.
     */
    public String getLoginId() {
        return SocialContext.getInstance().getCurrentUserId();
    }
}
