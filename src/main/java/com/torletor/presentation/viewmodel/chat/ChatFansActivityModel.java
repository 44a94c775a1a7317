/*
 * Loads a fans list in two steps: an id query, then a User lookup for those ids. The id query goes
 * through UserCenter for the logged-in user and through SocialHttpGate for anyone else, whose
 * array result is deduplicated; both report under TASK_FANS_ID. queryFansInfo then fetches the
 * users, stamps each with its relation from UserCenter and reports under TASK_QUERY_FANS. Results
 * reach the observer directly from the callbacks.
 */
package com.torletor.presentation.viewmodel.chat;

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

public class ChatFansActivityModel implements IViewModel {

    /**
     * Passed by queryFansInfo as the flag to getUserList; it stays false unless the view sets it.
     */
    public boolean isReflash = false;

    private List<String> mFansIdList;
    /**
     * Raw id array from the last query about another user, duplicates included.
     */
    private String[] mFansIds;
    private List<User> mFanInfoList;
    private IChatFansObserver mObserver;

    public ChatFansActivityModel(IChatFansObserver observer) {
        mObserver = observer;
    }

    @Override
    public void destroy() {

    }

    public String getLoginId() {
        return SocialContext.getInstance().getCurrentUserId();
    }

    @Override
    public void pause() { }

    /**
     * id must not be null, since equals is called on it.
     */
    public void queryFansIds(String id) {
        if (id.equals(getLoginId())) {
            UserCenter.getInstance().getFans(new FanIdsCallBack(), false);
        } else {
            SocialHttpGate.getInstance().getFans(id, true, new QueryFanIdsCallback());
        }
    }

    public void queryFansInfo(List<String> fansIds) {
        UserCenter.getInstance().getUserList(fansIds, isReflash, new QueryFansInfoCallback());
    }

    @Override
    public void resume() {

    }

    /**
     * Same own-fans query as queryFansIds, but with UserCenter's flag set to true.
     */
    public void refreshNewIds() {
        UserCenter.getInstance().getFans(new FanIdsCallBack(), true);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    private class FanIdsCallBack implements ICallback<List<String>> {

        @Override
        public void onFail(Throwable e) {
            mObserver.onExecuteFail(IChatFansObserver.TASK_FANS_ID, e);
        }

        @Override
        public void onSuccess(List<String> fanIds) {
            // Cleared and refilled in place, unlike the other-user path, which builds a new list
            // on each success.
            if (mFansIdList != null) {
                mFansIdList.clear();
            } else {
                mFansIdList = new ArrayList<>();
            }
            mFansIdList.addAll(fanIds);
            mObserver.onExecuteSuccess(IChatFansObserver.TASK_FANS_ID, mFansIdList);
        }
    }

    private class QueryFanIdsCallback implements ICallback<UserIndexArray> {
        @Override
        public void onFail(Throwable e) {
            mObserver.onExecuteFail(IChatFansObserver.TASK_FANS_ID, e);
        }

        @Override
        public void onSuccess(UserIndexArray userIndexArray) {
            if (userIndexArray != null) {
                // A null result becomes an empty array, so the observer gets an empty list rather
                // than a failure.
                if (userIndexArray.getResult() == null) {
                    userIndexArray.setResult(new String[0]);
                }
                Log.d("QueryFanIdsCallback", "onPublishSuccess: " + userIndexArray.toString());
                mFansIds = userIndexArray.getResult();
                mFansIdList = new ArrayList<>();
                // Keeps the first occurrence of each id in array order: [a, b, a] becomes [a, b].
                // contains scans the list, so the cost grows with the square of the id count.
                for (String oneId : mFansIds) {
                    if (!mFansIdList.contains(oneId)) {
                        mFansIdList.add(oneId);
                    }
                }
                mObserver.onExecuteSuccess(IChatFansObserver.TASK_FANS_ID, mFansIdList);
            } else {
                // A missing response is reported as a TASK_FANS_ID failure with a null error.
                onFail(null);
            }
        }
    }

    private class QueryFansInfoCallback implements ICallback<List<User>> {

        @Override
        public void onFail(Throwable e) {
            mObserver.onExecuteFail(IChatFansObserver.TASK_QUERY_FANS, e);
        }

        @Override
        public void onSuccess(List<User> invitedFriendInfo) {
            if (invitedFriendInfo != null) {
                if (mFanInfoList != null) {
                    mFanInfoList.clear();
                } else {
                    mFanInfoList = new ArrayList<>();
                }
                mFanInfoList.addAll(invitedFriendInfo);
                // Each user's relation is looked up by id in UserCenter after the copy, so the
                // observer receives users already marked with it.
                for (User info : mFanInfoList) {
                    info.setRelation(UserCenter.getInstance().getRelation(info.getId()));
                }
                mObserver.onExecuteSuccess(IChatFansObserver.TASK_QUERY_FANS, mFanInfoList);
            } else {
                onFail(null);
            }
        }
    }

    public interface IChatFansObserver extends ITaskObserver {
        /**
         * Not used by this class.
         */
        int TASK_FOLLOW_FANS = 2;
        int TASK_FANS_ID = 115;
        int TASK_QUERY_FANS = 116;
    }
}
