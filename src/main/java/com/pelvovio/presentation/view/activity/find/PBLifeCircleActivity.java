/*
 * Sets the title of the life-circle timeline and decides whether the right action-bar image is
 * shown. A topic tag takes priority over a user id. The image appears for the user's own circle,
 * for a team the user belongs to, or when neither tag nor user id is set.
 */
package com.pelvovio.presentation.view.activity.find;

import android.text.TextUtils;

import com.pelvovio.R;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.presentation.view.activity.find.LifeCircleActivity;

public class PBLifeCircleActivity extends LifeCircleActivity {
	
	@Override
	protected void setActionBar() {
		String title = getResources().getString(R.string.life_circle_title);
		if (!TextUtils.isEmpty(mWeiboTag)) {
			// The tag is shown after a fixed topic prefix instead of the resource title.
			title = "话题：" + mWeiboTag;
		}else if (!TextUtils.isEmpty(mUserId)) {
			String uid = SocialContext.getInstance().getCurrentUserId();
			if (TextUtils.equals(uid, mUserId)) {
				title = getResources().getString(R.string.life_circle_my);
				// Even on the user's own circle, the right image appears only for a valid user.
				if (SocialContext.getInstance().isValidUser()) {
					showRightImage();
				}
			}else {
				// Ids with the "team_" prefix are team timelines. The right image is shown only if
				// the team id resolved from the scope id belongs to the current user.
				if (mUserId.startsWith("team_")) {
					title = getResources().getString(R.string.Title_TeamWeibo);
					String teamId = BaseUser.resolveScopeId(mUserId);
					if (TeamMatchHelper.isMyTeam(teamId)) {
						showRightImage();
					}
				}else {
					title = getResources().getString(R.string.life_circle_other);
				}				
			}
			
		} else {
			// With neither tag nor user id, the default title is kept and the right image is
			// always shown.
			showRightImage();
		}
		
		super.setTitleText(title);
	}

}
