/*
 * Wraps an Android Dialog built with a chosen style (commonDialogStyle by default) and offers
 * chainable setters for its content, texts and window attributes. One of the setContentView
 * overloads sets the content. After that, findViewById and the text setters look up views inside
 * it, so they need content set first. When a click listener is present, each clickable view with
 * an id in the content tree reports its clicks to that listener, together with the dialog. A
 * mShowing flag is kept in step by show, hide, dismiss and the dismiss callback, so repeated show
 * or hide calls reach the dialog only once.
 */
package com.torletor.presentation.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.torletor.R;

public class CommonDialog implements DialogInterface.OnDismissListener {
    private Context mContext;
    private View mDialogView;
    private Dialog mDialog;
    /**
     * Each wired view reads this field when it is clicked, so replacing it or setting it to null
     * also affects views that are already wired.
     */
    private OnClickListener mClickListener;

    /**
     * True only between a show that reached the dialog and the next hide, dismiss or dismiss
     * callback.
     */
    private boolean mShowing;

    public interface OnClickListener {
        void onDialogClick(View widget, Dialog dialog);
    }

    public CommonDialog(Context context) {
        this(context, null, R.style.commonDialogStyle);
    }

    public CommonDialog(Context context, OnClickListener listener) {
        this(context, listener, R.style.commonDialogStyle);
    }

    public CommonDialog(Context context, OnClickListener listener, int resId) {
        mContext = context;
        mClickListener = listener;
        init(resId);
    }

    public CommonDialog(Context context, int resId) {
        this(context, null, resId);
    }

    private void init(int resid) {
        mDialog = new Dialog(mContext, resid);
        mShowing = false;
        // Registering this object as the dismiss listener clears mShowing when the dialog closes
        // without going through dismiss() here, so a later show is not skipped.
        mDialog.setOnDismissListener(this);
    }

    /**
     * Walks the tree depth-first, children before their group, and passes every view, groups
     * included, to setViewClick. A null root, as when no content is set yet, does nothing.
     */
    private void needClick(View root) {
        if (root == null)
            return;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = group.getChildAt(i);
                needClick(child);
            }
        }
        setViewClick(root);
    }

    private void setViewClick(final View view) {
        // Only views that have an id and report clickable are wired. A layout opts a view in by
        // giving it both.
        if (view.getId() != View.NO_ID) {
            if (view.isClickable()) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnClickListener listener = mClickListener;
                        if (listener != null)
                            listener.onDialogClick(view, mDialog);
                    }
                });
            }
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mShowing = false;
        }
    }

    public View findViewById(@IdRes int id) {
        return mDialogView.findViewById(id);
    }

    public View getContentView() {
        return mDialogView;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public void hide() {
        // The dialog instance is kept for a later show. The guard skips the call when the dialog
        // is already hidden.
        if (null != mDialog && mShowing) {
            mDialog.hide();
            mShowing = false;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mShowing = false;
    }

    public CommonDialog setBackgroundDrawableResource(@DrawableRes int resid) {
        mDialog.getWindow().setBackgroundDrawableResource(resid);
        return this;
    }

    public CommonDialog setBackgroundDrawableResource(Drawable background) {
        mDialog.getWindow().setBackgroundDrawable(background);
        return this;
    }

    public CommonDialog setContentView(@LayoutRes int layoutid) {
        mDialog.setContentView(layoutid);
        // With a layout id, the stored root is the window's decor view, so lookups and click
        // wiring cover the whole window tree.
        mDialogView = mDialog.getWindow().getDecorView();
        if (mClickListener != null)
            needClick(mDialogView);
        return this;
    }

    public CommonDialog setContentView(View view) {
        mDialogView = view;
        mDialog.setContentView(mDialogView);
        if (mClickListener != null)
            needClick(mDialogView);
        return this;
    }

    public CommonDialog setGravity(int gravity) {
        // The attributes are read, changed and written back, because the window applies layout
        // changes through setAttributes.
        WindowManager.LayoutParams attributes = mDialog.getWindow().getAttributes();
        attributes.gravity = gravity;
        mDialog.getWindow().setAttributes(attributes);
        return this;
    }

    public CommonDialog setHeight(int height) {
        WindowManager.LayoutParams attributes = mDialog.getWindow().getAttributes();
        attributes.height = height;
        mDialog.getWindow().setAttributes(attributes);
        return this;
    }

    public CommonDialog setHit(@IdRes int id, CharSequence hit) {
        // Does nothing when the id is missing or is not a TextView. setMessage and setTitle
        // instead cast directly, so their id must name an existing TextView.
        View v = mDialogView.findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setHint(hit);
        }
        return this;
    }

    public CommonDialog setMessage(@IdRes int id, CharSequence msg) {
        TextView message = (TextView) mDialogView.findViewById(id);
        message.setText(msg);
        return this;
    }

    public CommonDialog setOnBackKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        mDialog.setOnKeyListener(onKeyListener);
        return this;
    }

    public CommonDialog setOnClickListener(OnClickListener listener) {
        // Setting null stops click delivery without a new walk. A non-null listener walks the
        // current content again, so it also works when set after setContentView.
        mClickListener = listener;
        if (mClickListener != null)
            needClick(mDialogView);
        return this;
    }

    public CommonDialog setText(@IdRes int id, CharSequence txt) {
        View v = mDialogView.findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(txt);
        }
        return this;
    }

    public CommonDialog setTitle(@IdRes int id, CharSequence title) {
        TextView message = (TextView) mDialogView.findViewById(id);
        message.setText(title);
        return this;
    }

    public CommonDialog setWidth(int width) {
        WindowManager.LayoutParams attributes = mDialog.getWindow().getAttributes();
        attributes.width = width;
        mDialog.getWindow().setAttributes(attributes);
        return this;
    }

    public void show() {
        // Skipped while already showing, so repeated calls reach the dialog once.
        if (null != mDialog && !mShowing) {
            mDialog.show();
            mShowing = true;
        }
    }
}
