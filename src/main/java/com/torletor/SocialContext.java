/*
 * Process-wide singleton that holds the signed-in user, that user's SocialDB and the application
 * Context. It routes navigation and activity tracking to a Hook supplied by the host. The current
 * user comes from TransoContext's stored user info, or falls back to the shared User.Visitor,
 * whose profile is fetched from UserCenter when its nickname is empty. onLogin rebuilds the user,
 * the database, the chat manager and the preference helper and clears UserCenter caches, while
 * onLogout tears these down and broadcasts TYPE_LOGOUT. setHook must be called before any
 * hook-forwarding method.
 */
package com.torletor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoContext;
import com.dortera.transo.event.Event;
import com.dortera.transo.model.HZHData;
import com.torletor.data.LoginService;
import com.torletor.data.SocialDB;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.utils.EventUtils;
import com.torletor.utils.GalleryFinalUtils;
import com.torletor.utils.SPHelper;
import com.torletor.utils.SocialChatManager;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;

import java.util.List;

public class SocialContext {
    private final static String TAG = "SocialContext";
    /**
     * Created eagerly when the class loads and returned by getInstance.
     */
    private static final SocialContext INSTANCE = new SocialContext();
    /**
     * Static and set by init or setAppContext, then read through getAppContext; it stays null
     * until one of them runs.
     */
    private static Context mAppContext;

    /**
     * Null until setHook runs, and every forwarding method below dereferences it directly.
     */
    private Hook mHook;
    private SocialDB mDatabase;
    /**
     * Filled lazily by getCurrentUser; after initUser it is either a User built from stored data
     * or the shared User.Visitor object.
     */
    private User mUser;

    public interface Hook {
        void exitLogin();

        void exit();

        void login();

        void logout(Context context, boolean back);

        void destroyActivities();

        void registerActivity(Activity activity);

        void unregisterActivity(Activity activity);

        Activity getCurrentActivity();

        List<User> getGroups();
    }

    /**
     * Uses stored user data when it is present. Otherwise it falls back to User.Visitor and starts
     * fetching the visitor's profile.
     */
    private void initUser() {
        HZHData data = TransoContext.getInstance().getUserInfo();
        mUser = data != null ? new User(data) : User.Visitor;
        if (data == null) {
            checkVisitor();
        }
    }

    /**
     * Acts only while the visitor's nickname is empty. If getUser throws synchronously, the method
     * schedules itself again after 800 ms and repeats until the call goes through; an asynchronous
     * onFail is ignored and not retried.
     */
    private void checkVisitor() {
        if (TextUtils.isEmpty(User.Visitor.getNickName())) {
            //用户没有信息请求一下服务器
            try {
                UserCenter.getInstance().getUser(User.Visitor.getId(), false, new ICallback<User>() {
                    @Override
                    public void onFail(Throwable e) {

                    }

                    @Override
                    public void onSuccess(User user) {
                        onUserUpdate(user);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                ThreadExecutor.getInstance().executeDelay(new Runnable() {
                    @Override
                    public void run() {
                        checkVisitor();
                    }
                }, 800);
            }
        }
    }

    /**
     * The anonymous id updates the shared Visitor in place, so every holder of User.Visitor sees
     * the new data. Any other user replaces mUser only when its id matches the current user. The
     * change event is dispatched for every non-null user, even when mUser is left untouched.
     */
    private void onUserUpdate(User user) {
        if (user == null) {
            return;
        }
        if (!TextUtils.equals(user.getId(), "sys-anonymous")) {
            if (TextUtils.equals(getCurrentUserId(), user.getId())) {
                mUser = user;
            }
        } else {
            User.Visitor.copy(user);
        }
        EventUtils.dispatchUserInfoChange(user);
    }

    private void closeDB() {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    //-public method
    public static SocialContext getInstance() {
        return INSTANCE;
    }

    public void init(Application context) {
        setAppContext(context);
        GalleryFinalUtils.init(context);
    }

    /**
     * True only when a database exists and its id equals the current user id.
     */
    public boolean isRightDBSession() {
        return mDatabase != null && TextUtils.equals(mDatabase.getId(), getCurrentUserId());
    }

    public void destroyActivities() {
        mHook.destroyActivities();
    }

    public void login() {
        mHook.login();
    }

    public void exitLogin() {
        mHook.exitLogin();
    }

    public void exit() {
        mHook.exit();
    }

    public void logout(Context context, boolean back) {
        mHook.logout(context, back);
    }

    /**
     * Because of the finally block, the in-memory user and the change event are updated even if
     * converting or persisting the data throws. mUser is replaced only for the current user. The
     * reason travels under the key tag, and the Bundle is empty when reason is null.
     */
    public void updateUser(User user, String reason) {
        try {
            HZHData data = HZHData.fromObject(user);
            TransoContext.getInstance().updateUserInfo(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (TextUtils.equals(user.getId(), getCurrentUserId())) {
                mUser = user;
            }
            Bundle bundle = new Bundle();
            if (reason != null) {
                bundle.putString("tag", reason);
            }
            EventUtils.dispatchUserInfoChange(user, bundle);
        }
    }

    /**
     * Re-persists and re-broadcasts the held user without a reason tag.
     */
    public void updateUser() {
        updateUser(mUser, null);
    }

    /**
     * Does nothing when the current id is null. A synchronous exception from getUser schedules
     * another attempt after 500 ms, while an asynchronous failure dispatches
     * TYPE_USER_INFO_REFRESH_FAILED and does not retry.
     */
    public void refreshUser() {
        if (getCurrentUserId() == null) {
            return;
        }
        try {
            UserCenter.getInstance().getUser(getCurrentUserId(), true, new ICallback<User>() {
                @Override
                public void onFail(Throwable e) {
                    e.printStackTrace();
                    AppEventHub.getInstance().dispatch(new Event(AppEvent.TYPE_USER_INFO_REFRESH_FAILED));
                }

                @Override
                public void onSuccess(User user) {
                    onUserUpdate(user);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ThreadExecutor.getInstance().executeDelay(new Runnable() {
                @Override
                public void run() {
                    refreshUser();
                }
            }, 500);
        }
    }

    /**
     * Resets to the visitor and fetches its profile when the nickname is empty.
     */
    public void setUserNull() {
        mUser = User.Visitor;
        checkVisitor();
    }

    /**
     * Order matters here. initUser runs first so that getCurrentUserId already returns the new id
     * when that user's cache entry is removed. The old database is closed before a fresh SocialDB
     * is created and built. TYPE_LOGIN is broadcast only when isFirstLogin is true.
     */
    public void onLogin(boolean isFirstLogin) {
        initUser();
        closeDB();
        mDatabase = new SocialDB();
        buildDatabase();
        SocialChatManager.getInstance().rebuild();
        SPHelper.getInstance().rebuild();
        UserCenter instance = UserCenter.getInstance();
        instance.removeUserCache(getCurrentUserId());
        instance.clear();
        instance.getAll(new ICallback<List<String>>() {
            @Override
            public void onFail(Throwable throwable) {
            }

            @Override
            public void onSuccess(List<String> strings) {
            }
        }, true);

        if (isFirstLogin) {
            AppEventHub.getInstance().dispatch(new Event(AppEvent.TYPE_LOGIN));
        }
    }

    /**
     * Logs out the login service, drops avatar caches, switches to the visitor and tears down chat
     * and the user cache. TYPE_LOGOUT is broadcast only after these steps.
     */
    public void onLogout() {
        LoginService.getInstance().logout();
        GlideUtil.releaseAvatarCache();
        setUserNull();
        SocialChatManager.getInstance().destroy();
        UserCenter.getInstance().clear();
        AppEventHub.getInstance().dispatch(new Event(AppEvent.TYPE_LOGOUT));
    }

    /**
     * Only broadcasts TYPE_KICK_OUT; no state changes here.
     */
    public void kickOut() {
        AppEventHub.getInstance().dispatch(new Event(AppEvent.TYPE_KICK_OUT));
    }

    /**
     * For a visitor it opens the login screen from the given activity and returns false.
     */
    public boolean checkSession(Activity activity) {
        if (isValidUser()) {
            return true;
        } else {
            SocialNavigator.getInstance().goLogin(activity, false);
            return false;
        }
    }

    public void registerActivity(Activity activity) {
        mHook.registerActivity(activity);
    }

    public void unregisterActivity(Activity activity) {
        mHook.unregisterActivity(activity);
    }

    public Activity getCurrentActivity() {
        return mHook.getCurrentActivity();
    }

    public List<User> getGroups() {
        return mHook.getGroups();
    }

    /**
     * Goes through getCurrentUser, so the first call may trigger initUser.
     */
    public String getCurrentUserId() {
        return getCurrentUser().getId();
    }

    /**
     * Initializes lazily on the first call; later calls return the held user without rereading
     * stored data.
     */
    public User getCurrentUser() {
        if (mUser == null) {
            initUser();
        }
        return mUser;
    }

    /**
     * Does nothing when no database has been created, for example before the first onLogin.
     */
    public void buildDatabase() {
        if (mDatabase != null) {
            mDatabase.build();
        }
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public SocialContext setHook(Hook hook) {
        this.mHook = hook;
        return this;
    }

    /**
     * Stores the context in the static field, where the whole process shares it.
     */
    public SocialContext setAppContext(Application appContext) {
        mAppContext = appContext;
        return this;
    }

    /**
     * Makes two checks: the object must not be the shared Visitor instance, and its id must not be
     * a visitor id as judged by BaseUser.isVisitor.
     */
    public boolean isValidUser() {
        return getCurrentUser() != User.Visitor && !BaseUser.isVisitor(getCurrentUserId());
    }
}
