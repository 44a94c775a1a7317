/*
 * Extends the dynamic detail screen by tinting its header dark and showing the right action-bar
 * image only when the post's author is the current user or is a group id for one of the current
 * user's teams.
 */
package com.pelvovio.presentation.view.activity.find;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.presentation.view.activity.find.DynamicDetailActivity;

public class WeiboDetailActivity extends DynamicDetailActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View headerView = findViewById(R.id.HeaderView);
		// The header is looked up by id and skipped if the layout lacks it.
		if (headerView != null) {
			headerView.setBackgroundColor(getResources().getColor(R.color.main_black_bg));
		}		
	}

	@Override
	protected void refreshUserLayout() {
		// Without an author id, the right image is never shown.
		if(mAuthorId !=null) {
			String uid = SocialContext.getInstance().getCurrentUserId();
			if (TextUtils.equals(mAuthorId, uid)) {
				showRightImage();
			}else if (Team.isGroupId(mAuthorId)) {
				String teamId = BaseUser.resolveScopeId(mAuthorId);
				if (TeamMatchHelper.isMyTeam(teamId)) {
					showRightImage();
				}
			}
		}
	}
	
}
