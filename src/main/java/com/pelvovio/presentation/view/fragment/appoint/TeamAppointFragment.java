/*
 * Shows team appointments in a pull-to-refresh list placed under a two-tab drop-down menu, one tab
 * for sort order and one for game rule. onViewCreated builds the menu and list, but the query
 * model is only created by initData on resume or when the page becomes visible, and that creation
 * triggers the first load. Changing a filter, refreshing or changing region resets the model's
 * paging context and queries again, while load-more queries without a reset. Results come back
 * through onExecuteSuccess and onExecuteFail, which stop the list indicators and rebuild the
 * adapter from the model's request context on the UI thread.
 */
package com.pelvovio.presentation.view.fragment.appoint;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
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
import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.TeamMatchHelper;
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

public class TeamAppointFragment extends BaseAppointFragment implements AppointQueryObserver,
        XListView.IXListViewListener, ItemClickListener {

    private DropDownMenu mMenuView;

    private ListDropDownAdapter<SelectItem> mSortAdapter;
    private ListDropDownAdapter<SelectItem> mRuleAdapter;

    private AppointQueryModel mModel;

    private XListView mListView;

    private SelectItem mSelectSort;
    private SelectItem mSelectRule;

    private AppointListAdapterNew mAdapter = new AppointListAdapterNew();

    /**
     * Runs its body at most once, because mModel is set on the first pass. It also needs mMenuView
     * to be set, so a visibility callback that arrives before onViewCreated does nothing, and the
     * later onResume does the work. The first load passes false because the new context has
     * nothing to reset.
     */
    private void initData() {
        if (mModel == null && mMenuView != null) {
            mModel = new AppointQueryModel(this, AppointType.TEAM);
            loadAppoints(false);
        }
    }

    /**
     * Returns before building any view when the sort list is null. The rule list must then hold at
     * least one item, since the first entry of each list is preselected and its name becomes the
     * starting tab label.
     */
    private void initMenu(final DropDownMenu menuView) {
        final ArrayList<View> popupViews = new ArrayList<>(2);

        final FragmentActivity ctx = getActivity();

        final List<SelectItem> sortList = getSortFields();
        final List<SelectItem> ruleList = getGameRules();

        if (sortList == null) {
            return;
        }

        mSelectSort = sortList.get(0);
        mSelectRule = ruleList.get(0);

        final String[] items = {mSelectSort.name, mSelectRule.name};

        final ListView sortView = new ListView(ctx);
        mSortAdapter = new ListDropDownAdapter<>(ctx, sortList);
        sortView.setDividerHeight(0);
        sortView.setAdapter(mSortAdapter);

        final ListView ruleView = new ListView(ctx);
        mRuleAdapter = new ListDropDownAdapter<>(ctx, ruleList);
        ruleView.setDividerHeight(0);
        ruleView.setAdapter(mRuleAdapter);

        // onSortChanged updates the tab label before the menu closes, and it reloads only when a
        // different item was picked.
        sortView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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

        popupViews.add(sortView);
        popupViews.add(ruleView);

        // content view.

        final View contentView = LayoutInflater.from(ctx).inflate(R.layout.lt_appoint_list, null);
        // The list fills the content area under the menu tabs.
        mListView = (XListView) contentView.findViewById(R.id.ListView);
        mListView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        mListView.setAdapter(mAdapter);
        // Load-more starts off and is switched on by updateAppoints only when a result reports
        // more pages.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);

        // Tab labels and popup views must be in the same order: tab 0 is sort, tab 1 is rule.
        menuView.setDropDownMenu(Arrays.asList(items), popupViews, contentView);
    }

    /**
     * Does nothing until initData has created the model. Passing true resets the request context
     * so the query starts over, which is used for refresh, filter and region changes. Passing
     * false reuses the context as it is, which is used for load-more.
     */
    private void loadAppoints(boolean reset) {
        if (mModel == null) {
            return;
        }

        if (reset) {
            mModel.getRequestContext().reset();
        }

        QueryAppointParam param = new QueryAppointParam();

        FullRegion region = getRegion();

        // With no region, the area code is sent as null.
        param.setAreaCode(region == null ? null : region.cityCode);
        param.setType(AppointType.TEAM);

        // Without a selected sort, fall back to start time descending.
        if (mSelectSort == null || mSelectSort.id.equals("plan_start_time")) {
            param.setKeyword("plan_start_time");
            param.setSort(SortType.DESC);
        } else if (mSelectSort.id.equals("distance")) {
            param.setKeyword("distance");
            param.setSort(SortType.ASC);
        }

        // INVALID_ID stands for no rule filter and is sent as null. Any other id is cast to
        // Integer, so rule item ids must be Integers or the cast throws.
        if (mSelectRule != null && !mSelectRule.id.equals(SelectItem.INVALID_ID)) {
            param.setGameRule((Integer) mSelectRule.id);
        }else {
            param.setGameRule(null);
        }

        // The status filter is fixed to the codes 1 and 4, whatever tab is selected.
        Integer[] status = new Integer[]{1, 4};

        param.setStatus(status);

        mModel.queryAppoint(param);
    }

    /**
     * Compares by reference, so picking the item that is already selected skips the reload.
     */
    private void onRuleChanged(SelectItem newRule) {
        if (mSelectRule == newRule) {
            return;
        }

        mSelectRule = newRule;

        loadAppoints(true);

        mMenuView.setTabText(newRule.name);
    }

    private void onSortChanged(SelectItem newSort) {
        if (mSelectSort == newSort) {
            return;
        }

        mSelectSort = newSort;

        loadAppoints(true);

        mMenuView.setTabText(newSort.name);
    }

    private void showActionDialog(final Appointment appointment) {
        boolean mine;
        {
            String contactId = appointment.getContactId();
            mine = contactId != null && contactId.equals(SocialContext.getInstance().getCurrentUserId());
        }

        CommonDialog dialog = new CommonDialog(getActivity(), R.style.Dialog);
        dialog.setContentView(R.layout.lt_team_appoint_action_dialog);

        if (!mine) {
            dialog.findViewById(R.id.CancelBTN).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.ChallengeBTN).setVisibility(View.GONE);
            dialog.findViewById(R.id.TalkToBTN).setVisibility(View.GONE);
            dialog.findViewById(R.id.DialToBTN).setVisibility(View.GONE);
        }
        if (TeamMatchHelper.isMyTeam(appointment.getReferenceId())) {
            dialog.findViewById(R.id.ChallengeBTN).setVisibility(View.GONE);
        }

        final Window window = dialog.getDialog().getWindow();

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View v, Dialog dialog) {
                switch (v.getId()) {
                    case R.id.DialToBTN:{
                        String phone = appointment.getPhone();

                        if (phone == null ) {
                            showToast("联系人电话无效");
                        } else {
                            EnvUtils.dialTo(getActivity(), phone);
                        }
                        break;
                    }
                    case R.id.TalkToBTN: {
                        String chatId = appointment.getContactId();

                        if (chatId == null) {
                           showToast("暂无联系人信息");
                        } else {
                            SocialNavigator.getInstance()
                                    .goChat(getActivity(), chatId, "user");
                        }
                        break;
                    }
                    case R.id.CancelBTN: {
                        cancelAppoint(appointment);
                        break;
                    }
                    case R.id.ChallengeBTN: {
                        challenge(appointment);
                        break;
                    }
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Called from model callbacks, so both indicators are stopped on the UI thread, whichever of
     * refresh or load-more was running.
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
     * Clears the adapter and re-adds the context's whole list each time instead of appending one
     * page. The adapter therefore always mirrors the context.
     */
    private void updateAppoints(final PageRequestContext<Appointment> requestContext) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Appointment> list = requestContext.getList();

                mAdapter.removeAll();

                if (list != null) {
                    // The cast passes the typed list to the adapter's add as a raw List.
                    mAdapter.add(List.class.cast(list));
                }

                mAdapter.notifyDataSetChanged();

                // Any later checkEmpty turns load-more back off when the list is empty, so an
                // empty result never offers paging.
                mListView.setPullLoadEnableStrictly(requestContext.isHasMore());

                checkEmpty();
            }
        });
    }

    /**
     * Asks the server to set this appointment's status to 2 and shows a loading indicator until
     * the callback answers.
     */
    public void cancelAppoint(final Appointment target) {
        UpdateAppointParam param = new UpdateAppointParam();
        param.setId(target.getId());
        param.setStatus(2);

        showLoading();

        PBHttpGate.getInstance().updateAppoint(param, new ICallback<Appointment>() {
            @Override
            public void onFail(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
                showToast("取消约战失败");
                hideLoading();
            }

            @Override
            public void onSuccess(Appointment appointment) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The item is removed from both the adapter and the model context.
                        // Otherwise the next updateAppoints, which rebuilds from the context,
                        // would show the cancelled item again.
                        mAdapter.remove(target);
                        if (mModel != null) {
                            mModel.getRequestContext().remove(target);
                        }
                        mAdapter.notifyDataSetChanged();

                        checkEmpty();

                        hideLoading();

                        showToast("取消约战成功");
                    }
                });
            }
        });
    }

    /**
     * Needs one of the user's teams as the home side. Without a team it opens team creation and
     * returns, showing a hint only when that navigation reports true.
     */
    public void challenge(Appointment appointment) {
        Team team = TeamMatchHelper.getLastTeam();

        if (team == null) {
            // goto create team.
            boolean createTeam = PBNavigator.getInstance().goCreateTeam(getActivity());
            if (createTeam) {
                showToast("请先创建或加入球队");
            }
            return;
        }

        CreateEditMatchParam param = new CreateEditMatchParam();

        // The home side is the user's last team with the current user as admin. The away side, the
        // time, the fee, the rule, the site and the remark are all copied from the appointment.
        param.setHomeId(team.getId());
        param.setHomeBadge(team.getBadge());
        param.setHomeName(team.getName());
        param.setHomeAdmin(SocialContext.getInstance().getCurrentUserId());

        param.setAwayId(appointment.getReferenceId());
        param.setAwayAdmin(appointment.getContactId());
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

        PBNavigator.getInstance().goAcceptTeamChallenge(getActivity(), param, team);
    }

    /**
     * Treats a missing adapter or zero items as empty. An empty list shows the EmptyPanel and
     * disables load-more so a pull on it asks for no further pages.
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
    protected int getLayoutRes() {
        return R.layout.frag_appoint_team;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    /**
     * A tap on the StatusView child opens the apply screen. A tap on any other view of the row
     * opens the appointment detail.
     */
    @Override
    public void handleItemClick(View view, int position, int id) {
        final Appointment appointment = (Appointment) mAdapter.get(position);
        switch (view.getId()) {
            case R.id.StatusView: {
                PBNavigator.getInstance().goApplyTeamAppoint(getActivity(), appointment, null, 0);
                break;
            }
            default:{
                PBNavigator.getInstance().goAppointDetail(getActivity(), appointment);
                break;
            }
        }
    }

    @Override
    public void onActionClicked(View v) {

    }

    /**
     * The indicators are stopped for every event first. A failed appointment fetch only rechecks
     * emptiness and leaves the current items in place, and other events go to the base class.
     */
    @Override
    public void onExecuteFail(int nEventID, Throwable exception) {
        stopListView();
        switch (nEventID) {
            case TASK_GET_APPOINTS: {
                checkEmpty();
                break;
            }
            default: {
                super.onExecuteFail(nEventID, exception);
                break;
            }
        }
    }

    /**
     * Reads the model's context rather than the passed objects, since the context holds the
     * accumulated list.
     */
    @Override
    public void onExecuteSuccess(int nEventID, Object... objects) {
        stopListView();
        switch (nEventID) {
            case TASK_GET_APPOINTS: {
                updateAppoints(mModel.getRequestContext());
                break;
            }
            default: {
                super.onExecuteSuccess(nEventID, objects);
                break;
            }
        }
    }

    /**
     * Continues without a reset, so paging goes on from the context's current state.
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
     * A new region changes the area code, so the list restarts from the first page.
     */
    @Override
    public void onRegionChanged(FullRegion newRegion) {
        loadAppoints(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * The adapter's click listener is set before initMenu attaches the adapter to the list view.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMenuView = (DropDownMenu) findViewById(R.id.DropDownMenu);

        EmptyPanel emptyPanel = (EmptyPanel) findViewById(R.id.EmptyPanel);
        emptyPanel.setEmptyTips(R.string.Tips_NoTeamAppoints);

        mAdapter.setItemClickListener(this);

        initMenu(mMenuView);
    }

    /**
     * Lets the model be created when the page becomes visible. Before the view exists initData
     * does nothing, and onResume covers that case.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }
    }
}
