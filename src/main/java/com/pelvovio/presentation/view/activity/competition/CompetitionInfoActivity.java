/*
 * Shows the full read-only details of a session passed as the "data" extra, and closes the screen
 * with a toast when none is given. Everything is filled once in onCreate; nothing is fetched or
 * refreshed.
 */
package com.pelvovio.presentation.view.activity.competition;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;

public class CompetitionInfoActivity extends ActionBarActivityBase {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competition_info);
		setTitle(R.string.Title_CompetitionInfo);

		Session session = getIntent().getParcelableExtra("data");
		if (session == null) {
			showToast("缺少数据");
			finish();
			return;
		}

		updateInfo(session);
	}

	@Override
	protected IViewModel getViewModel() {
		return null;
	}

	/**
	 * Name, area, website and remark, plus the host, organizer and sponsor lists, pass through
	 * getDisplayText. The three lists are first run through splitNewLineText with a space. The
	 * rule is converted by getGameRule, while the dates are joined by " - " and the team count
	 * gets a unit suffix with no conversion.
	 */
	private void updateInfo(Session session) {
		TextView nameView = (TextView) findViewById(R.id.TitleView);
		TextView timeView = (TextView) findViewById(R.id.TimeView);
		TextView rulesView = (TextView) findViewById(R.id.GameRuleView);
		TextView addrView = (TextView) findViewById(R.id.AddrView);
		TextView teamCountView = (TextView) findViewById(R.id.TeamCountView);
		TextView urlView = (TextView) findViewById(R.id.WebsiteView);
		TextView hostsView = (TextView) findViewById(R.id.HostView);
		TextView organizersView = (TextView) findViewById(R.id.OrganizerView);
		TextView sponsorsView = (TextView) findViewById(R.id.SponsorView);
		TextView remarkView = (TextView) findViewById(R.id.RemarkView);

		nameView.setText(ConvertUtil.getDisplayText(this, session.getName()));
		timeView.setText(session.getStartDate() + " - " + session.getEndDate());
		rulesView.setText(ConvertUtil.getGameRule(this, session.getRule()));
		addrView.setText(ConvertUtil.getDisplayText(this, session.getArea()));
		teamCountView.setText(session.getTeamCount() + "支");
		urlView.setText(ConvertUtil.getDisplayText(this, session.getWebsite()));
		hostsView.setText(ConvertUtil.getDisplayText(this, ConvertUtil.splitNewLineText(session.getHosts(), " ")));
		organizersView.setText(ConvertUtil.getDisplayText(this, ConvertUtil.splitNewLineText(session.getOrganizers(), " ")));
		sponsorsView.setText(ConvertUtil.getDisplayText(this, ConvertUtil.splitNewLineText(session.getSponsors(), " ")));
		remarkView.setText(ConvertUtil.getDisplayText(this, session.getDescription()));
	}
}
