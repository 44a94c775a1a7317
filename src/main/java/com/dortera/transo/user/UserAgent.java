/*
 * Implements the user operations on top of an IRequester and a String-keyed HZHData cache, both
 * passed to the AbstractObjectAgent base class. Every operation goes through doRequest, which
 * merges the base request fields into the caller's data, wraps it in a RequestEvent with an event
 * type and subtype, and hands it to the requester. The four list queries share
 * getCacheableUserData: it answers from the cache under a key built from the cache type and the
 * user id unless a refresh is forced, and otherwise stores the data of a successful response under
 * that key. getResult turns a response's "result" array into a map keyed by user id.
 */
package com.dortera.transo.user;

import com.telnevan.ICoder;
import com.telnevan.model.HZHArray;
import com.telnevan.task.DefaultTaskPromise;
import com.telnevan.task.IFuture;
import com.telnevan.task.TaskCallback;
import com.dortera.transo.IRequester;
import com.dortera.transo.RequestEvent;
import com.dortera.transo.Response;
import com.dortera.transo.cache.AbstractObjectAgent;
import com.dortera.transo.cache.ICache;
import com.dortera.transo.model.HZHData;

import java.util.HashMap;
import java.util.Map;

public class UserAgent extends AbstractObjectAgent<String, HZHData> implements IUserAgent {
    /**
     * Event type for following, blacklisting, searching and the four list queries; updateUser and
     * updateUserMark send QUERY_USER_EVENT_TYPE instead.
     */
    public static final int OPERATE_USER_EVENT_TYPE = 50790401;
    public static final int QUERY_USER_EVENT_TYPE = 50397442;
    public static final String REQUEST_GET_USERS = "query";
    /**
     * Field read from the request data to choose which user's list is cached; getResult also uses
     * it as the fallback key when an element has no "id".
     */
    public static final String KEY_USER_ID = "userId";

    /**
     * @param cache
     * @param requester 用于发送操作请求的IRequester，用于给代理分离出具体的发送请求的实现，以免让代理类自己决定对外的请求方式 如何发送的问题
     */
    public UserAgent(ICache<String, HZHData> cache, IRequester requester) {
        super(cache, requester);
        setEventType(QUERY_USER_EVENT_TYPE);
        setRequestType(REQUEST_GET_USERS);
    }

    @Override
    public IFuture<Response> addBlacklist(HZHData data) {
        return doRequest(OPERATE_USER_EVENT_TYPE, "addBlacklist", data);
    }

    /**
     * The fields from getBaseReuqestData are merged into the caller's own data object, so the map
     * the caller passed is itself changed and sent. If data or the base data is null, the merge is
     * skipped and the event carries data as given. The returned future is the requester's own.
     */
    public IFuture<Response> doRequest(int eventType, String subType, HZHData data) {
        HZHData requestData = getBaseReuqestData();
        if (data != null && requestData != null) {
            data.putAll(requestData);
        }
        RequestEvent requestEvent = new RequestEvent(eventType, subType, data);
        return requester.send(requestEvent);
    }

    /**
     * Protected so a subclass can read the id from another field; getCacheableUserData uses the
     * result both to read and to write the cache entry.
     */
    protected String extractUserId(HZHData requestData) {
        return requestData.getString(KEY_USER_ID);
    }

    @Override
    public IFuture<Response> followUser(HZHData data) {
        return doRequest(OPERATE_USER_EVENT_TYPE, "followUser", data);
    }

    @Override
    public IFuture<Response> getBlacklist(HZHData data, boolean forceRefresh) {
        return getCacheableUserData(OPERATE_USER_EVENT_TYPE, "listBlacklist", data, forceRefresh, CACHE_TYPE_BLACKLIST);
    }

    protected IFuture<Response> getCacheableUserData(int operateUserEventType, String subType, HZHData data, boolean forceRefresh, String cacheType) {
        // The user id comes from the request data, so data must not be null here; the same id
        // names the entry that is read now and written when the response arrives.
        String userId = extractUserId(data);
        IFuture<Response> reponseFuture = null;
        if (!forceRefresh) {
            HZHData cacheData = getUserDataCache(cacheType, userId);
            if (cacheData != null) {
                // Cache hit: returns a future that is already complete, holding a success Response
                // with the cached data and no request or tag, and sends nothing.
                reponseFuture = new DefaultTaskPromise<>();
                Response response = new Response(Response.CODE_SUCCESS, null, cacheData, null);
                ((DefaultTaskPromise<Response>) reponseFuture).setSuccess(response);
                return reponseFuture;
            }
        }
        // Cache miss or forced refresh: the request is sent, and on success the callback
        // overwrites the entry for this type and user with the response data; a response with no
        // data leaves the cache unchanged.
        reponseFuture = doRequest(operateUserEventType, subType, data);
        reponseFuture.onSuccess(new TaskCallback<Response>() {
            @Override
            public IFuture<Response> call(IFuture<Response> future) {
                Response response = future.getNow();
                if (response != null && response.getData() != null) {
                    putUserDataToCache(cacheType, userId, (HZHData) response.getData());
                }
                return future;
            }
        });
        return reponseFuture;
    }

    @Override
    public IFuture<Response> getFans(HZHData data, boolean forceRefresh) {
        return getCacheableUserData(OPERATE_USER_EVENT_TYPE, "queryFollowed", data, forceRefresh, CACHE_TYPE_FANS);
    }

    @Override
    public IFuture<Response> getFollows(HZHData data, boolean forceRefresh) {
        return getCacheableUserData(OPERATE_USER_EVENT_TYPE, "queryFollows", data, forceRefresh, CACHE_TYPE_FOLLOWS);
    }

    @Override
    public IFuture<Response> getFriends(HZHData data, boolean forceRefresh) {
        return getCacheableUserData(OPERATE_USER_EVENT_TYPE, "queryFriends", data, forceRefresh, CACHE_TYPE_FRIENDS);
    }

    @Override
    protected Map<String, HZHData> getResult(Response response) {
        // Expects the response data to be an HZHData with an HZHArray under "result"; a failed
        // response or a missing array gives null. Elements that are not HZHData are skipped, each
        // remaining one is keyed by "id", or by "userId" when "id" is absent, and a later element
        // with the same key replaces an earlier one.
        if (response.isSuccess()) {
            HZHArray resultArray = (HZHArray) ((HZHData) response.getData()).get("result");
            if (resultArray != null) {
                Map<String, HZHData> r = new HashMap<>();
                for (ICoder t : resultArray.getValue()) {
                    if (t instanceof HZHData) {
                        HZHData data = (HZHData) t;
                        String id = data.getString("id");
                        if (id == null) {
                            id = data.getString(KEY_USER_ID);
                        }
                        r.put(id, data);
                    }
                }
                return r;
            }
            return null;
        }
        return null;
    }

    @Override
    public HZHData getUserDataCache(String cacheType, String userId) {
        String cacheKey = makeUserDataCacheKey(cacheType, userId);
        return cache.get(cacheKey);
    }

    /**
     * Example: cacheType "friends" and userId "42" give "friends_42", so the four list types can
     * share one cache without their keys colliding.
     */
    protected String makeUserDataCacheKey(String cacheType, String userId) {
        return cacheType + "_" + userId;
    }

    @Override
    public void putUserDataToCache(String cacheType, String userId, HZHData data) {
        String cacheKey = makeUserDataCacheKey(cacheType, userId);
        cache.put(cacheKey, data);
    }

    @Override
    public HZHData removeUserDataCache(String cacheType, String userId) {
        String cacheKey = makeUserDataCacheKey(cacheType, userId);
        return cache.delete(cacheKey);
    }

    @Override
    public IFuture<Response> searchUser(HZHData data) {
        return doRequest(OPERATE_USER_EVENT_TYPE, "queryUserByChat", data);
    }

    @Override
    public IFuture<Response> updateUser(HZHData data) {
        return doRequest(QUERY_USER_EVENT_TYPE, "update", data);
    }

    @Override
    public IFuture<Response> updateUserMark(HZHData data) {
        return doRequest(QUERY_USER_EVENT_TYPE, "updateMark", data);
    }

}
