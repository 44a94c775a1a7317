/*
 * Shows a paged list of users who liked one item, identified by the "type" and "id" intent extras;
 * if either is missing, the screen shows a toast and closes. getLikes sends a type-1 comment query
 * through SocialHttpGate. On success the shared request context absorbs the response, and
 * updateLikes rebuilds the list from it. Pull-to-refresh resets the context and starts over, while
 * load-more continues from its state. Tapping a row opens that user's home page.
 */
package com.pelvovio.presentation.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.presentation.view.adapter.CommonLikeAdapter;
import com.torletor.data.bean.social.comment.Comment;
import com.torletor.data.bean.social.comment.CommentArrayResp;
import com.torletor.data.bean.social.comment.QueryCommentParam;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.CommentModel;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

public class CommonLikeListActivity extends ActionBarActivityBase implements
    ItemClickListener,
    XListView.IXListViewListener {

  private String mScope;
  private String mScopeId;
  /**
   * The same context goes to handleParam on each request and to handleResponse on each success, so
   * it carries paging state between pages until reset() clears it.
   */
  private CommentModel.CommentRequestContext mRequestContext = new CommentModel.CommentRequestContext();

  private XListView mListView;
  private CommonLikeAdapter mAdapter = new CommonLikeAdapter();

  /**
   * Wrapped in runOnUiThread so it can be called from the HTTP callbacks, whatever thread they run
   * on.
   */
  private void stopListView() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
      }
    });
  }

  protected void checkEmpty() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        boolean empty = mAdapter == null || mAdapter.getCount() == 0;
        showView(R.id.EmptyPanel, empty);
        if (empty) {
          // With no rows, load-more is turned off so an empty list cannot keep paging.
          mListView.setPullLoadEnableStrictly(false);
        }
      }
    });
  }

  public void getLikes(boolean forceRefresh) {
    if (forceRefresh) {
      // Resets before the query is built, so a refresh starts from the first page.
      mRequestContext.reset();
    }
    QueryCommentParam param = new QueryCommentParam();
    param.setScope(mScope);
    param.setScopeId(mScopeId);
    // type 1: likes
    param.setType(1);
    mRequestContext.handleParam(param);
    SocialHttpGate.getInstance().queryComment(param, new ICallback<CommentArrayResp>() {
      @Override
      public void onFail(Throwable ex) {
        if (ex != null) {
          ex.printStackTrace();
        }
        // On failure the context is left unchanged, so the next load-more repeats the same
        // request.
        showError(ex);
        stopListView();
        checkEmpty();
      }

      @Override
      public void onSuccess(CommentArrayResp dataSet) {
        mRequestContext.handleResponse(dataSet);
        updateLikes(mRequestContext);
        stopListView();
      }
    });
  }

  @Override
  protected IViewModel getViewModel() {
    return null;
  }

  @Override
  public void handleItemClick(View view, int position, int subPosition) {
    Comment comment = mAdapter.get(position);
    SocialNavigator.getInstance().goUserHome(this, comment.getCommenterId());
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_common_like_list);
    setTitle("点赞");

    Intent intent = getIntent();
    mScope = intent.getStringExtra("type");
    mScopeId = intent.getStringExtra("id");
    if (TextUtils.isEmpty(mScope) || TextUtils.isEmpty(mScopeId)) {
      showToast("数据错误");
      finish();
      return;
    }

    mListView = (XListView) findViewById(R.id.ListView);
    mListView.setXListViewListener(this);
    mListView.setPullRefreshEnable(true);
    mListView.setAutoLoadEnable(true);
    // Load-more starts off, and updateLikes turns it on only when the context reports more pages.
    mListView.setPullLoadEnable(false);
    mAdapter.setItemClickListener(this);
    mListView.setAdapter(mAdapter);
    getLikes(false);
  }

  @Override
  public void onLoadMore() {
    getLikes(false);
  }

  @Override
  public void onRefresh() {
    getLikes(true);
  }

  protected void updateLikes(CommentModel.CommentRequestContext ctx) {
    // The title shows the context's total, which may differ from the number of rows loaded so far.
    setTitle(getString(R.string.LikeTitleFormat, ctx.getTotal()));
    CommonLikeAdapter adapter = mAdapter;
    // The adapter is cleared and refilled from the context's list on every success, so rows shown
    // always match that list exactly.
    adapter.removeAll();
    if (ctx.getCount() > 0) {
      adapter.add(ctx.getList());
    }

    mListView.setPullLoadEnableStrictly(ctx.isHasMore());
    adapter.notifyDataSetChanged();
    checkEmpty();
  }
}
