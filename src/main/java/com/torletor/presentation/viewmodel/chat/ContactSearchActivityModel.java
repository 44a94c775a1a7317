/*
 * Filters the current user's friends by nickname. The first search fetches friend ids from the
 * HTTP gateway, then the user records from UserCenter, and caches them in mFriendList; later
 * searches filter that cache without a network call. mFindNick holds the latest search term, so a
 * load that completes after several searches filters with the most recent one.
 */
package com.torletor.presentation.viewmodel.chat;

import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.data.bean.user.UserIndexArray;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.UserCenter;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchActivityModel implements IViewModel {

    private IContactSearchObserver mObserver;
    private List<User> mFriendList;
    private String mFindNick;
    private String mUserId;
    /**
     * Case-sensitive substring match in list order; an empty nick matches every user. Example:
     * "an" matches "Dana" but not "ANNA".
     */
    private List<User> findSame( String nick, List<User> list) {

        List<User> uList = new ArrayList<>();
        for (User user : list) {
            if (user.getNickName().contains(nick)) {
                uList.add(user);
            }
        }

        return uList;
    }

    public ContactSearchActivityModel(IContactSearchObserver mObserver) {
        this.mObserver = mObserver;
        mUserId= SocialContext.getInstance().getCurrentUserId();
    }

    public void search(String nick) {
        mFindNick = nick;
        // mFriendList is only set in UserInfoCallback, so once loaded every search on this
        // instance filters that same snapshot.
        if(mFriendList!=null){
            mObserver.onExecuteSuccess(IContactSearchObserver.TASK_QUERY_FRIEND, findSame(mFindNick,mFriendList));

        }else{
            SocialHttpGate.getInstance().getFriends(mUserId,false,new QueryFriendsCallback());
        }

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

    public interface IContactSearchObserver extends ITaskObserver {
        int TASK_QUERY_FRIEND = 1;
    }

    private class QueryFriendsCallback implements ICallback<UserIndexArray> {

        @Override
        public void onSuccess(UserIndexArray data) {

            if (data != null && data.getResult() != null) {
                List<String> list = new ArrayList<>();
                String[] res = data.getResult();
                for (String re : res) {
                    list.add(re);
                }
                // The id array is copied into a list because getUserList takes a list.
                UserCenter.getInstance().getUserList(list,false,new UserInfoCallback());
            } else {
                // With no ids the observer gets a plain Object rather than a list, and mFriendList
                // stays null, so the next search fetches again.
                mObserver.onExecuteSuccess(IContactSearchObserver.TASK_QUERY_FRIEND, new Object());
            }
        }

        @Override
        public void onFail(Throwable throwable) {
            mObserver.onExecuteFail(IContactSearchObserver.TASK_QUERY_FRIEND, throwable);
        }
    }
    private class UserInfoCallback implements ICallback<List<User>> {

        @Override
        public void onSuccess(List<User> data) {


            // A null result is cached as an empty list, so later searches return empty results
            // without fetching.
            if(data==null){
                  mFriendList =new ArrayList<>();
            }else{
                 mFriendList=data;
            }
            mObserver.onExecuteSuccess(IContactSearchObserver.TASK_QUERY_FRIEND, findSame(mFindNick, mFriendList));

        }

        @Override
        public void onFail(Throwable throwable) {
            mObserver.onExecuteFail(IContactSearchObserver.TASK_QUERY_FRIEND, throwable);
        }
    }

    public void goUserInfo(String id) {
        // Opens the given user's home page from the observer's view context.
        SocialNavigator.getInstance().goUserHome(mObserver.getViewContext(),  id);
    }
}
