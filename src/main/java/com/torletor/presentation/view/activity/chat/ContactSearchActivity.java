/*
 * Runs a live friend search. Each edit of the search box either clears the results (when the text
 * is blank) or sends the text to ContactSearchActivityModel.search. The result comes back through
 * onExecuteSuccess under TASK_QUERY_FRIEND, which fills FriendAdapter, updates the count prompt
 * and the result block's visibility, then lets checkEmpty show the empty panel if no rows remain.
 * Tapping a result passes its user id to the view model; the cancel text closes the screen, and
 * the delete button empties the box, which reuses the blank-text path. onCreate runs initView
 * before initData, so the adapter and views exist before any search is sent.
 */
package com.torletor.presentation.view.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevan.util.StringUtils;
import com.torletor.R;
import com.torletor.data.bean.http.keys.ChatKeys;
import com.torletor.presentation.view.activity.BaseActivity;
import com.torletor.presentation.view.adapter.chat.FriendAdapter;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.chat.ContactSearchActivityModel;

import java.util.List;

public class ContactSearchActivity extends BaseActivity implements ContactSearchActivityModel.IContactSearchObserver
        , View.OnClickListener, AdapterView.OnItemClickListener, ChatKeys {
    private EditText mInputEt;
    private FriendAdapter mFriendAdapter;
    private TextView mPrompt;
    private LinearLayout mResult;

    /**
     * Text watcher for the search box; only afterTextChanged acts, so each edit is handled once
     * the whole new text is known.
     */
    private class InputTextView implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            // Blank text clears the results locally without a query, shows a count of 0 and keeps
            // the empty panel hidden, so a cleared box does not look like a search with no hits.
            if (StringUtils.isEmpty(value)) {
                mFriendAdapter.removeAll();
                mFriendAdapter.notifyDataSetChanged();
                setPrompt(0);
                showView(R.id.EmptyPanel, false);
            } else {
                // Every non-blank edit starts a new search; rows are replaced only when
                // onExecuteSuccess delivers its result.
                mViewModel.search(value);
            }
        }
    }

    private ContactSearchActivityModel mViewModel;

    private void initData() {
        initViewModel();
    }

    private void initView() {
        ((TextView) findViewById(R.id.search_cancel_tv)).setOnClickListener(this);
        findViewById(R.id.search_del_ibtn).setOnClickListener(this);
        mInputEt = (EditText) findViewById(R.id.search_et);
        mInputEt.addTextChangedListener(new InputTextView());
        mPrompt = (TextView) findViewById(R.id.result_friend_tv);
        mResult = (LinearLayout) findViewById(R.id.result_friend_ll);
        ListView friendLv = (ListView) findViewById(R.id.search_friend_lv);
        mFriendAdapter = new FriendAdapter();
        friendLv.setAdapter(mFriendAdapter);
        friendLv.setOnItemClickListener(this);
    }

    /**
     * The count goes into the %s slot of the format string, so 3 yields the prompt with "3" in it.
     */
    private void
    setPrompt(int friendCount) {
        mPrompt.setText(String.format("搜索结果%s条", friendCount));
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ContactSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * A missing adapter counts as empty, the same as one with zero rows, so the empty panel is
     * shown in both cases.
     */
    protected void checkEmpty() {
        boolean isEmpty = mFriendAdapter == null || mFriendAdapter.getCount() == 0;
        showView(R.id.EmptyPanel, isEmpty);
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void initViewModel() {
        mViewModel = new ContactSearchActivityModel(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel_tv:
                ContactSearchActivity.this.finish();
                break;
            case R.id.search_del_ibtn:
                // Only non-blank text is cleared, which skips a needless watcher call; setting ""
                // fires afterTextChanged, and that clears the results.
                if (!StringUtils.isEmpty(mInputEt.getText().toString())) {
                    mInputEt.setText("");
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search);
        initView();
        initData();
    }

    @Override
    public void onExecuteFail(int event, Throwable tx) {

    }

    @Override
    public void onExecuteSuccess(int event, Object... obj) {
        List list = null;
        switch (event) {
            case TASK_QUERY_FRIEND:
                // Anything other than a List in the first slot, including no arguments at all, is
                // handled like an empty result.
                if (obj != null && obj.length > 0 && List.class.isInstance(obj[0])) {
                    list = (List) obj[0];
                }
                if (list == null || list.size() == 0) {
                    // With no results, the adapter is cleared here. checkEmpty then decides on
                    // the empty panel from the adapter's current row count.
                    mFriendAdapter.removeAll();
                    mFriendAdapter.notifyDataSetChanged();
                    mResult.setVisibility(View.GONE);
                    setPrompt(0);
                } else {
                    setPrompt(list.size());
                    mFriendAdapter.setData(list);
                    mFriendAdapter.notifyDataSetChanged();
                    mResult.setVisibility(View.VISIBLE);
                }
                checkEmpty();
                break;
        }
    }

    @Override
    public void onStartExecuting(int event) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String userId = null;
        // Only rows of the friend list yield an id; for any other list userId stays null and
        // nothing opens.
        switch (parent.getId()) {
            case R.id.search_friend_lv:
                userId = mFriendAdapter.get(position).getId();
                break;
        }
        if (!StringUtils.isEmpty(userId)) {
            mViewModel.goUserInfo(userId);
        }
    }
}
