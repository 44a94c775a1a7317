/*
 * Shows the user's match records in a pull-to-refresh list, loaded one page at a time using the id
 * of the last record held as the cursor. initView sets up the list and starts the first load as a
 * refresh. Refresh and load-more both go through loadRecords, which passes each response to
 * mRequestContext. updateList then runs on the UI thread to rebuild the adapter from the list
 * mRequestContext holds, stop the indicators and show or hide the empty panel. Tapping a row opens
 * that record's detail.
 */
package com.pelvovio.presentation.view.fragment.data;

import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.MatchRecord;
import com.pelvovio.data.bean.match.SearchMatchRecordParam;
import com.pelvovio.data.bean.others.MatchRecordArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.data.MatchRecordAdapter;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.fragment.BaseFragment;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.PageRequestContext;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.List;

/**
 * 赛事信息
 */
public class DataPersonalFrag extends BaseFragment implements ItemClickListener, XListView.IXListViewListener {

    private MatchRecordAdapter mAdapter = new MatchRecordAdapter();
    /**
     * Holds the records fetched so far; its last element supplies the cursor for the next
     * load-more.
     */
    private PageRequestContext<MatchRecord> mRequestContext = new PageRequestContext<>();

    private XListView mListView;

    private int mPageSize = 10;

    @Override
    protected int getLayoutResource() {
        return R.layout.frag_data_personal_list;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public void handleItemClick(View view, int position, int id) {

        MatchRecord data = mAdapter.get(position);

        PBNavigator.getInstance().goMatchRecordDetail(getContext(), data);
    }

    /**
     * Each request asks for mPageSize records in descending order; only the cursor differs between
     * refresh and load-more.
     */
    private void loadRecords(final boolean isPullRefresh) {

        SearchMatchRecordParam rd = new SearchMatchRecordParam();

        rd.setIsDesc(true);

        rd.setCount(mPageSize);

        if (isPullRefresh) {
            // Refresh resets the context and sets no last id.
            mRequestContext.reset();
        } else {

            // Load-more with 10 records held sends the tenth record's id. With a null or empty
            // list no last id is set, but the context is not reset either.
            List<MatchRecord> list = mRequestContext.getList();
            int count = 0;
            if (list != null)
                count = list.size();
            if (count > 0)
                rd.setLastId(list.get(count - 1).getId());
        }

        PBHttpGate.getInstance().getMatchRecords(rd, new ICallback<MatchRecordArrayResp>() {

            @Override
            public void onFail(Throwable ex) {

                // Failure still calls updateList so the spinners stop and the empty panel reflects
                // whatever is already held.
                showError(ex);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        updateList();
                    }
                });
            }

            @Override
            public void onSuccess(MatchRecordArrayResp result) {

                // The context is updated here before the UI work is posted, so updateList reads
                // the new data.
                mRequestContext.handleResponse(result);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        updateList();
                    }
                });

            }

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLoadMore() {
        loadRecords(false);
    }

    @Override
    public void onRefresh() {

        loadRecords(true);
    }

    /**
     * Stops both indicators whichever one started the load.
     */
    private void stopListView() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                mListView.stopLoadMore();
                mListView.stopRefresh();
            }
        });
    }

    private void updateList() {

        MatchRecordAdapter adapter = mAdapter;

        // The adapter is cleared and refilled from the whole list each time, so it mirrors
        // mRequestContext.
        adapter.removeAll();

        int nCount = mRequestContext.getCount();
        if (nCount > 0) {
            adapter.add(mRequestContext.getList());
        }

        // Load-more turns on once at least one full page is held. With mPageSize 10, holding 9
        // records leaves it off and holding 10 turns it on.
        mListView.setPullLoadEnableStrictly(nCount >= mPageSize);

        adapter.notifyDataSetChanged();

        stopListView();

        checkEmpty();
    }

    /**
     * With no rows the empty panel shows and load-more is forced off, overriding the page-size
     * rule in updateList.
     */
    protected void checkEmpty() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                boolean bShow = true;

                if (mAdapter != null && mAdapter.getCount() != 0) {
                    bShow = false;
                }

                showView(R.id.EmptyPanel, bShow);

                if (bShow) {
                    mListView.setPullLoadEnableStrictly(false);
                }
            }
        });
    }

    @Override
    protected void initView() {
        mListView = (XListView) findViewById(R.id.personal_list);
        mListView.setPullLoadEnableStrictly(false);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mAdapter.setItemClickListener(this);

        // The first load is a refresh, so it starts from a reset context.
        loadRecords(true);
    }

    @Override
    protected void initViewModel() {

    }
}
