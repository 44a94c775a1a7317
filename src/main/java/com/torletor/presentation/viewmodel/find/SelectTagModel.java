/*
 * Fetches hot tags, or tags matching a query, through SocialHttpGate and passes the TagArray or
 * the failure to the observer under TASK_GET_HOT_TAG or TASK_QUERY_TAG.
 */
package com.torletor.presentation.viewmodel.find;

import com.torletor.data.bean.social.TagArray;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.presentation.viewmodel.ITaskObserver;

public class SelectTagModel  extends BaseViewModel <SelectTagModel.IObserver>{

    /**
     * Task codes that tell the observer which request a callback answers.
     */
    public interface IObserver extends ITaskObserver {
        int TASK_GET_HOT_TAG = 1;
        int TASK_QUERY_TAG = 2;
    }

    public SelectTagModel(IObserver mObserver) {
        super(mObserver);
        this.mObserver = mObserver;
    }

    public void getHotTag() {
        SocialHttpGate.getInstance().getHotTag(new ICallback<TagArray>() {
            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(IObserver.TASK_GET_HOT_TAG, throwable);
            }

            @Override
            public void onSuccess(TagArray tagArray) {
                mObserver.onExecuteSuccess(IObserver.TASK_GET_HOT_TAG, tagArray);
            }
        });
    }

    /**
     * The observer is called straight from the HTTP callback, on whatever thread that callback
     * runs.
     */
    public void queryTag(String tag) {
        SocialHttpGate.getInstance().queryTag(tag, new ICallback<TagArray>() {
            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(IObserver.TASK_QUERY_TAG, throwable);
            }

            @Override
            public void onSuccess(TagArray tagArray) {
                mObserver.onExecuteSuccess(IObserver.TASK_QUERY_TAG, tagArray);
            }
        });
    }
}
