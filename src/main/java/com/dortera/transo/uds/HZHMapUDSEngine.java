/*
 * Turns each data operation into a RequestEvent with the same numeric code and an operation name,
 * sends it through the requester, and adapts the reply into a typed future. Every public method
 * creates a promise, builds its payload, and hands both to sendRequest with a converter. Counts
 * and writes send a schema plus a filter or data, while finds send the wrapped built query. The
 * converter chosen for each operation decides how the reply data becomes the promised value.
 */
package com.dortera.transo.uds;

import com.telnevan.ICoder;
import com.telnevan.model.HZHInt;
import com.telnevan.model.HZHLong;
import com.telnevan.model.HZHMap;
import com.telnevan.model.utils.HZHUtils;
import com.telnevan.task.DefaultTaskPromise;
import com.telnevan.task.IFuture;
import com.telnevan.task.IPromise;
import com.telnevan.task.TaskCallback;
import com.telnevan.uds.FilterBuilder;
import com.telnevan.uds.QueryBuilder;
import com.dortera.transo.IAndroidCoder;
import com.dortera.transo.IRequester;
import com.dortera.transo.RequestEvent;
import com.dortera.transo.Response;
import com.dortera.transo.TransoException;
import com.dortera.transo.model.HZHArrayWrapper;
import com.dortera.transo.model.HZHData;
import com.dortera.transo.util.HZHWrapperUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HZHMapUDSEngine {

    /**
     * Maps a reply's data to the value a promise completes with; each operation picks one of the
     * three converters below.
     */
    private interface IConverter{
        Object convert(IAndroidCoder data);
    }

    private IRequester requester;

    /**
     * Used for counts and write results. An HZHLong gives its value and an HZHInt is widened, so
     * HZHInt 5 gives 5L; any other data, including null, gives -1.
     */
    private IConverter longConverter = new IConverter() {
        @Override
        public Object convert(IAndroidCoder data) {
            if(data instanceof HZHLong){
                return ((HZHLong) data).getValue();
            }else if(data instanceof HZHInt){
                return ((HZHInt) data).getValue().longValue();
            }
            return -1L;
        }
    };

    /**
     * Builds a SearchResult from an HZHData reply, with count and total defaulting to -1 when
     * absent. A missing or non-array result field, or a null list, leaves the rows empty; each row
     * is unwrapped and cast to HZHMap. A reply that is not HZHData gives null, which typed engines
     * then report as a failure.
     */
    private IConverter searchResultConverter = new IConverter() {
        @Override
        public Object convert(IAndroidCoder coder) {
            if (!(coder instanceof HZHData)) {
                return null;
            }
            HZHData data = (HZHData) coder;
            SearchResult<HZHMap> result = new SearchResult<>();
            result.count = data.getLong("count", -1);
            result.total = data.getLong("total" , -1);
            result.result = new ArrayList<>();
            IAndroidCoder resultCoder = data.get("result");
            if(resultCoder instanceof HZHArrayWrapper){
                List<ICoder> list = ((HZHArrayWrapper) resultCoder).getValue();
                if(null != list){
                    for(ICoder icoder : list){
                        result.result.add((HZHMap) HZHWrapperUtil.unwrap((IAndroidCoder) icoder));
                    }
                }
            }
            return result;
        }
    };

    /**
     * Unwraps an HZHData reply into its map form; any other reply gives null, so findOne can
     * succeed with no value.
     */
    private IConverter hzhMapConverter = new IConverter() {
        @Override
        public Object convert(IAndroidCoder coder) {
            if (!(coder instanceof HZHData)) {
                return null;
            }
            return HZHWrapperUtil.unwrap(coder);
        }
    };

    public HZHMapUDSEngine(IRequester requester) {
        this.requester = requester;
    }

    public IFuture<Long> count(String schema, FilterBuilder condition) {
        DefaultTaskPromise<Long> promise = new DefaultTaskPromise<>();
        // Count and delete send the same payload shape, a schema plus the built filter, and differ
        // only in the operation name.
        sendRequest(new RequestEvent(54525953, "count",
                new HZHData().put("schema" , schema).put("filter" , condition.build())), promise , longConverter);
        return promise.getFuture();
    }

    public IFuture<Long> delete(String schema, FilterBuilder condition) {
        DefaultTaskPromise<Long> promise = new DefaultTaskPromise<>();
        sendRequest(new RequestEvent(54525953, "delete",
                new HZHData().put("schema" , schema).put("filter" , condition.build())), promise , longConverter);
        return promise.getFuture();
    }

    public IFuture<SearchResult<HZHMap>> find(QueryBuilder queryBuilder) {
        DefaultTaskPromise<SearchResult<HZHMap>> promise = new DefaultTaskPromise<>();
        // Unlike count, the payload is the wrapped built query itself, with no separate schema
        // field.
        sendRequest(new RequestEvent(54525953, "find",
                HZHWrapperUtil.wrap(queryBuilder.build())), promise , searchResultConverter);
        return promise.getFuture();
    }

    public IFuture<HZHMap> findOne(QueryBuilder queryBuilder) {
        DefaultTaskPromise<HZHMap> promise = new DefaultTaskPromise<>();
        sendRequest(new RequestEvent(54525953, "findOne",
                HZHWrapperUtil.wrap(queryBuilder.build())), promise , hzhMapConverter);
        return promise.getFuture();
    }

    public IFuture<Long> insert(String schema, HZHMap data) {
        DefaultTaskPromise<Long> promise = new DefaultTaskPromise<>();
        // The data map is wrapped before it goes into the payload, and insertBatch wraps its whole
        // list the same way.
        sendRequest(new RequestEvent(54525953, "insert",
                new HZHData().put("schema" , schema).put("data" , (ICoder) HZHWrapperUtil.wrap(data))), promise , longConverter);
        return promise.getFuture();
    }

    public IFuture<Long> insertBatch(String schema, List<HZHMap> dataList) {
        DefaultTaskPromise<Long> promise = new DefaultTaskPromise<>();
        sendRequest(new RequestEvent(54525953, "insertBatch",
                new HZHData().put("schema" , schema).put("data" , (ICoder) HZHWrapperUtil.wrap(dataList))), promise , longConverter);
        return promise.getFuture();
    }

    /**
     * Settles the given promise once from the requester's reply. If a reply exists but either the
     * transport or the reply failed, the failure carries the reply's code and detail; with no
     * reply, it carries the future's own cause. On success the converter's value is cast unchecked
     * to T, so the converter must return the type the caller expects.
     */
    protected <T> void sendRequest(RequestEvent event , final IPromise<T> promise , final IConverter converter){
        requester.send(event).onComplete(new TaskCallback<Response>() {
            @Override
            public IFuture<Response> call(IFuture<Response> future) {
                Response response = future.getNow();
                if(null != response){
                    if(!future.isSuccess() || !response.isSuccess()){
                        promise.tryFailure(new TransoException(response.getCode() , response.getFailedDetail()));
                    }else{
                        IAndroidCoder data = response.getData();
                        Object o = converter.convert(data);
                        promise.trySuccess((T) o);
                    }
                }else{
                    promise.tryFailure(future.cause());
                }
                return future;
            }
        });
    }

    public IFuture<Long> update(String schema, FilterBuilder condition, HZHMap data) {
        DefaultTaskPromise<Long> promise = new DefaultTaskPromise<>();
        // This overload puts the HZHMap in as given, while the Map overload below coderizes its
        // map first; both then add the built filter.
        sendRequest(new RequestEvent(54525953, "update",
                new HZHData().put("schema" , schema).put("data" , data).put("filter" , condition.build())), promise , longConverter);
        return promise.getFuture();
    }

    public IFuture<Long> update(String schema, FilterBuilder condition, Map<String, Object> data) {
        DefaultTaskPromise<Long> promise = new DefaultTaskPromise<>();
        sendRequest(new RequestEvent(54525953, "update",
                new HZHData().put("schema" , schema).put("data" , HZHUtils.coderize(data)).put("filter" , condition.build())), promise , longConverter);
        return promise.getFuture();
    }

}
