/*
 * Loads user profiles through UserCenter and relays app-wide user-info events to a MeObserver. The
 * constructor registers an event handler on AppEventHub for user-info changes and refresh
 * failures, and destroy unregisters it. Every other lifecycle method is empty. Subclasses such as
 * the edit and mail-set models share this wiring.
 */
package com.pelvovio.presentation.viewmodel;

import android.text.TextUtils;
import android.util.Log;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.EventUtils;
import com.torletor.utils.UserCenter;

import java.util.ArrayList;
import java.util.List;

public class MeViewModel implements IViewModel {

    /**
     * This value is compared with the "tag" string in a user-info event's extras.
     */
    public static final String USER_REFRESH_TAG = "MeViewModel";

    public interface MeObserver extends ITaskObserver {
        int TASK_TYPE_USER = 598;
        int TASK_UPDATE = 599;
        int TASK_USER_OWN_INFO = 502;
    }

    private MeObserver mObesever;

    private EventHandler mEventHandler = new EventHandler() {
        @Override
        public int handle(Event event) {
            switch (event.Type) {
                case AppEvent.TYPE_USER_INFO_CHANGED:
                    // TextUtils.equals treats null against a string as unequal, so an event
                    // without a tag is not skipped.
                    String tag = event.getExtra().getString("tag");
                    if (TextUtils.equals(tag, USER_REFRESH_TAG)) {
                        // Updates tagged with this model's own tag are ignored.
                        break;
                    }
                    User user = EventUtils.resolveUserFromEvent(event);
                    if (user != null) {
                        mObesever.onExecuteSuccess(MeObserver.TASK_TYPE_USER, user);
                    }
                    break;
                case AppEvent.TYPE_USER_INFO_REFRESH_FAILED:
                    // Refresh failures are reported with a null throwable, so observers must not
                    // assume a cause is present.
                    mObesever.onExecuteFail(MeObserver.TASK_TYPE_USER, null);
                    break;
            }
            return 0;
        }
    };

    public MeViewModel(MeObserver observer) {
        mObesever = observer;
        AppEventHub.getInstance().register(mEventHandler, AppEvent.TYPE_USER_INFO_CHANGED, AppEvent.TYPE_USER_INFO_REFRESH_FAILED);
    }

    /**
     * Fetches one user and reports the list under TASK_UPDATE. A null list produces no callback at
     * all.
     */
    public void getNetInfo(String id) {
        List<String> ids = new ArrayList<String>();
        ids.add(id);
        UserCenter.getInstance().getUserList(ids, true, new ICallback<List<User>>() {
            @Override
            public void onFail(Throwable throwable) {
                mObesever.onExecuteFail(MeObserver.TASK_UPDATE, throwable);

            }

            @Override
            public void onSuccess(List<User> users) {
                if (users != null) {
                    mObesever.onExecuteSuccess(MeObserver.TASK_UPDATE, users);
                    Log.d("TAG", "onPublishSuccess: " + users.toString());
                }
            }
        });
    }

    /**
     * A null or empty id returns at once with no callback, not even a start signal. Otherwise the
     * start signal goes out, then success with the list, or failure with a null cause when the
     * list is null.
     */
    public void refreshUser(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        mObesever.onStartExecuting(MeObserver.TASK_USER_OWN_INFO);
        List<String> ids = new ArrayList<>();
        ids.add(userId);
        UserCenter.getInstance().getUserList(ids, true, new ICallback<List<User>>() {
            @Override
            public void onFail(Throwable throwable) {
                mObesever.onExecuteFail(MeObserver.TASK_USER_OWN_INFO, throwable);
            }

            @Override
            public void onSuccess(List<User> users) {
                if (users != null) {
                    mObesever.onExecuteSuccess(MeObserver.TASK_USER_OWN_INFO, users);
                } else {
                    mObesever.onExecuteFail(MeObserver.TASK_USER_OWN_INFO, null);
                }
            }
        });
    }


    @Override
    public void start() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {
        // Must be called when the screen goes away. Otherwise the handler keeps receiving events
        // and calling the observer.
        AppEventHub.getInstance().unregister(mEventHandler);
    }
}
