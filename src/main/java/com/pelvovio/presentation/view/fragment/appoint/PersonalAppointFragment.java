/*
 * Shows a paged, pull-to-refresh list of personal appointments filtered by three drop-down menus
 * (sort, game rule, game location) whose options come from the host activity. onViewCreated builds
 * the menus and the list, then initData, on resume or on becoming visible, creates the
 * AppointQueryModel and sends the first query. Each filter, region, refresh or load-more event
 * rebuilds a QueryAppointParam in loadAppoints and passes it to the model. The model's result
 * signal returns through onExecuteSuccess or onExecuteFail to refill the adapter and toggle the
 * empty panel. Tapping an item opens its site on a map or an action dialog to dial, chat or
 * cancel.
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
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.view.adapter.AppointListAdapter;
import com.pelvovio.presentation.viewmodel.appoint.AppointQueryModel;
import com.pelvovio.presentation.viewmodel.appoint.AppointQueryObserver;
import com.branebex.bean.FullRegion;
import com.torletor.SocialContext;
import com.torletor.data.http.ICallback;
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

public class PersonalAppointFragment extends BaseAppointFragment
        implements AppointQueryObserver, XListView.IXListViewListener, ItemClickListener {

    private ListDropDownAdapter<SelectItem> mLocAdapter;

    private ListDropDownAdapter<SelectItem> mRuleAdapter;

    private ListDropDownAdapter<SelectItem> mSortAdapter;

    /**
     * Created with the fragment rather than the view, so onViewCreated can attach the item
     * listener before initMenu binds the adapter to the list.
     */
    private AppointListAdapter mAdapter = new AppointListAdapter().setShowType(false);

    /**
     * Stays null until initData runs; loadAppoints does nothing while it is null.
     */
    private AppointQueryModel mModel;

    private DropDownMenu mMenuView;

    /**
     * Current selections, initially the first item of each list; the on*Changed methods compare by
     * reference to skip re-selecting the same entry.
     */
    private SelectItem mSelectLoc;

    private SelectItem mSelectRule;

    private SelectItem mSelectSort;

    private XListView mListView;

    /**
     * Runs from both onResume and setUserVisibleHint. The mModel check lets only the first call
     * create the model and send the first query. It waits until onViewCreated has set mMenuView
     * and initMenu has built mListView.
     */
    private void initData() {
        if (mModel == null && mMenuView != null && mListView != null) {
            mModel = new AppointQueryModel(this, AppointType.PERSONAL);
            loadAppoints(false);
        }
    }

    /**
     * Builds one ListView per filter and inflates the appointment list layout, then hands headers,
     * popup views and list to the DropDownMenu. Headers and popup views must stay in the same
     * order: sort, rule, location.
     */
    private void initMenu(final DropDownMenu menuView) {
        List<View> mPopupViews = new ArrayList<>(3);

        final FragmentActivity activity = getActivity();
        List<SelectItem> sortList = getSortFields();
        List<SelectItem> ruleList = getGameRules();
        List<SelectItem> locList = getGameLocs();
        // Returning here leaves mListView null, which keeps initData from ever creating the model.
        if (sortList == null) {
            return;
        }

        // get(0) needs each list to be non-empty; the first entry becomes the default selection
        // and its name the initial tab label.
        mSelectSort = sortList.get(0);
        mSelectRule = ruleList.get(0);
        mSelectLoc = locList.get(0);

        final String[] mHeaders = { mSelectSort.name, mSelectRule.name, mSelectLoc.name };

        final ListView sortView = new ListView(activity);
        mSortAdapter = new ListDropDownAdapter<>(activity, sortList);
        sortView.setDividerHeight(0);
        sortView.setAdapter(mSortAdapter);

        final ListView ruleView = new ListView(activity);
        mRuleAdapter = new ListDropDownAdapter<>(activity, ruleList);
        ruleView.setDividerHeight(0);
        ruleView.setAdapter(mRuleAdapter);

        final ListView locView = new ListView(activity);
        mLocAdapter = new ListDropDownAdapter<>(activity, locList);
        locView.setDividerHeight(0);
        locView.setAdapter(mLocAdapter);

        // Final copies for the anonymous listeners; each click maps the row index i straight back
        // into the same list the adapter shows.
        final List<SelectItem> sortFields = sortList;
        final List<SelectItem> gameRules = ruleList;
        final List<SelectItem> gameLocs = locList;

        sortView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Marks the row as checked before applying it, then closes the menu; onSortChanged
                // ignores a click on the already selected item.
                mSortAdapter.setCheckItem(i);
                onSortChanged(sortFields.get(i));
                menuView.closeMenu();
            }
        });

        ruleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mRuleAdapter.setCheckItem(i);
                onRuleChanged(gameRules.get(i));
                menuView.closeMenu();
            }
        });

        locView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mLocAdapter.setCheckItem(i);
                onLocChanged(gameLocs.get(i));
                menuView.closeMenu();
            }
        });

        mPopupViews.add(sortView);
        mPopupViews.add(ruleView);
        mPopupViews.add(locView);

        // The inflated layout becomes the DropDownMenu's content view, and only its XListView is
        // kept. Load-more starts disabled and is switched on after each result according to
        // hasMore.
        View constructor = LayoutInflater.from(activity).inflate(R.layout.lt_appoint_list, null);
        mListView = (XListView) constructor.findViewById(R.id.ListView);
        mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnableStrictly(false);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);

        menuView.setDropDownMenu(Arrays.asList(mHeaders), mPopupViews, constructor);
    }

    /**
     * With isRefresh true the model's request context is reset before querying; false keeps it,
     * which serves both the first load and onLoadMore.
     */
    private void loadAppoints(boolean isRefresh) {
        if (mModel != null) {
            if (isRefresh) {
                mModel.getRequestContext().reset();
            }

            QueryAppointParam condition = new QueryAppointParam();

            FullRegion region = getRegion();
            // No region means a null area code is sent.
            condition.setAreaCode(region == null ? null : region.cityCode);
            condition.setType(AppointType.PERSONAL);

            // Sort id "plan_start_time" orders by latest planned start first (DESC), and
            // "distance" orders by nearest first (ASC). With no selection at all, start time
            // descending is used.
            if (mSelectSort != null) {
                if (mSelectSort.id.equals("plan_start_time")) {
                    condition.setKeyword("plan_start_time");
                    condition.setSort(SortType.DESC);
                } else if (mSelectSort.id.equals("distance")) {
                    condition.setKeyword("distance");
                    condition.setSort(SortType.ASC);
                }
            } else {
                condition.setKeyword("plan_start_time");
                condition.setSort(SortType.DESC);
            }

            // An option whose id equals SelectItem.INVALID_ID means no filter and sends null. Any
            // other id is cast to Integer, so rule and location ids must be Integer values or the
            // cast throws.
            if (mSelectRule != null && !mSelectRule.id.equals(SelectItem.INVALID_ID)) {
                condition.setGameRule((Integer) mSelectRule.id);
            } else {
                condition.setGameRule(null);
            }

            if (mSelectLoc != null && !mSelectLoc.id.equals(SelectItem.INVALID_ID)) {
                condition.setPosition((Integer) mSelectLoc.id);
            } else {
                condition.setPosition(null);
            }
            // Every query is sent with status 1, while cancelAppoint writes status 2.
            condition.setStatus(1);

            mModel.queryAppoint(condition);
        }
    }

    /**
     * Ignores re-selection of the current item; otherwise stores it, reloads with a reset request
     * context and updates the menu's tab text to the item's name.
     */
    private void onLocChanged(SelectItem selectItem) {
        if (mSelectLoc == selectItem) {
            return;
        }
        mSelectLoc = selectItem;
        loadAppoints(true);
        mMenuView.setTabText(selectItem.name);
    }

    private void onRuleChanged(SelectItem selectItem) {
        if (mSelectRule == selectItem) {
            return;
        }
        mSelectRule = selectItem;
        loadAppoints(true);
        mMenuView.setTabText(selectItem.name);
    }

    private void onSortChanged(SelectItem selectItem) {
        if (mSelectSort == selectItem) {
            return;
        }
        mSelectSort = selectItem;
        loadAppoints(true);
        mMenuView.setTabText(selectItem.name);
    }

    /**
     * Shows a bottom-anchored, full-width action sheet for one appointment. When the contact id
     * matches the current user, cancel is shown and chat and dial are hidden; otherwise only
     * cancel is hidden. A null contact id counts as not self.
     */
    private void showActionDialog(final Appointment appointment) {
        String contactId = appointment.getContactId();
        final boolean isSelf = contactId != null ? contactId.equals(SocialContext.getInstance().getCurrentUserId()) : false;

        CommonDialog dialog = new CommonDialog(getActivity(), R.style.Dialog);
        dialog.setContentView(R.layout.lt_personal_appoint_action_dialog);
        if (!isSelf) {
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
            public void onDialogClick(View view, Dialog dialog) {
                // Whatever button was pressed, the dialog is dismissed after the switch, including
                // after starting a cancel request.
                switch (view.getId()) {
                    case R.id.DialToBTN:
                        String phone = appointment.getPhone();
                        if (phone == null) {
                            showToast("联系人电话无效");
                        } else {
                            EnvUtils.dialTo(getActivity(), phone);
                        }
                        break;
                    case R.id.TalkToBTN:
                        String contact = appointment.getContactId();
                        if (contact == null) {
                            showToast("暂无联系人信息");
                        } else {
                            SocialNavigator.getInstance().goChat(getActivity(), contact, "user");
                        }
                        break;
                    case R.id.CancelBTN:
                        cancelAppoint(appointment);
                        break;
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Ends both the refresh and the load-more indicators, posted to the UI thread because it is
     * called from the model's result callbacks.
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
     * Replaces the adapter contents with the whole list held by the request context instead of
     * appending to them. Load-more stays enabled only while the context reports more data, and the
     * empty panel is then rechecked.
     */
    private void updateAppoints(final PageRequestContext<Appointment> requestContext) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Appointment> result = requestContext.getList();
                AppointListAdapter adapter = mAdapter;
                adapter.removeAll();
                if (result != null) {
                    adapter.add(result);
                }
                adapter.notifyDataSetChanged();
                mListView.setPullLoadEnableStrictly(requestContext.isHasMore());
                
                checkEmpty();
            }
        });
    }

    /**
     * Sends a status-2 update for the appointment behind a loading indicator. On success the item
     * is removed locally without re-querying. On failure only a toast is shown and the list is
     * left as it was.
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
                showToast("取消约球失败");
                hideLoading();
            }

            @Override
            public void onSuccess(Appointment data) {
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
     * Shows the empty panel when the adapter has no rows, and then also disables load-more so an
     * empty list cannot request further pages.
     */
    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isEmpty = mAdapter == null || mAdapter.getCount() == 0;
                showView(R.id.EmptyPanel, isEmpty);
                if (isEmpty) {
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
        // Null until initData has run.
        return mModel;
    }

    @Override
    public void handleItemClick(View sender, int wrapperPosition, int itemPosition) {
        // wrapperPosition indexes the adapter directly; itemPosition is not used here.
        final Appointment appointment = mAdapter.get(wrapperPosition);
        switch (sender.getId()) {
            case R.id.SiteView:
                MapViewerActivity.start(getActivity(), appointment.getSiteName(), null, appointment.getLongLat());
                break;
            case R.id.ActionBTN:
                showActionDialog(appointment);
                break;
        }
    }

    @Override
    public void onActionClicked(View sender) {
    }

    @Override
    public void onExecuteFail(int signal, Throwable e) {
        // Both result handlers stop the list indicators first for any signal. Only the appointment
        // query signal is handled here; all others go to the base class.
        stopListView();
        switch (signal) {
            // appointment query
            case TASK_GET_APPOINTS:
                // A failed query keeps the rows already shown and only rechecks the empty state.
                checkEmpty();
                break;
            default:
                super.onExecuteFail(signal, e);
        }
    }

    @Override
    public void onExecuteSuccess(int signal, Object... args) {
        stopListView();
        switch (signal) {
            // appointment query
            case TASK_GET_APPOINTS:
                updateAppoints(mModel.getRequestContext());
                break;
            default:
                super.onExecuteSuccess(signal, args);
        }
    }

    @Override
    public void onLoadMore() {
        // Keeps the current request context so the query continues from it.
        loadAppoints(false);
    }

    @Override
    public void onRefresh() {
        loadAppoints(true);
    }

    /**
     * The region is read from the host again inside loadAppoints, so the region argument itself is
     * not used.
     */
    @Override
    public void onRegionChanged(FullRegion region) {
        loadAppoints(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and setUserVisibleHint can arrive in either order. Whichever runs once the view
        // is ready starts the first load; the other call does nothing.
        initData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the listener on the adapter before initMenu attaches it to the list.
        mAdapter.setItemClickListener(this);
        // mMenuView must be set before any selection, because the on*Changed methods update its
        // tab text and initData requires it.
        mMenuView = (DropDownMenu) findViewById(R.id.DropDownMenu);

        EmptyPanel emptyPanel = (EmptyPanel) findViewById(R.id.EmptyPanel);
        emptyPanel.setEmptyTips(R.string.Tips_NoPersonalAppoints);

        initMenu(mMenuView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }
    }
}
