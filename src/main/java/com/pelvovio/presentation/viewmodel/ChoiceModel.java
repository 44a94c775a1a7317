/*
 * Loads two kinds of featured items: a fixed first page of users, which is returned raw, and paged
 * weibo picks, which are kept in a PageRequestContext. For weibo picks, any item without extra
 * data is filled in by a second request for weibo details, matched back by id, before the context
 * is reported. Every path through handleWeiboResponse ends in a TASK_GET_WEIBO success carrying
 * the context, including the path where the detail request fails.
 */
package com.pelvovio.presentation.viewmodel;

import com.pelvovio.data.bean.others.ChoiceArrayResp;
import com.pelvovio.data.bean.others.Choiceness;
import com.pelvovio.data.bean.others.GetChoiceParam;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.utils.PageRequestContext;

import java.util.ArrayList;
import java.util.List;

public class ChoiceModel extends BaseViewModel<ChoiceObserver> {
    /**
     * Paging state for weibo picks. Every handleWeiboResponse call updates it, and getWeiboContext
     * returns it.
     */
    private PageRequestContext<Choiceness> mWeiboContext = new PageRequestContext<>();

    public ChoiceModel(ChoiceObserver observer) {
        super(observer);
    }

    /**
     * User picks use no paging context. They always request offset 0 and limit 10, and the raw
     * response goes to the observer.
     */
    public void getUserList() {
        mObserver.onStartExecuting(ChoiceObserver.TASK_GET_USER);

        GetChoiceParam param = new GetChoiceParam();
        param.setScope("user");
        param.setOffset(0);
        param.setLimit(10);
        PBHttpGate.getInstance().getChoiceList(param, new ICallback<ChoiceArrayResp>() {
            @Override
            public void onSuccess(ChoiceArrayResp data) {
                mObserver.onExecuteSuccess(ChoiceObserver.TASK_GET_USER, data);
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(ChoiceObserver.TASK_GET_USER, e);
            }
        });
    }

    /**
     * Merges the response into the context, then collects the items whose extra is null. Their
     * scope ids are parsed as longs and fetched together in one detail request.
     */
    private void handleWeiboResponse(ChoiceArrayResp data) {
        mWeiboContext.handleResponse(data);
        // A count of 0 skips the scan and reports the context at once.
        if (data.getCount() > 0) {
            List<Choiceness> list = mWeiboContext.getList();
            ArrayList<Choiceness> weiboNullList = new ArrayList<>();
            List<Long> weiboIds = null;
            int i = 0, count = list == null ? 0 : list.size();
            // If a scope id does not parse as a number, the exception ends the scan early, and the
            // ids gathered before it are still fetched.
            try {
                for (; i < count; ++i) {
                    Choiceness choice = list.get(i);
                    if (choice.getExtra() == null) {
                        if (weiboIds == null) {
                            weiboIds = new ArrayList<>();
                        }
                        weiboIds.add(Long.valueOf(choice.getScopeId()));
                        weiboNullList.add(choice);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (weiboIds != null) {
                SocialHttpGate.getInstance().getWeiBoDetail(weiboIds, false, new ICallback<List<Weibo>>() {
                    @Override
                    public void onSuccess(List<Weibo> weibos) {
                        int i = 0, count = weibos == null ? 0 : weibos.size();
                        Weibo weibo;
                        for (; i < count; ++i) {
                            weibo = weibos.get(i);
                            // Each returned weibo fills the first pending pick with the same id.
                            // The break right after the removal leaves the loop before the list is
                            // iterated again, and any later pick with a duplicate id stays pending
                            // for the next weibo.
                            for (Choiceness choice : weiboNullList) {
                                if (Long.valueOf(choice.getScopeId()).longValue() == weibo.getId()) {
                                    choice.setExtra(weibo);
                                    weiboNullList.remove(choice);
                                    break;
                                }
                            }
                        }
                        mObserver.onExecuteSuccess(ChoiceObserver.TASK_GET_WEIBO, mWeiboContext);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // A failed detail fetch still reports success, and the affected picks are
                        // left without extra.
                        if (e != null) {
                            e.printStackTrace();
                        }
                        mObserver.onExecuteSuccess(ChoiceObserver.TASK_GET_WEIBO, mWeiboContext);
                    }
                });
            } else {
                mObserver.onExecuteSuccess(ChoiceObserver.TASK_GET_WEIBO, mWeiboContext);
            }
        } else {
            mObserver.onExecuteSuccess(ChoiceObserver.TASK_GET_WEIBO, mWeiboContext);
        }
    }

    public PageRequestContext<Choiceness> getWeiboContext() {
        return mWeiboContext;
    }

    /**
     * Only scope and limit are set here, and the context's handleParam runs on the param before
     * the request is sent.
     */
    public void getWeiboList() {
        mObserver.onStartExecuting(ChoiceObserver.TASK_GET_WEIBO);

        GetChoiceParam param = new GetChoiceParam();
        param.setScope("weibo");
        param.setLimit(10);

        mWeiboContext.handleParam(param);
        PBHttpGate.getInstance().getChoiceList(param, new ICallback<ChoiceArrayResp>() {
            @Override
            public void onSuccess(ChoiceArrayResp data) {
                handleWeiboResponse(data);
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(ChoiceObserver.TASK_GET_WEIBO, e);
            }
        });
    }
}
