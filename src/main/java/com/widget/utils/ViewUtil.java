package com.widget.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Soft keyboard and touch area helpers for views.
 */
public class ViewUtil {

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses the view and opens the soft keyboard for it.
     */
    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The keyboard counts as shown when the visible part of the activity's window is shorter
     * than its root view by more than a quarter of the root's height.
     */
    public static boolean isKeyboardShown(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        View root = ((Activity) context).getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        return height - visible.bottom > height / 4;
    }

    /**
     * Widens the view's touch target by {@code extra} pixels on every side through a
     * TouchDelegate on its parent, once the view has been laid out.
     */
    public static void extendTouchArea(final View view, final int extra) {
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!(view.getParent() instanceof View)) {
                    return;
                }
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.left -= extra;
                rect.top -= extra;
                rect.right += extra;
                rect.bottom += extra;
                View parent = (View) view.getParent();
                // Several children of one parent (the bar's left and right buttons) each keep
                // their own delegate.
                TouchDelegate current = parent.getTouchDelegate();
                Delegates delegates;
                if (current instanceof Delegates) {
                    delegates = (Delegates) current;
                } else {
                    delegates = new Delegates(view);
                    if (current != null) {
                        delegates.mList.add(current);
                    }
                    parent.setTouchDelegate(delegates);
                }
                delegates.mList.add(new TouchDelegate(rect, view));
            }
        });
    }

    /**
     * Passes a touch to each delegate in turn until one takes it.
     */
    private static class Delegates extends TouchDelegate {
        private final List<TouchDelegate> mList = new ArrayList<>();

        Delegates(View view) {
            super(new Rect(), view);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            for (TouchDelegate delegate : mList) {
                if (delegate.onTouchEvent(event)) {
                    return true;
                }
            }
            return false;
        }
    }
}
