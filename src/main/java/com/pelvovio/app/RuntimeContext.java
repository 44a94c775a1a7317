/*
 * Holds the app-wide runtime state as one eagerly built singleton, which registers itself as the
 * SocialContext hook so social code can reach activities, login and logout. Startup runs through
 * preInit, which moves the status from idle to busy, waits for writable storage, initialises
 * Transo, calls init (social, regions, login listener, URL routes, maps, location) and then
 * analytics before reporting finished to a weakly held callback. Login and logout share one
 * per-user database: it is rebuilt only when its id no longer matches the current user. A static,
 * lock-guarded list keeps open activities in registration order, with the last entry treated as
 * the top of the stack.
 */
package com.pelvovio.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.request.target.ViewTarget;
import com.dortera.transo.TransoContext;
import com.dortera.transo.event.Event;
import com.pelvovio.R;
import com.pelvovio.consts.Config;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.init.NotifyInit;
import com.pelvovio.data.misc.DataRefreshHelper;
import com.pelvovio.data.misc.NetworkLocator;
import com.pelvovio.data.misc.PelvovioDB;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBSPHelper;
import com.pelvovio.utils.RemoveAccoutHelper;
import com.branebex.RegionManager;
import com.branebex.bean.City;
import com.branebex.bean.FullRegion;
import com.torletor.SocialContext;
import com.torletor.data.LoginService;
import com.torletor.data.bean.user.User;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.location.BDLocationProvider;
import com.torletor.location.BaiduMapSDK;
import com.torletor.location.LocationService;
import com.torletor.utils.AppSP;
import com.torletor.utils.FileUtil;
import com.torletor.utils.UrlMapping;
import com.umeng.analytics.MobclickAgent;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiProvider;
import com.vanniktech.emoji.emoji.EmojiCategory;
import com.vanniktech.emoji.ios.IosEmojiProvider;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RuntimeContext implements SocialContext.Hook {

    /**
     * Status values move in one direction: idle until preInit, busy while it runs, finished once
     * init completes.
     */
    public static final int STATUS_BUSY = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_IDLE = 0;
    private static final String TAG = "RuntimeContext";

    public static Context getAppContext() {
        return mApp;
    }

    private static final RuntimeContext INSTANCE = new RuntimeContext();

    public static RuntimeContext getInstance() {
        return INSTANCE;
    }

    private static Context mApp;
    /**
     * Static list of live activities, guarded by synchronizing on itself; registerActivity
     * appends, so the last element is the most recent.
     */
    private static ArrayList<Activity> mActivities = new ArrayList<Activity>();
    private AppExceptionHandler mExceptionHandler;
    private boolean mCheckedCity = false;

    private PelvovioDB mDatabase;
    /**
     * Held weakly, so whoever calls setCallback must keep its own strong reference or no callbacks
     * will arrive.
     */
    private WeakReference<ContextCallback> mCallback;
    private WeakReference<Activity> mHomeActivityRef;

    private FullRegion mRegion = null;
    private int mStatus = STATUS_IDLE;
    private boolean mDelayInited = false;
    /**
     * Counts storage checks across every call; it is never reset, so the ten-attempt limit in
     * waitForWriteSD is shared by all callers.
     */
    private int mCheckSDCount = 0;

    private RuntimeContext() {
        SocialContext.getInstance().setHook(this);
    }

    private void closeDB() {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    private synchronized void doPreinit(Application app) {
        // Glide keeps its request under its own tag id, so the app's views keep their plain tags.
        ViewTarget.setTagId(R.id.glide_tag);
        waitForWriteSD();

        TransoContext.initlialize(app);

        RuntimeContext.getInstance().init(app);

        initUMeng(app);

        mStatus = STATUS_FINISHED;
        // The callback is notified on the thread that called preInit, after init and analytics
        // setup have run.
        ContextCallback callback = (mCallback != null) ? mCallback.get() : null;
        if (callback != null) {
            callback.onInitFinished();
        }
    }

    private FullRegion initRegion() {
        // Reads the same "region" key that setRegion writes; a missing value falls back to the
        // default city.
        String regionName = AppSP.getInstance().getString("region", null);
        return createRegionByName(regionName, true);
    }

    private void initUrlMapping() {
        UrlMapping urlMap = UrlMapping.getInstance();

        urlMap.register("team/detail/([^.]*)\\.html", "team/detail?team_id=$1");
        urlMap.register("game/detail/([^.]*)\\.html", "game/detail?game_id=$1");
        urlMap.register("feed/detail/([^.]*)\\.html", "feed/detail?feed_id=$1");
        urlMap.register("team/apply/([^.]*)/([^.]*).html", "team/apply?team_id=$1&operation_id=$2");
        urlMap.register("team/invitation/([^.]*)/([^.]*).html", "team/invitation?team_id=$1&operation_id=$2");
        urlMap.register("game/apply/([^.]*)/([^.]*).html", "game/apply?game_id=$1&operation_id=$2");
        urlMap.register("game/invitation/([^.]*)/([^.]*).html", "game/invitation?game_id=$1&operation_id=$2");
        urlMap.register("device/bind/([^.]*)\\.html", "device/bind?device_id=$1");
    }

    private void login(boolean afterLogout) {
        Log.i(TAG, "On login");
        // When the open database already belongs to the current user, only the user data is
        // refreshed and a login event sent, and the database is kept.
        if (mDatabase != null && TextUtils.equals(mDatabase.getId(), TransoContext.getInstance().getCurrentUserId())) {
            Log.i(TAG, "On login simply");
            SocialContext.getInstance().refreshUser();
            AppEventHub.getInstance().dispatch(new Event(AppEvent.TYPE_LOGIN));
        } else {
            // Otherwise the database is closed and rebuilt for the new user; afterLogout is true
            // when called from logout, so onLogin gets false in that case.
            SocialContext.getInstance().onLogin(!afterLogout);
            closeDB();
            PBSPHelper.getInstance().rebuild();
            mDatabase = new PelvovioDB();
            buildDatabase();
            // The notification defaults go into each user's new preferences (SPHelper is per user).
            new NotifyInit().init(mApp);
        }
    }

    private void waitForWriteSD() {
        // 等待SD卡挂载完成，可写入后再继续
        mCheckSDCount++;
        try {
            Log.i("Write", "SD state: " + Environment.getExternalStorageState());
            File testFile = FileUtil.createTempFile();
            if (testFile != null && testFile.exists()) {
                // SD卡已经挂载完成
            } else {
                if (mCheckSDCount < 10) {
                    Thread.sleep(50);
                    waitForWriteSD();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until login has created a database.
     */
    public void buildDatabase() {
        if (mDatabase != null) {
            mDatabase.build();
        }
    }

    /**
     * Empty or null names give null unless useDefault is set; a name RegionManager cannot match
     * also gives null, and a match yields a region that holds only the city.
     */
    public FullRegion createRegionByName(String name, boolean useDefault) {
        if (TextUtils.isEmpty(name)) {
            if (!useDefault) {
                return null;
            }

            // Default city when no region has been saved.
            name = "成都";
        }
        City city = RegionManager.getInstance().searchCity(name);
        if (city != null) {
            return new FullRegion(null, city, null);
        }

        return null;
    }

    /**
     * Runs its body at most once per process thanks to the flag and the lock; init calls it after
     * an attempted login even when login throws.
     */
    public synchronized void delayInit() {
        if (mDelayInited) {
            return;
        }
        mDelayInited = true;
        getAppContext();

        EmojiManager.install(new MyEmojiProvider());

        File tempDir = FileUtil.getTempRoot();
        if (tempDir != null && tempDir.exists()) {
            // Clears the whole temporary root once per process.
            FileUtil.deleteFile(tempDir);
        }
    }

    @Override
    public void destroyActivities() {
        synchronized (mActivities) {
            Iterator<Activity> iterator = mActivities.iterator();
            Activity activity;
            while (iterator.hasNext()) {
                activity = iterator.next();
                // Activities already finishing are not finished again, but every entry is removed,
                // so the list is empty afterwards.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                iterator.remove();
            }
        }
    }

    @Override
    public void exit() {
        LoginService.getInstance().stopListen();
        destroyActivities();
        ContextCallback callback = getCallback();
        if (callback != null) {
            callback.onExit();
        }
    }

    @Override
    public void exitLogin() {
        // The callback hears about the logout before it runs, and logout here always closes every
        // open activity.
        ContextCallback callback = getCallback();
        if (callback != null) {
            callback.onExitLogin();
        }
        logout(getAppContext(), true);
    }

    /**
     * Finishes the top num activities, or none at all when fewer than num are registered; for
     * example with five registered and num 2, indices 4 and 3 are finished.
     */
    public void finishActivityStack(int num) {
        if (num <= 0) {
            return;
        }
        List<Activity> activities = RuntimeContext.mActivities;
        // The size is read before the lock is taken, so the list is assumed not to shrink in
        // between; the catch keeps a failed lookup from stopping the method.
        int size = activities.size();

        if (size < num) {
            return;
        }

        Activity[] finishList = new Activity[num];
        synchronized (mActivities) {
            try {
                for (int i = 0; i < num; i++) {
                    int top = size - (i + 1);
                    finishList[i] = activities.get(top);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Activities are finished after the lock is released, working from the copied array rather
        // than the live list.
        try {
            for (Activity activity : finishList) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the activity directly below the current one; with [A, B, C] and C current, B is
     * finished, and nothing happens when the current activity is first or alone.
     */
    public void finishLast() {
        synchronized (mActivities) {
            if (mActivities.size() > 1) {
                for (int i = 0; i < mActivities.size(); i++) {
                    if (mCurrentActivity == mActivities.get(i)) {
                        if (i > 0) {
                            Activity last = mActivities.get(i - 1);
                            if (last != null) {
                                last.finish();
                            }
                        }
                    }
                }
            }
        }
    }

    public ContextCallback getCallback() {
        return (mCallback != null) ? mCallback.get() : null;
    }

    private static Activity mCurrentActivity;

    @Override
    public Activity getCurrentActivity() {
        // Falls back to the weakly held home activity when nothing is registered as current.
        if (mCurrentActivity != null) {
            return mCurrentActivity;
        } else {
            return (mHomeActivityRef != null) ? mHomeActivityRef.get() : null;
        }
    }

    @Override
    public List<User> getGroups() {
        List<User> groups = null;
        TeamArrayResp teamResp = TeamMatchHelper.getLocalTeam();
        if (teamResp != null && teamResp.getCount() > 0) {
            Team[] teams = teamResp.getResult();
            for (Team team : teams) {
                String groupId = team.getGroupId();
                if (!TextUtils.isEmpty(groupId)) {
                    User group = new User(groupId, team.getName(), team.getBadge());

                    if (groups == null) {
                        groups = new ArrayList<User>();
                    }
                    groups.add(group);
                }
            }
        }

        return groups;
    }

    public FullRegion getRegion() {
        // Loaded lazily from preferences on first use; a later setRegion replaces the cached
        // value.
        if (mRegion == null) {
            mRegion = initRegion();
        }

        return mRegion;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean hasCheckedCity() {
        return mCheckedCity;
    }

    /**
     * Login is attempted only when Transo already holds user info; without it delayInit is not run
     * here.
     */
    public void init(Application app) {
        SocialContext.getInstance().init(app);
        try {
            RegionManager.getInstance().init(app);
        } catch (IOException e) {
            e.printStackTrace();
        }

        LoginService.getInstance().listen();

        if (TransoContext.getInstance().getUserInfo() != null) {
            try {
                login();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                delayInit();
            }
        }

        initUrlMapping();

        BaiduMapSDK.init(app);

        // The Baidu provider is primary and the network locator is the fallback, set up after the
        // map SDK has been initialised.
        LocationService.setup(app)
                .setProvider(new BDLocationProvider(app))
                .setStandbyProvider(new NetworkLocator())
                .setOptions(null);
    }

    public void initUMeng(Application app) {
        // Debug builds turn off the analytics crash capture and install the app's own exception
        // handler; release builds read the key and channel from manifest meta-data and let
        // analytics catch crashes.
        if (Config.DEBUG) {
            MobclickAgent.setCatchUncaughtExceptions(false);
            mExceptionHandler = new AppExceptionHandler(app);
        } else {
            try {
                ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Bundle bundle = appInfo.metaData;
                    if (bundle != null) {
                        String appKey = bundle.getString("UMENG_APPKEY");
                        String umengChannel = bundle.getString("UMENG_CHANNEL");

                        // Analytics is started only when the manifest carries a meta-data bundle.
                        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(app, appKey, umengChannel));
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            MobclickAgent.setCatchUncaughtExceptions(true);
        }
        // A return to the app within 10 seconds (10 * 1000 ms) continues the same analytics
        // session.
        MobclickAgent.setSessionContinueMillis(10 * 1000);
        MobclickAgent.openActivityDurationTrack(false);
    }

    public boolean isRightDBSession() {
        // Checks against SocialContext's user id, while login compares against TransoContext's;
        // with no database this is false.
        return (mDatabase != null) ? TextUtils.equals(mDatabase.getId(), SocialContext.getInstance().getCurrentUserId()) : false;
    }

    @Override
    public void login() {
        login(false);
    }

    @Override
    public void logout(Context context, boolean destroyActivities) {
        DataRefreshHelper.getInstance().discard();
        SocialContext.getInstance().onLogout();

        if (destroyActivities) {
            destroyActivities();
        }
        LoginService.getInstance().loginAnonymously();
        login(true);
        // Account removal failures are only logged, so logout still completes.
        try {
            RemoveAccoutHelper.getHelper().removeAllAccount(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always records the application context, but runs initialisation only from the idle state, so
     * repeated calls do nothing more.
     */
    public synchronized void preInit(Application app) {
        mApp = app;
        SocialContext.getInstance().setAppContext(app);
        if (mStatus == STATUS_IDLE) {
            mStatus = STATUS_BUSY;
            doPreinit(app);
        }
    }

    @Override
    public void registerActivity(Activity activity) {
        synchronized (mActivities) {
            // The newest registration becomes current and goes to the top of the stack.
            mCurrentActivity = activity;
            mActivities.add(activity);
        }
    }

    public void setCallback(ContextCallback callback) {
        mCallback = new WeakReference<ContextCallback>(callback);
    }

    public void setCityChecked(boolean checked) {
        mCheckedCity = checked;
    }

    public void setHomeActivity(Activity activity) {
        mHomeActivityRef = new WeakReference<Activity>(activity);
    }

    public void setRegion(FullRegion region) {
        mRegion = region;
        // A null region clears the stored name; only a non-null region resets the default location
        // and announces the city switch.
        String regionName = (region != null) ? region.cityName : null;
        AppSP.getInstance().putApply("region", regionName);

        if (region != null) {
            LocationService.getInstance().setDefaultLocation(ConvertUtil.getMockLocation());
            AppEventHub.getInstance().dispatch(new Event(PBEvent.CITY_SWITCHED));
        }
    }

    @Override
    public void unregisterActivity(Activity activity) {
        synchronized (mActivities) {
            mActivities.remove(activity);
            // When the current activity leaves, the new top of the stack becomes current, or null
            // if the list is empty; removing an activity that is no longer in the list leaves the
            // list unchanged.
            if (mCurrentActivity == activity) {
                mCurrentActivity = null;
                if (mActivities.size() > 0) {
                    mCurrentActivity = mActivities.get(mActivities.size() - 1);
                }
            }
        }
    }

    /**
     * Wraps the iOS emoji set but exposes only its first category.
     */
    private class MyEmojiProvider implements EmojiProvider {
        private IosEmojiProvider innerProvider;

        public MyEmojiProvider() {
            innerProvider = new IosEmojiProvider();
        }

        @Override
        @NonNull
        public EmojiCategory[] getCategories() {
            return new EmojiCategory[]{innerProvider.getCategories()[0]};
        }
    }

    /**
     * Receives startup completion and the two exit paths; held weakly by the singleton.
     */
    public interface ContextCallback {

        void onExit();

        void onExitLogin();

        void onInitFinished();
    }

}
