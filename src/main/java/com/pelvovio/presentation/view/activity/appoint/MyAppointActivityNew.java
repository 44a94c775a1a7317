/*
 * Lists the current user's appointments in a pull-to-refresh list, choosing the query by the
 * "type" intent extra read in onCreate. loadAppoints builds a QueryAppointParam, plus a
 * SearchTeamMatchParam for category 1, and hands both to MyAppointModelNew. The model reports back
 * through the MyAppointObserver callbacks onExecuteSuccess and onExecuteFail. When the list load
 * succeeds, the adapter's rows are replaced with the list held in the model's request context.
 * Both callbacks stop the list view's refresh and load-more indicators. Taps on rows route to
 * other screens through PBNavigator, chosen by the tapped view and the appointment type.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.appoint.IAppoint;
import com.pelvovio.data.bean.appoint.QueryAppointParam;
import com.pelvovio.data.bean.match.SearchTeamMatchParam;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.AppointListAdapterNew;
import com.pelvovio.presentation.viewmodel.appoint.MyAppointModelNew;
import com.pelvovio.presentation.viewmodel.appoint.MyAppointObserver;
import com.torletor.SocialContext;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.widget.EmptyPanel;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.PageRequestContext;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyAppointActivityNew extends ActionBarActivityBase implements MyAppointObserver, XListView.IXListViewListener, ItemClickListener {
    private MyAppointModelNew mModel;
    private XListView mListView;

    /**
     * Created with the instance, so it exists before onCreate wires it to the list view.
     */
    private AppointListAdapterNew mAdapter = new AppointListAdapterNew();
    /**
     * Read from the "type" extra. Value 1 picks the Title_MyAppoint title and tip, queries types 1
     * and 2, and adds the person match search. Value 2 queries types 4 and 5. Any other value uses
     * the Title_MyWant title and tip and adds no type filter.
     */
    private int mCategory;

    @Override
    public void handleItemClick(View view, int pos, int viewType) {
        // pos indexes the adapter directly, so it must be a position in the adapter's own list.
        IAppoint item = mAdapter.get(pos);
        switch (view.getId()) {
            // A status-view tap branches on the appointment type: types 4 to 6 open the
            // appointment detail, type 2 opens the match detail, and any other type opens the
            // apply screen. Taps on any other view open the appointment detail.
            case R.id.StatusView:
                switch (item.getAppointType()) {
                    case 4:
                    case 5:
                    case 6:
                        PBNavigator.getInstance().goAppointDetail(MyAppointActivityNew.this, item);
                        break;
                    case 2:
                        // The cast assumes type-2 items are Appointment instances; any other
                        // IAppoint here throws ClassCastException, and the default branch below
                        // makes the same assumption.
                        Appointment tempAppoint = (Appointment) item;
                        // The match id comes from the game id and the reference id through
                        // ConvertUtil. An empty result skips navigation silently.
                        String matchId = ConvertUtil.getCheckedString(tempAppoint.getGameId(), tempAppoint.getReferenceId());
                        if (!TextUtils.isEmpty(matchId)) {
                            PBNavigator.getInstance().goMatchDetail(MyAppointActivityNew.this, matchId);
                        }
                        break;
                    default:
                        PBNavigator.getInstance().goApplyTeamAppoint(MyAppointActivityNew.this, (Appointment) item, null, 0);
                        break;
                }
                break;
            default:
                PBNavigator.getInstance().goAppointDetail(MyAppointActivityNew.this, item);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_appoint);

        // Defaults to 1 when the extra is absent.
        mCategory = getIntent().getIntExtra("type", 1);
        if (mCategory == 1) {
            setTitle(R.string.Title_MyAppoint);
        } else {
            setTitle(R.string.Title_MyWant);
        }

        EmptyPanel emptyPanel = (EmptyPanel) findViewById(R.id.EmptyPanel);
        emptyPanel.setEmptyTips(mCategory == 1 ? R.string.Tips_NoMyAppoints : R.string.Tips_NoMyWants);

        mListView = (XListView) findViewById(R.id.ListView);
        mListView.setXListViewListener(this);
        mListView.setAutoLoadEnable(true);
        mListView.setPullLoadEnableStrictly(false);
        mAdapter.setItemClickListener(this);
        mListView.setAdapter(mAdapter);

        // The model is built after the list view and adapter are wired, so its callbacks always
        // find them ready.
        mModel = new MyAppointModelNew(this);

        // The first load does not reset the request context; only onRefresh does.
        loadAppoints(false);
    }

    @Override
    public void onExecuteFail(int actionId, Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
        // TASK_GET_APPOINTS is the list load issued by loadAppoints. Other action ids fall through
        // to the base class.
        switch (actionId) {
            case TASK_GET_APPOINTS:
                showToast("获取数据失败");
                checkEmpty();
                break;
            default:
                super.onExecuteFail(actionId, throwable);
                break;
        }

        // Runs after both branches, so the pull indicators stop even for action ids handled by the
        // base class.
        stopListView();
    }

    @Override
    public void onExecuteSuccess(int actionId, Object... args) {
        switch (actionId) {
            case TASK_GET_APPOINTS:
                // The rows are read from the model's request context, not from args.
                updateAppoints(mModel.getRequestContext());
                break;
            default:
                super.onExecuteSuccess(actionId, args);
                break;
        }

        stopListView();
    }

    @Override
    public void onRefresh() {
        loadAppoints(true);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    private void loadAppoints(boolean refresh) {
        if (refresh) {
            // A pull-to-refresh resets the model's page context before querying again.
            mModel.getRequestContext().reset();
        }
        QueryAppointParam param = new QueryAppointParam();
        param.setKeyword("plan_start_time");
        param.setSort(-1);

        // The reference ids are the user id first, then each team id from TeamMatchHelper. A null
        // team list adds only the user id.
        List<String> teamIds = TeamMatchHelper.getMyTeamIds();
        String userId = SocialContext.getInstance().getCurrentUserId();
        param.addReferenceId(userId);
        int size = teamIds == null ? 0 : teamIds.size();
        for (int i = 0; i < size; i++) {
            param.addReferenceId(teamIds.get(i));
        }

        // Stays null for every category except 1, so only category 1 sends a second search.
        SearchTeamMatchParam param2 = null;
        switch (mCategory) {
            case 1:
                param.addType(1);
                param.addType(2);

                param2 = new SearchTeamMatchParam();
                param2.setType("challenge_activity");
                param2.setSubjectType("person");
                List<String> temp = new ArrayList<String>(1);
                temp.add(userId);
                param2.setTeamIds(temp);
                break;
            case 2:
                param.addType(4);
                param.addType(5);
                break;
        }

        mModel.getMyAppoint(param, param2);
    }

    private void stopListView() {
        // Callbacks may arrive off the main thread, so the list view is only touched inside
        // runOnUiThread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        });
    }

    private void updateAppoints(final PageRequestContext<IAppoint> context) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ArrayList<IAppoint> list = context.getList();
                // Each update clears the adapter and refills it from the context. A null list
                // therefore leaves the list empty, and checkEmpty then shows the empty panel.
                mAdapter.removeAll();
                if (list != null) {
                    mAdapter.add(list);
                }
                mAdapter.notifyDataSetChanged();
                checkEmpty();
            }
        });
    }

    protected void checkEmpty() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The empty panel is shown when the adapter has no rows, and pull-to-load is then
                // turned off as well.
                boolean empty = mAdapter == null || mAdapter.getCount() == 0;
                showView(R.id.EmptyPanel, empty);
                if (empty) {
                    mListView.setPullLoadEnableStrictly(false);
                }
            }
        });
    }
}
