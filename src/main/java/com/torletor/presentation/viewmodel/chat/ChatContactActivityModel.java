/*
 * Serves the contacts screen: click handlers open other screens through SocialNavigator, and two
 * lookups run through UserCenter. queryFriendsIds delivers the friend id list under TASK_GET_IDS.
 * queryFriendsInfo turns an id list, such as that one, into User records under TASK_QUERY_FRIENDS.
 * Both callbacks call the observer directly, and failures of either lookup are reported under
 * TASK_QUERY_FRIENDS.
 */
package com.torletor.presentation.viewmodel.chat;

import android.util.Log;

import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.UserCenter;

import java.util.ArrayList;
import java.util.List;

public class ChatContactActivityModel implements IViewModel {

    private IChatContactObserver mObserver;
    private List<User> mFriendInfoList;
    /**
     * Public, and handed to the observer as the same instance. Each successful id query clears and
     * refills this list in place, so a list the observer kept changes with it.
     */
    public List<String> mFriIDList;
    /**
     * Current user id captured at construction, used to open that user's fans and follow lists.
     */
    private String mUserId;

    public ChatContactActivityModel(IChatContactObserver observer) {
        mObserver = observer;
        mUserId = SocialContext.getInstance().getCurrentUserId();
    }

    @Override
    public void destroy() {

    }

    public void onAddFriendClick() {
        SocialNavigator.getInstance().goChatAdd(mObserver.getViewContext());
    }

    public void onFansClick() {
        SocialNavigator.getInstance().goChatFans(mObserver.getViewContext(), mUserId);
    }

    public void onFollowClick() {
        SocialNavigator.getInstance().goChatFollow(mObserver.getViewContext(), mUserId);
    }

    public void onFriendListItemClick(String friendId) {
        SocialNavigator.getInstance().goUserHome(mObserver.getViewContext(), friendId);
    }

    public void onNewFriendClick() {
        SocialNavigator.getInstance().goNewFriend(mObserver.getViewContext());
    }

    public void onSearchClick() {
        SocialNavigator.getInstance().goContactSearch(mObserver.getViewContext());
    }

    @Override
    public void pause() {

    }

    /**
     * query friends ids
     */
    public void queryFriendsIds() {
        Log.d("UserCenter", "queryFriendsIds: ");
        UserCenter.getInstance().getFriends(new FriendIdsCallback(), false);
    }

    public void queryFriendsInfo(List<String> ids) {
        UserCenter.getInstance().getUserList(ids, false, new QueryFriendsInfoCallback());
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

    private class FriendIdsCallback implements ICallback<List<String>> {

        @Override
        public void onFail(Throwable e) {
            mObserver.onExecuteFail(IChatContactObserver.TASK_QUERY_FRIENDS, e);
        }

        @Override
        public void onSuccess(List<String> ids) {
            if (mFriIDList != null) {
                mFriIDList.clear();
            } else {
                mFriIDList = new ArrayList<>();
            }
            mFriIDList.addAll(ids);
            mObserver.onExecuteSuccess(IChatContactObserver.TASK_GET_IDS, mFriIDList);
        }
    }

    private class QueryFriendsInfoCallback implements ICallback<List<User>> {

        @Override
        public void onFail(Throwable e) {
            mObserver.onExecuteFail(IChatContactObserver.TASK_QUERY_FRIENDS, e);
        }

        @Override
        public void onSuccess(List<User> invitedFriendInfo) {
            // A null result is treated as a failure with a null error, so the observer sees
            // onExecuteFail(TASK_QUERY_FRIENDS, null).
            if (invitedFriendInfo != null) {
                // Like the id list, this list is cleared and refilled in place, and the observer
                // receives this same instance.
                if (mFriendInfoList != null) {
                    mFriendInfoList.clear();
                } else {
                    mFriendInfoList = new ArrayList<>();
                }
                mFriendInfoList.addAll(invitedFriendInfo);
                Log.d("QueryFriends", "onPublishSuccess: wei判断" + invitedFriendInfo.toString());
                mObserver.onExecuteSuccess(IChatContactObserver.TASK_QUERY_FRIENDS,
                        mFriendInfoList);
            } else {
                onFail(null);
            }
        }
    }

    public interface IChatContactObserver extends ITaskObserver {
        int TASK_QUERY_FRIENDS = 101;
        int TASK_GET_IDS = 102;
    }
}
