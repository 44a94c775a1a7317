/*
 * Shows the invite-to-team screen: it sets only its layout and an action bar with a fixed title
 * and a left image, and supplies no view model.
 */
package com.pelvovio.presentation.view.activity.team;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pelvovio.R;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;

public class InviteJoinTeamActivity extends ActionBarActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_join_team);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setTitleText("邀请入队");
		showLeftImage();
	}

	@Override
	protected IViewModel getViewModel() {
		return null;
	}

	@Override
	protected void initViewModel() {

	}
}
