/*
 * Shows a paged list of challenge appointments under a two-tab drop-down menu that picks a sort
 * field and a game rule. onViewCreated builds the menu and the pull-to-refresh list. initData then
 * creates the query model and starts the first load, once the view exists and the fragment is
 * resumed or visible. Each load packs region, sort and rule into a SearchTeamMatchParam for the
 * model, whose results come back through onExecuteSuccess or onExecuteFail. A filter change,
 * pull-to-refresh or region change resets paging, while load-more keeps it.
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
import com.pelvovio.data.bean.appoint.UpdateAppointParam;
import com.pelvovio.data.bean.config.SortType;
import com.pelvovio.data.bean.match.SearchTeamMatchParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.AppointListAdapterNew;
import com.pelvovio.presentation.viewmodel.appoint.AppointQueryObserver;
import com.pelvovio.presentation.viewmodel.appoint.ScatterAppointQueryModel;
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

public class ScatterAppointFragment extends BaseAppointFragment implements AppointQueryObserver, XListView.IXListViewListener, ItemClickListener {

    /**
     * Holds the shown rows: updateAppoints replaces all of them from the model's context, and
     * cancelAppoint removes single entries.
     */
    private AppointListAdapterNew mAdapter = new AppointListAdapterNew();
    private XListView mListView;
    private DropDownMenu mMenuView;
    /**
     * Stays null until initData runs, and loadAppoints does nothing while it is null.
     */
    private ScatterAppointQueryModel mModel;
    private ListDropDownAdapter<SelectItem> mRuleAdapter;
    /**
     * The two current picks, compared by reference in onRuleChanged and onSortChanged; if initMenu
     * returns early they stay null.
     */
    private SelectItem mSelectRule;
    private SelectItem mSelectSort;
    private ListDropDownAdapter<SelectItem> mSortAdapter;

    /**
     * Both the menu view (set in onViewCreated) and a missing model are required, so the calls
     * from onResume and setUserVisibleHint start only one first load. No reset is needed because
     * the request context belongs to a fresh model.
     */
    private void initData() {
        if (mModel == null && mMenuView != null) {
            mModel = new ScatterAppointQueryModel(this);
            loadAppoints(false);
        }
    }

    /**
     * Builds one popup ListView per tab and uses each list's first entry as the default pick and
     * tab title. If getSortFields returns null, nothing is built and loadAppoints falls back to
     * the start-time sort with no rule filter.
     */
    private void initMenu(final DropDownMenu mMenuView) {
        @SuppressWarnings("ResourceType")
        String[] headers = new String[2];
        List<View> popupViews = new ArrayList<View>(headers.length);

        ListView sortView;
        final List<SelectItem> sortList;
        ListView ruleView;
        final List<SelectItem> ruleList;

        FragmentActivity activity = getActivity();
        sortList = getSortFields();
        ruleList = getGameRules();

        if (sortList == null) return;

        mSelectSort = sortList.get(0);
        mSelectRule = ruleList.get(0);
        headers[0] = mSelectSort.name;
        headers[1] = mSelectRule.name;

        sortView = new ListView(activity);
        mSortAdapter = new ListDropDownAdapter<SelectItem>(activity, sortList);
        sortView.setDividerHeight(0);
        sortView.setAdapter(mSortAdapter);
        ruleView = new ListView(activity);
        mRuleAdapter = new ListDropDownAdapter<SelectItem>(activity, ruleList);
        ruleView.setDividerHeight(0);
        ruleView.setAdapter(mRuleAdapter);

        sortView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the check mark, applies the pick (which may reload), then closes the
                // popup.
                mSortAdapter.setCheckItem(position);
                onSortChanged(sortList.get(position));
                mMenuView.closeMenu();
            }
        });

        ruleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mRuleAdapter.setCheckItem(position);
                onRuleChanged(ruleList.get(position));
                mMenuView.closeMenu();
            }
        });

        popupViews.add(sortView);
        popupViews.add(ruleView);
        // This inflated layout becomes the menu's content area below the tabs, holding the list
        // and its empty panel.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.lt_appoint_list, null);
        mListView = (XListView) contentView.findViewById(R.id.ListView);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mListView.setLayoutParams(params);

        mListView.setAdapter(mAdapter);
        // Pull-to-load stays off until a page reports more data in updateAppoints.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setAutoLoadEnable(true);
        // Routes pull-down to onRefresh and pull-up to onLoadMore.
        mListView.setXListViewListener(this);
        mMenuView.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);
    }

    /**
     * With resetFlag, the model's paging context is cleared first, so the query fetches the first
     * page again. Without it, the context stays as it is and onLoadMore uses this to fetch the
     * next page. Every query asks for statuses 1, 2 and 0 with type challenge_activity, and sends
     * a null area code when no region is picked.
     */
    private void loadAppoints(boolean resetFlag) {
        if (mModel == null) return;
        if (resetFlag) mModel.getRequestContext().reset();
        SearchTeamMatchParam param = new SearchTeamMatchParam();
        FullRegion selectRegion = getRegion();
        String cityCode = selectRegion != null ? selectRegion.cityCode : null;
        param.setAreaCode(cityCode);
        // With no sort picked yet, or the start-time entry, it sorts by plan_start_time with -1.
        // The distance entry is matched by id and sorts with 1. Any other entry leaves keyword
        // and sort unset.
        if (mSelectSort == null || mSelectSort.id.equals("plan_start_time")) {
            param.setKeyword("plan_start_time");
            param.setSort(SortType.DESC);
        } else if (mSelectSort.id.equals("distance")) {
            param.setKeyword("distance");
            param.setSort(SortType.ASC);
        }
        // The all-rules entry (INVALID_ID) sends no game-rule filter.
        if (mSelectRule != null && !mSelectRule.id.equals(SelectItem.INVALID_ID)) {
            // Rule ids other than INVALID_ID are used as Integer game-rule values.
            param.setGameRule((Integer) mSelectRule.id);
        }
        param.addStatus(1);
        param.addStatus(2);
        param.addStatus(0);
        param.setType("challenge_activity");
        mModel.queryAppoint(param);
    }

    /**
     * Picking the entry that is already selected returns at once, so it neither reloads nor resets
     * paging. Otherwise the reload starts before the tab title changes.
     */
    private void onRuleChanged(SelectItem selectItem) {
        if (mSelectRule == selectItem) return;
        mSelectRule = selectItem;
        loadAppoints(true);
        mMenuView.setTabText(selectItem.name);
    }

    /**
     * Same flow as onRuleChanged, but for the sort tab.
     */
    private void onSortChanged(SelectItem selectItem) {
        if (mSelectSort == selectItem) return;
        mSelectSort = selectItem;
        loadAppoints(true);
        mMenuView.setTabText(selectItem.name);
    }

    /**
     * Builds a bottom-anchored, full-width action sheet for one appointment. The creator sees only
     * the cancel button, and anyone else sees only the chat and dial buttons.
     */
    private void showActionDialog(final Appointment appoint) {
        String creatorId = appoint.getContactId();
        SocialContext context = SocialContext.getInstance();
        String userId = context.getCurrentUserId();

        // A null contact id counts as someone else's appointment.
        boolean self = creatorId != null ? creatorId.equals(userId) : false;
        CommonDialog dialog = new CommonDialog(getActivity(), R.style.Dialog);
        dialog.setContentView(R.layout.lt_personal_appoint_action_dialog);

        if (!self) {
            dialog.findViewById(R.id.CancelBTN).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.TalkToBTN).setVisibility(View.GONE);
            dialog.findViewById(R.id.DialToBTN).setVisibility(View.GONE);
        }

        Window window = dialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setOnClickListener(new CommonDialog.OnClickListener() {

            @Override
            public void onDialogClick(View v, Dialog dialog) {
                // The chat and dial cases each show a toast and skip the action when the contact
                // id or phone is missing.
                switch (v.getId()) {
                    case R.id.CancelBTN: {
                        cancelAppoint(appoint);
                        break;
                    }
                    case R.id.TalkToBTN: {
                        String contactId = appoint.getContactId();
                        if (contactId == null) {
                            showToast("暂无联系人信息");
                            break;
                        }

                        SocialNavigator navigator = SocialNavigator.getInstance();
                        navigator.goChat(getActivity(), contactId, "user");
                        break;
                    }
                    case R.id.DialToBTN: {
                        String phone = appoint.getPhone();
                        if (phone == null) {
                            showToast("联系人电话无效");
                            break;
                        }

                        EnvUtils.dialTo(getActivity(), phone);
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // Reached after every button, so the sheet closes even while a cancel request is
                // still running.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Stops both spinners on the UI thread, because model callbacks may arrive on another thread.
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
     * Clears the adapter and refills it from the context's list, then turns pull-to-load on or off
     * from isHasMore. A null list leaves the adapter empty, and checkEmpty then shows the panel.
     */
    private void updateAppoints(final PageRequestContext<TeamMatch> context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<TeamMatch> list = context.getList();
                AppointListAdapterNew adapter = mAdapter;
                adapter.removeAll();
                if (list != null) {
                    // The cast to the raw List type lets the TeamMatch list pass to the adapter's
                    // add.
                    adapter.add(List.class.cast(list));
                }
                adapter.notifyDataSetChanged();
                mListView.setPullLoadEnableStrictly(context.isHasMore());
                checkEmpty();
            }
        });
    }

    /**
     * Sends status 2 for the appointment and shows a loading indicator until the request ends. On
     * success, only that row is removed locally, with no reload. On failure, the rows stay and a
     * toast is shown.
     */
    public void cancelAppoint(final Appointment target) {
        UpdateAppointParam param = new UpdateAppointParam();
        param.setId(target.getId());
        param.setStatus(2);
        showLoading();
        PBHttpGate.getInstance().updateAppoint(param, new ICallback<Appointment>() {
            @Override
            public void onFail(Throwable e) {
                if (e != null) e.printStackTrace();
                showToast("取消约球失败");
                hideLoading();
            }

            @Override
            public void onSuccess(Appointment payload) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.remove(target);
                        mAdapter.notifyDataSetChanged();
                        hideLoading();
                        checkEmpty();
                        showToast("取消约球成功");
                    }
                });
            }
        });
    }

    /**
     * A missing adapter or zero rows counts as empty. Then the empty panel is shown and
     * pull-to-load is turned off, so an empty list never offers to load more.
     */
    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppointListAdapterNew adapter = mAdapter;
                boolean empty = adapter == null || adapter.getCount() == 0;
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

    @Override
    public void handleItemClick(View view, int position, int groupId) {
        AppointListAdapterNew adapter = mAdapter;
        Object object = adapter.get(position);

        PBNavigator navigator = PBNavigator.getInstance();
        navigator.goAppointDetail(getActivity(), object);
    }

    @Override
    public void onActionClicked(View v) {

    }

    /**
     * Stops the spinners for every action first. A failed list query keeps the current rows and
     * only re-checks the empty state, while other actions go to the base class.
     */
    @Override
    public void onExecuteFail(int action, Throwable e) {
        stopListView();
        switch (action) {
            case TASK_GET_APPOINTS: {
                checkEmpty();
                break;
            }
            default: {
                super.onExecuteFail(action, e);
                break;
            }
        }
    }

    /**
     * For the list query, the model's request context is read again after the call, since that
     * context holds the accumulated list.
     */
    @Override
    public void onExecuteSuccess(int action, Object... params) {
        stopListView();
        switch (action) {
            case TASK_GET_APPOINTS: {
                updateAppoints(mModel.getRequestContext());
                break;
            }
            default: {
                super.onExecuteSuccess(action, params);
            }
        }
    }

    /**
     * Keeps the paging context so the model asks for the next page.
     */
    public void onLoadMore() {
        loadAppoints(false);
    }

    public void onRefresh() {
        loadAppoints(true);
    }

    /**
     * The argument is not used, because loadAppoints reads the region itself through getRegion.
     */
    public void onRegionChanged(FullRegion selectRegion) {
        loadAppoints(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * The adapter's click listener is set before the list is attached, and mMenuView must be
     * assigned before initData can do anything. Because of that, the first load waits for onResume
     * or for the fragment to become visible.
     */
    @Override
    public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        AppointListAdapterNew adapter = mAdapter;
        adapter.setItemClickListener(this);

        mMenuView = (DropDownMenu) findViewById(R.id.DropDownMenu);
        EmptyPanel panel = (EmptyPanel) findViewById(R.id.EmptyPanel);
        panel.setEmptyTips(R.string.Tips_NoPersonalAppoints);

        initMenu(mMenuView);
    }

    /**
     * Handles pager visibility: becoming visible starts the first load, but this does nothing
     * until onViewCreated has set mMenuView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }
    }
}
