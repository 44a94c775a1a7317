/*
 * Lists appointments in a paged, pull-to-refresh list that a four-tab drop-down menu filters by
 * type, sort order, game rule and position. Requests go through AppointAllModel, and results come
 * back through the observer callbacks. onViewCreated builds the menu and list. The first resume or
 * visible hint after that creates the model and starts the first load. Each later filter, refresh,
 * region or load-more event goes through loadAppoints, which either re-renders the model's cached
 * PageRequestContext for the current type or sends a new QueryAppointParam. Each item's action
 * button opens a bottom dialog whose buttons depend on the appointment type and the user's role.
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
import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.AppointListAdapter;
import com.pelvovio.presentation.viewmodel.appoint.AppointAllModel;
import com.pelvovio.presentation.viewmodel.appoint.AppointAllObserver;
import com.branebex.bean.FullRegion;
import com.torletor.SocialContext;
import com.torletor.data.http.ICallback;
import com.torletor.exception.ExtraThrowable;
import com.torletor.presentation.view.activity.MapViewerActivity;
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

public class AppointAllFragment extends BaseAppointFragment implements AppointAllObserver, XListView.IXListViewListener, ItemClickListener {

    /**
     * Null until onViewCreated runs; initData uses that null to tell that the view is not ready
     * yet.
     */
    private DropDownMenu mMenuView;
    private XListView mListView;
    private EmptyPanel mEmptyPanel;

    /**
     * Each adapter keeps the check mark for its popup list; the click handlers in initMenu set it
     * before changing the selection.
     */
    private ListDropDownAdapter<SelectItem> mTypeAdapter;
    private ListDropDownAdapter<SelectItem> mSortAdapter;
    private ListDropDownAdapter<SelectItem> mRuleAdapter;
    private ListDropDownAdapter<SelectItem> mLocAdapter;

    private AppointAllModel mModel;
    /**
     * Created with the fragment, so it exists before the view does; its contents are replaced
     * wholesale in updateAppoints.
     */
    private AppointListAdapter mAdapter = new AppointListAdapter().setShowType(true);

    /**
     * The current selection for each tab; loadAppoints reads all four to build the query, and a
     * null sort, rule or location means that no filter is sent.
     */
    private SelectItem mSelectType, mSelectSort, mSelectRule, mSelectLoc;
    private SelectItem mFirstLoc; // 位置tab当前标题对应的项，按其标题定位该tab
    private boolean mLoadMore; // 正在加载下一页时不使用缓存

    /** 检查位置tab的状态，约战类型(1)不可选位置 */
    private void checkEnableLocTab() {
        // The tab is found by its header title, which is why the item it shows is kept; type
        // 1 disables it.
        mMenuView.enableTab(mFirstLoc.name, !mSelectType.id.equals(AppointType.TEAM));
        // Clearing the location means the next query sends no position, and it lets onLocChanged
        // accept a re-pick of the same item, because its identity guard compares against null.
        mSelectLoc = null;
    }

    /**
     * Picks the empty-list message for a type; any type other than RECRUIT or PERSONAL gets the
     * team message.
     */
    private int getEmptyTips(int type) {
        switch (type) {
            case AppointType.RECRUIT:
                return R.string.Tips_NoWantAppoints;
            case AppointType.PERSONAL:
                return R.string.Tips_NoPersonalAppoints;
            default:
                return R.string.Tips_NoTeamAppoints;
        }
    }

    /**
     * Gives the label for a type, used only in the cancel toasts; unknown types fall through to
     * the default label.
     */
    private String getAppointType(int type) {
        switch (type) {
            case AppointType.RECRUIT:
                return "招募";
            case AppointType.PERSONAL:
                return "约球";
            default:
                return "约战";
        }
    }

    /**
     * Pairs the string-array titles by index with ids 1, 2 and 3, so the array must have no more
     * than three entries; the ids are what getCurrentType casts back to Integer.
     */
    private List<SelectItem> getTypeList() {
        String[] titles = getContext().getResources().getStringArray(R.array.Appoint_Tab);
        int[] values = new int[]{1, 2, 3,};
        int length = titles.length;
        List<SelectItem> list = new ArrayList<SelectItem>(titles.length);
        for (int i = 0; i < length; i++) {
            list.add(new SelectItem(values[i], titles[i], null));
        }
        return list;
    }

    /**
     * Runs at most once: it does nothing once the model exists, or before onViewCreated has found
     * the menu. It is called from both onResume and setUserVisibleHint, so whichever comes first
     * after the view exists starts the first load.
     */
    private void initData() {
        if (mModel != null || mMenuView == null) {
            return;
        }
        mModel = new AppointAllModel(this);
        // A non-refresh load, so a context the model already holds with items is shown from cache.
        loadAppoints(false);
    }

    /**
     * Builds the four popup lists and the content list, then hands them to the DropDownMenu. The
     * sort, rule and location lists must be non-empty, because item 0 of each becomes the default
     * selection and the tab header.
     */
    private void initMenu(final DropDownMenu menuView) {
        ArrayList<View> popupViews = new ArrayList<View>(4);
        FragmentActivity activity = getActivity();
        final List<SelectItem> typeList = getTypeList();
        final List<SelectItem> sortList = getSortFields();
        final List<SelectItem> ruleList = getGameRules();
        final List<SelectItem> locList = getGameLocs();
        // getTypeList never returns null, so this guard only ends the method early if that
        // changes.
        if (typeList == null) {
            return;
        }
        // 初始化默认选择
        mSelectType = typeList.get(0);
        mSelectSort = sortList.get(0);
        mSelectRule = ruleList.get(0);
        mSelectLoc  = locList.get(0);
        mFirstLoc = mSelectLoc;
        // The header order must match the order of popupViews below, so that tab i opens popup i.
        String headers[] = {
                mSelectType.name,
                mSelectSort.name,
                mSelectRule.name,
                mSelectLoc.name,
        };

        ListView typeView = new ListView(activity);
        mTypeAdapter = new ListDropDownAdapter<SelectItem>(activity, typeList);
        typeView.setDividerHeight(0);
        typeView.setAdapter(mTypeAdapter);

        ListView sortView = new ListView(activity);
        mSortAdapter = new ListDropDownAdapter<SelectItem>(activity, sortList);
        sortView.setDividerHeight(0);
        sortView.setAdapter(mSortAdapter);

        ListView ruleView = new ListView(activity);
        mRuleAdapter = new ListDropDownAdapter<SelectItem>(activity, ruleList);
        ruleView.setDividerHeight(0);
        ruleView.setAdapter(mRuleAdapter);

        ListView locView = new ListView(activity);
        mLocAdapter = new ListDropDownAdapter<SelectItem>(activity, locList);
        locView.setDividerHeight(0);
        locView.setAdapter(mLocAdapter);

        // Each handler marks the item, applies the change (which calls setTabText while the popup
        // is still open), and only then closes the menu.
        typeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTypeAdapter.setCheckItem(position);
                onTypeChanged(typeList.get(position));
                menuView.closeMenu();
            }
        });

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

        locView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLocAdapter.setCheckItem(position);
                onLocChanged(locList.get(position));
                menuView.closeMenu();
            }
        });


        popupViews.add(typeView);
        popupViews.add(sortView);
        popupViews.add(ruleView);
        popupViews.add(locView);

        // The content view is inflated without a parent and handed to the menu, which places it
        // under the tabs.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.lt_appoint_list, null);
        mListView = (XListView) contentView.findViewById(R.id.ListView);
        mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListView.setAdapter(mAdapter);
        // Paging stays off until updateAppoints sees a context that reports more data.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);

        menuView.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);
        // Called after setDropDownMenu because the location tab must exist to be enabled or
        // disabled; it also nulls mSelectLoc, so the first query carries no position filter.
        this.checkEnableLocTab();
    }

    /**
     * With isRefresh true, the model's context for the current type is reset before a new query is
     * sent. With isRefresh false, a context that already has items is re-rendered without any
     * network call, unless a load-more is in progress. Example: switching from type 1 to type 2
     * and back redraws type 1's cached list.
     */
    private void loadAppoints(boolean isRefresh) {
        if (mModel == null) {
            return;
        }
        int type = getCurrentType();
        PageRequestContext<Appointment> context = mModel.getRequestContext(type);
        if (context != null) {
            if (isRefresh) {
                context.reset();
            } else if (context.getCount() > 0 && !mLoadMore) {
                updateAppoints(context);
                return;
            }
        }
        QueryAppointParam param = new QueryAppointParam();
        FullRegion region = getRegion();
        // With no region, both the area code and the coordinates are sent as null.
        String areaCode = region == null ? null : region.cityCode;
        param.setAreaCode(areaCode);
        param.setLongLat(region == null ? null : region.getCityLongLat());
        param.setType(type);

        // 排序
        if (mSelectSort != null && !mSelectSort.id.equals("plan_start_time")) {
            // A null sort or "plan_start_time" gives plan_start_time descending and "distance"
            // gives distance ascending. Any other id sets neither keyword nor sort.
            if (mSelectSort.id.equals("distance")) {
                param.setKeyword("distance");
                param.setSort(SortType.ASC);
            }
        } else { // 默认按照开始时间降序排列
            param.setKeyword("plan_start_time");
            param.setSort(SortType.DESC);
        }

        // 赛制
        if (mSelectRule == null || mSelectRule.id.equals(SelectItem.INVALID_ID)) {
            param.setGameRule(null);
        } else {
            // The rule id must be an Integer, or this cast throws; INVALID_ID above means that no
            // rule filter is sent.
            param.setGameRule((Integer) mSelectRule.id);
        }

        // 位置，约战类型(1)不带此条件
        if (type != 1) {
            // The location id follows the same rule as the rule id: INVALID_ID or no selection
            // sends null, and anything else is cast to Integer.
            if (mSelectLoc == null || mSelectLoc.id.equals(SelectItem.INVALID_ID)) {
                param.setPosition(null);
            } else {
                param.setPosition((Integer) mSelectLoc.id);
            }
        }
        // Only appointments with status 1 are requested; cancelAppoint moves an appointment to
        // status 2.
        param.setStatus(new Integer[]{1});

        // The result arrives later through onStartExecuting and then onExecuteSuccess or
        // onExecuteFail, all under TASK_GET_APPOINTS.
        mModel.queryAppoint(param);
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
     * Each onXChanged method ignores a re-pick of the identical item, stores the choice, reloads,
     * and sets the open tab's text. The three filter changes use refresh loads, so the cached
     * context is reset.
     */
    private void onLocChanged(SelectItem item) {
        if (mSelectLoc == item) {
            return;
        }
        mSelectLoc = item;
        // Keeps the tab title item in step with the header text, because checkEnableLocTab finds
        // the tab by that text.
        mFirstLoc = item;
        loadAppoints(true);
        mMenuView.setTabText(item.name);
    }

    private void onRuleChanged(SelectItem item) {
        if (mSelectRule == item) {
            return;
        }
        mSelectRule = item;
        loadAppoints(true);
        mMenuView.setTabText(item.name);
    }

    private void onSortChanged(SelectItem item) {
        if (mSelectSort == item) {
            return;
        }
        mSelectSort = item;
        loadAppoints(true);
        mMenuView.setTabText(item.name);
    }


    /**
     * Unlike the other filters, a type change uses a non-refresh load, so each type's cached page
     * is reused if the model already holds it.
     */
    private void onTypeChanged(SelectItem item) {
        if (mSelectType == item) {
            return;
        }
        mSelectType = item;
        checkEnableLocTab();
        loadAppoints(false);
        mMenuView.setTabText(item.name);
    }

    /**
     * Posted to the UI thread because the observer callbacks that call it may arrive on another
     * thread.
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
     * The creator sees only Cancel; anyone else sees Talk and Dial, but not Cancel. A null current
     * user never matches, because creatorId is checked for null first.
     */
    private void showPersonalAppointActionDialog(final Appointment appointment) {
        String creatorId = appointment.getCreatorId();
        boolean creatorIsMine = creatorId != null ? creatorId.equals(SocialContext.getInstance().getCurrentUserId()) : false;
        CommonDialog dialog = new CommonDialog(getActivity(), R.style.Dialog);
        dialog.setContentView(R.layout.lt_personal_appoint_action_dialog);
        if (!creatorIsMine) {
            dialog.findViewById(R.id.CancelBTN).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.TalkToBTN).setVisibility(View.GONE);
            dialog.findViewById(R.id.DialToBTN).setVisibility(View.GONE);
        }

        // Anchors the dialog to the bottom edge at full width and lets its height wrap its
        // content.
        Window window = dialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View v, Dialog dialog) {
                switch (v.getId()) {
                    case R.id.DialToBTN:
                        String phone = appointment.getPhone();
                        if (phone == null) {
                            showToast("联系人电话无效");
                            break;
                        }
                        EnvUtils.dialTo(getActivity(), phone);
                        break;
                    case R.id.TalkToBTN:
                        String contactId = appointment.getContactId();
                        if (contactId == null) {
                            showToast("暂无联系人信息");
                            break;
                        }
                        SocialNavigator.getInstance().goChat(getContext(), contactId, "user");
                        break;
                    case R.id.CancelBTN:
                        cancelAppoint(appointment);
                        break;
                }
                // The dialog closes after any button, including when a toast reports a missing
                // phone number or contact.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Admins, as decided by isTeamAdmin, get Cancel but not Challenge, Talk or Dial. Others lose
     * Cancel, and they also lose Challenge when the appointment's team is one of their own.
     */
    private void showTeamAppointActionDialog(final Appointment appointment) {
        boolean isTeamAdmin = isTeamAdmin(appointment);
        CommonDialog dialog = new CommonDialog(getActivity(), R.style.Dialog);
        dialog.setContentView(R.layout.lt_team_appoint_action_dialog);
        if (!isTeamAdmin) {
            dialog.findViewById(R.id.CancelBTN).setVisibility(View.GONE);
            if (TeamMatchHelper.isMyTeam(appointment.getReferenceId())) {
                dialog.findViewById(R.id.ChallengeBTN).setVisibility(View.GONE);
            }
        } else {
            dialog.findViewById(R.id.ChallengeBTN).setVisibility(View.GONE);
            dialog.findViewById(R.id.TalkToBTN).setVisibility(View.GONE);
            dialog.findViewById(R.id.DialToBTN).setVisibility(View.GONE);
        }
        // This runs for admins and non-admins alike, so Challenge is never offered against the
        // user's own team.
        if (TeamMatchHelper.isMyTeam(appointment.getReferenceId())) {
            dialog.findViewById(R.id.ChallengeBTN).setVisibility(View.GONE);
        }

        Window window = dialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View v, Dialog dialog) {
                switch (v.getId()) {
                    case R.id.DialToBTN:
                        String phone = appointment.getPhone();
                        if (phone == null) {
                            showToast("联系人电话无效");
                            break;
                        }
                        EnvUtils.dialTo(getActivity(), phone);
                        break;
                    case R.id.TalkToBTN:
                        String contactId = appointment.getContactId();
                        if (contactId == null) {
                            showToast("暂无联系人信息");
                            break;
                        }
                        SocialNavigator.getInstance().goChat(getContext(), contactId, "user");
                        break;
                    case R.id.CancelBTN:
                        cancelAppoint(appointment);
                        break;
                    case R.id.ChallengeBTN:
                        challenge(appointment);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Uses the same visibility rules as the team dialog, but without the second own-team check.
     * Its Challenge button opens the linked match through acceptWant instead of building a
     * challenge.
     */
    private void showWantAppointActionDialog(final Appointment appointment) {
        boolean isTeamAdmin = isTeamAdmin(appointment);
        CommonDialog dialog = new CommonDialog(getActivity(), R.style.Dialog);
        dialog.setContentView(R.layout.lt_want_appoint_action_dialog);
        if (!isTeamAdmin) {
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
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View v, Dialog dialog) {
                switch (v.getId()) {
                    case R.id.DialToBTN:
                        String phone = appointment.getPhone();
                        if (phone == null) {
                            showToast("联系人电话无效");
                            break;
                        }
                        EnvUtils.dialTo(getActivity(), phone);
                        break;
                    case R.id.TalkToBTN:
                        String contactId = appointment.getContactId();
                        if (contactId == null) {
                            showToast("暂无联系人信息");
                            break;
                        }
                        SocialNavigator.getInstance().goChat(getContext(), contactId, "user");
                        break;
                    case R.id.CancelBTN:
                        cancelAppoint(appointment);
                        break;
                    case R.id.ChallengeBTN:
                        acceptWant(appointment);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Renders a context on the UI thread: the adapter's contents are replaced with the context's
     * list, with a null list treated as empty.
     */
    private void updateAppoints(final PageRequestContext<Appointment> context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Appointment> appointments = context.getList();
                AppointListAdapter adapter = mAdapter;
                adapter.removeAll();
                if (appointments != null) {
                    adapter.add(appointments);
                }
                adapter.notifyDataSetChanged();
                // Load-more is enabled only while the context reports more pages; checkEmpty turns
                // it off again if the list is empty.
                mListView.setPullLoadEnableStrictly(context.isHasMore());
                checkEmpty();
            }
        });
    }


    /**
     * Opens the match detail for the appointment's game id.
     */
    public void acceptWant(Appointment appointment) {
        PBNavigator.getInstance().goMatchDetail(getActivity(), appointment.getGameId());
    }

    /** 取消约球 */
    public void cancelAppoint(final Appointment target) {
        UpdateAppointParam param = new UpdateAppointParam();
        param.setId(target.getId());
        // Status 2 is the cancelled state; the query in loadAppoints asks only for status 1.
        param.setStatus(2);

        showLoading();
        // A loading indicator stays up until one of the two callbacks hides it.
        PBHttpGate.getInstance().updateAppoint(param, new ICallback<Appointment>() {
            @Override
            public void onFail(Throwable t) {
                if (t != null) {
                    t.printStackTrace();
                }
                showToast("取消" + getAppointType(target.getType()) + "失败");
                hideLoading();
            }

            @Override
            public void onSuccess(Appointment result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the item is removed from the adapter in place, with no
                        // reload; checkEmpty then shows the empty panel if this was the last item.
                        mAdapter.remove(target);
                        mAdapter.notifyDataSetChanged();
                        hideLoading();
                        checkEmpty();
                        showToast("取消" + getAppointType(target.getType()) + "成功");
                    }
                });
            }
        });
    }

    /** 约战 */
    public void challenge(Appointment appointment) {
        // The user's last team is the home side and the appointment's team is the away side; the
        // time, fee, rule, site, area and remark are copied from the appointment.
        Team team = TeamMatchHelper.getLastTeam();
        if (team == null) {
            // With no team, the user is sent to create one, and the toast appears only when that
            // navigation reports true.
            if (PBNavigator.getInstance().goCreateTeam(getActivity())) {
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
     * Updates the empty panel's message for the current type on every call. A null adapter also
     * counts as empty.
     */
    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isEmpty = mAdapter == null || mAdapter.getCount() == 0;
                mEmptyPanel.setEmptyTips(getEmptyTips(getCurrentType()));
                showView(R.id.EmptyPanel, isEmpty);
                if (isEmpty) {
                    // Stops the list from trying to load more pages when nothing is shown.
                    mListView.setPullLoadEnableStrictly(false);
                }
            }
        });
    }

    @Override
    public int getCurrentType() {
        // Before initMenu has set a type, this reports type 1.
        if (mSelectType == null) {
            return 1;
        }
        return (Integer) mSelectType.id;
    }

    /** 是否管理员 */
    protected boolean isTeamAdmin(Appointment appointment) {
        // True when the current user created the appointment or is its contact; otherwise
        // TeamMatchHelper decides from the referenced team id.
        String currentUserId = SocialContext.getInstance().getCurrentUserId();
        String creatorId = appointment.getCreatorId();
        String contactId = appointment.getContactId();
        if (TextUtils.equals(currentUserId, creatorId)
                || TextUtils.equals(currentUserId, contactId)) {
            return true;
        }
        return TeamMatchHelper.isTeamAdmin(appointment.getReferenceId(), currentUserId);
    }

    @Override
    public void onActionClicked(View v) {

    }

    /**
     * Each callback first stops the list's refresh and load-more indicators. Task types other than
     * TASK_GET_APPOINTS go to the base class.
     */
    @Override
    public void onExecuteFail(int type, Throwable error) {
        stopListView();
        switch (type) {
            case TASK_GET_APPOINTS:
                showToast("获取数据失败");
                // A failure of type ExtraThrowable carries the request context, which is drawn
                // again so the list matches what the model holds.
                if (ExtraThrowable.class.isInstance(error)) {
                    updateAppoints((PageRequestContext<Appointment>) ((ExtraThrowable)error).getExtra());
                }
                hideLoading();
                break;
            default:
                super.onExecuteFail(type, error);
                break;
        }
    }

    @Override
    public void onExecuteSuccess(int type, Object... arg) {
        stopListView();
        switch (type) {
            case TASK_GET_APPOINTS:
                // The first argument of a TASK_GET_APPOINTS success is the page context for the
                // requested type.
                PageRequestContext<Appointment> context = (PageRequestContext<Appointment>) arg[0];
                updateAppoints(context);
                hideLoading();
                break;
            default:
                super.onExecuteSuccess(type, arg);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The flag lets loadAppoints bypass the cache check; it is cleared right after the call
        // returns, because the check is made synchronously.
        mLoadMore = true;
        loadAppoints(false);
        mLoadMore = false;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh resets the current type's context and queries again from scratch.
        loadAppoints(true);
    }

    @Override
    public void onRegionChanged(FullRegion region) {
        // The area code and coordinates are part of the query, so a region change forces a refresh
        // load.
        loadAppoints(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers the case where the fragment is shown without ever receiving a visible hint.
        initData();
    }

    @Override
    public void onStartExecuting(int type) {
        switch (type) {
            case TASK_GET_APPOINTS:
                showLoading();
                break;
            default:
                super.onStartExecuting(type);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMenuView = (DropDownMenu) findViewById(R.id.DropDownMenu);
        mEmptyPanel = (EmptyPanel) findViewById(R.id.EmptyPanel);
        mAdapter.setItemClickListener(this);
        // An exception while building the menu is printed and swallowed, so view creation still
        // completes.
        try {
            initMenu(mMenuView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint can arrive before the view exists; initData then returns without doing
        // anything, and a later call starts the load.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }
    }

    @Override
    public void handleItemClick(View v, int position, int category) {
        // The position indexes the adapter's current list, which updateAppoints and cancelAppoint
        // keep in step with what is drawn.
        Appointment appointment = mAdapter.get(position);
        switch (v.getId()) {
            case R.id.SiteView:
                MapViewerActivity.start(getActivity(), appointment.getSiteName(), null, appointment.getLongLat());
                break;
            case R.id.ActionBTN:
                // The action dialog is chosen by appointment type; any other type opens nothing.
                switch (appointment.getType()) {
                    case AppointType.TEAM:
                        showTeamAppointActionDialog(appointment);
                        break;
                    case AppointType.RECRUIT:
                        showWantAppointActionDialog(appointment);
                        break;
                    case AppointType.PERSONAL:
                        showPersonalAppointActionDialog(appointment);
                        break;
                }
                break;
        }
    }
}
