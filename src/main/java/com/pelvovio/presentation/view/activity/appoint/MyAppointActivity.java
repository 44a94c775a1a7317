/*
 * Shows the signed-in user's appointments, either their own bookings or their wants, depending on
 * the "type" extra the activity is started with. It builds a query from the user's id and their
 * team ids, plus the type codes for the chosen category, and passes it to MyAppointModel. The
 * result comes back through the observer callbacks, which refill the adapter from the model's
 * request context and stop the pull-to-refresh indicators. Tapping a row's action button opens a
 * bottom dialog picked by the appointment type. Its buttons cancel the appointment through
 * PBHttpGate, dial, open a chat, or go to the challenge or match-detail screens. onCreate must set
 * mListView, mAdapter's listener and mModel before the first loadAppoints, because every later
 * step reads them.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.pelvovio.R;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.appoint.QueryAppointParam;
import com.pelvovio.data.bean.appoint.UpdateAppointParam;
import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.AppointListAdapter;
import com.pelvovio.presentation.viewmodel.appoint.MyAppointModel;
import com.pelvovio.presentation.viewmodel.appoint.MyAppointObserver;
import com.torletor.SocialContext;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.activity.MapViewerActivity;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.view.widget.EmptyPanel;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.EnvUtils;
import com.torletor.utils.PageRequestContext;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.List;

/**
 * The activity is its own model observer, list refresh listener and row click listener, and
 * onCreate registers each of these roles.
 */
public class MyAppointActivity extends ActionBarActivityBase implements MyAppointObserver, XListView.IXListViewListener, ItemClickListener {

	/**
	 * Created in onCreate, so getViewModel and loadAppoints return or use null if they run before
	 * it.
	 */
	private MyAppointModel mModel;
	// 1: my appointments, 2: my wants
	private int mCategory;
	private XListView mListView;
	/**
	 * Built at construction; updateAppoints clears and refills it as a whole on each query result,
	 * rather than appending rows.
	 */
	private AppointListAdapter mAdapter = new AppointListAdapter();

	/**
	 * Returns the label put into the cancel result toasts. Type 3, type 1 and any other unlisted
	 * code all fall to the default label, so an appointment of type 7 is labelled the same as type
	 * 3.
	 */
	private String getAppointType(int type) {
		switch (type) {
			case 2:
				return "招募";
			case 3:
			default:
				return "约球";
			case 4:
				return "招募队员";
			case 5:
				return "寻找球队";
		}
	}

	/**
	 * With reset true the request context's paging is cleared first, as on pull-to-refresh. With
	 * false the next page is requested, and onCreate uses false for the first load. The query is
	 * keyed on "plan_start_time" with sort value -1.
	 */
	private void loadAppoints(boolean reset) {
		if (reset) {
			mModel.getRequestContext().reset();
		}
		QueryAppointParam q = new QueryAppointParam();
		q.setKeyword("plan_start_time");
		q.setSort(-1);

		// The reference ids are the current user's id first, then each team id. A null team list
		// counts as zero teams, so only the user's own appointments are queried.
		List<String> myTeamIds = TeamMatchHelper.getMyTeamIds();
		q.addReferenceId(SocialContext.getInstance().getCurrentUserId());
		int count = myTeamIds == null ? 0 : myTeamIds.size();
		for (int index = 0; index < count; index++) {
			q.addReferenceId(myTeamIds.get(index));
		}
		// For example, category 2 with two teams gives three reference ids and types 4 and 5. Any
		// category other than 1 or 2 adds no type filter at all.
		switch (mCategory) {
			case 1:
				q.addType(1);
				q.addType(2);
				q.addType(3);
				break;
			case 2:
				q.addType(4);
				q.addType(5);
				break;
		}
		// The result comes back through onExecuteSuccess or onExecuteFail with TASK_GET_APPOINTS.
		mModel.getMyAppoint(q);
	}

	/**
	 * Ownership here is creator-id equality only, and a null creator id counts as not mine. The
	 * owner sees only Cancel. Anyone else sees Talk and Dial but not Cancel.
	 */
	private void showPersonalAppointActionDialog(final Appointment appointment) {
		boolean myAppoint;
		String creatorId = appointment.getCreatorId();
		if (creatorId == null) {
			myAppoint = false;
		} else {
			myAppoint = creatorId.equals(SocialContext.getInstance().getCurrentUserId());
		}
		CommonDialog dialog = new CommonDialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.lt_personal_appoint_action_dialog);
		if (!myAppoint) {
			dialog.findViewById(R.id.CancelBTN).setVisibility(View.GONE);
		} else {
			dialog.findViewById(R.id.TalkToBTN).setVisibility(View.GONE);
			dialog.findViewById(R.id.DialToBTN).setVisibility(View.GONE);
		}
		Window window = dialog.getDialog().getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomDialogStyle);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Every click dismisses the dialog after the switch, including clicks on ids the switch
		// does not handle.
		dialog.setOnClickListener(new CommonDialog.OnClickListener() {

			@Override
			public void onDialogClick(View view, Dialog dialog) {
				switch (view.getId()) {
					case R.id.CancelBTN:
						cancelAppoint(appointment);
						break;
					case R.id.DialToBTN:
						String phone = appointment.getPhone();
						if (phone == null) {
							showToast("联系人电话无效");
						} else {
							EnvUtils.dialTo(MyAppointActivity.this, phone);
						}
						break;
					case R.id.TalkToBTN:
						String contactId = appointment.getContactId();
						if (contactId == null) {
							showToast("暂无联系人信息");
						} else {
							SocialNavigator.getInstance().goChat(MyAppointActivity.this, contactId, "user");
						}
						break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * For appointments of type 1. Ownership uses isTeamAdmin, so a contact or a team admin also
	 * counts. Admins see only Cancel.
	 */
	private void showTeamAppointActionDialog(final Appointment appointment) {
		boolean mine = isTeamAdmin(appointment);
		CommonDialog dialog = new CommonDialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.lt_team_appoint_action_dialog);
		if (!mine) {
			dialog.findViewById(R.id.CancelBTN).setVisibility(View.GONE);
			if (TeamMatchHelper.isMyTeam(appointment.getReferenceId())) {
				dialog.findViewById(R.id.ChallengeBTN).setVisibility(View.GONE);
			}
		} else {
			dialog.findViewById(R.id.ChallengeBTN).setVisibility(View.GONE);
			dialog.findViewById(R.id.TalkToBTN).setVisibility(View.GONE);
			dialog.findViewById(R.id.DialToBTN).setVisibility(View.GONE);
		}
		// Hides Challenge whenever the referenced team is one of the user's own, whatever the
		// admin check gave. Challenge therefore shows only for a non-admin viewing another team's
		// appointment.
		if (TeamMatchHelper.isMyTeam(appointment.getReferenceId())) {
			dialog.findViewById(R.id.ChallengeBTN).setVisibility(View.GONE);
		}
		Window window = dialog.getDialog().getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomDialogStyle);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setOnClickListener(new CommonDialog.OnClickListener() {

			@Override
			public void onDialogClick(View view, Dialog dialog) {
				switch (view.getId()) {
					case R.id.ChallengeBTN:
						challenge(appointment);
						break;
					case R.id.CancelBTN:
						cancelAppoint(appointment);
						break;
					case R.id.DialToBTN:
						String phone = appointment.getPhone();
						if (phone == null) {
							showToast("联系人电话无效");
						} else {
							EnvUtils.dialTo(MyAppointActivity.this, phone);
						}
						break;
					case R.id.TalkToBTN:
						String contactId = appointment.getContactId();
						if (contactId == null) {
							showToast("暂无联系人信息");
						} else {
							SocialNavigator.getInstance().goChat(MyAppointActivity.this, contactId, "user");
						}
						break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * For type 2, with the same visibility rules as the team dialog, except that the
	 * referenced-team check applies only to non-admins. Here ChallengeBTN calls acceptWant, which
	 * opens the match detail by game id, instead of starting a challenge.
	 */
	private void showWantAppointActionDialog(final Appointment appointment) {
		boolean mine = isTeamAdmin(appointment);
		CommonDialog dialog = new CommonDialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.lt_want_appoint_action_dialog);
		if (!mine) {
			dialog.findViewById(R.id.CancelBTN).setVisibility(View.GONE);
			if (TeamMatchHelper.isMyTeam(appointment.getReferenceId())) {
				dialog.findViewById(R.id.ChallengeBTN).setVisibility(View.GONE);
			}
		} else {
			dialog.findViewById(R.id.ChallengeBTN).setVisibility(View.GONE);
			dialog.findViewById(R.id.TalkToBTN).setVisibility(View.GONE);
			dialog.findViewById(R.id.DialToBTN).setVisibility(View.GONE);
		}
		Window window = dialog.getDialog().getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomDialogStyle);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setOnClickListener(new CommonDialog.OnClickListener() {

			@Override
			public void onDialogClick(View view, Dialog dialog) {
				switch (view.getId()) {
					case R.id.ChallengeBTN:
						acceptWant(appointment);
						break;
					case R.id.CancelBTN:
						cancelAppoint(appointment);
						break;
					case R.id.DialToBTN:
						String phone = appointment.getPhone();
						if (phone == null) {
							showToast("联系人电话无效");
						} else {
							EnvUtils.dialTo(MyAppointActivity.this, phone);
						}
						break;
					case R.id.TalkToBTN:
						String contactId = appointment.getContactId();
						if (contactId == null) {
							showToast("暂无联系人信息");
						} else {
							SocialNavigator.getInstance().goChat(MyAppointActivity.this, contactId, "user");
						}
						break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * For type 4, with ownership by creator id as in the personal dialog. Its chat call passes no
	 * "user" argument, unlike the personal and team dialogs.
	 */
	private void showWantPlayerActionDialog(final Appointment appointment) {
		boolean myWant;
		String creatorId = appointment.getCreatorId();
		if (creatorId == null) {
			myWant = false;
		} else {
			myWant = creatorId.equals(SocialContext.getInstance().getCurrentUserId());
		}
		CommonDialog dialog = new CommonDialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.lt_want_player_action_dialog);
		if (!myWant) {
			dialog.findViewById(R.id.CancelBTN).setVisibility(View.GONE);
		} else {
			dialog.findViewById(R.id.TalkToBTN).setVisibility(View.GONE);
			dialog.findViewById(R.id.DialToBTN).setVisibility(View.GONE);
		}
		Window window = dialog.getDialog().getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomDialogStyle);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setOnClickListener(new CommonDialog.OnClickListener() {

			@Override
			public void onDialogClick(View view, Dialog dialog) {
				switch (view.getId()) {
					case R.id.CancelBTN:
						cancelAppoint(appointment);
						break;
					case R.id.DialToBTN:
						String phone = appointment.getPhone();
						if (phone == null) {
							showToast("联系人电话无效");
						} else {
							EnvUtils.dialTo(MyAppointActivity.this, phone);
						}
						break;
					case R.id.TalkToBTN:
						String contactId = appointment.getContactId();
						if (contactId == null) {
							showToast("暂无联系人信息");
						} else {
							SocialNavigator.getInstance().goChat(MyAppointActivity.this, contactId);
						}
						break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * For type 5, with behaviour matching the type 4 dialog apart from its layout.
	 */
	private void showWantTeamActionDialog(final Appointment appointment) {
		boolean myWant;
		String creatorId = appointment.getCreatorId();
		if (creatorId == null) {
			myWant = false;
		} else {
			myWant = creatorId.equals(SocialContext.getInstance().getCurrentUserId());
		}
		CommonDialog dialog = new CommonDialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.lt_want_team_action_dialog);
		if (!myWant) {
			dialog.findViewById(R.id.CancelBTN).setVisibility(View.GONE);
		} else {
			dialog.findViewById(R.id.TalkToBTN).setVisibility(View.GONE);
			dialog.findViewById(R.id.DialToBTN).setVisibility(View.GONE);
		}
		Window window = dialog.getDialog().getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomDialogStyle);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setOnClickListener(new CommonDialog.OnClickListener() {

			@Override
			public void onDialogClick(View view, Dialog dialog) {
				switch (view.getId()) {
					case R.id.CancelBTN:
						cancelAppoint(appointment);
						break;
					case R.id.DialToBTN:
						String phone = appointment.getPhone();
						if (phone == null) {
							showToast("联系人电话无效");
						} else {
							EnvUtils.dialTo(MyAppointActivity.this, phone);
						}
						break;
					case R.id.TalkToBTN:
						String contactId = appointment.getContactId();
						if (contactId == null) {
							showToast("暂无联系人信息");
						} else {
							SocialNavigator.getInstance().goChat(MyAppointActivity.this, contactId);
						}
						break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Posted through runOnUiThread so the model callbacks can call it from any thread. It ends
	 * both the refresh and the load-more indicators, whichever one is active.
	 */
	private void stopListView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		});
	}

	/**
	 * Shows whatever list the context holds at that moment, and a null list leaves the adapter
	 * empty. Pull-load is enabled from the context's more flag, then checkEmpty switches it off
	 * again if there are no rows.
	 */
	private void updateAppoints(final PageRequestContext<Appointment> ctx) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				List<Appointment> list = ctx.getList();
				AppointListAdapter adapter = mAdapter;
				adapter.removeAll();
				if (list != null) {
					adapter.add(list);
				}
				adapter.notifyDataSetChanged();
				mListView.setPullLoadEnableStrictly(ctx.isHasMore());
				checkEmpty();
			}
		});
	}

	public void acceptWant(Appointment appointment) {
		PBNavigator.getInstance().goMatchDetail(this, appointment.getGameId());
	}

	/**
	 * Sends status 2 for the appointment's id. On success the row is only marked locally with
	 * status 2 and redrawn, not reloaded, so it stays in the list.
	 */
	public void cancelAppoint(final Appointment target) {
		UpdateAppointParam param = new UpdateAppointParam();
		param.setId(target.getId());
		param.setStatus(2);
		showLoading();
		PBHttpGate.getInstance().updateAppoint(param, new ICallback<Appointment>() {

			@Override
			public void onFail(Throwable e) {
				if(e != null) {e.printStackTrace();}
				showToast("取消" + getAppointType(target.getType()) + "失败");
				hideLoading();
			}

			@Override
			public void onSuccess(Appointment result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						target.setStatus(2);
						mAdapter.notifyDataSetChanged();
						hideLoading();
						checkEmpty();
						showToast("取消" + getAppointType(target.getType()) + "成功");
					}
				});
			}
		});
	}

	/**
	 * With no last team, the user is sent to create a team, and the toast shows only when that
	 * navigation returns true. Otherwise the user's last team becomes the home side, with the
	 * current user as its admin. The appointment supplies the away side, time, fee, rules and
	 * site.
	 */
	public void challenge(Appointment appointment) {
		Team team = TeamMatchHelper.getLastTeam();
		if (team == null) {
			if (PBNavigator.getInstance().goCreateTeam(this)) {
				showToast("请先创建或加入球队");
			}
			return;
		}
		CreateEditMatchParam param = new CreateEditMatchParam();
		param.setHomeId(team.getId());
		param.setHomeBadge(team.getBadge());
		param.setHomeName(team.getName());
		param.setHomeAdmin(SocialContext.getInstance().getCurrentUserId());
		param.setAwayId(appointment.getReferenceId());
		// The away admin is the contact id when one is set, else the creator id.
		param.setAwayAdmin(appointment.getContactId() == null ? appointment.getCreatorId() : appointment.getContactId());
		param.setAwayName(appointment.getTeamName());
		param.setAwayUniform(appointment.getUniformColor());
		param.setAwayBadge(appointment.getTeamBadge());
		param.setPlanStartTime(appointment.getStartTime());
		param.setPlanEndTime(appointment.getEndTime());
		param.setFee(appointment.getFee());
		param.setFeeType(appointment.getFeeType());
		param.setGameRule(appointment.getGameRule());
		param.setSiteId(appointment.getSiteId());
		param.setSiteName(appointment.getSiteName());
		param.setAreaCode(appointment.getAreaCode());
		param.setLongLat(appointment.getLongLat());
		param.setRemark(appointment.getRemark());
		PBNavigator.getInstance().goAcceptTeamChallenge(this, param, team);
	}

	/**
	 * Counts a null adapter as empty too. When empty it shows the EmptyPanel and forces pull-load
	 * off, overriding what updateAppoints set.
	 */
	protected void checkEmpty() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				boolean empty = mAdapter == null || mAdapter.getCount() == 0;
				showView(R.id.EmptyPanel, empty);
				if (empty) {
					mListView.setPullLoadEnableStrictly(false);
				}
			}
		});
	}

	@Override
	protected IViewModel getViewModel() {
		return mModel;
	}

	/**
	 * Only rows whose data is an Appointment react. SiteView opens the map at the site's
	 * coordinates. ActionBTN picks a dialog by type: 1 team, 2 want, 3 personal, 4 want-player, 5
	 * want-team. Any other type does nothing.
	 */
	@Override
	public void handleItemClick(View view, int position, int resId) {
		Object data = mAdapter.get(position);
		if (data instanceof Appointment) {
			final Appointment appointment = (Appointment) data;
			switch (view.getId()) {
				case R.id.SiteView:
					MapViewerActivity.start(this, appointment.getSiteName(), null, appointment.getLongLat());
					break;
				case R.id.ActionBTN:
					switch (appointment.getType()) {
						case 1:
							showTeamAppointActionDialog(appointment);
							break;
						case 4:
							showWantPlayerActionDialog(appointment);
							break;
						case 5:
							showWantTeamActionDialog(appointment);
							break;
						case 3:
							showPersonalAppointActionDialog(appointment);
							break;
						case 2:
							showWantAppointActionDialog(appointment);
							break;
					}
					break;
			}
		}
	}

	/**
	 * True when the current user is the creator or the contact, else it defers to TeamMatchHelper
	 * for the referenced team. TextUtils.equals treats two nulls as equal, so a null user id and a
	 * null creator id also give true.
	 */
	protected boolean isTeamAdmin(Appointment appointment) {
		String currentUserId = SocialContext.getInstance().getCurrentUserId();
		String creatorId = appointment.getCreatorId();
		String contactId = appointment.getContactId();
		if (TextUtils.equals(currentUserId, creatorId) || TextUtils.equals(currentUserId, contactId)) {
			return true;
		}
		return TeamMatchHelper.isTeamAdmin(appointment.getReferenceId(), currentUserId);
	}

	/**
	 * mCategory is read before the title and empty tips are chosen. A missing "type" extra gives
	 * 1, and any value other than 1 gets the wants title and tips. Pull-load starts off and is
	 * enabled only after a result reports more pages.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_appoint);
		Intent intent = getIntent();
		mCategory = intent.getIntExtra("type", 1);
		setTitle(mCategory == 1 ? R.string.Title_MyAppoint : R.string.Title_MyWant);
		EmptyPanel emptyPanel = (EmptyPanel) findViewById(R.id.EmptyPanel);
		emptyPanel.setEmptyTips(mCategory == 1 ? R.string.Tips_NoMyAppoints : R.string.Tips_NoMyWants);
		mListView = (XListView) findViewById(R.id.ListView);
		mListView.setXListViewListener(this);
		mListView.setAutoLoadEnable(true);
		mListView.setPullLoadEnable(false);
		mAdapter.setItemClickListener(this);
		mListView.setAdapter(mAdapter);
		mModel = new MyAppointModel(this);
		loadAppoints(false);
	}

	/**
	 * Only a failed list query shows the failure toast and refreshes the empty state. Every
	 * failure, whatever the command, stops the list indicators afterwards.
	 */
	@Override
	public void onExecuteFail(int command, Throwable e) {
		if(e != null) {e.printStackTrace();}
		switch (command) {
			// TASK_GET_APPOINTS is the list query. Other commands go to the base class.
			case TASK_GET_APPOINTS:
				showToast("获取数据失败");
				checkEmpty();
				break;
			default:
				super.onExecuteFail(command, e);
				break;
		}
		stopListView();
	}

	/**
	 * A successful list query refills the adapter from the model's request context, and all other
	 * commands go to the base class. The indicators stop in every case.
	 */
	@Override
	public void onExecuteSuccess(int command, Object... values) {
		switch (command) {
			case TASK_GET_APPOINTS:
				updateAppoints(mModel.getRequestContext());
				break;
			default:
				super.onExecuteSuccess(command, values);
				break;
		}
		stopListView();
	}

	/**
	 * Continues paging with the current request context.
	 */
	@Override
	public void onLoadMore() {
		loadAppoints(false);
	}

	/**
	 * Clears the paging before reloading, so updateAppoints then shows the list from the first
	 * page.
	 */
	@Override
	public void onRefresh() {
		loadAppoints(true);
	}

}
