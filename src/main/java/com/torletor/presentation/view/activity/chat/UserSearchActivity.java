/*
 * Lets the user search for other users by text and open a result's home page. Pressing the
 * keyboard's search action trims the input into searchStr, builds a SearchUserParam over nick_name
 * and telephone, clears the adapter and asks ChatSearchActivityModel to search. Results come back
 * through onExecuteSuccess, which appends them to mUserList and toggles between the list and the
 * no-user text. Loading more goes through ShowPagingListHelper's load callback, which reuses the
 * shared searchStr and takes the helper's count as the offset. onCreate must call initView before
 * initData, because initViewModel hands mUserLv to the paging helper.
 */
package com.torletor.presentation.view.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telnevan.util.StringUtils;
import com.dortera.transo.ThreadExecutor;
import com.torletor.R;
import com.torletor.data.bean.social.SearchUserParam;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.view.activity.BaseActivity;
import com.torletor.presentation.view.adapter.chat.SearchUserAdapter;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.chat.ChatSearchActivityModel;
import com.torletor.utils.ShowPagingListHelper;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

public class UserSearchActivity extends BaseActivity implements ChatSearchActivityModel.IChatSearchObserver,
        View.OnClickListener, ItemClickListener, TextView.OnEditorActionListener, XListView.IXListViewListener{

    public static void startActivity(Context context){
        Intent intent = new Intent(context,UserSearchActivity.class);
        context.startActivity(intent);
    }

    private ShowPagingListHelper mPagingHelper ;

    /**
     * Last trimmed query from the search action; the paging callback reads it, so it stays null
     * until the first non-empty search.
     */
    String searchStr;
    private EditText mInputEt;
    private ChatSearchActivityModel mViewModel;
    /**
     * Backing list for result rows; handleItemClick indexes it directly by position.
     */
    private List<User> mUserList = new ArrayList<User>();
    private SearchUserAdapter mAdapter;
    private TextView mNoUserTv;
    private XListView mUserLv;

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public void onExecuteFail(int requestCode, Throwable throwable) {
        hideLoading();
        mPagingHelper.loadError(mUserLv);
        showError(throwable);
    }

    @Override
    public void onExecuteSuccess(int requestCode, Object... results) {
        // An empty results array means no match: the list is hidden and the no-user text shown
        // instead.
        if (results.length <= 0) {
            mUserLv.setVisibility(View.GONE);
            mNoUserTv.setVisibility(View.VISIBLE);
        } else {
            // results[0] is cast to a list of users and appended, so paged results accumulate
            // rather than replace.
            mUserList.addAll((List<User>) results[0]);
            mUserLv.setVisibility(View.VISIBLE);
            mNoUserTv.setVisibility(View.GONE);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter = new SearchUserAdapter();
                mAdapter.setItemClickListener(this);
                mAdapter.setData(mUserList);
                mUserLv.setAdapter(mAdapter);
            }
            // results[1] and results[2] are cast to int and handed with the list to the helper,
            // which decides from them whether further loading is allowed.
            mPagingHelper.isCanLoad((int) results[1], (int) results[2], mUserLv);

        }
    }

    @Override
    public void onStartExecuting(int requestCode) {

    }

    @Override
    public void handleItemClick(View view, int position, int id) {
        // start user home.
        SocialNavigator.getInstance().goUserHome(this,  mUserList.get(position).getId());
    }

    @Override
    protected void initViewModel() {
        // The model is created only once, but a new paging helper is built on every call.
        if (mViewModel == null) {
            mViewModel = new ChatSearchActivityModel(this);
        }
        mPagingHelper = new ShowPagingListHelper();
        mPagingHelper.setSecondPagingCallBack(new ShowPagingListHelper.SecondPagingCallBack() {
            @Override
            public void init() {

            }

            @Override
            public void load() {
                // Does nothing before the first search, when searchStr is still null or empty.
                if (!TextUtils.isEmpty(searchStr)) {
                    SearchUserParam param = new SearchUserParam();
                    param.setKeyword(searchStr);
                    List<String> searchTypes = new ArrayList<String>();
                    searchTypes.add("nick_name");
                    searchTypes.add("telephone");
                    param.setColumn(searchTypes);
                    // The helper's count is the offset, so a helper count of 20 asks for results
                    // from offset 20 onward.
                    param.setOffset(mPagingHelper.getmCount());

                    // A count of zero means a first page, so old rows are cleared here just as the
                    // search action does.
                    if (mAdapter != null && mPagingHelper.getmCount() == 0) {
                        mAdapter.removeAll();
                        mAdapter.notifyDataSetChanged();
                    }

                    mViewModel.searchUser(param);
                }
            }

            @Override
            public void refresh() {

            }
        });

        // mUserLv must already be looked up by initView, or the helper receives null.
        mPagingHelper.initXListView(mUserLv, this);

    }

    /**
     * Must run after setContentView, since every lookup here reads the inflated layout.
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

        mNoUserTv = (TextView) findViewById(R.id.add_no_tv);

        mUserLv = (XListView) findViewById(R.id.add_result_lv);
        showInoutSoft();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel_tv:
                finish();
                break;
            case R.id.search_del_ibtn:
                // Clears the field only when it holds text, so tapping delete on an empty field
                // changes nothing.
                if (!StringUtils.isEmpty(mInputEt.getText().toString())){
                    mInputEt.setText("");
                }
                break;

        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        initView();
        initData();


    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                // Trimmed, so input made only of spaces counts as empty and shows the prompt
                // toast.
                searchStr = mInputEt.getText().toString().trim();
                if (StringUtils.isEmpty(searchStr)) {
                    showToast(getString(R.string.please_input_content));
                } else {
                    SearchUserParam param = new SearchUserParam();
                    param.setKeyword(searchStr);
                    List<String> searchTypes = new ArrayList<String>();
                    searchTypes.add("nick_name");
                    searchTypes.add("telephone");
                    param.setColumn(searchTypes);

                    if (mAdapter != null) {
                        mAdapter.removeAll();
                        mAdapter.notifyDataSetChanged();
                    }

                    mViewModel.searchUser(param);
                }
                // The search action is consumed even when the input is empty; any other action
                // returns false so default handling goes on.
                return true;
            default:
                return false;
        }
    }

    private void initData() {
        initViewModel();

    }



    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Paging is driven entirely by the helper; pull-down refresh is a no-op on this screen.
        mPagingHelper.secondLoad();
    }

    public void showInoutSoft() {
        // Runs on the UI thread after a 1000 ms delay and forces the soft keyboard open for the
        // search field.
        ThreadExecutor.getInstance().executeOnUIDelay(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(mInputEt, InputMethodManager.SHOW_FORCED);
            }
        }, 1000);
    }
}
