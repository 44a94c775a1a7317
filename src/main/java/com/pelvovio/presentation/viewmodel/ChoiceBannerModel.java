/*
 * Loads a page of featured items for a scope and keeps the paging state in a PageRequestContext,
 * which is handed to the observer on success.
 */
package com.pelvovio.presentation.viewmodel;

import com.pelvovio.data.bean.others.ChoiceArrayResp;
import com.pelvovio.data.bean.others.Choiceness;
import com.pelvovio.data.bean.others.GetChoiceParam;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.utils.PageRequestContext;

public class ChoiceBannerModel extends BaseViewModel<ChoiceBannerObserver> {
    /**
     * A single context is shared by every getChoices call and exposed through getRequestContext.
     */
    PageRequestContext<Choiceness> mRequestContext = new PageRequestContext<>();

    public ChoiceBannerModel(ChoiceBannerObserver observer) {
        super(observer);
    }

    /**
     * Convenience entry that always starts at offset 0 with a page of 10.
     */
    public void getChoices(String scope) {
        GetChoiceParam params = new GetChoiceParam();
        params.setScope(scope);
        params.setOffset(0);
        params.setLimit(10);
        getChoices(params);
    }

    public void getChoices(GetChoiceParam params) {
        // The observer hears the start first. Then the params are registered with the context
        // before the request goes out.
        mObserver.onStartExecuting(ChoiceBannerObserver.TASK_GET_CHOICE);

        mRequestContext.handleParam(params);

        PBHttpGate.getInstance().getChoiceList(params, new ICallback<ChoiceArrayResp>() {
            @Override
            public void onSuccess(ChoiceArrayResp data) {
                // The response is merged into the context first, so the observer receives the
                // updated context, not the raw response.
                mRequestContext.handleResponse(data);
                mObserver.onExecuteSuccess(ChoiceBannerObserver.TASK_GET_CHOICE, mRequestContext);
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(ChoiceBannerObserver.TASK_GET_CHOICE, e);
            }
        });
    }

    public PageRequestContext<Choiceness> getRequestContext() {
        return mRequestContext;
    }
}
