/*
 * Sends a user search through the HTTP gateway and reports the outcome to the observer under
 * TASK_SEARCH_USER.
 */
package com.torletor.presentation.viewmodel.chat;

import com.torletor.data.bean.social.SearchUserParam;
import com.torletor.data.bean.user.UserArrayResp;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.Arrays;

public class ChatSearchActivityModel implements IViewModel {
    public static final int PHONE = 1;
    public static final int NICKNAME = 2;
    private IChatSearchObserver mObserver;
    private SocialHttpGate mHttp;

    public ChatSearchActivityModel(IChatSearchObserver observer) {
        mObserver = observer;
        mHttp = SocialHttpGate.getInstance();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    public interface IChatSearchObserver extends ITaskObserver {
        int TASK_SEARCH_USER = 1;
    }

    public void searchUser(SearchUserParam param) {
        mHttp.searchUser(param, new ICallback<UserArrayResp>() {

            @Override
            public void onSuccess(UserArrayResp result) {
                // A non-empty result gives the observer a fixed-size list view of the array plus
                // count and total; a null or empty array gives a success with no data, so the
                // observer must handle both call shapes.
                if (result.getResult() != null && result.getResult().length > 0) {
                    mObserver.onExecuteSuccess(IChatSearchObserver.TASK_SEARCH_USER,
                            Arrays.asList(result.getResult()), result.getCount(), result.getTotal());
                } else {
                    mObserver.onExecuteSuccess(IChatSearchObserver.TASK_SEARCH_USER);
                }
            }

            @Override
            public void onFail(Throwable e) {
                // The gateway's throwable is passed through unchanged.
                mObserver.onExecuteFail(IChatSearchObserver.TASK_SEARCH_USER, e);
            }
        });
    }

}
