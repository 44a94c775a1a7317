/*
 * Keeps the current user's fan, follow, blacklist and friend id lists in memory, along with a
 * cache of User profiles, behind one shared instance. Each id getter answers from memory once the
 * status bits show its list is loaded. Otherwise it fetches through SocialHttpGate using
 * OtherCallback objects, each of which stores one list, sets its bit and starts the next fetch in
 * a chain. The chain ends in IdsCallBack, which derives friends as the fans the user also follows
 * and hands the caller a copy. The updateMemory methods edit the lists locally and keep friends in
 * step. getUser and getUserList answer from the profile cache first and request the rest, with
 * RequestCallback retrying when the network is missing and caching what comes back.
 */
package com.torletor.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.telnevan.task.IFuture;
import com.telnevan.task.TaskCallback;
import com.dortera.transo.Response;
import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoException;
import com.torletor.SocialContext;
import com.torletor.data.UserCache;
import com.torletor.data.bean.http.keys.BaseKeys;
import com.torletor.data.bean.http.keys.HttpErrorCodeKeys;
import com.torletor.data.bean.user.User;
import com.torletor.data.bean.user.UserIndexArray;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class UserCenter implements BaseKeys {

    private static final String TAG = "UserCenter";

    /**
     * Created eagerly, and the constructor is private, so getInstance returns the only instance
     * and all callers share its lists and cache.
     */
    private static final UserCenter INSTANCE = new UserCenter();

    /**
     * Bit mask of which id lists have been loaded, built from the *_LOADED flags; 0 after clear,
     * so every getter fetches again.
     */
    private int status = 0;

    /**
     * Every read and write of this cache below synchronizes on the cache object itself.
     */
    private UserCache mUserCache = new UserCache(10);

    /**
     * These are MyList instances, so any add of an id already present is ignored. Fans, follows
     * and blacklist come from the server through OtherCallback; friends are derived from fans and
     * follows.
     */
    private List<String> mFans = new MyList<>();
    private List<String> mFollows = new MyList<>();
    private List<String> mFriends = new MyList<>();
    private List<String> mBlacks = new MyList<>();

    /**
     * FRIENDS_LOADED is 0x03, which is FOLLOWS_LOADED | FANS_LOADED, so the friends check passes
     * only when both bits are set. For example, status 0x02 & 0x03 = 0x02, which is not 0x03, so
     * friends are fetched again.
     */
    private static final int FOLLOWS_LOADED = 0x01;
    private static final int FANS_LOADED = 0x02;
    private static final int FRIENDS_LOADED = 0x03;
    private static final int BLACK_LOADED = 0x04;

    /**
     * Request kinds, used as OtherCallback.type and IdsCallBack.mGetWhat.
     */
    private final int GET_FRIENDS = 100;
    private final int GET_FANS = 200;
    private final int GET_FOLLOW = 300;
    private final int GET_BLACK = 400;
    private final int GET_NOTHING = 0;

    /**
     * Follow-up steps that executeSecond runs after a list is stored. Their values differ from the
     * GET_ codes, so neither switch matches the other's constants.
     */
    private final int SECOND_NOTHING = 500;
    private final int SECOND_FOLLOW = 600;
    private final int SECOND_BLACK = 700;
    private final int SECOND_FOLLOW_BLACK = 800;

    private UserCenter() {
    }

    /**
     * Fetches fans, then follows, then the blacklist, one after another. The follow step chains
     * SECOND_BLACK, and the blacklist step ends with SECOND_NOTHING, which calls iCallback once.
     */
    private void getFanAndFollowAndBlack(final ICallback<Object> iCallback, boolean update) {
        // The update flag is kept in the callback, so each later step of the chain passes the same
        // flag to its request.
        OtherCallback otherCallback = new OtherCallback(iCallback, update);
        otherCallback.setType(GET_FANS);
        otherCallback.setSecondType(SECOND_FOLLOW_BLACK);
        SocialHttpGate.getInstance().getFans(SocialContext.getInstance().getCurrentUserId(), update, otherCallback);
    }

    /**
     * Fans, then follows. Both are needed before friends can be derived.
     */
    private void getFanAndFollowIds(final ICallback<Object> iCallback, boolean update) {
        OtherCallback otherCallback = new OtherCallback(iCallback, update);
        otherCallback.setType(GET_FANS);
        // SECOND_FOLLOW makes the fans callback start one follows fetch; that fetch's callback
        // keeps SECOND_NOTHING and so ends the chain by calling iCallback.
        otherCallback.setSecondType(SECOND_FOLLOW);
        SocialHttpGate.getInstance().getFans(SocialContext.getInstance().getCurrentUserId(), update, otherCallback);
    }

    /**
     * Middle step of getFanAndFollowAndBlack, reached through executeSecond(SECOND_FOLLOW_BLACK):
     * follows are fetched, then the blacklist.
     */
    private void getFollowAndBlackIds(final ICallback<Object> iCallback, boolean update) {
        OtherCallback otherCallback = new OtherCallback(iCallback, update);
        otherCallback.setType(GET_FOLLOW);
        otherCallback.setSecondType(SECOND_BLACK);
        SocialHttpGate.getInstance().getAttentions(SocialContext.getInstance().getCurrentUserId(), update, otherCallback);
    }

    public static UserCenter getInstance() {
        return INSTANCE;
    }

    @NonNull
    private List<String> getList(List<String> list) {
        // Callers receive a copy in the same order, so changing the returned list leaves the
        // stored ids untouched.
        return new MyList<>(list);
    }

    /**
     * A type other than GET_FANS, GET_FOLLOW or GET_BLACK sends nothing, and iCallback is then
     * never called.
     */
    private void getOneCategroyIds(final ICallback<Object> iCallback, boolean update, int type) {
        // A callback made here keeps secondType SECOND_NOTHING, so once it stores the list it
        // reports success to iCallback.
        OtherCallback otherCallback = new OtherCallback(iCallback, update);
        otherCallback.setType(type);
        switch (type) {
            case GET_FANS:
                SocialHttpGate.getInstance().getFans(SocialContext.getInstance().getCurrentUserId(), update, otherCallback);
                break;
            case GET_FOLLOW:
                SocialHttpGate.getInstance().getAttentions(SocialContext.getInstance().getCurrentUserId(), update, otherCallback);
                break;
            case GET_BLACK:
                SocialHttpGate.getInstance().getBlacklists(SocialContext.getInstance().getCurrentUserId(), update, otherCallback);
                break;
            default:
        }

    }

    public void cacheUser(User user) {
        // The id is the cache key, so users with no id are dropped rather than stored.
        if (user == null || TextUtils.isEmpty(user.getId())) {
            return;
        }
        synchronized (mUserCache) {
            mUserCache.put(user.getId(), user);
        }
    }

    public void cacheUsers(List<? extends User> users) {
        // A null list counts as size 0; each element passes through cacheUser, which also skips
        // null entries.
        final int size = users != null ? users.size() : 0;
        for (int i = 0; i < size; i++) {
            User user = users.get(i);
            cacheUser(user);
        }
    }

    public void clear() {
        // Resetting status makes the next call to each getter fetch from the server. The profile
        // cache is left alone; clearUserCache empties it.
        status = 0;
        if (mFriends != null) {
            mFriends.clear();
        }
        if (mFollows != null) {
            mFollows.clear();
        }
        if (mFans != null) {
            mFans.clear();
        }
        if (mBlacks != null) {
            mBlacks.clear();
        }
    }

    public void clearUserCache() {
        synchronized (mUserCache) {
            mUserCache.evictAll();
        }
    }


    public void getAll(final ICallback<List<String>> cb, boolean update) {
        // The result is null on both paths, so callers read the lists through the other getters.
        // Only the fans and follows bits are tested: with status 0x03 and update false, the
        // callback gets null at once, whether or not the blacklist was loaded.
        if (update || (status & FRIENDS_LOADED) != FRIENDS_LOADED) {
            getFanAndFollowAndBlack(new IdsCallBack(cb), update);
        } else {
            cb.onSuccess(null);
        }
    }

    public void getBlacks(final ICallback<List<String>> cb, boolean update) {
        // When answered from memory, the callback gets the live mBlacks itself; after a fetch it
        // gets a copy from getList. getFans, getFollows and getFriends behave the same way.
        if (update || (status & BLACK_LOADED) != BLACK_LOADED) {
            getOneCategroyIds(new IdsCallBack(cb, GET_BLACK), update, GET_BLACK);
        } else {
            cb.onSuccess(mBlacks);
        }
    }


    public void getFans(final ICallback<List<String>> cb, boolean update) {
        if (update || (status & FANS_LOADED) != FANS_LOADED) {
            getOneCategroyIds(new IdsCallBack(cb, GET_FANS), update, GET_FANS);
        } else {
            Log.d(TAG, "getFans: " + mFans.toString());
            cb.onSuccess(mFans);
        }
    }

    public void getFollows(final ICallback<List<String>> cb, boolean update) {
        if (update || (status & FOLLOWS_LOADED) != FOLLOWS_LOADED) {
            getOneCategroyIds(new IdsCallBack(cb, GET_FOLLOW), update, GET_FOLLOW);
        } else {
            cb.onSuccess(mFollows);
        }
    }

    public void getFriends(final ICallback<List<String>> cb, boolean update) {
        // Fetches fans and then follows, not the blacklist; IdsCallBack then rebuilds mFriends
        // from the two lists.
        if (update || (status & FRIENDS_LOADED) != FRIENDS_LOADED) {
            getFanAndFollowIds(new IdsCallBack(cb, GET_FRIENDS), update);
        } else {
            cb.onSuccess(mFriends);
        }
    }

    public int getRelation(String uid) {
        // The lists are checked in a fixed order: friends, then fans, then follows. An id in all
        // three returns 1, and an id in fans and follows but not yet in mFriends returns 3,
        // because fans are checked before follows.
        if (!mFriends.contains(uid)) {
            if (!mFans.contains(uid)) {
                if (!mFollows.contains(uid)) {
                    return 4;//无关系
                }
                return 2;//关注
            }
            return 3;//粉丝
        }
        return 1;//好友
    }

    @Deprecated
    public void getUser(final String id, final String bizType, boolean update, final ICallback<User> callback) {
        // An empty id fails at once and never reaches the cache or the network.
        if (TextUtils.isEmpty(id)) {
            callback.onFail(new NullPointerException("Null user id"));
            return;
        }

        // When update is true this cache check is skipped, but getUserList below still looks in
        // the same cache before requesting.
        if (!update) {
            User user;
            synchronized (mUserCache) {
                user = mUserCache.get(id);
            }
            if (user != null) {
                callback.onSuccess(user);
                return;
            }
        }
        // 魍魉鬼怪的ID快速过滤
        if (TextUtils.equals(id, "game")) {
            // Built fresh on each call and never cached. Only the id, a nickname from ConvertUtil
            // and a fixed avatar are set, and no request is sent.
            User user = new User();
            user.setId(id);
            user.setNickName(ConvertUtil.getScopeGroupName(SocialContext.getAppContext(), id));
            user.setAvatar("http://img.sports-app.example/im_group_game.png");
            callback.onSuccess(user);
            return;
        }
        if (TextUtils.equals(id, "team")) {
            User user = new User();
            user.setId(id);
            user.setNickName(ConvertUtil.getScopeGroupName(SocialContext.getAppContext(), id));
            user.setAvatar("http://img.sports-app.example/im_group_team.png");
            callback.onSuccess(user);
            return;
        }

        // A mutable ArrayList is required because getUserList removes ids it finds in the cache
        // from this list.
        ArrayList<String> queryList = new ArrayList<>(1);
        queryList.add(id);
        getUserList(queryList, bizType, update, new ICallback<List<User>>() {
            @Override
            public void onFail(Throwable t) {
                callback.onFail(t);
            }

            @Override
            public void onSuccess(List<User> result) {
                List<User> users = result;
                // An empty reply becomes a failure through this callback's own onFail, which
                // forwards it to callback.
                if (users == null || users.size() <= 0) {
                    onFail(new Throwable("Fail to get user"));
                } else {
                    User user = users.get(0);
                    callback.onSuccess(user);
                }
            }
        });
    }

    public void getUser(String id, boolean update, ICallback<User> callback) {
        // Uses "user" as the biz type.
        getUser(id, "user", update, callback);
    }
    
    @Deprecated
    public void getUserList(final List<String> ids, final String biz, final boolean update, final ICallback<List<User>> resultCallback) {
        // 缓存中获取
        final ArrayList<User> cachedUserList = new ArrayList<>(ids.size());
        // Removes each cached id from the caller's list, so ids must support Iterator.remove, and
        // afterwards it holds only the misses. The cache is read whatever update is. Empty ids are
        // skipped but stay in the list, so they are sent with the request.
        for (Iterator<String> iterator = ids.iterator(); iterator.hasNext(); ) {
            String id = iterator.next();
            if (TextUtils.isEmpty(id)) {
                continue;
            }

            User user;
            synchronized (mUserCache) {
                user = mUserCache.get(id);
            }
            if (user != null) {
                iterator.remove();
                cachedUserList.add(user);
            }
        }
        // An empty list here means every id was served from the cache, or none was given, so the
        // cached users are returned with no request.
        if (ids.size() != 0) {
            RequestCallback callback = new RequestCallback(cachedUserList, resultCallback);
            // The request is wrapped in a Runnable so RequestCallback can resend exactly the same
            // request. The first attempt runs synchronously on the caller's thread.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    SocialHttpGate.getInstance().getUserInfo(ids, update, callback);
                }
            };
            // Must be set before the first run, or a failure on that attempt could not be retried.
            callback.setRequestRunnable(runnable);
            runnable.run();
        } else {
            resultCallback.onSuccess(cachedUserList);
        }
    }

    public void getUserList(List<String> uids, boolean update, ICallback<List<User>> callback){
        // Uses "user" as the biz type.
        getUserList(uids,"user",update,callback);
    }

    public boolean isBlack(String uid) {
        // Reads only memory, so it returns false for every id until the blacklist has been loaded
        // or added to.
        if (mBlacks != null) {
            return mBlacks.contains(uid);
        }
        return false;
    }

    /**
     * 删除此ID所对应的用户缓存数据, 下次请求数据将通过网络方式.
     *
     * @param id 用户ID
     */
    public void removeUserCache(String id) {
        if (!TextUtils.isEmpty(id)) {
            synchronized (mUserCache) {
                mUserCache.remove(id);
            }
        }
    }

    public void testThreeRequest(String cursor, boolean isDown) {

        // Issues fans, follows and blacklist requests through the TransoContext user agent. Each
        // onComplete callback returns the next request's future, and the last returns null. The
        // responses are not stored in any list here.
        TransoContext
            .getInstance()
            .getUserAgent()
            .getFans(null, false)
            .onComplete(new TaskCallback<Response>() {
                @Override
                public IFuture<Response> call(IFuture<Response> future) {
                    return TransoContext
                        .getInstance()
                        .getUserAgent()
                        .getFollows(null, false);
                }
            })
            .onComplete(new TaskCallback<Response>() {
                @Override
                public IFuture<Response> call(IFuture<Response> future) {
                    return TransoContext
                        .getInstance()
                        .getUserAgent()
                        .getBlacklist(null, false);
                }
            })
            .onComplete(new TaskCallback<Response>() {
                @Override
                public IFuture<Response> call(IFuture<Response> future) {
                    return null;
                }
            });
    }

    public void updateMemoryBlackAdd(String uid) {
        // Inserts at the front, or does nothing if the id is already present, since mBlacks is a
        // MyList. Friends are not touched.
        mBlacks.add(0, uid);
    }

    public void updateMemoryBlackRemove(String uid) {
        mBlacks.remove(uid);
    }

    public void updateMemoryFansAdd(String uid) {
        // After each fans or follows change, updateRelationShip re-decides whether this one id is
        // a friend.
        mFans.add(0, uid);
        updateRelationShip(uid);
    }

    public void updateMemoryFansRemove(String uid) {
        mFans.remove(uid);
        updateRelationShip(uid);
    }

    public void updateMemoryFollowsAdd(String uid) {
        mFollows.add(0, uid);
        updateRelationShip(uid);
    }

    public void updateMemoryFollowsRemove(String uid) {
        mFollows.remove(uid);
        updateRelationShip(uid);
    }

    protected void updateRelationShip(String uid) {
        // An id is a friend only while it is in both fans and follows. For example, if uid is
        // already followed and is then added as a fan, it moves into friends at the front; add(0)
        // is a no-op if it is already there.
        if (!mFans.contains(uid) || !mFollows.contains(uid)) {
            mFriends.remove(uid);
        } else {
            mFriends.add(0, uid);
        }
    }

    /**
     * One step of a fetch chain. It stores the list named by type, then runs secondType through
     * executeSecond.
     */
    private class OtherCallback implements ICallback<UserIndexArray> {

        private int type = 0;
        /**
         * The default ends the chain, so a callback created without setSecondType reports success
         * right after storing its list.
         */
        private int secondType = SECOND_NOTHING;

        /**
         * Final receiver, shared by every step of a chain; it gets onSuccess(null) when the last
         * step finishes.
         */
        private ICallback callback;
        private boolean isUpdate;

        public OtherCallback(ICallback callback, boolean isUpdate) {
            this.callback = callback;
            this.isUpdate = isUpdate;
        }

        /**
         * Each next step builds its own OtherCallback with the same callback and isUpdate, so any
         * step's failure reaches the same receiver.
         */
        private void executeSecond(int type) {
            switch (type) {
                case SECOND_FOLLOW:
                    getOneCategroyIds(callback, isUpdate, GET_FOLLOW);
                    break;
                case SECOND_BLACK:
                    getOneCategroyIds(callback, isUpdate, GET_BLACK);
                    break;
                case SECOND_FOLLOW_BLACK:
                    getFollowAndBlackIds(callback, isUpdate);
                    break;
                case SECOND_NOTHING:
                default:
                    callback.onSuccess(null);
            }
        }

        @Override
        public void onFail(Throwable t) {
            // The next step is not started. Lists stored by earlier steps, and their status bits,
            // stay as they are.
            callback.onFail(t);
        }

        @Override
        public void onSuccess(UserIndexArray result) {
            // A null reply or a null array counts as empty, so an empty answer still clears the
            // list and marks it loaded.
            if (result == null) {
                result = new UserIndexArray();
            }
            if (result.getResult() == null) {
                result.setResult(new String[0]);
            }
            switch (type) {
                case GET_FANS:
                    // The list is cleared before it is refilled, so ids removed on the server
                    // disappear. Server order is kept, and only the first copy of a repeated id is
                    // stored.
                    mFans.clear();
                    for (String id : result.getResult()) {
                        if (!mFans.contains(id)) {
                            mFans.add(id);
                        }
                    }
                    status |= FANS_LOADED;
                    executeSecond(secondType);
                    break;
                case GET_FOLLOW:
                    mFollows.clear();
                    for (String id : result.getResult()) {
                        if (!mFollows.contains(id)) {
                            mFollows.add(id);
                        }
                    }
                    status |= FOLLOWS_LOADED;
                    executeSecond(secondType);
                    break;
                case GET_BLACK:
                    mBlacks.clear();
                    for (String id : result.getResult()) {
                        if (!mBlacks.contains(id)) {
                            mBlacks.add(id);
                        }
                    }
                    status |= BLACK_LOADED;
                    executeSecond(secondType);
                    break;
                case GET_FRIENDS:
                // GET_FRIENDS and unknown types store nothing and report success straight away.
                default:
                    callback.onSuccess(null);
            }
        }

        public void setSecondType(int secondType) {
            this.secondType = secondType;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Like OtherCallback, but with no follow-up step: for fans, follows or blacklist it stores the
     * list and sets the bit without calling callback. Only other types report success.
     */
    private class OtherTestCallback implements ICallback<UserIndexArray> {

        private int type = 0;

        private ICallback callback;

        public OtherTestCallback(int type) {
            this.type = type;
        }

        public OtherTestCallback(ICallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFail(Throwable t) {
            callback.onFail(t);
        }

        @Override
        public void onSuccess(UserIndexArray result) {
            if (result == null || result.getResult() == null) {
                onFail(null);
                return;
            }
            switch (type) {
                case GET_FANS:
                    mFans.clear();
                    for (String id : result.getResult()) {
                        mFans.add(id);
                    }

                    status |= FANS_LOADED;
                    break;
                case GET_FOLLOW:
                    mFollows.clear();
                    for (String id : result.getResult()) {
                        mFollows.add(id);
                    }

                    status |= FOLLOWS_LOADED;
                    break;
                case GET_BLACK:
                    mBlacks.clear();
                    for (String id : result.getResult()) {
                        mBlacks.add(id);
                    }

                    status |= BLACK_LOADED;
                    break;
                case GET_FRIENDS:
                default:
                    callback.onSuccess(null);
            }
        }
    }

    private class IdsCallBack implements ICallback<Object> {

        private ICallback<List<String>> mCb;
        private int mGetWhat = GET_NOTHING;

        /**
         * Leaves mGetWhat at GET_NOTHING, so the caller receives null; getAll relies on this.
         */
        public IdsCallBack(final ICallback<List<String>> iCallback) {
            this.mCb = iCallback;
        }

        public IdsCallBack(final ICallback<List<String>> iCallback, int getWhat) {
            this.mCb = iCallback;
            this.mGetWhat = getWhat;
        }

        @Override
        public void onFail(Throwable t) {
            mCb.onFail(t);
        }

        @Override
        public void onSuccess(Object result) {

            // Friends are rebuilt on every success, even after a blacklist-only fetch, keeping
            // fans order. For example, fans [a, b, c] and follows [c, a] give friends [a, c].
            if (mFans != null && mFollows != null) {
                mFriends.clear();
                for (String id : mFans) {
                    if (mFollows.contains(id) && !mFriends.contains(id)) {
                        mFriends.add(id);
                    }
                }
            }

            // Every branch that returns a list hands out a copy made by getList.
            switch (mGetWhat) {
                case GET_FOLLOW:
                    mCb.onSuccess(getList(mFollows));
                    break;
                case GET_FANS:
                    mCb.onSuccess(getList(mFans));
                    break;
                case GET_FRIENDS:
                    if (mFriends == null) {
                        mFriends = new ArrayList<>();
                    }
                    mCb.onSuccess(getList(mFriends));
                    break;
                case GET_BLACK:
                    mCb.onSuccess(getList(mBlacks));
                    break;
                default:
                    mCb.onSuccess(null);
                    break;
            }
        }
    }

    private class RequestCallback implements ICallback<List<User>> {
        private ICallback<List<User>> mCb;
        private ArrayList<User> mResultList;
        /**
         * Counts resends. The check mRetryCount < 3 allows three retries, so four attempts in all,
         * each retry delayed 1500 ms.
         */
        private int mRetryCount = 0;
        private Runnable mRequestRunnable;

        public RequestCallback(ArrayList<User> cachedUserList, ICallback<List<User>> callback) {
            mResultList = cachedUserList;
            mCb = callback;
        }

        public RequestCallback setRequestRunnable(Runnable runnable) {
            mRequestRunnable = runnable;
            return this;
        }

        @Override
        public void onFail(Throwable t) {
            // Only a TransoException carrying CODE_NOT_NETWORK is retried; any other failure goes
            // straight to mCb.
            if (t instanceof TransoException &&
                ((TransoException) t).getCode() == HttpErrorCodeKeys.CODE_NOT_NETWORK &&
                mRequestRunnable != null &&
                mRetryCount < 3) {
                mRetryCount++;
                // retry
                ThreadExecutor.getInstance().executeDelay(mRequestRunnable, 1500L);
            } else {
                mCb.onFail(t);
            }
        }

        @Override
        public void onSuccess(List<User> result) {
            List<User> users = result;
            // An empty reply fails through this class's own onFail. Its plain Throwable is not a
            // TransoException, so it is not retried, and the cached users gathered earlier are not
            // delivered.
            if (users == null || users.size() <= 0) {
                onFail(new Throwable("Fail to get user"));
            } else {
                // mResultList is the list built by getUserList, so the result holds cached users
                // first, then fetched users in reply order.
                this.mResultList.addAll(users);

                mCb.onSuccess(mResultList);

                // Fetched users are cached after the callback runs, so the caller sees the result
                // before the cache is updated.
                cacheUsers(users);
            }
        }
    }

    /**
     * An ArrayList whose add methods skip elements already present. contains makes each add linear
     * in the list size.
     */
    static class MyList<T> extends ArrayList<T>{

        public MyList() {
            super();
        }

        public MyList(int initialCapacity) {
            super(initialCapacity);
        }

        /**
         * The copy constructor and addAll do not go through add, so duplicates already in the
         * source are kept.
         */
        public MyList(Collection<? extends T> c) {
            super(c);
        }

        @Override
        public void add(int index, T element) {
            if(contains(element))
                return;

            // A negative index means append; add(T) passes -1 for this. Other out-of-range indexes
            // still throw from ArrayList.
            if(index >= 0)
                super.add(index,element);
            else
                super.add(element);
        }

        @Override
        public boolean add(T t) {
            // Returns true whether or not the element was actually stored.
            add(-1,t);
            return true;
        }
    }
}
