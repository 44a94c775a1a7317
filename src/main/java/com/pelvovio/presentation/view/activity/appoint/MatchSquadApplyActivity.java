package com.pelvovio.presentation.view.activity.appoint;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.IUserRecord;
import com.pelvovio.data.bean.match.ApplyMatchParam;
import com.pelvovio.data.bean.match.IMatchRecord;
import com.pelvovio.data.bean.match.SearchTeamMatchRecordParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.match.TeamMatchRecordArrayResp;
import com.pelvovio.data.bean.operate.AuditOperateParam;
import com.pelvovio.data.bean.operate.OperateRecord;
import com.pelvovio.data.bean.operate.OperateRecordArrayResp;
import com.pelvovio.data.bean.operate.SearchOperateParam;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.view.adapter.MatchSquadApplyAdapter;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.swipemenulistview.SwipeMenu;
import com.widget.swipemenulistview.SwipeMenuCreator;
import com.widget.swipemenulistview.SwipeMenuItem;
import com.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class MatchSquadApplyActivity extends ActionBarActivityBase
		implements
			ItemClickListener {

	private MatchSquadApplyAdapter mAdapter;
	private SwipeMenuListView
			mListView;
	private TeamMatch mMatch;
	private ArrayList<TeamMatchRecord> mHomeSquads = new ArrayList<TeamMatchRecord>();
	private ArrayList<TeamMatchRecord> mAwaySquads = new ArrayList<TeamMatchRecord>();
	private boolean mShowHome;
	private OperateRecordArrayResp mOperateRecordArray;
	private CommonDialog mSelectTeamDialog;
	private boolean mCanSwitch = false;

	private void handleRecords(TeamMatch match,
			TeamMatchRecordArrayResp resp) {
		// Squads are rebuilt from each fresh response
		mHomeSquads.clear();
		mAwaySquads.clear();
		TeamMatchRecord[] records = resp == null
				? null
				: resp.getResult();
		ArrayList<TeamMatchRecord>
				squads = null;
		int size = records == null
				? 0
				: records.length;
		if (size > 0) {
			String awayId = match.getAwayId();
			squads = mHomeSquads;
			ArrayList<TeamMatchRecord>
					awaySquads = mAwaySquads;
			if (awayId == null) {
				for (TeamMatchRecord record : records) {
					if (!isBallRecord(record)) {
						squads.add(record);
					}
				}
			} else {
				for (TeamMatchRecord record : records) {
					if (awayId.equals(record.getTeamId())) {
						awaySquads.add(record);
					} else if (!isBallRecord(record)) {
						squads.add(record);
					}
				}
			}

			if (!mShowHome)
				squads = awaySquads;
		}

		updateSquads(mOperateRecordArray, squads);
	}

	private boolean isBallRecord(IMatchRecord record) {
		return ConvertUtil.isBallRecord(record);
	}

	private void switchTeam(boolean showHome) {
		mShowHome = showHome;
		mAdapter.setCaptainId(showHome
				? mMatch.getHomeAdmin()
				: mMatch.getAwayAdmin());
		mAdapter.removeAll();
		String teamName;
		if (showHome) {
			teamName = mMatch.getHomeName();
			mAdapter.add(List.class
					.cast(mHomeSquads));
		} else {
			teamName = mMatch.getAwayName();
			mAdapter.add(List.class
					.cast(mAwaySquads));
		}

		setTitle(getString(
				R.string.Title_SquadsFormat,
				teamName));
		mAdapter.notifyDataSetChanged();
		checkEmpty();
	}

	protected void checkEmpty() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				boolean empty = mAdapter == null
						|| mAdapter.getCount() == 0;
				showView(R.id.EmptyPanel, empty);
			}
		});
	}

	public void getApplys() {
		SearchOperateParam param = new SearchOperateParam();
		param.setScope("game");
		param.setScopeId(String
				.valueOf(mMatch.getId()));
		param.setType("apply");
		param.setKeyword("create_time");
		param.setSort(-1);
		showLoading();
		PBHttpGate
				.getInstance()
				.searchOperationRecord(
						param,
						new ICallback<OperateRecordArrayResp>() {

							@Override
							public void onFail(
									Throwable fail) {
								if (fail != null) {
									fail.printStackTrace();
								}
								hideLoading();
								getSquads();
							}

							@Override
							public void onSuccess(
									OperateRecordArrayResp v) {
								mOperateRecordArray = v;
								hideLoading();
								getSquads();
							}
						});
	}

	// 获取球队成员
	public void getSquads() {
		SearchTeamMatchRecordParam param = new SearchTeamMatchRecordParam();
		param.setGameId(mMatch.getId());
		param.setLimit(30);
		showLoading();
		PBHttpGate
				.getInstance()
				.searchMatchRecords(
						param,
						new ICallback<TeamMatchRecordArrayResp>() {

							@Override
							public void onSuccess(
									TeamMatchRecordArrayResp v) {
								handleRecords(
										mMatch,
										v);
								hideLoading();
							}

							@Override
							public void onFail(
									Throwable fail) {
								if (fail != null) {
									fail.printStackTrace();
								}
								updateSquads(
										mOperateRecordArray,
										null);
								hideLoading();
								showError(fail);
								checkEmpty();
							}
						});
	}

	protected void updateSquads(
			OperateRecordArrayResp applyArray,
			List<TeamMatchRecord> squads) {
		mAdapter.removeAll();
		if (applyArray != null
				&& applyArray.getResult() != null) {
			mAdapter.add(applyArray
					.getResult());
		}
		if (squads != null) {
			mAdapter.add(List.class
					.cast(squads));
		}
		mAdapter.notifyDataSetChanged();
		checkEmpty();
	}

	@Override
	protected void onCreate(
			@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_appoint_apply_list);
		Intent intent = getIntent();
		mMatch = intent
				.getParcelableExtra("data");
		boolean showHome = intent
				.getBooleanExtra(
						"bool",
						true);
		boolean canApply = intent
				.getBooleanExtra(
						"type",
						false);
		if (mMatch == null) {
			showToast("数据错误");
			finish();
			return;
		}

		mActionBar.setTheme(1, true);
		mShowHome = showHome;
		mListView = (SwipeMenuListView) findViewById(R.id.ListView);
		mAdapter = new MatchSquadApplyAdapter();
		mAdapter.setMatch(mMatch);
		mAdapter.setCaptainId(showHome
				? mMatch.getHomeAdmin()
				: mMatch.getAwayAdmin());
		mAdapter.setItemClickListener(this);
		mListView.setAdapter(mAdapter);

		if (mMatch.isScatter()) {
			setTitle("参与者");
		} else {
			setTitle(getString(
					R.string.Title_SquadsFormat,
					showHome
							? mMatch
									.getHomeName()
							: mMatch
									.getAwayName()));
			if (mMatch.isGame()) {
				TextView titleView = (TextView) mActionBar
						.findViewById(R.id.TV_Title);
				Resources resources = getResources();
				int d = resources
						.getDimensionPixelSize(R.dimen.dp_15);
				Drawable arrowDrawable = resources
						.getDrawable(R.drawable.ic_arrow_down);
				arrowDrawable.setBounds(0, 0, d,
						d);
				titleView
						.setCompoundDrawablePadding(resources
								.getDimensionPixelSize(R.dimen.dp_5));
				titleView.setCompoundDrawables(
						null,
						null,
						arrowDrawable,
						null);
				mCanSwitch = true;
			}
		}

		if (canApply) {
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				private void createMenu(
						SwipeMenu menu,
						String title) {
					SwipeMenuItem deleteMenu = new SwipeMenuItem(
							getApplicationContext());
					deleteMenu
							.setBackground(new ColorDrawable(
									Color.RED));
					deleteMenu
							.setWidth((int) getResources()
									.getDimension(
											R.dimen.member_manager_delete_w));
					deleteMenu
							.setTitle(title);
					deleteMenu
							.setTitleColor(getResources()
									.getColor(
											R.color.text_white_fg));
					deleteMenu.setTitleSize(15);
					menu.addMenuItem(deleteMenu);
				}

				@Override
				public void create(
						SwipeMenu menu) {
					int viewType = menu
							.getViewType();
					createMenu(
							menu,
							getString(viewType == 0
									? R.string.Refuse
									: R.string.Remove));
				}

			};

			mListView.setMenuCreator(creator);
			mListView
					.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(
								int position,
								SwipeMenu menu,
								int index) {
							IUserRecord record = mAdapter
									.get(position);
							if (record
									.getRecordType() == 0) {
								rejectApply((OperateRecord) record);
							} else {
								removeUser((TeamMatchRecord) record);
							}

							return false;
						}
					});

			getApplys();
		} else {
			getSquads();
		}
	}

	public void removeUser(
			TeamMatchRecord record) {
		showLoading();
		PBHttpGate
				.getInstance()
				.deleteMatchRecord(
						record.getUserId(),
						mMatch.getId(),
						new ICallback() {

							@Override
							public void onSuccess(
									Object v) {
								hideLoading();
								getApplys();
							}

							@Override
							public void onFail(
									Throwable fail) {
								if (fail != null) {
									fail.printStackTrace();
								}
								showError(fail);
								hideLoading();
							}
						});
	}

	protected void acceptApply(
			final OperateRecord record) {
		if (!record
				.isVerifying())
			return;
		if (mMatch
				.isAppointOffline()) {
			showToast("约战已过期");
			return;
		}

		AuditOperateParam param = new AuditOperateParam();
		param.setScope(record
				.getScope());
		param.setScopeId(record
				.getScopeId());
		param.setType(record
				.getType());
		param.setCreator(record
				.getCreator());
		final int status = 2;
		param.setStatus(status);
		showLoading();
		PBHttpGate.getInstance()
				.auditOperateRecord(param,
						new ICallback() {
							@Override
							public void onFail(
									Throwable fail) {
								if (fail != null) {
									fail.printStackTrace();
								}
								hideLoading();
								showError(fail);
							}

							@Override
							public void onSuccess(
									Object v) {
								hideLoading();
								record.setStatus(status);
								addPlayer(record);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mAdapter
												.notifyDataSetChanged();
									}
								});
							}
						});
	}

	protected void addPlayer(
			OperateRecord record) {
		if (mMatch
				.isAppointOffline()) {
			showToast("已过期");
			return;
		}

		ApplyMatchParam param = new ApplyMatchParam();
		param.setUserId(ConvertUtil
				.getCheckedString(
						record.getCreator(),
						record.getContactId()));
		param.setTeamId(mMatch.getHomeId());
		param.setGameId(mMatch.getId());
		param.setUserType(1);
		showLoading();
		PBHttpGate
				.getInstance()
				.applyMatch(
						param,
						new ICallback<TeamMatchRecord>() {

							@Override
							public void onSuccess(
									TeamMatchRecord t) {
								hideLoading();
							}

							@Override
							public void onFail(
									Throwable fail) {
								if (fail != null) {
									fail.printStackTrace();
								}
								showError(fail);
								hideLoading();
							}
						});
	}

	protected void rejectApply(
			final OperateRecord record) {
		if (!record
				.isVerifying())
			return;
		AuditOperateParam param = new AuditOperateParam();
		param.setScope(record
				.getScope());
		param.setScopeId(record
				.getScopeId());
		param.setType(record
				.getType());
		param.setCreator(record
				.getCreator());
		final int status = 1;
		param.setStatus(status);
		showLoading();
		PBHttpGate
				.getInstance()
				.auditOperateRecord(
						param,
						new ICallback() {

							@Override
							public void onFail(
									Throwable fail) {
								if (fail != null) {
									fail.printStackTrace();
								}
								hideLoading();
								showError(fail);
							}

							@Override
							public void onSuccess(
									Object v) {
								hideLoading();
								record.setStatus(status);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mAdapter
												.notifyDataSetChanged();
									}
								});
							}
						});
	}

	@Override
	protected void onActionBarViewClicked(
			View v) {
		int id = v.getId();
		switch (id) {
			case R.id.Item_Title : {
				if (mCanSwitch) {
					showSelectTeamDialog();
					break;
				}
			}
			default :
				super.onActionBarViewClicked(v);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}

	protected void showSelectTeamDialog() {
		if (mSelectTeamDialog == null) {
			CommonDialog dialog = new CommonDialog(
					this, R.style.Dialog);
			mSelectTeamDialog = dialog;
			dialog.setContentView(R.layout.dialog_select_team);

			Window window = dialog
					.getDialog()
					.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.BottomDialogStyle);
			window.setLayout(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			LinearLayout container = (LinearLayout) dialog
					.findViewById(R.id.TeamContainer);
			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(
						View v) {
					String teamName = (String) v
							.getTag();
					switchTeam(TextUtils.equals(
							teamName,
							mMatch
									.getHomeName()));
					mSelectTeamDialog
							.dismiss();
				}

			};

			String[] teamNames = {
					mMatch.getHomeName(),
					mMatch.getAwayName()};
			LayoutInflater inflater = LayoutInflater
					.from(this);
			for (String n : teamNames) {
				View child = inflater
						.inflate(
								R.layout.item_select_team,
								container,
								false);
				TextView nameView = (TextView) child
						.findViewById(R.id.NameView);
				nameView.setText(n);
				nameView.setTag(n);
				nameView.setOnClickListener(onClickListener);

				container.addView(child);
			}
		}
		mSelectTeamDialog.show();
	}

	@Override
	protected IViewModel getViewModel() {
		return null;
	}

	@Override
	public void handleItemClick(
			View view, int position, int action) {
		IUserRecord record = mAdapter
				.get(position);
		switch (view.getId()) {
			case R.id.ActionView :
				if (record
						.getRecordType() == 0) {
					acceptApply((OperateRecord) record);
				}
				break;
			default :
				SocialNavigator
						.getInstance()
						.goUserHome(
								this,
								record
										.getRecordUserId());
		}
	}

}
