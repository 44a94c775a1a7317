/*
 * Searches sites by name within the user's current city and pages the results through one shared
 * PageRequestContext. searchSite builds the query, lets the context apply its paging state, and
 * tells the observer task 1 has started. On a response it feeds the data into the context and
 * hands the whole context to the observer, so the observer reads the accumulated site list from
 * it.
 */
package com.pelvovio.presentation.viewmodel.match;

import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.config.SortType;
import com.pelvovio.data.bean.others.SearchSiteParam;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.data.bean.place.SiteArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.branebex.bean.FullRegion;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.utils.PageRequestContext;

public class SearchSiteMode extends BaseViewModel<SearchSiteMode.IObserver> {

    /**
     * Kept across searches; getRequestContext exposes it so the caller can read loaded sites or
     * change paging between calls.
     */
    protected PageRequestContext<Site> mRequestContext = new PageRequestContext<Site>();

    public SearchSiteMode(IObserver observer) {
        super(observer);
    }

    public PageRequestContext<Site> getRequestContext() {
        return mRequestContext;
    }

    public void searchSite(String key) {
        final SearchSiteParam param = new SearchSiteParam();
        FullRegion fullRegion = RuntimeContext.getInstance().getRegion();
        // With no known region the area code stays null and the search still runs.
        param.setAreaCode(fullRegion != null ? fullRegion.cityCode : null);
        param.setName(key);
        param.setSort(SortType.ASC);
        // The callback works on this captured reference to the field's context.
        final PageRequestContext<Site> requestContext = mRequestContext;
        requestContext.handleParam(param);

        mObserver.onStartExecuting(IObserver.TASK_GET_GROUND_BY_NAME);
        PBHttpGate.getInstance().searchSite(param, new ICallback<SiteArrayResp>() {

            @Override
            public void onSuccess(final SiteArrayResp siteArrayResp) {
                requestContext.handleResponse(siteArrayResp);
                mObserver.onExecuteSuccess(IObserver.TASK_GET_GROUND_BY_NAME, requestContext);
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(IObserver.TASK_GET_GROUND_BY_NAME, e);
            }
        });
    }

    public interface IObserver extends ITaskObserver {

        int TASK_GET_GROUND_BY_NAME = 1;

    }
}
