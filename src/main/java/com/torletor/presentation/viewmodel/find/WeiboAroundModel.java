/*
 * Fetches weibos near a location by delegating the search to a NearbyModel whose observer is the
 * inner adapter below. The adapter forwards start and failure callbacks to the outer observer. On
 * TASK_GET_WEIBO success, it takes the last response from the shared PageRequestContext and passes
 * it to handleWeibos. On a background thread, like state is checked and the list goes through the
 * base class's handleWeibos. onWeiboHandleFinish then fills user info before the observer receives
 * the request context on the UI thread.
 */
package com.torletor.presentation.viewmodel.find;

import android.content.Context;
import android.os.Bundle;

import com.dortera.transo.ThreadExecutor;
import com.torletor.data.bean.http.param.SearchNearbyParam;
import com.torletor.data.bean.social.weibo.WeiBoArrayResp;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.presentation.viewmodel.NearbyModel;
import com.torletor.presentation.viewmodel.NearbyObserver;
import com.torletor.utils.PageRequestContext;

import java.util.Arrays;
import java.util.List;

public class WeiboAroundModel extends BaseWeiboModel<WeiboAroundObserver> {
    private NearbyModel<Weibo, NearbyObserver> mNearbyModel;
    /**
     * Sits between NearbyModel and the outer observer, so that a nearby success reaches the view
     * only after the weibos have been processed here rather than straight from the network
     * callback.
     */
    private NearbyObserver mInnerObserver = new NearbyObserver() {

        @Override
        public Context getViewContext() {
            return mObserver.getViewContext();
        }

        @Override
        public void onExecuteFail(int task, Throwable throwable) {
            mObserver.onExecuteFail(task, throwable);
        }

        @Override
        public void onExecuteSuccess(int task, Object... args) {
            // Success for any other task id is dropped and never reaches the outer observer.
            if(task == WeiboAroundObserver.TASK_GET_WEIBO) {
                try {
                    // The cast relies on getWeibos having asked for WeiBoArrayResp; any exception
                    // here, a failed cast included, becomes a failure callback for the same task.
                    handleWeibos((WeiBoArrayResp)mNearbyModel.getRequestContext().getLastResponse());
                } catch(Exception e) {
                    onExecuteFail(task, e);
                }
            }
        }

        @Override
        public void onStartExecuting(int task) {
            mObserver.onStartExecuting(task);
        }
    };

    public WeiboAroundModel(WeiboAroundObserver observer) {
        super(observer);
        // mInnerObserver is already set at this point, because field initializers run before the
        // rest of the constructor body.
        mNearbyModel = new NearbyModel<>(mInnerObserver);
    }

    public PageRequestContext<Weibo> getRequestContext() {
        return mNearbyModel.getRequestContext();
    }

    public void getWeibos(SearchNearbyParam param) {
        // The scope is written into the caller's param object, so the search sent through here is
        // always for weibos.
        param.setScope("weibo");
        mNearbyModel.searchNearby(param, WeiBoArrayResp.class);
    }

    @Override
    protected void onWeiboHandleFinish(final List<Weibo> list, Bundle extra) {
        // fillUserInfo runs off the UI thread; only the final callback hops back to it.
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fillUserInfo(list);
                ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // The observer gets the request context rather than the list and reads the
                        // page data from it.
                        mObserver.onExecuteSuccess(WeiboAroundObserver.TASK_GET_WEIBO, mNearbyModel.getRequestContext());
                    }
                });
            }
        });
    }

    private void handleWeibos(final WeiBoArrayResp weiBoArrayResp) {
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                Weibo[] data = weiBoArrayResp.getResult();
        // An empty or missing result skips like checks and user info and reports success straight
        // away with the unchanged context.
        if (data == null || data.length <= 0) {
            ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                @Override
                public void run() {
                    mObserver.onExecuteSuccess(WeiboAroundObserver.TASK_GET_WEIBO, mNearbyModel.getRequestContext());
                }
            });
            return;
        }

                // Arrays.asList gives a fixed-size view over the response array; adding or
                // removing items would throw UnsupportedOperationException.
                List<Weibo> list = Arrays.asList(data);
        checkLikeState(list);
        // Extra is null; onWeiboHandleFinish in this class does not read it.
        handleWeibos(list, null);
                } catch (final Exception e) {
                    // Failures are posted to the UI thread, matching the success path.
                    ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                        @Override
                        public void run() {
                            mObserver.onExecuteFail(WeiboAroundObserver.TASK_GET_WEIBO, e);
                        }
                    });
                }
            }
        });
    }

}
