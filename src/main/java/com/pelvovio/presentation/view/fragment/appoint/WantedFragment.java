/*
 * Shows a pageable list of appointments of one type (players wanted or teams wanted), filtered by
 * region, a sort choice and a game position picked from a two-tab drop-down menu. The caller sets
 * the type with setType before the view is built. onViewCreated builds the menu and list, and
 * initData creates the query model once the fragment is resumed or visible. loadAppoints turns the
 * current selections into a QueryAppointParam, and the model reports back through onExecuteSuccess
 * or onExecuteFail. Those callbacks rebuild the adapter from the model's PageRequestContext and
 * toggle the empty panel.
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
 * Serves as the query model's observer, the pull-to-refresh list's listener and the adapter's item
 * click listener, so all three feed into the same loadAppoints and updateAppoints path.
 */
public class WantedFragment extends BaseWantFragment implements AppointQueryObserver, XListView.IXListViewListener, ItemClickListener {
    /**
     * Stays null until initData runs, so until then loadAppoints does nothing and getViewModel
     * returns null.
     */
    private AppointQueryModel mModel;
    private DropDownMenu mMenuView;
    private XListView mListView;
    private ListDropDownAdapter<SelectItem> mPositionAdapter;
    /**
     * The current picks are compared by reference in onSortChanged and onPositionChange, and
     * initMenu sets each to the first entry of its list.
     */
    private SelectItem mSelectPosition;
    private SelectItem mSelectSort;
    private ListDropDownAdapter mSortAdapter;
    /**
     * Read when the model is created, in every query and for the empty-panel tip, so it must be
     * set before onViewCreated.
     */
    private int mType;

    /**
     * Created with the fragment, so it outlives view recreation and can hold no items while the
     * model's request context still holds pages.
     */
    private AppointListAdapterNew mAdapter = new AppointListAdapterNew();

    /**
     * Any type other than WANT_PLAYER maps to the team title; cancelAppoint uses the result in its
     * toasts.
     */
    private String getAppointType(int type) {
        switch (type) {
            case AppointType.WANT_PLAYER:
                return getString(R.string.Title_WantPlayer);
            default:
                return getString(R.string.Title_WantTeam);
        }
    }

    /**
     * Runs from both onResume and setUserVisibleHint(true); the guard creates the model once, and
     * only after onViewCreated has set mMenuView, then starts a non-reset load.
     */
    private void initData() {
        if (mModel == null && mMenuView != null) {
            mModel = new AppointQueryModel(this, mType);
            loadAppoints(false);
        }
    }

    /**
     * Builds one ListView pane per menu tab, sort first and position second; the panes must stay
     * in the same order as the headers array because setDropDownMenu pairs them by index.
     */
    private void initMenu(final DropDownMenu menuView) {
        ArrayList<View> list = new ArrayList<>(2);
        FragmentActivity activity = getActivity();

        final List sortList = getSortList();
        final List positionList = getGamePosition();

        // With a null sort list the method returns before mListView is assigned and before the
        // menu gets any panes, which is why later code null-checks mListView.
        if (sortList == null) {
            return;
        }
        // Both lists must hold at least one item; their first entries become the default picks and
        // the initial tab titles.
        mSelectSort = (SelectItem) sortList.get(0);
        mSelectPosition = (SelectItem) positionList.get(0);

        String[] headers = new String[]{mSelectSort.name, mSelectPosition.name};

        ListView sortView = new ListView(activity);
        mSortAdapter = new ListDropDownAdapter(activity, sortList);
        sortView.setDividerHeight(0);
        sortView.setAdapter(mSortAdapter);

        ListView positionView = new ListView(activity);
        mPositionAdapter = new ListDropDownAdapter(activity, positionList);
        positionView.setDividerHeight(0);
        positionView.setAdapter(mPositionAdapter);

        sortView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check mark moves first, then onSortChanged reloads from page one and renames
                // the tab before the menu closes.
                mSortAdapter.setCheckItem(position);
                onSortChanged((SelectItem) sortList.get(position));
                menuView.closeMenu();
            }
        });

        positionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPositionAdapter.setCheckItem(position);
                onPositionChange((SelectItem) positionList.get(position));
                menuView.closeMenu();
            }
        });

        list.add(sortView);
        list.add(positionView);


        // The layout is inflated with no parent, so its XML layout params are not applied; the
        // explicit MATCH_PARENT params on the list make up for that.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.lt_appoint_list, null);
        mListView = (XListView) contentView.findViewById(R.id.ListView);
        mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListView.setAdapter(mAdapter);
        // Pulling to load more stays off until updateAppoints learns from the request context that
        // more pages exist; auto-load then calls onLoadMore on scroll.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);

        menuView.setDropDownMenu(Arrays.asList(headers), list, contentView);
    }

    /**
     * With reset true, the request context is cleared so the query starts again at the first page.
     * With reset false, paging continues, except when the context already holds items and the
     * adapter is empty. For example, a context holding 20 items and an adapter holding 0 are
     * redrawn from the context with no new query.
     */
    private void loadAppoints(boolean reset) {
        if (mModel == null) return;

        PageRequestContext<Appointment> requestContext = mModel.getRequestContext();
        if (requestContext != null) {
            if (reset) {
                requestContext.reset();
            } else if (requestContext.getCount() > 0 && mAdapter.getCount() == 0) {
                updateAppoints(requestContext);
                return;
            }
        }

        QueryAppointParam param = new QueryAppointParam();

        // A null region sends null for both the area code and the coordinates.
        FullRegion region = getRegion();
        param.setAreaCode(region == null ? null : region.cityCode);
        param.setLongLat(region == null ? null : region.getCityLongLat());

        param.setType(mType);

        param.setSort(SortType.DESC);

        // Sort rules: no selection or "plan_start_time" gives keyword "plan_start_time" with sort
        // -1. A non-default item with id "distance" gives keyword "distance" with sort 1. Any other
        // item sends no keyword and keeps sort -1.
        Integer position = null;
        if (mSelectSort != null && !mSelectSort.id.equals("plan_start_time")) {
            if (mSelectSort.id.equals("distance")) {
                param.setKeyword("distance");
                param.setSort(SortType.ASC);
            }
        } else {
            param.setKeyword("plan_start_time");
            param.setSort(SortType.DESC);
        }


        // An item whose id equals SelectItem.INVALID_ID sends a null position; any other id is
        // cast to Integer, so position ids must be Integers.
        if (mSelectPosition != null && !mSelectPosition.id.equals(SelectItem.INVALID_ID)) {
            position = (Integer) mSelectPosition.id;
            param.setPosition(position);
        } else {
            param.setPosition(null);
        }

        // The status filter is a fixed pair of values that no selection changes.
        param.setStatus(new Integer[]{Integer.valueOf(1), Integer.valueOf(4)});

        // The result does not return here; the model calls back into onExecuteSuccess or
        // onExecuteFail.
        mModel.queryAppoint(param);
    }

    /**
     * Picking the item that is already selected does nothing. A new pick resets paging, queries
     * again and puts the item's name on the menu tab.
     */
    private void onPositionChange(SelectItem item) {
        if (mSelectPosition == item) {
            return;
        }
        mSelectPosition = item;

        loadAppoints(true);
        mMenuView.setTabText(item.name);
    }

    /**
     * Works the same way as onPositionChange: a repeated pick is ignored, a new one resets paging
     * and renames the tab.
     */
    private void onSortChanged(SelectItem item) {
        if (mSelectSort == item) {
            return;
        }
        mSelectSort = item;

        loadAppoints(true);
        mMenuView.setTabText(item.name);
    }

    /**
     * The creator of the appointment sees only the cancel button; anyone else sees only talk and
     * dial. Each click runs its action and then dismisses the dialog, whichever button it was. Any
     * exception from show is printed and swallowed.
     */
    private void showWantPlayerActionDialog(final Appointment appointment) {
        String creatorId = appointment.getCreatorId();
        boolean isCreator = (creatorId != null ? creatorId.equals(SocialContext.getInstance().getCurrentUserId()) : false);

        CommonDialog dialog = new CommonDialog(getActivity(), R.style.Dialog);
        dialog.setContentView(R.layout.lt_want_player_action_dialog);
        if (!isCreator) {
            dialog.findViewById(R.id.CancelBTN).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.TalkToBTN).setVisibility(View.GONE);
            dialog.findViewById(R.id.DialToBTN).setVisibility(View.GONE);
        }

        Window window = dialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.BottomDialogStyle);//添加动画
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View view, Dialog dialog) {
                switch (view.getId()) {
                    case R.id.TalkToBTN:
                        String contactId = appointment.getContactId();
                        // A missing contact id or phone only shows a toast; no chat or dial is
                        // started.
                        if (contactId == null) {
                            showToast("暂无联系人信息");
                        } else {
                            SocialNavigator.getInstance().goChat(getActivity(), contactId);
                        }
                        break;
                    case R.id.DialToBTN:
                        String phone = appointment.getPhone();
                        if (phone != null) {
                            EnvUtils.dialTo(getActivity(), phone);
                        } else {
                            showToast("联系人电话无效");
                        }
                        break;
                    case R.id.CancelBTN:
                        cancelAppoint(appointment);
                        break;
                }

                dialog.dismiss();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like showWantPlayerActionDialog, except that it uses the team action layout.
     */
    private void showWantTeamActionDialog(final Appointment appointment) {
        String creatorId = appointment.getCreatorId();
        boolean isCreator = (creatorId != null ? creatorId.equals(SocialContext.getInstance().getCurrentUserId()) : false);

        CommonDialog dialog = new CommonDialog(getActivity(), R.style.Dialog);
        dialog.setContentView(R.layout.lt_want_team_action_dialog);
        if (!isCreator) {
            dialog.findViewById(R.id.CancelBTN).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.TalkToBTN).setVisibility(View.GONE);
            dialog.findViewById(R.id.DialToBTN).setVisibility(View.GONE);
        }

        Window window = dialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.BottomDialogStyle);//添加动画
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View view, Dialog dialog) {
                switch (view.getId()) {
                    case R.id.TalkToBTN:
                        String contactId = appointment.getContactId();
                        if (contactId == null) {
                            showToast("暂无联系人信息");
                        } else {
                            SocialNavigator.getInstance().goChat(getActivity(), contactId);
                        }
                        break;
                    case R.id.DialToBTN:
                        String phone = appointment.getPhone();
                        if (phone != null) {
                            EnvUtils.dialTo(getActivity(), phone);
                        } else {
                            showToast("联系人电话无效");
                        }
                        break;
                    case R.id.CancelBTN:
                        cancelAppoint(appointment);
                        break;
                }

                dialog.dismiss();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread; the refresh and load-more
     * spinners are both stopped, whichever one was running.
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
     * Replaces the adapter's contents with the context's whole accumulated list rather than adding
     * only the newest page. The raw List cast lets the typed list pass to the adapter's add.
     * hasMore then switches pulling to load more on or off, and checkEmpty runs last.
     */
    private void updateAppoints(final PageRequestContext<Appointment> requestContext) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final ArrayList<Appointment> list = requestContext.getList();
                AppointListAdapterNew adapter = mAdapter;
                adapter.removeAll();
                if (list != null) {
                    adapter.add(List.class.cast(list));
                }
                adapter.notifyDataSetChanged();

                if (mListView != null) {
                    mListView.setPullLoadEnableStrictly(requestContext.isHasMore());
                }
                checkEmpty();
            }
        });
    }

    /**
     * Sends the appointment id with status 2 and shows the loading indicator. onFail hides the
     * indicator and shows a toast straight from the callback. onSuccess posts to the UI thread and
     * removes the item only from the adapter; the request context keeps it until the next reset
     * load.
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
                showToast("取消" + getAppointType(target.getType()) + "失败");
                hideLoading();
            }

            @Override
            public void onSuccess(Appointment appointment) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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

    /**
     * Shows the empty panel when the adapter has no items and then switches off pulling to load
     * more, so an empty list offers no load-more.
     */
    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean empty = (mAdapter == null || mAdapter.getCount() == 0);
                showView(R.id.EmptyPanel, empty);
                if (empty && mListView != null) {
                    mListView.setPullLoadEnableStrictly(false);
                }
            }
        });
    }

    public int getCurrentType() {
        return mType;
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
     * position indexes into the adapter directly; the id argument is not used.
     */
    @Override
    public void handleItemClick(View view, int position, int id) {
        Appointment appointment = (Appointment) mAdapter.get(position);
        PBNavigator.getInstance().goAppointDetail(getActivity(), appointment);
    }

    @Override
    public void onActionClicked(View actionView) {

    }

    /**
     * Spinners stop on every failure. A failed list query only re-checks emptiness, so items
     * already shown stay; other task ids go to the base class.
     */
    @Override
    public void onExecuteFail(int id, Throwable error) {
        stopListView();
        switch (id) {
            case TASK_GET_APPOINTS:
                checkEmpty();
                break;
            default:
                super.onExecuteFail(id, error);
                break;
        }
    }

    /**
     * Spinners stop first; a successful list query redraws from the model's request context, and
     * other task ids go to the base class.
     */
    @Override
    public void onExecuteSuccess(int id, Object... data) {
        stopListView();
        switch (id) {
            case TASK_GET_APPOINTS:
                updateAppoints(mModel.getRequestContext());
                break;
            default:
                super.onExecuteSuccess(id, data);
                break;
        }
    }

    /**
     * Continues paging, or redraws cached items if the adapter is empty.
     */
    @Override
    public void onLoadMore() {
        loadAppoints(false);
    }

    /**
     * A pull-to-refresh always clears paging and queries from the first page.
     */
    @Override
    public void onRefresh() {
        loadAppoints(true);
    }

    /**
     * The new region is read through getRegion inside loadAppoints, and paging restarts from the
     * first page.
     */
    @Override
    public void onRegionChanged(FullRegion region) {
        loadAppoints(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMenuView = (DropDownMenu) findViewById(R.id.DropDownMenu);
        initMenu(mMenuView);
        ((EmptyPanel) findViewById(R.id.EmptyPanel))
                .setEmptyTips(mType == AppointType.WANT_PLAYER ? R.string.Tips_NoWantPlayer : R.string.Tips_NoWantTeam);
        mAdapter.setItemClickListener(this);
    }

    /**
     * Returns this so creation and setup can be chained.
     */
    public WantedFragment setType(int type) {
        mType = type;
        return this;
    }

    /**
     * This can fire before the view exists; initData's mMenuView check then leaves model creation
     * to onResume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }
    }
}
