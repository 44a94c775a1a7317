/*
 * Shows a pull-to-refresh list of recruit-type appointments, filtered by three drop-down menus for
 * sort order, game rule and position. onViewCreated builds the menu and the list. initData then
 * creates an AppointQueryModel once the menu exists and loads the first page. Changing a
 * selection, refreshing or changing the region resets paging and queries again, while load-more
 * continues from the current page. Results come back through onExecuteSuccess and onExecuteFail,
 * which stop the list's indicators and, on the UI thread, rebuild the adapter from the model's
 * request context.
 */
package com.pelvovio.presentation.view.fragment.appoint;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldafen.DropDownMenu;
import com.teldafen.ListDropDownAdapter;
import com.teldafen.SelectItem;
import com.pelvovio.R;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.appoint.QueryAppointParam;
import com.pelvovio.data.bean.appoint.UpdateAppointParam;
import com.pelvovio.data.bean.config.AppointType;
import com.pelvovio.data.bean.config.SortType;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.AppointListAdapterNew;
import com.pelvovio.presentation.viewmodel.appoint.AppointQueryModel;
import com.pelvovio.presentation.viewmodel.appoint.AppointQueryObserver;
import com.branebex.bean.FullRegion;
import com.torletor.SocialContext;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.view.widget.EmptyPanel;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.EnvUtils;
import com.torletor.utils.PageRequestContext;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives query results as the model's observer, refresh and load-more events from the XListView,
 * and row clicks from the adapter.
 */
public class RecruitAppointFragment extends BaseAppointFragment implements AppointQueryObserver, XListView.IXListViewListener, ItemClickListener {

	/**
	 * Assigned in onViewCreated. initData will not create the model until this is non-null.
	 */
	private DropDownMenu mMenuView;
	private AppointListAdapterNew mAdapter = new AppointListAdapterNew();
	private ListDropDownAdapter<SelectItem> mSortAdapter;
	private ListDropDownAdapter<SelectItem> mRuleAdapter;
	private ListDropDownAdapter<SelectItem> mLocAdapter;

	/**
	 * Current selection of each menu. The onXChanged methods compare against these by reference,
	 * so picking the already selected item sends no new query.
	 */
	private SelectItem mSelectSort;
	private SelectItem mSelectRule;
	private SelectItem mSelectLoc;

	private XListView mListView;
	/**
	 * Created lazily by initData. While it is null, loadAppoints does nothing and getViewModel
	 * returns null.
	 */
	private AppointQueryModel mModel;

	/**
	 * Both checks are needed: the model is created only once, and never before the menu view
	 * exists. A visibility call that arrives before onViewCreated is skipped, and the later
	 * onResume retries it.
	 */
	private void initData() {
		if (mModel == null && mMenuView != null) {
			mModel = new AppointQueryModel(this, AppointType.RECRUIT);
			loadAppoints(false);
		}
	}

	/**
	 * The popup views are added in the same order as the headers (sort, rule, location), so each
	 * tab opens its own list. If sortList is null this returns before mListView is set, and the
	 * list stays unbuilt.
	 */
	private void initMenu(DropDownMenu menuView) {
		List<View> popupViews = new ArrayList<>(3);
		FragmentActivity activity = getActivity();
		final List<SelectItem> sortList = getSortFields();
		final List<SelectItem> ruleList = getGameRules();
		final List<SelectItem> locList = getGameLocs();
		if (sortList == null) {
			return;
		}
		// The first entry of each list is the default selection and header text; loadAppoints
		// reads these fields.
		mSelectSort = sortList.get(0);
		mSelectRule = ruleList.get(0);
		mSelectLoc = locList.get(0);

		String headers[] = {mSelectSort.name, mSelectRule.name, mSelectLoc.name};

		//init popupViews
		ListView sortView = new ListView(activity);
		mSortAdapter = new ListDropDownAdapter<>(activity, sortList);
		sortView.setDividerHeight(0);
		sortView.setAdapter(mSortAdapter);

		ListView ruleView = new ListView(activity);
		mRuleAdapter = new ListDropDownAdapter<>(activity, ruleList);
		ruleView.setDividerHeight(0);
		ruleView.setAdapter(mRuleAdapter);

		ListView locView = new ListView(activity);
		mLocAdapter = new ListDropDownAdapter<>(activity, locList);
		locView.setDividerHeight(0);
		locView.setAdapter(mLocAdapter);

		//add item click event
		sortView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the tapped row as checked, applies the selection (which queries again only
				// if it differs), then closes the popup.
				mSortAdapter.setCheckItem(position);
				onSortChanged(sortList.get(position));
				menuView.closeMenu();
			}
		});

		ruleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mRuleAdapter.setCheckItem(position);
				onRuleChanged(ruleList.get(position));
				menuView.closeMenu();
			}
		});

		locView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mLocAdapter.setCheckItem(position);
				onLocChanged(locList.get(position));
				menuView.closeMenu();
			}
		});

		popupViews.add(sortView);
		popupViews.add(ruleView);
		popupViews.add(locView);

		//init contentView
		View activityList = LayoutInflater.from(activity).inflate(R.layout.lt_appoint_list, null);
		mListView = (XListView) activityList.findViewById(R.id.ListView);
		mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mListView.setAdapter(mAdapter);
		// Load-more starts disabled. updateAppoints turns it on only when the response reports
		// more pages.
		mListView.setPullLoadEnableStrictly(false);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);

		//init dropdownview
		menuView.setDropDownMenu(Arrays.asList(headers), popupViews, activityList);
	}

	/**
	 * Builds a query from the region's city code and the three selections, then hands it to the
	 * model. When isReset is true the paging context is reset first, so the query starts from the
	 * beginning; when false, it continues paging.
	 */
	private void loadAppoints(boolean isReset) {
		if (mModel != null) {
			if (isReset) {
				mModel.getRequestContext().reset();
			}
			QueryAppointParam param = new QueryAppointParam();
			FullRegion region = getRegion();
			String areaCode = region == null ? null : region.cityCode;
			param.setAreaCode(areaCode);
			param.setType(AppointType.RECRUIT);


			// With no sort selected, or "plan_start_time" selected, results are ordered by start
			// time with sort -1. Any other sort sets a keyword only when its id is "distance"
			// (sort 1). Otherwise no keyword is set.
			if (mSelectSort != null && !mSelectSort.id.equals("plan_start_time")) {
				if (mSelectSort.id.equals("distance")) {
					param.setKeyword("distance");
					param.setSort(SortType.ASC);
				}
			} else {
				param.setKeyword("plan_start_time");
				param.setSort(SortType.DESC);
			}

			// An item whose id equals SelectItem.INVALID_ID clears the filter to null. Any other
			// id is cast to Integer, so rule and location ids must be Integers.
			if (mSelectRule != null && !mSelectRule.id.equals(SelectItem.INVALID_ID)) {
				param.setGameRule((Integer) mSelectRule.id);
			} else {
				param.setGameRule(null);
			}

			if (mSelectLoc != null && !mSelectLoc.id.equals(SelectItem.INVALID_ID)) {
				param.setPosition((Integer) mSelectLoc.id);
			} else {
				param.setPosition(null);
			}

			param.setStatus(new Integer[] {1, 4});
			mModel.queryAppoint(param);
		}
	}

	/**
	 * The new selection is stored before loadAppoints runs, because loadAppoints reads the fields
	 * rather than taking parameters.
	 */
	private void onLocChanged(SelectItem loc) {
		if (mSelectLoc == loc) {
			return;
		}
		mSelectLoc = loc;
		loadAppoints(true);
		mMenuView.setTabText(loc.name);
	}

	private void onRuleChanged(SelectItem rule) {
		if (mSelectRule == rule) {
			return;
		}
		mSelectRule = rule;
		loadAppoints(true);
		mMenuView.setTabText(rule.name);
	}

	private void onSortChanged(SelectItem sort) {
		if (mSelectSort == sort) {
			return;
		}
		mSelectSort = sort;
		loadAppoints(true);
		mMenuView.setTabText(sort.name);
	}

	/**
	 * Opens a bottom dialog for one appointment. When its contact id matches the current user,
	 * only the cancel button stays visible; for anyone else the challenge, talk and dial buttons
	 * stay and cancel is hidden.
	 */
	private void showActionDialog(final Appointment appointment) {
		String operatorId = appointment.getContactId();
		final boolean isAdmin = operatorId != null && operatorId.equals(SocialContext.getInstance().getCurrentUserId());
		final CommonDialog dialog = new CommonDialog(getActivity(), R.style.Dialog);
		dialog.setContentView(R.layout.lt_want_appoint_action_dialog);
		if (!isAdmin) {
			dialog.findViewById(R.id.CancelBTN).setVisibility(View.GONE);
		} else {
			dialog.findViewById(R.id.ChallengeBTN).setVisibility(View.GONE);
			dialog.findViewById(R.id.TalkToBTN).setVisibility(View.GONE);
			dialog.findViewById(R.id.DialToBTN).setVisibility(View.GONE);
		}
		// Pins the dialog to the bottom at full width, with the bottom-slide animation.
		Dialog dialog1 = dialog.getDialog();
		Window window = dialog1.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomDialogStyle);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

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
				case R.id.TalkToBTN:
					String personId = appointment.getContactId();
					if (personId == null) {
						showToast("暂无联系人信息");
						break;
					}
					SocialNavigator.getInstance().goChat(getActivity(), personId, "user");
					break;
				case R.id.DialToBTN:
					String phone = appointment.getPhone();
					if (phone == null) {
						showToast("联系人电话无效");
						break;
					}
					EnvUtils.dialTo(getActivity(), phone);
					break;
				}
				// Runs after every button, so the dialog also closes when a missing contact or
				// phone only shows a toast.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.frag_appoint_team;
	}

	@Override
	protected IViewModel getViewModel() {
		return mModel;
	}

	/**
	 * Continues from the current page without a reset.
	 */
	@Override
	public void onLoadMore() {
		loadAppoints(false);
	}

	@Override
	public void onRefresh() {
		loadAppoints(true);
	}

	/**
	 * A new region changes the area code, so paging starts over.
	 */
	@Override
	public void onRegionChanged(FullRegion region) {
		loadAppoints(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both this and setUserVisibleHint call initData. Whichever comes first once the view
		// exists creates the model and loads the first page.
		initData();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mMenuView = (DropDownMenu) findViewById(R.id.DropDownMenu);
		initMenu(mMenuView);
		((EmptyPanel)findViewById(R.id.EmptyPanel)).setEmptyTips(R.string.Tips_NoWantAppoints);
		mAdapter.setItemClickListener(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			initData();
		}
	}

	/**
	 * Posted to the UI thread because model callbacks may arrive elsewhere. Both indicators are
	 * stopped, whichever action was running.
	 */
	private void stopListView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListView != null) {
					mListView.stopRefresh();
					mListView.stopLoadMore();
				}
			}
		});
	}

	/**
	 * Clears the adapter and refills it with the context's whole list instead of appending.
	 * Load-more is enabled only while the context reports more pages.
	 */
	private void updateAppoints(final PageRequestContext<Appointment> requestContext) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Appointment> list = requestContext.getList();
				AppointListAdapterNew adapter = mAdapter;
				adapter.removeAll();
				if (list != null) {
					adapter.add(List.class.cast(list));
				}
				adapter.notifyDataSetChanged();
				mListView.setPullLoadEnableStrictly(requestContext.isHasMore());
				checkEmpty();
			}
		});
	}

	/**
	 * Indicators are stopped for every request type. Only TASK_GET_APPOINTS is handled here; all
	 * other types go to the base class.
	 */
	@Override
	public void onExecuteSuccess(int requestType, Object... args) {
		stopListView();
		switch (requestType) {
		case TASK_GET_APPOINTS:
			updateAppoints(mModel.getRequestContext());
			break;
		default:
			super.onExecuteSuccess(requestType, args);
		}
	}

	@Override
	public void onExecuteFail(int requestType, Throwable err) {
		stopListView();
		switch (requestType) {
			case TASK_GET_APPOINTS:
				checkEmpty();
				break;
			default:
				super.onExecuteFail(requestType, err);
		}
	}

	@Override
	public void onActionClicked(View container) {

	}

	@Override
	public void handleItemClick(View view, int position, int itemType) {
		final Appointment appointment = (Appointment) mAdapter.get(position);
		switch (view.getId()) {
			case R.id.StatusView:
				String matchId =  ConvertUtil.getCheckedString(appointment.getGameId(), appointment.getReferenceId());
				if (!TextUtils.isEmpty(matchId)) {
					PBNavigator.getInstance().goMatchDetail(getActivity(), matchId);
				}
				break;
			default:
				PBNavigator.getInstance().goAppointDetail(getActivity(), appointment);
				break;
		}
	}

	public void acceptWant(Appointment appointment) {
		PBNavigator.getInstance().goMatchDetail(getContext(), appointment.getReferenceId());
	}

	/**
	 * Sends an update with status 2 for this appointment. On success the item is removed from the
	 * adapter on the UI thread and the empty state is checked again; on failure only a toast is
	 * shown and loading is hidden.
	 */
	public void cancelAppoint(final Appointment target) {
		UpdateAppointParam param = new UpdateAppointParam();
		param.setId(target.getId());
		param.setStatus(2);

		showLoading();
		PBHttpGate.getInstance().updateAppoint(param, new ICallback<Appointment>() {
			@Override
			public void onFail(Throwable err) {
				if (err != null) {
					err.printStackTrace();
				}
				showToast("取消招募失败");
				hideLoading();
			}

			@Override
			public void onSuccess(Appointment result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.remove(target);
						mAdapter.notifyDataSetChanged();
						checkEmpty();
						hideLoading();
						showToast("取消招募成功");
					}
				});
			}
		});
	}

	/**
	 * The list counts as empty when there is no adapter or it has no rows. Load-more is then
	 * disabled so an empty list cannot trigger paging.
	 */
	protected void checkEmpty() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isEmpty = mAdapter == null || mAdapter.getCount() == 0;
				showView(R.id.EmptyPanel, isEmpty);
				if (isEmpty && mListView != null) {
					mListView.setPullLoadEnableStrictly(false);
				}
			}
		});
	}
}
