/*
 * Shows a pull-to-refresh list of comments for the scope and scope id set through setCommentInfo,
 * and turns list gestures into page loads. The model is created lazily on the first resume or
 * visibility change after the list view exists, and that creation starts the first load. Load
 * callbacks stop both list spinners and toggle the empty panel on the UI thread. updateComments
 * enables load-more only while the page context reports more results. The two builder-style
 * setters must be called before the view is created to take effect.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.dortera.transo.ThreadExecutor;
import com.pelvovio.R;
import com.torletor.data.bean.social.comment.Comment;
import com.torletor.presentation.view.adapter.CommentAdapter;
import com.torletor.presentation.view.fragment.BaseCommentFragment;
import com.torletor.presentation.viewmodel.CommentModel;
import com.torletor.presentation.viewmodel.CommentObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.PageRequestContext;
import com.widget.pulltorefresh.XListView;
import com.widget.utils.ViewUtil;

public class CommonCommentFragment extends BaseCommentFragment<CommentModel> implements CommentObserver, XListView.IXListViewListener {
    private String mScope, mScopeId;
    private XListView mListView;

    private CommentAdapter mAdapter = new CommentAdapter();

    private CommentModel mModel;
    private boolean mCommentImmediately = false;

    /**
     * Posts to the UI thread because it is called from load callbacks. An empty or missing adapter
     * shows the empty panel and also disables load-more, so an empty list cannot be paged.
     */
    private void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isEmpty = mAdapter == null || mAdapter.getCount() == 0;
                showView(R.id.EmptyPanel, isEmpty);

                if (isEmpty)
                    mListView.setPullLoadEnableStrictly(false);
            }
        });
    }

    /**
     * Runs from both onResume and setUserVisibleHint, so these guards keep it to one model and one
     * initial load. It does nothing before onViewCreated has set the list view.
     */
    private void initData() {
        if (mModel != null || mListView == null)
            return;

        mModel = new CommentModel(this);
        loadComments(true);
    }

    private void stopListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        });
    }

    @Override
    public CommentAdapter getCommentAdapter() {
        return mAdapter;
    }

    @Override
    protected ListView getCommentListView() {
        return mListView;
    }

    @Override
    protected String getCommentScope() {
        return mScope;
    }

    @Override
    protected String getCommentScopeId() {
        return mScopeId;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_common_comment;
    }

    @Override
    protected View getRootView() {
        return mContentView;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    /**
     * Without a model it only stops the spinners, so a pull gesture made before initData does not
     * spin forever. The cursor passed on is always 0; only isFirst differs between refresh and
     * load-more.
     */
    protected void loadComments(boolean isFirst) {
        if (mModel == null) {
            stopListView();

            return;
        }

        int createdAt = 0;
        loadComments(createdAt, isFirst);
    }

    @Override
    public void onExecuteFail(int type, Throwable e) {
        hideLoading();

        // Only the comments task gets spinner and empty-state handling on failure. Other task
        // types only hide the loading indicator before the base handler runs.
        switch (type) {
            case TASK_GET_COMMENTS:
                stopListView();

                checkEmpty();
                break;
        }

        super.onExecuteFail(type, e);
    }

    @Override
    public void onExecuteSuccess(int type, Object... args) {
        // Every successful task type, not only the comments load, stops both spinners and rechecks
        // emptiness.
        stopListView();
        checkEmpty();

        hideLoading();

        super.onExecuteSuccess(type, args);
    }

    @Override
    public void onLoadMore() {
        loadComments(false);
    }

    @Override
    public void onRefresh() {
        loadComments(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        initData();
    }

    @Override
    public void onStartExecuting(int type) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (XListView) findViewById(R.id.ListView);
        mListView.setAdapter(mAdapter);
        // Load-more starts disabled; updateComments turns it on once a page reports more results.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setXListViewListener(this);

        // When requested, focuses the comment input and opens the keyboard on the UI thread after
        // a 200 ms delay.
        if (mCommentImmediately) {
            ThreadExecutor executor = ThreadExecutor.getInstance();
            executor.executeOnUIDelay(new Runnable() {
                @Override
                public void run() {
                    mInputEdit.requestFocus();
                    ViewUtil.showKeyboard(mInputEdit);
                }
            }, 200);
        }
    }

    /**
     * Read only in onViewCreated, so it has no effect once the view exists; returns this for
     * chaining.
     */
    public CommonCommentFragment setCommentImmediately(boolean commentImmediately) {
        mCommentImmediately = commentImmediately;

        return this;
    }

    /**
     * These values are what getCommentScope and getCommentScopeId return, so they must be set
     * before the first load.
     */
    public CommonCommentFragment setCommentInfo(String scope, String scopeId) {
        mScope = scope;
        mScopeId = scopeId;

        return this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible also triggers lazy setup, whether this happens before or after
        // onResume.
        if (isVisibleToUser)
            initData();
    }

    @Override
    protected void updateComments(PageRequestContext<Comment> context) {
        super.updateComments(context);

        // Follows the page context after each update, so the last page disables load-more and
        // checkEmpty then handles an empty result.
        mListView.setPullLoadEnableStrictly(context.isHasMore());
        checkEmpty();
    }
}
