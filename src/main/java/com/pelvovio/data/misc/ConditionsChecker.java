/*
 * Static guards that UI code calls before an action. Each guard first requires a valid user
 * session, then checks one condition: team membership or a bound phone number. When the condition
 * fails, it steers the user toward fixing it with navigation, a toast or a dialog. A guard returns
 * true only when the action may proceed.
 */
package com.pelvovio.data.misc;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.setting.BindOrReplacePhoneActivity;
import com.torletor.SocialContext;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.utils.ToastUtils;

public class ConditionsChecker {
    private ConditionsChecker() {
    }

    public static boolean checkHasTeam(Activity activity) {
        if (!checkUserSession(activity)) {
            return false;
        }

        if (!TeamMatchHelper.hasTeam()) { // check team
            // The toast appears only when the navigator reports that it opened the create-team
            // screen.
            if (PBNavigator.getInstance().goCreateTeam(activity)) {
                ToastUtils.showToast("你还没有球队，请先创建或加入球队");
            }
            return false;
        }

        return true;
    }

    public static boolean checkUserPhone(Activity activity) {
        return checkUserPhone(activity, null);
    }

    public static boolean checkUserPhone(Activity activity, String prompt) {
        if (!checkUserSession(activity)) {
            return false;
        }

        // Passing false means that a missing phone returns false after the dialog is shown, which
        // blocks the caller's action.
        return showPrompt(activity, prompt, false);
    }

    public static boolean checkUserSession(Activity activity) {
        return SocialContext.getInstance().checkSession(activity);
    }

    /**
     * Returns true when the current user has a phone. Otherwise it shows the bind dialog and
     * returns doNotShowPrompt.
     */
    private static boolean showPrompt(final Activity activity, String prompt, boolean doNotShowPrompt) {
        if (TextUtils.isEmpty(SocialContext.getInstance().getCurrentUser().getPhone())) { // has no phone
            new CommonDialog(activity, new CommonDialog.OnClickListener() {

                @Override
                public void onDialogClick(View v, Dialog dialog) {
                    switch (v.getId()) {
                        case R.id.confirmLayout: {
                            // Confirm opens the phone binding screen with request code 100. Any
                            // other click only dismisses the dialog.
                            BindOrReplacePhoneActivity.startActivity(activity, 100);
                            break;
                        }

                        default:
                            break;
                    }

                    dialog.dismiss();
                }
            }).setContentView(R.layout.dialog_common_confirm).setText(R.id.title_tv, prompt == null ? activity.getString(R.string.bind_phone_first) : prompt).show();

            return doNotShowPrompt;
        }

        return true;
    }
}
