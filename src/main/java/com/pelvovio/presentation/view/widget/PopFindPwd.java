/*
 * Shows a popup at the bottom of an Activity that offers ways to recover a password, and dims the
 * activity window while it is open. showPopupWindow inflates the layout, wires both options to
 * this listener, sizes the popup, shows it and then sets the window alpha to 0.5. The dismiss
 * listener sets it back to 1.0. A click on either option dismisses the popup; only the phone
 * option also starts PhoneFindOneActivity.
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
import com.pelvovio.presentation.view.activity.login.PhoneFindOneActivity;
import com.torletor.utils.DimenUtil;

public class PopFindPwd implements View.OnClickListener {

    private Activity context;
    private PopupWindow popupWindow;

    public PopFindPwd(Activity context) {
        super();
        this.context = context;
    }

    /**
     * 设置添加屏幕背景透明度
     *
     * @param bgAlpha
     */
    private void changeAlpha(float bgAlpha) {
        // Changes the whole activity window's alpha attribute; setAttributes applies the new
        // value. It is called with 0.5 on show and 1.0 on dismiss.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().setAttributes(lp);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_find:
                PhoneFindOneActivity.startActivity(context);
                break;
            default:
                break;
        }

        // Dismissing fires the dismiss listener, which restores full window alpha.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

    }


    public void showPopupWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_find_pwd, null, false);
        TextView mail = (TextView) view.findViewById(R.id.mail_find);
        TextView phone = (TextView) view.findViewById(R.id.phone_find);
        mail.setOnClickListener(this);
        phone.setOnClickListener(this);

        // The popup takes the screen width minus the side padding on both sides, and a height of
        // one third of that. For example, a 1080 px screen with 30 px padding gives 1020 × 340.
        int width = DimenUtil.getScreenWidth(context) - (int) context.getResources().getDimension(R.dimen.find_pwd_pl_pr) * 2;
        int height = width / 3;


        popupWindow = new PopupWindow(view, width, height);
        // A background drawable is set alongside setOutsideTouchable. On older platform versions,
        // a popup without a background does not dismiss on outside touches.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeAlpha(1.0f);
            }
        });
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        changeAlpha(0.5f);
    }


}
