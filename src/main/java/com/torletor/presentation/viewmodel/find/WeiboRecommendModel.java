/*
 * Fetches recommended weibos a page at a time through the HTTP gate. Paging state lives in a
 * PageRequestContext, which is given the request param before the call and the response when it
 * arrives. A background thread processes the response array through like-state checks and the base
 * class's handleWeibos. onWeiboHandleFinish then fills user info and posts success to the UI
 * thread with the request context rather than the list.
 */
package com.torletor.presentation.viewmodel.find;

import android.os.Bundle;

import com.dortera.transo.ThreadExecutor;
import com.torletor.data.bean.http.param.BasePageParam;
import com.torletor.data.bean.social.weibo.WeiBoArrayResp;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.utils.PageRequestContext;

import java.util.Arrays;
import java.util.List;

public class WeiboRecommendModel extends BaseWeiboModel<WeiboRecommendObserver> {

    /**
     * Paging state that the view reads page data from when it is told of a success.
     */
    private PageRequestContext<Weibo> mRequestContext;

    public WeiboRecommendModel(WeiboRecommendObserver observer) {
        super(observer);
        mRequestContext = new PageRequestContext<>();
    }

    public PageRequestContext<Weibo> getRequestContext() {
        return mRequestContext;
    }

    public void getRecommendWeibos(BasePageParam param) {
        mObserver.onStartExecuting(WeiboRecommendObserver.TASK_GET_WEIBO);
        mRequestContext.handleParam(param);
        SocialHttpGate.getInstance().getRecommendWeibo(param, new ICallback<WeiBoArrayResp>() {
            @Override
            public void onSuccess(WeiBoArrayResp weiBoArrayResp) {
                try{
                    // Any exception thrown while recording or scheduling goes to onFail, so the
                    // observer gets one failure callback.
                    handleWeibos(weiBoArrayResp);
                } catch (Exception e) {
                    onFail(e);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                // Not wrapped in executeOnUI, unlike the failure path inside handleWeibos.
                mObserver.onExecuteFail(WeiboRecommendObserver.TASK_GET_WEIBO, throwable);
            }
        });
    }

    @Override
    protected void onWeiboHandleFinish(final List<Weibo> list, Bundle extra) {
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fillUserInfo(list);
                ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                    @Override
                    public void run() {
                        mObserver.onExecuteSuccess(WeiboRecommendObserver.TASK_GET_WEIBO, mRequestContext);
                    }
                });
            }
        });
    }

    private void handleWeibos(final WeiBoArrayResp weiBoArrayResp) {
        // The response is recorded on the calling thread before processing, so the context is
        // current by the time success is reported.
        mRequestContext.handleResponse(weiBoArrayResp);
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                Weibo[] data = weiBoArrayResp.getResult();
        // On an empty page, success is reported without like checks or user info.
        if (data == null || data.length <= 0) {
            ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                @Override
                public void run() {
                    mObserver.onExecuteSuccess(WeiboRecommendObserver.TASK_GET_WEIBO, mRequestContext);
                }
            });
            return;
        }

                // Fixed-size view over the response array.
                List<Weibo> list = Arrays.asList(data);
        checkLikeState(list);
        // Extra is null; onWeiboHandleFinish in this class does not read it.
        handleWeibos(list, null);
                } catch (final Exception e) {
                    ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                        @Override
                        public void run() {
                            mObserver.onExecuteFail(WeiboRecommendObserver.TASK_GET_WEIBO, e);
                        }
                    });
                }
            }
        });
    }
}
