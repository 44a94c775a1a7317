/*
 * Keeps every live subclass instance on one static stack, pushed in onCreate and removed in
 * onDestroy, so any of them can finish one or all.
 */
package com.torletor.presentation.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.Stack;

public abstract class BaseStackActivity extends BaseActivity{
    private static final Stack<Activity> mStack = new Stack<Activity>();

    protected static void destroyActivity(int position) {
        // Index 0 is the oldest activity, since Stack indexes from the bottom.
        Activity activity = mStack.get(position);
        if (activity != null) {
            mStack.remove(activity);
            activity.finish();
        }
    }

    protected static void destroyActivitys() {
        while (!mStack.isEmpty()) {
            // Popping before finish leaves nothing for onDestroy to remove.
            Activity activity = mStack.pop();
            activity.finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStack.push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mStack.remove(this);
    }


}
