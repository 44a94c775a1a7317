/*
 * Shows a list of appointments of two kinds, type 4 and type 5, filtered by type, game position
 * and region. onCreate picks the region, builds the drop-down menu and the list, creates
 * AppointAllModel and runs the first load. loadAppoints reads the shared selection state
 * (mSelectType, mSelectPosition, mRegion) and either redraws the model's cached page context for
 * the current type or sends a QueryAppointParam. The model answers through onStartExecuting and
 * onExecuteSuccess, and onExecuteSuccess hands the returned PageRequestContext to updateAppoints.
 * Tapping an item's action button opens a bottom dialog: the creator may cancel, and others may
 * chat with or dial the contact.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.appoint.QueryAppointParam;
import com.pelvovio.data.bean.appoint.UpdateAppointParam;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.ConditionsChecker;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.utils.BlurredPopupWindow;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.AppointListAdapter;
import com.pelvovio.presentation.viewmodel.appoint.AppointAllModel;
import com.pelvovio.presentation.viewmodel.appoint.AppointAllObserver;
import com.branebex.SelectRegionActivity;
import com.branebex.bean.City;
import com.branebex.bean.FullRegion;
import com.torletor.SocialContext;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.widget.ActionBar;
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
 * 想找页面
 */
public class WantSquareActivity extends ActionBarActivityBase
        implements AppointAllObserver, XListView.IXListViewListener, ItemClickListener {
    /**
     * Request code passed to SelectRegionActivity.start and matched again in onActivityResult.
     */
    private static final int REQUEST_REGION = 100;

    /**
     * Fallback region: a city with only a name set, the whole-country label, and every other field
     * null. It is used when no other source gives a region and when the region picker returns no
     * city.
     */
    private FullRegion DEFAULT_REGION = new FullRegion(null, new City(null, "全国", null, null), null);

    private DropDownMenu mMenuView;

    /**
     * Its id, 4 or 5, is sent as the query type and is also the key of the model's page context.
     * onTypeChanged compares it by reference.
     */
    private SelectItem mSelectType;
    private ListDropDownAdapter<SelectItem> mTypeAdapter;

    /**
     * An id equal to SelectItem.INVALID_ID means no position filter is sent.
     */
    private SelectItem mSelectPosition;
    private ListDropDownAdapter<SelectItem> mPositionAdapter;

    /**
     * 列表view
     */
    private XListView mListView;

    /**
     * The single adapter behind the list. updateAppoints clears and refills it, and onCreate sets
     * its item click listener to this activity.
     */
    private AppointListAdapter mAdapter = new AppointListAdapter().setShowType(true);

    /*
     * 空的ListView view
     */
    private EmptyPanel mEmptyPanel;


    /**
     * Created in onCreate after the menu is set up; until then loadAppoints does nothing.
     */
    private AppointAllModel mModel;

    /**
     * Built on the first call to showCreateDialog and reused after that.
     */
    private BlurredPopupWindow mPopupWindow;

    /**
     * Its cityCode and city coordinates go into every query. It starts as DEFAULT_REGION and is
     * replaced in onCreate and by updateRegion.
     */
    private FullRegion mRegion = DEFAULT_REGION;

    /**
     * @param type in (4,5)
     */
    private String getAppointType(int type) {
        // Only 4 maps to the player title; any other value, 5 included, gives the team title.
        // cancelAppoint uses the result in its toasts.
        switch (type) {
            case 4:
                return getString(R.string.Title_WantPlayer);

            default:
                return getString(R.string.Title_WantTeam);
        }
    }

    private int getEmptyTips(int type) {
        // Same mapping as getAppointType: 4 gives the player tip and anything else gives the team
        // tip.
        switch (type) {
            case 4:
                return R.string.Tips_NoWantPlayer;

            default:
                return R.string.Tips_NoWantTeam;
        }
    }

    private List<SelectItem> getPositionList() {
        // The GamePosition array must hold at least four names, because each id below reads the
        // name at the same index.
        String[] namesArray = getResources().getStringArray(R.array.GamePosition);
        // Each id is a distinct single bit. The ids are paired by order with the names, so the
        // second name gets id 2.
        int[] idToInt = {1, 2, 4, 8};

        List<SelectItem> items = new ArrayList<>();
        items.clear();
        // add all positions
        items.add(new SelectItem(SelectItem.INVALID_ID, getString(R.string.AllGameLoc), null));

        int index = 0;
        for (int id : idToInt) {
            items.add(new SelectItem(id, namesArray[index++], null));
        }

        return items;
    }

    private List<SelectItem> getTypeList() {
        String[] nameArray = getResources().getStringArray(R.array.Want_Tab);
        // The Want_Tab array must hold no more than two names, because the loop reads idArray at
        // every name index.
        int[] idArray = {4, 5};

        List<SelectItem> items = new ArrayList<>(nameArray.length);
        for (int index = 0, length = nameArray.length; index < length; index++) {
            items.add(new SelectItem(
                    idArray[index],
                    nameArray[index],
                    null));
        }

        return items;
    }

    /**
     * 初始化下拉菜单
     */
    private void initMenu(final DropDownMenu menuView) {

        // The order must match the headers array: the type list first, then the position list.
        List<View> popupViews = new ArrayList<>(2);

        final List<SelectItem> typeDataList = getTypeList();

        final List<SelectItem> positionDataList = getPositionList();

        // The first entries become the initial selection, so the screen starts on type 4 with no
        // position filter.
        mSelectType = typeDataList.get(0);
        mSelectPosition = positionDataList.get(0);

        // The tab titles start as the names of the selected items and are later replaced through
        // setTabText.
        String headers[] = {mSelectType.name, mSelectPosition.name};

        ListView typeListView = new ListView(this);
        mTypeAdapter = new ListDropDownAdapter<>(this, typeDataList);
        typeListView.setDividerHeight(0);
        typeListView.setAdapter(mTypeAdapter);

        ListView locationListView = new ListView(this);
        mPositionAdapter = new ListDropDownAdapter<>(this, positionDataList);
        locationListView.setDividerHeight(0);
        locationListView.setAdapter(mPositionAdapter);

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int location, long id) {
                // The list holds the same instances as mSelectType, so tapping the row that is
                // already selected ends early in onTypeChanged.
                mTypeAdapter.setCheckItem(location);
                onTypeChanged(typeDataList.get(location));
                menuView.closeMenu();
            }
        });

        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int location, long id) {
                mPositionAdapter.setCheckItem(location);
                onLocChanged(positionDataList.get(location));
                menuView.closeMenu();
            }
        });

        popupViews.add(typeListView);
        popupViews.add(locationListView);

        // The list layout becomes the menu's content view, so mListView exists only after initMenu
        // has run.
        View contentView = LayoutInflater.from(this).inflate(R.layout.lt_appoint_list, null);
        mListView = (XListView) contentView.findViewById(R.id.ListView);
        mListView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        mListView.setAdapter(mAdapter);
        // Load more stays off until a result's context reports more pages (updateAppoints).
        mListView.setPullLoadEnableStrictly(false);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);

        // Hands the headers, the popups and the content view to the menu in a single call.
        menuView.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);
    }

    /**
     * Set only while onLoadMore runs, so that the next page is queried instead of the cache.
     */
    private boolean mLoadingMore;

    /**
     * Reset clears the cached page context of the current type and always queries again. Without
     * reset, a context that already holds items is only redrawn and no query is sent, unless more
     * is being loaded. Otherwise a query is sent only when the context is empty or missing.
     * Nothing happens until mModel exists.
     */
    private void loadAppoints(boolean isReset) {
        if (mModel != null) {
            int currentType = getCurrentType();

            PageRequestContext<Appointment> requestContext = mModel.getRequestContext(currentType);
            if (requestContext != null) {
                // clear context
                if (isReset) {
                    requestContext.reset();
                } else {

                    // Example: after switching to type 5 when its context already holds items,
                    // those items are redrawn and nothing is sent. During onLoadMore, mLoadingMore
                    // is true, so the same path goes on to send a query.
                    if (!mLoadingMore && requestContext.getCount() > 0) {
                        updateAppoints(requestContext);
                        return;
                    }
                }
            }

            QueryAppointParam request = new QueryAppointParam();

            // A null region sends neither an area code nor coordinates.
            FullRegion region = mRegion;
            request.setAreaCode(region == null ? null : region.cityCode);
            request.setLongLat(region == null ? null : region.getCityLongLat());
            request.setType(currentType);
            // The sort value and the status array below are fixed and the same in every query.
            request.setSort(-1);

            // The id is an object compared with equals and cast to Integer. Example: the second
            // position entry sends 1, and "all" sends null.
            if (mSelectPosition != null && !mSelectPosition.id.equals(SelectItem.INVALID_ID)) {
                request.setPosition((Integer) mSelectPosition.id);
            } else {
                request.setPosition(null);
            }

            request.setStatus(new Integer[]{1});

            mModel.queryAppoint(request);
        }
    }

    private void onLocChanged(SelectItem location) {
        // A reference comparison, so tapping the selected row again does nothing.
        if (mSelectPosition == location) {
            return;
        }

        mSelectPosition = location;
        if (mModel != null) {
            // Every type's context is reset, because the cached pages were fetched with the old
            // position. loadAppoints(true) then resets the current one again and queries.
            for (SelectItem item : getTypeList()) {
                PageRequestContext<Appointment> context = mModel.getRequestContext((Integer) item.id);
                if (context != null) context.reset();
            }
        }
        loadAppoints(true);

        // Sets the position item's name as the menu's tab text after the new load has been
        // started.
        mMenuView.setTabText(location.name);
    }

    /**
     * Same item instance means no change. A type change keeps the cached page of the new type,
     * while a position change resets the cached pages of all types, because they are kept per
     * type and not per position.
     */
    private void onTypeChanged(SelectItem type) {
        if (mSelectType == type) {
            return;
        }

        mSelectType = type;
        // A false reset lets a cached page of the new type be redrawn without a query.
        loadAppoints(false);

        mMenuView.setTabText(type.name);
    }

    /**
     * 加入 弹出下面的Dialog
     */
    private void showCreateDialog(View dropdownAnchorView) {
        // Both create buttons send their clicks to onClick, which closes this popup before it
        // acts.
        if (mPopupWindow == null) {
            ViewGroup popRootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.lt_want_add_popup, null);
            popRootView.findViewById(R.id.CreateWantPlayerBTN).setOnClickListener(this);
            popRootView.findViewById(R.id.CreateWantTeamBTN).setOnClickListener(this);
            mPopupWindow = new BlurredPopupWindow(this, popRootView);
            mPopupWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen.H_SquarePop));
        }

        // A failure while showing is only printed, and the screen carries on.
        try {
            mPopupWindow.show(dropdownAnchorView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击结果
     */
    private void showWantPlayerActionDialog(final Appointment appointment) {
        String creatorId = appointment.getCreatorId();
        // A null creator id counts as not the creator.
        boolean isAppointCreator = creatorId != null
                ? creatorId.equals(SocialContext.getInstance().getCurrentUserId()) : false;

        final CommonDialog dialog = new CommonDialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.lt_want_player_action_dialog);

        // A non-creator sees only the contact buttons, and the creator sees only the cancel
        // button.
        if (!isAppointCreator) {
            dialog.findViewById(R.id.CancelBTN).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.TalkToBTN).setVisibility(View.GONE);
            dialog.findViewById(R.id.DialToBTN).setVisibility(View.GONE);
        }

        // The window is placed at the bottom, uses the bottom animation, and is full width.
        Window window = dialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        // Full width, height fitted to content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View v, Dialog dialog) {
                // Every branch falls through to the dismiss below, as do ids that match no case.
                switch (v.getId()) {
                    case R.id.CancelBTN:
                        cancelAppoint(appointment);
                        break;

                    case R.id.TalkToBTN:
                        String contactId = appointment.getContactId();
                        // Without a contact id a toast is shown and no chat is opened.
                        if (contactId == null) {
                            showToast("暂无联系人信息");
                        } else {
                            SocialNavigator.getInstance().goChat(WantSquareActivity.this, contactId);
                        }
                        break;

                    case R.id.DialToBTN:
                        String phoneNum = appointment.getPhone();
                        // Without a phone number a toast is shown and no dial is attempted.
                        if (phoneNum == null) {
                            showToast("联系人电话无效");
                        } else {
                            EnvUtils.dialTo(WantSquareActivity.this, phoneNum);
                        }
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
     * 点击结果
     */
    private void showWantTeamActionDialog(final Appointment appointment) {
        // Mirrors showWantPlayerActionDialog but with its own layout, so changes to the button
        // handling must be made in both.
        String creatorId = appointment.getCreatorId();
        boolean isAppointCreator = creatorId != null ? creatorId.equals(SocialContext.getInstance().getCurrentUserId()) : false;

        final CommonDialog dialog = new CommonDialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.lt_want_team_action_dialog);

        if (!isAppointCreator) {
            // 屏蔽取消按钮
            dialog.findViewById(R.id.CancelBTN).setVisibility(View.GONE);
        } else {
            // 屏蔽联系按钮
            dialog.findViewById(R.id.TalkToBTN).setVisibility(View.GONE);
            dialog.findViewById(R.id.DialToBTN).setVisibility(View.GONE);
        }

        // Same bottom, full-width window setup as the player dialog.
        Window window = dialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View v, Dialog dialog) {
                // A cancel sends the update, the contact buttons chat or dial, and every click
                // then dismisses the dialog.
                switch (v.getId()) {
                    case R.id.CancelBTN:
                        cancelAppoint(appointment);
                        break;

                    case R.id.TalkToBTN:
                        String contactId = appointment.getContactId();
                        if (contactId == null) {
                            showToast("暂无联系人信息");
                        } else {
                            SocialNavigator.getInstance().goChat(WantSquareActivity.this, contactId);
                        }
                        break;

                    case R.id.DialToBTN:
                        String phoneNum = appointment.getPhone();
                        if (phoneNum == null) {
                            showToast("联系人电话无效");
                        } else {
                            EnvUtils.dialTo(WantSquareActivity.this, phoneNum);
                        }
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

    private void stopListView() {
        // runOnUiThread lets this be called from any thread, such as a model callback.
        runOnUiThread(new Runnable() {
            public void run() {
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        });
    }

    private void updateAppoints(final PageRequestContext<Appointment> requestContext) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is cleared and refilled with the context's whole list, so the screen
                // shows exactly that list; a null list leaves it empty.
                ArrayList<Appointment> list = requestContext.getList();
                AppointListAdapter adapter = mAdapter;
                adapter.removeAll();
                if (list != null) {
                    adapter.add(list);
                }
                adapter.notifyDataSetChanged();

                // Load more is turned on only while the context reports more pages. checkEmpty may
                // then turn it off again when the list is empty.
                mListView.setPullLoadEnableStrictly(requestContext.isHasMore());
                checkEmpty();
            }
        });
    }

    private void updateRegion(FullRegion region) {
        mRegion = region;
        // A null region still triggers the reload; only the action bar text is left unchanged.
        if (region != null) mActionBar.setRightText(region.cityName);
        loadAppoints(true);
    }

    public void cancelAppoint(final Appointment target) {
        UpdateAppointParam request = new UpdateAppointParam();
        // Sends status 2 for this appointment's id. On success the item is removed locally and the
        // list is not reloaded.
        request.setId(target.getId());
        request.setStatus(2);

        showLoading();
        PBHttpGate.getInstance().updateAppoint(request, new ICallback<Appointment>() {
            @Override
            public void onFail(Throwable error) {
                // The error may be null; either way the failure toast is shown and loading is
                // hidden.
                if (error != null) {
                    error.printStackTrace();
                }

                showToast("取消" + getAppointType(target.getType()) + "失败");
                hideLoading();
            }

            @Override
            public void onSuccess(Appointment result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the target instance from the adapter only. checkEmpty then shows
                        // the empty panel if it was the last item.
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
     * 列表是否显示空的view
     */
    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null adapter counts as empty. The tip text follows the current type.
                boolean isEmpty = true;
                if (mAdapter != null) {
                    isEmpty = mAdapter.getCount() == 0;
                }

                mEmptyPanel.setEmptyTips(getEmptyTips(getCurrentType()));
                showView(R.id.EmptyPanel, isEmpty);

                // 防止空界面OnScroller
                if (isEmpty)
                    mListView.setPullLoadEnableStrictly(false);
            }
        });
    }

    @Override
    public int getCurrentType() {
        // Before a type is selected this defaults to 4. Otherwise the selected item's id is cast
        // to Integer.
        return mSelectType == null ? 4 : (Integer) mSelectType.id;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public void handleItemClick(View target, int position, int subPosition) {
        // The position indexes the adapter. Only the action button is handled, and types other
        // than 4 and 5 open no dialog.
        Appointment appoint = mAdapter.get(position);
        switch (target.getId()) {
            case R.id.ActionBTN:
                switch (appoint.getType()) {
                    case 4:
                        showWantPlayerActionDialog(appoint);
                        break;

                    case 5:
                        showWantTeamActionDialog(appoint);
                        break;
                }
                break;

        }
    }

    @Override
    protected void onActionBarViewClicked(View target) {
        switch (target.getId()) {
            case R.id.TV_Right:
                // The picker receives the current city name and the located city name, or null.
                // Its result returns through onActivityResult under REQUEST_REGION.
                FullRegion region = ConvertUtil.getLocatedRegion();
                SelectRegionActivity.start(this, REQUEST_REGION, mRegion.cityName,
                        region == null ? null : region.cityName, true);
                break;

            default:
                super.onActionBarViewClicked(target);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled. A missing "city" extra falls back to DEFAULT_REGION, and
        // either way the list is reloaded with a reset.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REGION:
                    City region = data.getParcelableExtra("city");
                    updateRegion(region == null ? DEFAULT_REGION : new FullRegion(null, region, null));
                    break;
            }
        }

        // The base class is called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View target) {
        switch (target.getId()) {
            case R.id.CreateWantPlayerBTN:
                // The popup is closed before any check, so it also closes when the user is turned
                // back.
                mPopupWindow.close();
                // 检查登录
                if (!ConditionsChecker.checkUserSession(this)) {
                    return;
                }
                // Creating this kind needs a team. The toast appears only when goCreateTeam
                // returns true.
                if (!TeamMatchHelper.hasTeam()) {
                    if (PBNavigator.getInstance().goCreateTeam(this)) {
                        showToast(getString(R.string.Tips_TeamNeeded));
                    }
                    return;
                }

                PBNavigator.getInstance().goCreateWantPlayer(this, null);
                break;

            case R.id.CreateWantTeamBTN:
                mPopupWindow.close();
                // No session or team check is made before creating this kind.
                PBNavigator.getInstance().goCreateWantTeam(this);
                break;

            case R.id.AddAppointBTN:
                // The add button toggles the popup: it hides it when showing and shows it
                // otherwise.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    showCreateDialog(target);
                }
                break;

            case R.id.MyAppointBTN:
                PBNavigator.getInstance().goMyAppoint(this, 2);
                break;

            default:
                super.onClick(target);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The base class receives null instead of savedInstanceState, so it restores no saved
        // state.
        super.onCreate(null);
        setContentView(R.layout.activity_want_square);

        setTitle(R.string.Title_WantSquare);

        ActionBar actionBar = mActionBar;

        // The region is taken from the first non-null source: the intent extra, the runtime
        // region, the located region, and finally the current mRegion. Example: with no extra and
        // no runtime region but a located city, that city becomes mRegion.
        FullRegion region = getIntent().getParcelableExtra("extra_data");

        if (region == null)
            region = RuntimeContext.getInstance().getRegion();

        if (region == null)
            region = ConvertUtil.getLocatedRegion();

        if (region == null)
            region = mRegion;
        else
            mRegion = region;

        // The right text gets the city name but is then set not to show.
        actionBar.setRightText(region.cityName);
        actionBar.setShowRightText(false);

        findViewById(R.id.AddAppointBTN).setOnClickListener(this);
        findViewById(R.id.MyAppointBTN).setOnClickListener(this);

        mMenuView = (DropDownMenu) findViewById(R.id.DropDownMenu);
        // 空的view 当没有想球队或者球员会显示
        mEmptyPanel = (EmptyPanel) findViewById(R.id.EmptyPanel);

        // Item clicks reach handleItemClick from here on.
        mAdapter.setItemClickListener(this);

        // 初始化下拉菜单
        try {
            // If the menu setup throws, the error is only printed and onCreate continues with
            // whatever state it managed to set.
            initMenu(mMenuView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The model is created after the menu, so the first loadAppoints reads the initial type
        // and position.
        mModel = new AppointAllModel(this);

        // The first load resets the context and always queries.
        loadAppoints(true);
    }

    @Override
    public void onExecuteSuccess(int type, Object... data) {
        // The pull indicators are stopped for every task type, not only the appointment query.
        stopListView();

        switch (type) {
            // TASK_GET_APPOINTS carries the PageRequestContext of the query in data[0].
            case TASK_GET_APPOINTS:
                // The unchecked cast relies on the model putting a PageRequestContext of
                // Appointment in data[0].
                updateAppoints((PageRequestContext<Appointment>) data[0]);
                hideLoading();
                break;

            default:
                super.onExecuteSuccess(type, data);
                break;
        }

    }

    @Override
    public void onLoadMore() {
        // The flag is set only for the duration of the call, so it affects only the cache check
        // inside loadAppoints.
        mLoadingMore = true;
        loadAppoints(false);
        mLoadingMore = false;
    }

    @Override
    public void onRefresh() {
        // A pull to refresh resets the current type's context and queries again.
        loadAppoints(true);
    }

    @Override
    public void onStartExecuting(int type) {
        switch (type) {
            case TASK_GET_APPOINTS:
                // The loading view shown here is hidden again in onExecuteSuccess.
                showLoading();
                break;

            default:
                super.onStartExecuting(type);
                break;
        }
    }
}
