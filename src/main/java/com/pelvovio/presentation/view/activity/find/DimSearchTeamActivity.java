/*
 * Searches teams by name and lists the results in a paged XListView. The type from the "key" extra
 * decides what a tapped row does: type 1 asks the view model for the team detail, and type 2 sends
 * the team out as an event and closes the screen. A search action from the keyboard clears the old
 * rows and calls dimSearchTeam with true. Later pages come from onLoadMore through the paging
 * helper's load callback, which calls it with false. The view model answers through
 * onExecuteSuccess and onExecuteFail, and these update the views inside runOnUiThread. searchStr
 * is the state shared between the first search and the page loads.
 */
package com.pelvovio.presentation.view.activity.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telnevan.util.StringUtils;
import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.event.Event;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.presentation.view.adapter.find.SearchTeamAdapter;
import com.pelvovio.presentation.viewmodel.find.DimSearchTeamViewModel;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.BaseActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.ShowPagingListHelper;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.List;

/**
 * 搜索球队 or 搜索  切磋
 *
 */
public class DimSearchTeamActivity extends BaseActivity implements ItemClickListener
        ,TextView.OnEditorActionListener ,
DimSearchTeamViewModel.DimSearchTeamObserver,XListView.IXListViewListener {

    private EditText mInputEt;
    private TextView mNoTeamTv;
    private XListView mTeamLv;
    private DimSearchTeamViewModel mViewModel;
    private SearchTeamAdapter mAdapter;
    /**
     * Read from the "key" extra. With the default 0, neither branch of handleItemClick matches, so
     * tapping a row does nothing.
     */
    private int mType;
    private ShowPagingListHelper mPagingHelper;

    /**
     * Holds the last trimmed query that was submitted. Page loads reuse it, so editing the field
     * without searching again does not change later pages.
     */
    String searchStr;

    public static void startActivity(Context context,int type){
        Intent intent = new Intent(context,DimSearchTeamActivity.class);
        // The type goes under "key", the same name onCreate reads it from.
        intent.putExtra("key",type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        mType = getIntent().getIntExtra("key",0);
        // initView has to come first, because initViewModel passes mTeamLv to initXListView, and
        // mTeamLv is only found in initView.
        initView();
        initViewModel();
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * 点击item：查看球队详情，或选中该球队并返回
     */
    @Override
    public void handleItemClick(View v, int position,int bId) {
        switch (mType){
            case 1:
                mViewModel.getTeamDetailAct(position);
                break;
            case 2:
                // The chosen team goes out as a Parcelable under "team_away" in
                // TYPE_MATCH_SELECT_AWAY through AppEventHub, then this screen closes. Receivers
                // must use that id and key.
                RuntimeContext.getInstance().finishLast();
                Bundle bundle = new Bundle();
                bundle.putParcelable("team_away",mAdapter.get(position));

                Event event = new Event(PBEvent.TYPE_MATCH_SELECT_AWAY,bundle);
                AppEventHub.getInstance().dispatch(event);

                finish();
                break;
        }
    }

    @Override
    protected void initViewModel() {
        // An existing view model is kept, so calling this again does not replace it.
        if (mViewModel == null){
            mViewModel = new DimSearchTeamViewModel(this);
        }

        //分页设置
        mPagingHelper = new ShowPagingListHelper();
        mPagingHelper.setSecondPagingCallBack(new ShowPagingListHelper.SecondPagingCallBack() {
            @Override
            public void load() {
                // No page is requested before a search has been submitted, because searchStr is
                // still null or empty then.
                if (!StringUtils.isEmpty(searchStr)){
                    SearchTeamParam param = new SearchTeamParam();
                    param.setName(searchStr);
                    // The offset is the count the helper holds. For example, if it returns 20, the
                    // next request asks for results from offset 20.
                    param.setOffset(mPagingHelper.getmCount());
                    // Passes false, where a new search at onEditorAction passes true.
                    mViewModel.dimSearchTeam(param,false);
                }
            }

            @Override
            public void refresh() {

            }

            @Override
            public void init() {

            }
        });
        // This activity is passed as the IXListViewListener, so the list's load-more calls
        // onLoadMore.
        mPagingHelper.initXListView(mTeamLv,this);
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // super.onClick runs before this screen's own ids are handled.
        super.onClick(v);
        switch (v.getId()){
            case R.id.search_cancel_tv:
                finish();
                break;
            case R.id.search_del_ibtn:
                // The field is only cleared when it has text.
                if (!StringUtils.isEmpty(mInputEt.getText().toString())){
                    mInputEt.setText("");
                }
                break;
        }

    }

    // 查询监听
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                // Trimming means input of only spaces counts as empty and shows the toast instead
                // of searching.
                searchStr = mInputEt.getText().toString().trim();
                if (!StringUtils.isEmpty(searchStr)){
                    SearchTeamParam param = new SearchTeamParam();
                    param.setName(searchStr);
                    // mAdapter stays null until the first result arrives. After that, old rows are
                    // removed before the new query so the results do not mix.
                    if (mAdapter != null){
                        mAdapter.removeAll();
                        mAdapter.notifyDataSetChanged();
                    }
                    mViewModel.dimSearchTeam(param,true);
                }else{
                    showToast(getString(R.string.please_input_content));
                }
                // The search action is consumed by returning true. Other actions return false and
                // fall through to default handling.
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * 初始化
     */
    private void initView() {
        mInputEt = (EditText) findViewById(R.id.search_et);
        mInputEt.setOnEditorActionListener(this);
        mInputEt.setFocusable(true);
        mInputEt.setFocusableInTouchMode(true);
        mInputEt.requestFocus();
        TextView cancelTv = (TextView) findViewById(R.id.search_cancel_tv);
        cancelTv.setOnClickListener(this);
        findViewById(R.id.search_del_ibtn).setOnClickListener(this);
        mNoTeamTv = (TextView)findViewById(R.id.add_no_tv);
        mNoTeamTv.setText(getString(R.string.search_team_no_team));
        mTeamLv = (XListView) findViewById(R.id.add_result_lv);
        showInoutSoft();
    }

    @Override
    public void onExecuteFail(int what, final Throwable error) {

        // The views are only touched inside runOnUiThread, so this callback may arrive on any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showError(error);
                mPagingHelper.loadError(mTeamLv);
            }
        });
    }

    @Override
    public void onExecuteSuccess(int what, final Object... data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // data is read as a list at index 0 and Integers at indexes 1 and 2. An empty data
                // array shows the no-team text instead.
                if (data.length > 0){

                    mTeamLv.setVisibility(View.VISIBLE);
                    mNoTeamTv.setVisibility(View.GONE);
                    // Only the first result gives data[0] to the adapter. Later results only call
                    // notifyDataSetChanged and do not pass a new list in.
                    if (mAdapter == null){
                        mAdapter = new SearchTeamAdapter();
                        mAdapter.setData((List) data[0]);
                        mAdapter.setItemClickListener(DimSearchTeamActivity.this);
                        mTeamLv.setAdapter(mAdapter);
                    }else{
                        mAdapter.notifyDataSetChanged();
                    }
                    // Casts data[1] and data[2] to Integer for the paging helper. Any other type
                    // there would throw ClassCastException on the UI thread.
                    mPagingHelper.isCanLoad((Integer) data[1],(Integer) data[2],mTeamLv);
                }else{
                    mTeamLv.setVisibility(View.GONE);
                    mNoTeamTv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onStartExecuting(int what) {

    }

    /**
     * Empty, so pulling to refresh triggers no search.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Goes through the helper, which ends up calling the load callback set up in
        // initViewModel.
        mPagingHelper.secondLoad();
    }

    public void showInoutSoft(){
        // Runs once, 1000 ms after initView, on the UI thread. It asks the input method to show
        // the keyboard for the search field with SHOW_FORCED.
        ThreadExecutor.getInstance().executeOnUIDelay(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .showSoftInput(mInputEt, InputMethodManager.SHOW_FORCED);
            }
        }, 1000);
    }

}
