/*
 * Lets the user pick one of three fixed sharing ranges from a single-choice list and returns the
 * picked Range to the caller. onCreate fills the adapter, then pre-checks the row that equals the
 * Range passed in under the "range" extra. Tapping any row puts that row's Range into a result
 * Intent under the same "range" key, sets result code 4 and closes the screen.
 */
package com.torletor.presentation.view.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torletor.R;
import com.torletor.data.bean.social.weibo.Range;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.adapter.find.SelectRangeAdapter;
import com.torletor.presentation.viewmodel.IViewModel;

/**
 *Description: 选择分享范围
 */
public class SelectRangeActivity extends ActionBarActivity implements AdapterView.OnItemClickListener{
    private SelectRangeAdapter mAdapter;
    private ListView mContent;

    @Override
    protected void initActionBar() {
        super.initActionBar();

        setTitleText("选择分享范围");
        showLeftImage();
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initViewModel() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_range);

        mAdapter = new SelectRangeAdapter();
        mAdapter.add(new Range("公开", "所有人可见", "public-"));
        mAdapter.add(new Range("好友圈", "好友可见", "white-"));
        mAdapter.add(new Range("仅自己可见", "", "private-"));

        mContent = (ListView)findViewById(R.id.content);
        // Single-choice mode is what lets setItemChecked below mark exactly one row as the current
        // range.
        mContent.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mContent.setOnItemClickListener(this);
        mContent.setAdapter(mAdapter);

        Intent intent = getIntent();
        Range range = intent.getParcelableExtra("range");
        // With no "range" extra, no row is checked; a Range matching none of the three items also
        // leaves every row unchecked.
        if (range != null){
            for (int i=0; i<mAdapter.getItems().size(); i++){
                Range item = mAdapter.getItem(i);
                // Matching goes through Range.equals, so the incoming object can be a different
                // instance from the adapter item.
                if (item.equals(range)){
                    mContent.setItemChecked(i, true);
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("range", mAdapter.getItem(position));
        // Result code 4 rather than RESULT_OK, so the caller must test for 4 to read the "range"
        // extra.
        setResult(4, intent);
        finish();
    }
}
