/*
 * Shows one competition session and, beneath it, a short list of other sessions from the same
 * league. The session comes either as a parcelable in the intent or is fetched by id through
 * CompetitionDetailModel. The model reports TASK_GET_SESSION and TASK_GET_HISTORY through the
 * observer callbacks, and these post their UI work to the main thread. A session result renders
 * the header and then requests the history. The loading overlay appears only on the first task
 * start and is hidden once the model has no request pending, which also stops the pull-to-refresh
 * animation. A section chosen on a child screen comes back through onActivityResult and is handed
 * to the next child screen opened from the header items.
 */
package com.pelvovio.presentation.view.activity.competition;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.advert.Advert;
import com.pelvovio.data.bean.competition.GetSessionParam;
import com.pelvovio.data.bean.competition.SectionArrayResp;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.data.bean.competition.SessionArrayResp;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.fragment.ADFragment;
import com.pelvovio.presentation.view.widget.CompetitionCardView;
import com.pelvovio.presentation.viewmodel.competition.CompetitionDetailModel;
import com.pelvovio.presentation.viewmodel.competition.CompetitionDetailObserver;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.adapter.EmptyAdapter;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.pulltorefresh.XListView;

public class CompetitionDetailActivity extends ActionBarActivityBase implements XListView.IXListViewListener, CompetitionDetailObserver {
	/**
	 * Request code for the four section-based child screens; onActivityResult reads a section back
	 * only for this code.
	 */
	private static final int REQUEST_SECTION = 1;

	private XListView mListView;

	//Header
	private ADFragment mBannerFragment = new ADFragment();
	private TextView mTitleView;
	private TextView mAddrView;
	private TextView mStatusView;
	private TextView mTimeView;
	private TextView mGameRuleView;
	private TextView mHostView;
	private TextView mOrganizerView;
	private ViewGroup mHistoryContainer;

	private CompetitionDetailModel mModel;
	/**
	 * Session id resolved in initDataContext; onRefresh fetches again by it, and updateHistory
	 * drops the card whose id matches it.
	 */
	private long mSessionId;
	private Session mSession;
	/**
	 * Section picked on a child screen, null until one returns; every later section-based screen
	 * receives it.
	 */
	private SectionArrayResp mSection;

	/**
	 * Used both as the history request limit and as the threshold above which the more-history
	 * link is shown.
	 */
	private final int mMaxHistory = 4;

	/**
	 * Cleared on the first task start, so only the initial load shows the loading overlay; later
	 * pull-to-refresh loads rely on the list's own animation.
	 */
	private boolean mFirstLoading = true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.refresh_container_with_actionbar);
		setTitle(R.string.Title_CompetitionDetail);

		mListView = (XListView) findViewById(R.id.ListView);
		// The header views and the banner container looked up below live in this inflated header,
		// so it must be added before those findViewById calls.
		mListView.addHeaderView(getLayoutInflater().inflate(R.layout.header_competition_detail, null));
		mListView.setAdapter(EmptyAdapter.getInstance());
		mListView.setPullLoadEnableStrictly(false);
		mListView.setXListViewListener(this);

		getSupportFragmentManager().beginTransaction().add(R.id.Container_Banner, mBannerFragment).commit();
		ConvertUtil.adjustViewFitScreenWidth(findViewById(R.id.Container_Banner), 2.5f);

		mHistoryContainer = (ViewGroup) findViewById(R.id.HistoryContainer);
		mTitleView = (TextView) findViewById(R.id.TitleView);
		mAddrView = (TextView) findViewById(R.id.AddrView);
		mStatusView = (TextView) findViewById(R.id.StatusView);
		mTimeView = (TextView) findViewById(R.id.TimeView);
		mGameRuleView = (TextView) findViewById(R.id.GameRuleView);
		mHostView = (TextView) findViewById(R.id.HostView);
		mOrganizerView = (TextView) findViewById(R.id.OrganizerView);

		initDataContext(getIntent());
	}

	private void initDataContext(Intent intent) {
		Session session = intent.getParcelableExtra("data");
		long id = intent.getLongExtra("id", 0);
		// With no session and no positive id there is nothing to show or fetch, so the screen
		// closes.
		if (session == null && id <= 0) {
			showToast("缺少数据");
			finish();
			return;
		}

		// An id extra above zero takes precedence over the passed session's id; for example, id 0
		// with a session whose id is 12 gives mSessionId 12.
		if (id <= 0) {
			id = session.getId();
		}

		mModel = new CompetitionDetailModel(this);
		mSessionId = id;

		// A passed session is rendered at once and only its history is fetched. Otherwise the
		// detail is fetched first, and its success (TASK_GET_SESSION) renders it and then loads the
		// history.
		if (session != null) {
			initDetail(session);
			loadHistory(session.getLeagueId());
		} else {
			mModel.getSession(id);
		}
	}

	private void initDetail(Session session) {
		mSession = session;

		refreshBanner(session);

		mTitleView.setText(session.getName());
		mAddrView.setText(session.getArea());
		String status = ConvertUtil.getCompetitionStatus(this, session.getStatus());
		mStatusView.setText(status);
		mTimeView.setText(session.getStartDate() + "-" + session.getEndDate());
		mGameRuleView.setText(ConvertUtil.getGameRule(this, session.getRule()));

		mHostView.setText(ConvertUtil.getDisplayText(this, ConvertUtil.splitNewLineText(session.getHosts(), " ")));
		mOrganizerView.setText(ConvertUtil.getDisplayText(this, ConvertUtil.splitNewLineText(session.getOrganizers(), " ")));
	}

	private void loadHistory(long leagueId) {
		if (mModel == null) {
			return;
		}

		// At most mMaxHistory sessions of the league are requested; the current session may be
		// among them and is skipped in updateHistory.
		GetSessionParam param = new GetSessionParam();
		param.setLeagueId(leagueId);
		param.setLimit(mMaxHistory);
		mModel.getHistory(param);
	}

	private void refreshBanner(Session session) {
		// With a banner id, the fragment loads the ads for that position; otherwise a single local
		// image advert, whose content is the session poster, is shown instead.
		if (session.getBannerId() != null) {
			mBannerFragment.setADPosition(session.getBannerId());
			mBannerFragment.refresh();
		} else {
			Advert[] ads = new Advert[]{new Advert()};
			Advert ad = ads[0];
			ad.setId(100);
			ad.setLink(null);
			ad.setType("img");
			ad.setTitle(null);
			ad.setContent(session.getPoster());
			mBannerFragment.refresh(ads);
		}
	}

	@Override
	protected IViewModel getViewModel() {
		return mModel;
	}

	private void stopListView() {
		// Posted to the UI thread so that hideLoading can call this from whichever thread reports
		// a task.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored, and a result without a section keeps the previous
		// mSection.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case REQUEST_SECTION:
					SectionArrayResp section = null;
					if (data != null) {
						section = data.getParcelableExtra("data");
					}

					Log.i("Section", "Get section: " + section);
					if (section != null) {
						mSection = section;
					}

					break;

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The four section-based screens get the current section so that the schedule screen,
			// for one, can skip fetching it. They are started for REQUEST_SECTION, so a section
			// they return is kept here.
			case R.id.Item_Team:
				PBNavigator.getInstance().goCompetitionTeam(this, mSession, mSection, REQUEST_SECTION);
				break;

			case R.id.Item_Schedule:
				PBNavigator.getInstance().goCompetitionSchedule(this, mSession, mSection, REQUEST_SECTION);
				break;

			case R.id.Item_PointsRank:
				PBNavigator.getInstance().goPointsRank(this, mSession, mSection, REQUEST_SECTION);
				break;

			case R.id.Item_PlayerRank:
				PBNavigator.getInstance().goCompPlayerRank(this, mSession, mSection, REQUEST_SECTION);
				break;

			case R.id.MoreInfoView:
				// Info and history need a rendered session, so these taps do nothing until one has
				// been shown.
				if (mSession == null) {
					return;
				}
				PBNavigator.getInstance().goCompetitionInfo(this, mSession);
				break;

			case R.id.MoreHistoryView:
				if (mSession == null) {
					return;
				}
				PBNavigator.getInstance().goCompetitionHistory(this, mSession.getLeagueId());
				break;

			default:
				super.onClick(v);

		}
	}

	@Override
	public void onExecuteFail(int code, Throwable e) {
		switch (code) {
			case TASK_GET_SESSION:
			case TASK_GET_HISTORY:
				// No extra message is shown for these failures; the overlay is hidden only when no
				// other model request is still pending.
				if (!mModel.hasRequest()) {
					hideLoading();
				}
				break;

			default:
				super.onExecuteFail(code, e);
		}
	}

	@Override
	public void onExecuteSuccess(int code, Object... params) {
		switch (code) {
			case TASK_GET_SESSION: {
				// A missing or null result shows an error toast and leaves the current header as
				// it is.
				final Session result = params.length > 0 ? (Session) params[0] : null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							initDetail(result);
							// Rendering a fetched session always starts a history request, so a
							// first load by id or any refresh makes both calls in turn.
							loadHistory(result.getLeagueId());
						} else {
							showToast("加载数据出错");
						}
						if (!mModel.hasRequest()) {
							hideLoading();
						}
					}
				});
			}
				break;

			case TASK_GET_HISTORY: {
				final SessionArrayResp result = params.length > 0 ? (SessionArrayResp) params[0] : null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateHistory(result);
						if (!mModel.hasRequest()) {
							hideLoading();
						}
					}
				});
			}
				break;

			default:
				super.onExecuteSuccess(code, params);
		}
	}

	@Override
	public void onStartExecuting(int code) {
		switch (code) {
			case TASK_GET_SESSION:
			case TASK_GET_HISTORY:

				if (mFirstLoading) {
					mFirstLoading = false;
					showLoading();
				}
				break;

			default:
				super.onStartExecuting(code);
		}
	}

	@Override
	public void onRefresh() {
		// Without a model or an id there is nothing to reload, but the pull animation must still
		// be stopped.
		if (mModel == null || mSessionId <= 0) {
			stopListView();
			return;
		}
		if (mSession != null) {
			// The banner is refreshed from the session already shown while the session itself is
			// fetched again; that fetch's success then reloads the history.
			refreshBanner(mSession);
		}
		mModel.getSession(mSessionId);
	}

	/**
	 * Pull-to-load is turned off in onCreate, so there is no further page to fetch here.
	 */
	@Override
	public void onLoadMore() {

	}

	private void updateHistory(SessionArrayResp resp) {
		// An empty or missing response hides the whole history block and leaves any earlier cards
		// inside it.
		if (resp == null || resp.getCount() <= 0) {
			showView(R.id.Item_History, false);
			return;
		}
		// The cards are rebuilt from scratch each time, so a refresh does not stack duplicates.
		mHistoryContainer.removeAllViews();
		showView(R.id.Item_History, true);

		Session[] sessions = resp.getResult();
		LayoutInflater inflater = getLayoutInflater();
		for (Session session : sessions) {
			// The session on screen is skipped; if four results include the current session, three
			// cards appear.
			if (session.getId() == mSessionId) {
				continue;
			}
			CompetitionCardView card = (CompetitionCardView) inflater.inflate(R.layout.item_competition_card, mHistoryContainer, false);
			card.setBrief(true);
			mHistoryContainer.addView(card);

			card.bindData(session, 0);
		}
		// The more link shows only when the league has more sessions than were requested; for
		// example, a total of 7 against the limit of 4 shows it, while a total of 4 hides it.
		showView(R.id.MoreHistoryView, resp.getTotal() > mMaxHistory);
	}

	@Override
	public void hideLoading() {
		// Every path that hides the overlay also stops the list's refresh and load-more
		// animations.
		super.hideLoading();
		stopListView();
	}
}
