/*
 * Shows a centered dialog-like popup with a title and two buttons over an activity, and passes the
 * button taps to a caller-supplied PopHintCallback. The popup view is inflated, labelled and sized
 * only on the first showPopupWindow call; later calls reuse it, so different title or button texts
 * passed afterwards are not applied. Showing the popup dims the activity window to half alpha, and
 * the dismiss listener restores full alpha. The callback must be set with setOnCliclCallBack
 * before either button can be tapped.
 */
package com.pelvovio.presentation.view.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvovio.R;

/**
 * Action时，弹出窗口
 */

public class PopupWindowHint implements View.OnClickListener {
    /**
     * Created lazily by the first showPopupWindow call and kept for every later show; null until
     * then.
     */
    private PopupWindow popupWindow;
    private Activity context;
    /**
     * Receives both button taps and is used without a null check in onClick.
     */
    private PopHintCallback callBack;

    public PopupWindowHint(Activity context) {
        this.context = context;
    }

    //窗口背景覆盖.
    private void changeAlpha(float alpha) {
        // The alpha is applied to the whole activity window: 0.5 while the popup is shown, 1.0
        // once it is dismissed.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // The dim flag is added on every call, including the restore to 1.0, and is never cleared
        // here.
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.alpha = alpha;
        context.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons of the pop_hint layout register this listener, so those are the
        // only ids that arrive here.
        switch (v.getId()) {
            case R.id.pop_hint_cancel:
                callBack.cancelClick();
                break;

            case R.id.pop_hint_sure:
                callBack.sureClick();
                break;
        }
    }

    public void setOnCliclCallBack(PopHintCallback callback) {
        this.callBack = callback;
    }

    /**
     * Does nothing before the first show; dismissing fires the dismiss listener, which restores
     * the window alpha.
     */
    public void popDismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    //点击按钮时的回调
    public interface PopHintCallback {
        public void cancelClick();

        public void sureClick();
    }

    //弹出窗口的内容view 和文字
    public void showPopupWindow(View parent, String title, String sCancel, String sConfirm) {
        // Views are set up and texts applied only here, on first creation.
        if (popupWindow == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            final View contentView = layoutInflater.inflate(R.layout.pop_hint, null, false);
            final TextView viewTitle = (TextView) contentView.findViewById(R.id.pop_hint_title);
            final TextView viewCancel = (TextView) contentView.findViewById(R.id.pop_hint_cancel);
            final TextView viewSure = (TextView) contentView.findViewById(R.id.pop_hint_sure);

            viewCancel.setOnClickListener(this);
            viewSure.setOnClickListener(this);

            viewTitle.setText(title);
            viewCancel.setText(sCancel);
            viewSure.setText(sConfirm);
            //创建一个PopuWidow对象
            popupWindow = new PopupWindow(contentView, (int) context.getResources().getDimension(R.dimen.pop_hint_title_wid),
                    (int) (context.getResources().getDimension(R.dimen.pop_hint_title_hei)
                            + context.getResources().getDimension(R.dimen.pop_hint_select_hei)));
            // Sized above from dimension resources: the title width, and the title height plus the
            // button row height. The background drawable is set together with outside-touchable so
            // a touch outside the popup dismisses it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    changeAlpha(1.0f);
                }
            });
        }

        // The popup is centered in the window that holds the parent view, with no offset; dimming
        // follows the show.
        popupWindow.showAtLocation(parent, Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
        changeAlpha(0.5f);
    }
}
