/*
 * Shows a "与我相关" list built from eleven fixed integer entries in WithUserAdapter and opens
 * DynamicDetailActivity when any row is tapped. The screen has no view model, and its action bar
 * shows a back image plus a "清空" text.
 */
package com.torletor.presentation.view.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torletor.R;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.adapter.find.WithUserAdapter;
import com.torletor.presentation.viewmodel.IViewModel;

public class WithUserActivity extends ActionBarActivity implements AdapterView.OnItemClickListener{
    private ListView mContent;
    private WithUserAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_user);
        initView();
    }

    private void initView(){
        initListView();
    }

    private void initListView(){
        mContent = (ListView)findViewById(R.id.content_lv);
        mContent.setOnItemClickListener(this);
        mAdapter = new WithUserAdapter();
        // Entries are only 0 or 1; what each value selects in the row is decided by
        // WithUserAdapter.
        mAdapter.add(0);
        mAdapter.add(0);
        mAdapter.add(0);
        mAdapter.add(1);
        mAdapter.add(1);
        mAdapter.add(0);
        mAdapter.add(0);
        mAdapter.add(1);
        mAdapter.add(0);
        mAdapter.add(0);
        mAdapter.add(1);
        mContent.setAdapter(mAdapter);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText("与我相关");
        setRightText("清空");
        showLeftImage();
        showRightText();
    }

    @Override
    protected IViewModel getViewModel() {
        // No view model is used here, so initViewModel below is left empty.
        return null;
    }

    @Override
    protected void initViewModel() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        showToast("点击了详情");
        // The detail screen is started without extras, so it gets no information about which row
        // was tapped.
        startActivity(new Intent(this, DynamicDetailActivity.class));
    }
}
