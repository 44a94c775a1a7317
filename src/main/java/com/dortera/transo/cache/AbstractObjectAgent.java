/*
 * Resolves keys to values by reading a string-keyed cache first and asking a remote requester for
 * the keys it lacks. Each get overload builds a results list with one entry per key, null when not
 * cached. It then either calls back at once or calls sendRequest. The response reaches onResponse
 * through MyResponseHandler, which fills the results from getResult, writes new values to the
 * cache and drops unresolved entries before calling the callback. Subclasses supply getResult and
 * may override wrapID to control how ids are sent.
 */
package com.dortera.transo.cache;

import android.os.RemoteException;

import com.telnevan.ICoder;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHMap;
import com.dortera.transo.ICallback;
import com.dortera.transo.IRequester;
import com.dortera.transo.IResponseHandler;
import com.dortera.transo.RequestEvent;
import com.dortera.transo.Response;
import com.dortera.transo.TransoException;
import com.dortera.transo.model.HZHData;
import com.dortera.transo.util.HZHWrapperUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractObjectAgent<T, V> implements
        IObjectAgent<T, V> {
    /**
     * Carries one request's callback, its keys and the shared results list from sendRequest to
     * onResponse.
     */
    protected class MyResponseHandler implements IResponseHandler {
        private ICallback<List<Entry<T, V>>> callback;
        private List<T> keys;
        private List<Entry<T, V>> results;

        public MyResponseHandler(ICallback<List<Entry<T, V>>> callback,
                List<T> keys, List<Entry<T, V>> results) {
            this.callback = callback;
            this.keys = keys;
            this.results = results;
            // The requester is given only a WeakReference to this handler, so this list holds the
            // strong reference that keeps the handler reachable until its response is handled.
            mResponseHandlers.add(this);
        }

        @Override
        public int onResponse(Response response) throws IOException,
                RemoteException, GeneralSecurityException {
            try {
                AbstractObjectAgent.this
                        .onResponse(response, callback, keys, results);
            } finally {
                // Removal happens once the outer onResponse finishes, whether or not it throws.
                mResponseHandlers.remove(this);
            }
            return 0;
        }
    }

    private ArrayList<MyResponseHandler> mResponseHandlers = new ArrayList<AbstractObjectAgent<T, V>.MyResponseHandler>();
    protected ICache<String, V> cache;
    protected String requestType;
    protected int eventType;
    protected HZHData baseReuqestData;
    protected IRequester requester;
    protected Map<Long, WeakReference<ICallback<List<Entry<T, V>>>>> callbacks = new HashMap<Long, WeakReference<ICallback<List<Entry<T, V>>>>>();

    public AbstractObjectAgent(ICache<String, V> cache, IRequester requester) {
        // Both collaborators are required; a null for either throws before any field is set.
        if (cache == null || requester == null)
            throw new RuntimeException(
                    "cache and doRequest can not be null");
        this.cache = cache;
        setRequester(requester);
    }

    /**
     * Builds the request as an "ids" array from wrapIDs, then copies any baseReuqestData entries
     * into it.
     */
    protected HZHData createRequestData(List<T> keys) {
        HZHMap map = new HZHMap();
        map.put("ids", wrapIDs(keys));
        HZHData da = HZHWrapperUtil.wrap(map);

        if (baseReuqestData != null)
            da.putAll(baseReuqestData);
        return da;
    }

    protected RequestEvent createRetrieveRequest(List<T> keys) {
        return new RequestEvent(eventType, requestType,
                createRequestData(keys));
    }

    @Override
    public void dispose() {
    }

    protected void failedCallback(ICallback<List<Entry<T, V>>> callback,
                                  Response response, List<T> keys, List<Entry<T, V>> results) {
        callback.onFailed(
                new TransoException(response.getCode(), response
                        .getFailedDetail()), results);

    }

    @Override
    public void get(T key, ICallback<List<Entry<T, V>>> callback) {
        get(key, callback, false);
    }

    @Override
    public void get(T key, ICallback<List<Entry<T, V>>> callback,
                    boolean forceRefresh) {
        V value = getFromCache(key);

        List<Entry<T, V>> results = new ArrayList<Entry<T, V>>();
        results.add(new Entry<T, V>(key, value));

        // On a cache miss or with forceRefresh a request is sent; the entry already in results
        // keeps any cached value, so onResponse can fall back to it.
        if (value == null || forceRefresh) {
            // 从请求中获取
            List<T> keys = new ArrayList<T>();
            keys.add(key);
            sendRequest(keys, callback, results);
        } else {
            callback.onSucceed(results);
        }
    }

    @Override
    public void get(List<T> keys, ICallback<List<Entry<T, V>>> callback) {
        get(keys, callback, false);

    }

    @Override
    public void get(List<T> keys,
                    ICallback<List<Entry<T, V>>> callback, boolean forceRefresh) {
        // needRequest stays null only when every key was found in the cache, and that is what
        // selects the immediate onSucceed path below.
        List<T> needRequest = null;
        List<Entry<T, V>> results = new ArrayList<Entry<T, V>>(
                keys.size());

        // 试图使用cache
        if (!forceRefresh) {
            for (T key : keys) {
                V value = getFromCache(key);
                results.add(new Entry<T, V>(key, value));
                // cache 为空的key
                if (value == null) {
                    if (needRequest == null)
                        needRequest = new ArrayList<T>();
                    needRequest.add(key);
                }
            }
        } else {
            // With forceRefresh every key is requested, but cached values are still placed in
            // results so they survive when the server omits that key.
            for (T key : keys) {
                results.add(new Entry<T, V>(key,
                        getFromCache(key)));
            }
            needRequest = keys;
        }

        // 所有缓存都有
        if (needRequest == null) {
            callback.onSucceed(results);
        } else {
            // 发起请求 获取为空的keys
            sendRequest(needRequest, callback, results);
        }

    }

    public HZHData getBaseReuqestData() {
        return baseReuqestData;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * Cache keys are String.valueOf(key), so keys with equal string forms share one cache slot.
     */
    protected V getFromCache(T key) {
        if (cache != null)
            return cache.get(String.valueOf(key));
        return null;
    }

    public String getRequestType() {
        return requestType;
    }

    protected abstract Map<T, V> getResult(Response response);

    protected void onResponse(Response response,
                              ICallback<List<Entry<T, V>>> callback, List<T> keys,
                              List<Entry<T, V>> results) throws IOException,
            RemoteException, GeneralSecurityException {
        Map<T, V> map = getResult(response);

        // add the value to cache and result
        Iterator<Entry<T, V>> i = results.iterator();
        // Example: for keys a (cached), b and c, with request [b, c] and server map {b: vb}, a
        // keeps its cached value, b becomes vb and is written to the cache, and c is removed as
        // unresolved.
        if (map != null && map.size() > 0) {
            while (i.hasNext()) {
                Entry<T, V> entry = i.next();
                V v = map.get(entry.getKey());
                if (v != null) {
                    entry.setValue(v);
                    putToCache(entry.getKey(), v);
                } else {
                    if (entry.getValue() == null) {
                        //if no value,remove the entry
                        i.remove();
                    }
                }
            }
        } else {
            //if the server can't find any results,we return the cache
            if (response.getCode() == Response.CODE_SERVERUNAVAILABLE || response.getCode() == Response.CODE_TIMEOUT) {
                // Server unavailable or timeout: keep every entry that has a cached value.
                while (i.hasNext()) {
                    V v = i.next().getValue();
                    if (v == null) {
                        i.remove();
                    }
                }
            } else {
                // Any other empty result drops unresolved entries and every requested key, even
                // one with a cached value. For example, forceRefresh on [a, b] with both cached
                // ends with an empty list.
                while (i.hasNext()) {
                    Entry<T, V> entry = i.next();
                    V v = entry.getValue();
                    if (v == null || keys.contains(entry.getKey()))
                        i.remove();
                }
            }
        }

        // The callback receives the filtered results on both paths; a failed response reports its
        // code and failed detail through failedCallback while still passing those results.
        if (callback != null) {
            if (!response.isSuccess())
                failedCallback(callback, response, keys, results);
            else {
                callback.onSucceed(results);
            }
        }
    }

    protected void putToCache(T key, V value) {
        if (cache != null) {
            cache.put(String.valueOf(key), value);
        }
    }

    @Override
    public boolean removeCache(T key) {
        // True only when the cache returned a previous value for the key.
        return cache.delete(String.valueOf(key)) != null;
    }

    protected void sendRequest(List<T> keys,
                               ICallback<List<Entry<T, V>>> callback, List<Entry<T, V>> results) {
        // The handler adds itself to mResponseHandlers in its constructor, before send is called.
        RequestEvent reqEvt = createRetrieveRequest(keys);
        requester.send(reqEvt, new WeakReference<IResponseHandler>(
                new MyResponseHandler(callback, keys, results)));
    }

    public void setBaseReuqestData(HZHData baseReuqestData) {
        this.baseReuqestData = baseReuqestData;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setRequester(IRequester requester) {
        this.requester = requester;
    }

    protected ICoder wrapID(T id) {
        return HZHWrapperUtil.wrapCoder(id);
    }

    /**
     * Keeps the order of ids, wrapping each through wrapID.
     */
    protected HZHArray wrapIDs(List<T> ids) {
        List<ICoder> wrappers = new ArrayList<ICoder>();
        for (T id : ids)
            wrappers.add(wrapID(id));
        return HZHArray.fromList(wrappers);
    }

}
