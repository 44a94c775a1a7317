/*
 * Runs a list of IInit steps in order on a new background thread and reports one outcome through
 * the ICallback given at construction. The first step that returns false stops the run and is
 * reported by its class simple name. init returns true at once, before any step has run.
 */
package com.pelvovio.data.init;

import android.content.Context;

import com.dortera.transo.ICallback;

import java.util.ArrayList;
import java.util.List;

public class AppInit
    implements IInit {

    private ICallback mCB;

    public AppInit(ICallback cb) {
        mCB = cb;
    }

    /**
     * Builds a fresh list on each call. Because the list is empty, the loop is skipped and
     * onSuccess is called directly.
     */
    private List<IInit> getInitializers() {
        List<IInit> list = new ArrayList<>();
        return list;
    }

    @Override
    public boolean init(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<IInit> list = getInitializers();
                if (list != null && list.size() > 0) {
                    int count = list.size();
                    for (int i = 0; i < count; i++) {
                        if (!list.get(i).init(context)) {
                            onFail(new Throwable("Initialize fail: " + list.get(i).getClass().getSimpleName()));
                            return;
                        }
                    }
                }
                onSuccess();
            }
        }).start();
        return true;
    }

    protected void onFail(Throwable t) {
        if (mCB != null) {
            mCB.onFailed(t, null);
        }
    }

    protected void onSuccess() {
        if (mCB != null) {
            mCB.onSucceed(null);
        }
    }
}
