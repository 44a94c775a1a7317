/*
 * Chooses where to go after entry. A valid user with no jersey number is sent to
 * PerfectInfoActivity; everyone else goes to HomeActivity, optionally as a new task with the back
 * stack cleared.
 */
package com.pelvovio.presentation.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvovio.R;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.presentation.view.activity.login.PerfectInfoActivity;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;

public class SwitchHomeHelper {
  public void switchHome(Activity activity, boolean newTask) {
    try {
      if (SocialContext.getInstance().isValidUser()) {
        User user = SocialContext.getInstance().getCurrentUser();
        // An empty or null jersey number returns early, but the finally block still runs, so the
        // caller is finished either way.
        if (TextUtils.isEmpty(user.getJerseyNo())) {
          PerfectInfoActivity.startActivity(activity, user.getAvatar(), user.getNickName());
          return;
        }
      }

      Intent goHomeIntent = new Intent(activity, HomeActivity.class);
      if(newTask) {
        goHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
      }
      activity.startActivity(goHomeIntent);
      activity.overridePendingTransition(0, R.anim.fade_out);
    } finally {
      // This runs even if starting an activity throws, so any caller other than HomeActivity
      // always closes.
      if (!(activity instanceof HomeActivity)) {
        activity.finish();
      }
    }
  }
}
