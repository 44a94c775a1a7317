/*
 * Keeps every live instance of its subclasses in one static stack, pushed in onCreate and removed
 * in onDestroy, so a subclass can finish all of them or the one at a given position.
 */
package com.torletor.presentation.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.Stack;

/**
 * 栈式{@link ActionBarActivity}
 */
public abstract class StackActionBarActivity extends ActionBarActivity {
    private static final Stack<Activity> mStack = new Stack<>();



    protected static void destroyActivities() {
        while (!mStack.isEmpty()) {
            Activity activity = mStack.pop();
            activity.finish();
        }
    }



    /**
     * Position 0 is the oldest activity, and an out-of-range position makes Stack.get throw.
     */
    protected static void destroyActivity(int position) {
        final Activity activity = mStack.get(position);
        if (activity != null) {
            mStack.remove(activity);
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
