package com.torletor.presentation.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torletor.R;

/**
 * Bottom sheet offering navigation by the Baidu map app (R.id.Navi_Baidu) or the Gaode map app
 * (R.id.Navi_GaoDe). A tap closes the dialog and is passed to the listener with that view.
 */
public class NaviDialog extends Dialog implements View.OnClickListener {
    private View.OnClickListener mListener;

    public NaviDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lt_navi_dialog);
        findViewById(R.id.Navi_Baidu).setOnClickListener(this);
        findViewById(R.id.Navi_GaoDe).setOnClickListener(this);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (mListener != null) {
            mListener.onClick(v);
        }
    }
}
