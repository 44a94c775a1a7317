/*
 * Keeps a list of new friends and three callbacks that report the query, follow and clear tasks to
 * the observer, wrapping every failure in ChatException.
 */
package com.torletor.presentation.viewmodel.chat;

import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.ChatException;

import java.util.ArrayList;
import java.util.List;

public class NewFriendActivityModel implements IViewModel {

    /**
     * Created up front, so getNewFriendList never returns null.
     */
    private List<User> mNewFriendList = new ArrayList<>();

    private INewFriendObserver mObserver;

    public NewFriendActivityModel(INewFriendObserver observer){
        mObserver = observer;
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

    public void queryNewFriends(){
    }

    public void clearNewFriendsList() {
    }

    public void followFriend(int position) {
    }

    /**
     * Returns the live list, not a copy; appends and clears by the callbacks show up through the
     * returned reference.
     */
    public List<User> getNewFriendList() {
        return mNewFriendList;
    }

    public interface INewFriendObserver extends ITaskObserver {
        int TASK_QUERY_FRIEND = 1;
        int TASK_FOLLOW_FRIEND = 2;
        int TASK_CLEAR_NEW = 3;
    }

    private class QueryNewFriendCallback implements ICallback<List<User>>{

        @Override
        public void onSuccess(List<User> data) {
            if (data == null) {
                //服务端返回为空的处理
                mObserver.onExecuteFail(INewFriendObserver.TASK_QUERY_FRIEND,
                        new ChatException(2));
            } else {
                // The observer is notified before the data is appended, so a getNewFriendList call
                // inside that callback does not yet see the new users; successive results
                // accumulate rather than replace.
                mObserver.onExecuteSuccess(INewFriendObserver.TASK_QUERY_FRIEND, data);
                mNewFriendList.addAll(data);
            }
         }

        @Override
        public void onFail(Throwable throwable) {
            // The original throwable is wrapped, so observers see a ChatException for every
            // failure of this task.
            mObserver.onExecuteFail(INewFriendObserver.TASK_QUERY_FRIEND,
                    new ChatException(throwable));
        }
    }

    private class ClearNewFriendCallback implements ICallback<Boolean>{

        @Override
        public void onSuccess(Boolean data) {
            // The list is emptied before the observer is told, so it sees an empty list in its
            // callback.
            mNewFriendList.clear();
            mObserver.onExecuteSuccess(INewFriendObserver.TASK_CLEAR_NEW);
        }

        @Override
        public void onFail(Throwable throwable) {
            mObserver.onExecuteFail(INewFriendObserver.TASK_CLEAR_NEW,
                    new ChatException(throwable));
        }
    }

    private class FollowFriendCallback implements ICallback<Boolean>{

        @Override
        public void onSuccess(Boolean data) {
            // The Boolean result is not checked; any success reply is reported without a payload.
            mObserver.onExecuteSuccess(INewFriendObserver.TASK_FOLLOW_FRIEND);
        }

        @Override
        public void onFail(Throwable throwable) {
            mObserver.onExecuteFail(INewFriendObserver.TASK_FOLLOW_FRIEND,
                    new ChatException(throwable));
        }
    }
}
