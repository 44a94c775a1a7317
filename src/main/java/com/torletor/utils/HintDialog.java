/*
 * Wraps a CommonDialog built from a layout resource, made non-cancelable, and forwards show, hide,
 * dismiss, text setters and the back-key listener to it.
 */
package com.torletor.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import com.torletor.presentation.view.widget.CommonDialog;

public class HintDialog {

    private CommonDialog mCommonDialog;

    public HintDialog(@LayoutRes int resId, Context context, CommonDialog
            .OnClickListener onClickListener) {
        mCommonDialog = new CommonDialog(context, onClickListener);
        mCommonDialog.setContentView(resId);
        // With cancelable off, the back key and outside taps do not cancel the dialog. Only
        // dismiss, hide or a listener set through setOnBackKeyListener can close it.
        mCommonDialog.getDialog().setCancelable(false);
    }

    public void dismiss() {
        mCommonDialog.dismiss();
    }

    /**
     * Exposes the underlying Dialog for settings this wrapper does not forward.
     */
    public Dialog getDialog() {
        return mCommonDialog.getDialog();
    }

    public void hide() {
        mCommonDialog.hide();
    }

    public void setMessage(@IdRes int id, CharSequence message) {
        mCommonDialog.setMessage(id, message);
    }

    public void setOnBackKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        mCommonDialog.setOnBackKeyListener(onKeyListener);
    }

    public void setTitle(@IdRes int id, CharSequence title) {
        mCommonDialog.setTitle(id, title);
    }

    public void show() {
        mCommonDialog.show();
    }
}
