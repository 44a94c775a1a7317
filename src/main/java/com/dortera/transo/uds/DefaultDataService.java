/*
 * Serves data operations in two layers. Untyped calls on HZHMap values go straight to one
 * HZHMapUDSEngine built from the requester, while openEngine hands out typed engines bound to a
 * class and a schema. Each typed engine converts between its class and HZHMap, then calls back
 * into this service's own methods, so it reaches the same underlying engine and any subclass
 * override of those methods. Typed engines are created on first use and reused per schema and
 * class.
 */
package com.dortera.transo.uds;

import com.telnevan.model.HZHMap;
import com.telnevan.model.utils.HZHUtils;
import com.telnevan.task.DefaultTaskPromise;
import com.telnevan.task.IFuture;
import com.telnevan.task.TaskCallback;
import com.telnevan.uds.FilterBuilder;
import com.telnevan.uds.QueryBuilder;
import com.dortera.transo.IRequester;
import com.dortera.transo.TransoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultDataService implements IDataService {

    /**
     * Typed engines are cached by schema name and bound class. This is an unsynchronized HashMap.
     */
    private Map<String, IUDSEngine<?>> engineMap;

    /**
     * The single untyped engine shared by every call of this service and, through the outer
     * methods, by every typed engine it opens.
     */
    private HZHMapUDSEngine underlyingEngine;

    private IRequester requester;

    public DefaultDataService(IRequester requester) {
        this.requester = requester;
        underlyingEngine = new HZHMapUDSEngine(requester);
        engineMap = new HashMap<>();
    }

    @Override
    public IFuture<Long> count(String clazz, FilterBuilder condition) {
        return underlyingEngine.count(clazz, condition);
    }

    @Override
    public IFuture<Long> delete(String clazz, FilterBuilder condition) {
        return underlyingEngine.delete(clazz, condition);
    }

    @Override
    public IFuture<SearchResult<HZHMap>> find(QueryBuilder conditionBuilder) {
        return underlyingEngine.find(conditionBuilder);
    }

    @Override
    public IFuture<HZHMap> findOne(QueryBuilder builder) {
        return underlyingEngine.findOne(builder);
    }

    @Override
    public IFuture<Long> insert(String clazz, HZHMap data) {
        return underlyingEngine.insert(clazz,data);
    }

    @Override
    public IFuture<Long> insertBatch(String clazz, List<HZHMap> dataList) {
        return underlyingEngine.insertBatch(clazz,dataList);
    }

    @Override
    public <T> IUDSEngine<T> openEngine(Class<T> clazz) {
        // Uses the simple class name as the schema, so com.example.Note maps to schema "Note". Two
        // classes with the same simple name in different packages share a schema but still get
        // separate engines, because the key includes the full name.
        return openEngine(clazz, clazz.getSimpleName());
    }

    @Override
    public <T> IUDSEngine<T> openEngine(Class<T> clazz, String schema) {
        // The lookup uses the schema together with the bound class, so each class gets its own
        // engine for a schema.
        String key = schema + "|" + clazz.getName();
        IUDSEngine<?> engine = engineMap.get(key);
        if (null == engine) {
            engine = new MyDataEngine<T>(schema, clazz);
            engineMap.put(key, engine);
        }
        // The cast matches because any entry under this key was created for a class with this same
        // full name.
        return (IUDSEngine<T>) engine;
    }

    @Override
    public IFuture<Long> update(String clazz, FilterBuilder condition, HZHMap data) {
        return underlyingEngine.update(clazz,condition, data);
    }

    @Override
    public IFuture<Long> update(String clazz, FilterBuilder condition, Map<String, Object> data) {
        return underlyingEngine.update(clazz,condition, data);
    }

    /**
     * Typed engine bound to one schema and one class; it holds no connection of its own and routes
     * every call through the enclosing service.
     */
    protected class MyDataEngine<V> implements IUDSEngine<V> {

        private String schema;
        private Class<V> clazz;

        public MyDataEngine(String schema, Class<V> clazz) {
            this.schema = schema;
            this.clazz = clazz;
        }

        /**
         * Builds an already failed future with code 0, returned when a value cannot be turned into
         * an HZHMap before any request is sent.
         */
        private <T> IFuture<T> fail(){
            DefaultTaskPromise<T> promise = new DefaultTaskPromise<>();
            promise.setFailure(new TransoException(0 , "unkonwn exception"));
            return promise;
        }

        @Override
        public IFuture<Long> count(FilterBuilder builder) {
            return DefaultDataService.this.count(schema, builder);
        }

        @Override
        public IFuture<Long> delete(FilterBuilder builder) {
            return DefaultDataService.this.delete(schema, builder);
        }

        @Override
        public IFuture<SearchResult<V>> find(QueryBuilder conditionBuilder) {
            // The returned promise is settled from the callback of the untyped find, so it
            // completes only when that request does.
            final DefaultTaskPromise<SearchResult<V>> ret =new DefaultTaskPromise<>();
                DefaultDataService.this.find(conditionBuilder).onComplete(new TaskCallback<SearchResult<HZHMap>>() {
                    @Override
                    public IFuture<SearchResult<HZHMap>> call(IFuture<SearchResult<HZHMap>> future) {
                        if(future.isSuccess()){
                            SearchResult<HZHMap> now = future.getNow();
                            // A successful but null search result is reported as a failure rather
                            // than as an empty list.
                            if (null == now) {
                                ret.tryFailure(new TransoException(0, "empty search result"));
                                return future;
                            }
                            SearchResult<V> result = new SearchResult<V>();
                            // Count and total are copied as received even though rows that fail
                            // conversion are dropped below, so the result list can be shorter than
                            // count.
                            result.count = now.count;
                            result.total = now.total;
                            result.result = new ArrayList<V>();
                            // 把每条 HZHMap 转成绑定类，转换失败的条目被跳过
                            for(HZHMap m : now.result){
                                V a = HZHUtils.tryConvert(clazz,m);
                                if(null != a) {
                                    result.result.add(a);
                                }
                            }
                            ret.trySuccess(result);
                        }else{
                            ret.tryFailure(future.cause());
                        }
                        return future;
                    }
                });
            return ret;
        }

        @Override
        public IFuture<V> findOne(QueryBuilder builder) {
            final DefaultTaskPromise<V> ret = new DefaultTaskPromise<>();
            DefaultDataService.this.findOne(builder).onComplete(new TaskCallback<HZHMap>() {
                @Override
                public IFuture<HZHMap> call(IFuture<HZHMap> future) {
                    if(!future.isSuccess()){
                        ret.tryFailure(future.cause());
                    }else{
                        // If tryConvert returns null, the future still succeeds, with a null
                        // value.
                        ret.trySuccess(HZHUtils.tryConvert(clazz,future.getNow()));
                    }
                    return future;
                }
            });
            return ret;
        }

        @Override
        public IFuture<Long> insert(V data) {
            try {
                // If toMap throws IllegalAccessException, no request is sent and the caller gets
                // the failed future from fail.
                return DefaultDataService.this.insert(schema, HZHUtils.toMap(data));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return fail();
        }

        @Override
        public IFuture<Long> insertBatch(List<V> data) {
            List<HZHMap> maps = new ArrayList<>();
            try {
                for (V v : data) {
                    maps.add(HZHUtils.toMap(v));
                }
                // An empty input list sends nothing and returns a failed future. One element that
                // cannot be mapped aborts the whole batch the same way, so a partial batch is
                // never sent.
                if (!maps.isEmpty()) {
                    return DefaultDataService.this.insertBatch(schema, maps);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return fail();
        }

        @Override
        public IFuture<Long> update(FilterBuilder condition, V data) {
            try {
                return DefaultDataService.this.update(schema, condition, HZHUtils.toMap(data));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return fail();
        }

        @Override
        public IFuture<Long> update(FilterBuilder condition, Map<String, Object> data) {
            // The cast picks the HZHMap overload of update, so the map is coderized here; the
            // result of coderize must be an HZHMap or the cast throws.
            return DefaultDataService.this.update(schema, condition, (HZHMap) HZHUtils.coderize(data));
        }
    }
}
