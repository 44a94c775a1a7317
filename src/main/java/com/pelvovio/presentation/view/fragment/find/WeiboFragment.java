/*
 * Shows a pull-to-refresh list of weibo posts for the user id passed in the fragment arguments,
 * with like, share, comment, tag, resend and delete actions on each row. Loading starts the first
 * time the page becomes visible. The WeiboModel fetches ids, then the rows, and reports each step
 * through onExecuteSuccess or onExecuteFail, keyed by task tag; those handlers update the
 * LifeCircleAdapter on the UI thread. Like and dislike requests remember the clicked position in
 * mSelWeiboPos, so their results, and the dialog a deleted-weibo failure opens, act on that row.
 * Local posts are resent or dropped through WeiboHelper, whose publish callbacks refresh or redraw
 * the list.
 */
package com.pelvovio.presentation.view.fragment.find;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dortera.transo.TransoException;
import com.dortera.transo.util.NetworkUtil;
import com.pelvovio.R;
import com.torletor.SocialContext;
import com.torletor.data.bean.http.keys.HttpErrorCodeKeys;
import com.torletor.data.bean.social.weibo.LocalWeibo;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.data.bean.user.User;
import com.torletor.data.db.helper.WeiboHelper;
import com.torletor.data.share.ShareService;
import com.torletor.data.share.WeiboContentProvider;
import com.torletor.presentation.view.activity.find.WithUserActivity;
import com.torletor.presentation.view.adapter.find.LifeCircleAdapter;
import com.torletor.presentation.view.fragment.FragmentBase;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.find.WeiboModel;
import com.torletor.presentation.viewmodel.find.WeiboObserver;
import com.torletor.utils.HintDialog;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.TimeUtils;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.Collection;
import java.util.List;

/**
 * 微搏-球员生活圈
 */
public class WeiboFragment extends FragmentBase implements WeiboObserver, ItemClickListener, CommonDialog.OnClickListener, WeiboHelper.PublishCallback, XListView.IXListViewListener, View.OnClickListener {

  /**
   * Set on a like click and read later by the like/unlike results and the delete dialog that a
   * failed like opens, so those act on the liked row.
   */
  private WeiboModel mModel;
  private XListView mListView;
  private LifeCircleAdapter mAdapter = new LifeCircleAdapter();
  /**
   * Read from the "id" argument when the model is first built; refresh later gives the model the
   * current user's id instead.
   */
  private String mUserId;
  /**
   * Adapter position of the row whose like or dislike was last requested. like, notLike and the
   * delete-confirm dialog all read it, and it holds only the most recent click.
   */
  private int mSelWeiboPos;

  @Override
  protected int getLayoutRes() {
    return R.layout.frag_weibo;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mListView = (XListView) findViewById(R.id.content_lv);
    mAdapter.setItemClickListener(this);
    mListView.setAdapter(mAdapter);
    mListView.setXListViewListener(this);
    mListView.setPullRefreshEnable(true);
    mListView.setAutoLoadEnable(true);
    // Pull-load stays off until an init result reports that more posts exist.
    mListView.setPullLoadEnableStrictly(false);//取消自动上拉
    // Registered here and unregistered in onDestroy, so publish results reach the fragment for its
    // whole lifetime.
    WeiboHelper.getInstance().registerPublishCallback(this);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      initData();
    }
  }

  public void refresh() {
    if (mModel != null) {
      // Switches the model to the signed-in user's id before refreshing, which replaces the id
      // taken from the arguments.
      mModel.setUserId(SocialContext.getInstance().getCurrentUserId());
      mModel.refreshWeibos();
    }
  }

  /**
   * Does nothing until onViewCreated has set mListView. The first call reads the "id" argument,
   * builds the model and fetches ids. Later calls fetch ids again only when the list is empty, for
   * example after a failed first load.
   */
  private void initData() {
    if (mListView != null) {
      if (mModel == null) {
        mUserId = getArguments().getString("id");
        mModel = new WeiboModel(this, mUserId);
        mModel.getWeiboIds();
      } else if (mAdapter == null || mAdapter.getCount() == 0) {
        mModel.getWeiboIds();
      }
    }
  }

  @Override
  public void onUserUpdate(final User user) {
    // Captured once so the posted runnable works on this adapter. Every row whose owner id matches
    // gets the new avatar and nickname, and one redraw then covers them all.
    final LifeCircleAdapter adapter = mAdapter;
    if (adapter != null && adapter.getCount() != 0) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          for (final Weibo weibo : adapter.getItems()) {
            if (user.getId().equals(weibo.getUserId())) {
              weibo.setOwnerAvatar(user.getAvatar());
              weibo.setOwnerName(user.getNickName());
            }
          }
          adapter.notifyDataSetChanged();
        }
      });

    }
  }

  @Override
  public void onWeiboDeleted(long weiboId) {
    // Drops the id from the model before removing the row. deleteWeiboById redraws and rechecks
    // emptiness only if a row with that id was listed.
    mModel.delWeiboId(weiboId);
    deleteWeiboById(weiboId);
  }

  private void deleteWeiboById(long aWeibeId){
    Weibo removeItem = mAdapter.removeById(aWeibeId);
    if(removeItem != null){
      mAdapter.notifyDataSetChanged();
      checkEmpty();
    }
  }

  @Override
  public void onWeiboChanged(Weibo aWeibo) {
    // Only the like state, like count and comment count are copied over; a weibo that is not in
    // the list is ignored.
    Weibo theWeibo = mAdapter.findById(aWeibo.getId());
    if(theWeibo != null){
      theWeibo.setIsLiked(aWeibo.getIsLiked());
      theWeibo.setLikeCount(aWeibo.getLikeCount());
      theWeibo.setCommentCount(aWeibo.getCommentCount());
      mAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Runs after the server accepts a like. The count rises by one locally (5 becomes 6), and the
   * row is redrawn in place, offset by the list's header views, with no reload.
   */
  private void like(int position) {
    Weibo item = mAdapter.getItem(position);
    item.setLikeCount(item.getLikeCount()+1);
    item.setIsLiked(1);
    mAdapter.updateItemOfLike(position, mListView.getHeaderViewsCount(), mListView);
  }

  /**
   * Mirror of like after a successful dislike: a count of 6 becomes 5, and isLiked becomes 0.
   */
  private void notLike(int position) {
    Weibo item = mAdapter.getItem(position);
    item.setLikeCount(item.getLikeCount()-1);
    item.setIsLiked(0);
    mAdapter.updateItemOfLike(position, mListView.getHeaderViewsCount(), mListView);
  }

  /**
   * Removes the row at position; an out-of-range position or any other exception is printed and
   * otherwise ignored.
   */
  private void delWeibo(int position) {
    try {
      Weibo item = mAdapter.getItem(position);
      mAdapter.remove(item);
      mAdapter.notifyDataSetChanged();
      checkEmpty();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void handleItemClick(View view, int position, int id) {
    if (id == R.id.avatar_iv) {
      mModel.goUserHome(mAdapter.get(position).getUserId());
    } else if (id == R.id.share_ll) {
      //分享微博
      ShareService.getInstance().share(getActivity(), new WeiboContentProvider(mAdapter.getItem(position)));
    } else if (id == R.id.like_ll) {
      Weibo weibo = mAdapter.getItem(position);
      // Stored before the request so the result knows which row to update. An isLiked value other
      // than 0 or 1 sends no request.
      mSelWeiboPos = position;
      if(weibo.getIsLiked() == 1 ){
        mModel.dislike(weibo.getId());
      } else if (weibo.getIsLiked() == 0 ){
        mModel.like(weibo.getId());
      }
    } else if (id == R.id.comment_ll) {
      // The comment and item clicks open the same detail page, passing 2 and 0 respectively
      // together with the position.
      mModel.goDynamicDetail(mAdapter.get(position), 2, position);

    } else if (id == R.id.item_ll) {
      mModel.goDynamicDetail(mAdapter.get(position),0,position);
      // Turns off the activity transition for the detail page that was just opened.
      getActivity().overridePendingTransition(0, 0);
    }  else if(id == R.id.resend_iv){
      // When offline, resend is refused with a toast and the row's buttons are left as they were.
      if(!NetworkUtil.isNetworkConnected(getContext())){
        showToast("网络不可用");
        return;
      }
      // The row's delete label and progress bar are reached through tags on the resend view.
      // Delete and resend hide, and the spinner shows while publishing.
      View deleteTextView = (View) view.getTag(R.id.delete_tv);
      View sendingProgressBar = (View) view.getTag(R.id.sending_pb);
      deleteTextView.setVisibility(View.GONE);
      view.setVisibility(View.GONE);
      sendingProgressBar.setVisibility(View.VISIBLE);

      LocalWeibo weibo = (LocalWeibo) mAdapter.get(position);
      // Status 1 is written to the database before publishing. The outcome arrives later through
      // onPublishSuccess or onPublishFailure.
      weibo.setStatus(1);
      WeiboHelper.getInstance().updateWeibo(weibo.toDBWeibo());
      WeiboHelper.getInstance().publishWeibo(weibo);
    } else if( id == R.id.delete_tv){
      // Drops an unsent local post from both the list and the database, the latter by its row id.
      LocalWeibo weibo = (LocalWeibo) mAdapter.get(position);
      mAdapter.remove(weibo);
      mAdapter.notifyDataSetChanged();

      WeiboHelper.getInstance().deleteDBWeibo(weibo.getRowId());
      checkEmpty();
    } else if(id == LifeCircleAdapter.ID_CLICK_TAG){    //跳转微搏生活圈
      // The clicked view's tag carries the tag text that the life circle page opens with.
      SocialNavigator.getInstance().goLifeCircleWithTag(getContext() , (String)view.getTag());
    }
  }

  @Override
  public void onDialogClick(View v, Dialog dialog) {
    // Reached from the deleted-weibo hint dialog. Confirming removes the row at mSelWeiboPos, the
    // one whose like failed, along with its id in the model. Other buttons are not handled here.
    if (v.getId() == R.id.dialog_social_sure) {
      Weibo weibo = mAdapter.getItem(mSelWeiboPos);
      mModel.delWeiboId(weibo.getId());
      delWeibo(mSelWeiboPos);
      mAdapter.notifyDataSetChanged();
      checkEmpty();
      dialog.dismiss();
    }
  }

  @Override
  public void onExecuteFail(int taskTag, Throwable error) {
    hideLoading();
    // Failures of the id and init tasks hide the loading layout, show the empty panel if nothing
    // is listed and stop the pull animations, all on the UI thread.
    switch (taskTag) {
      case TASK_GET_IDS:
      case TASK_GET_IDS_TAG: {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            checkEmpty();
            stopListView();
          }
        });
        return;
      }
      case TASK_INIT: {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            checkEmpty();
            stopListView();
          }
        });
        return;
      }
      case TASK_INIT_TAG:
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            checkEmpty();
            stopListView();
          }
        });
        return;
      case TASK_MORE:
        // A failed load-more is reported to the user as having no more posts.
        showToast("没有更多状态了");
        stopListView();
        break;
      case TASK_REFRESH:
        stopListView();
        break;
      case TASK_LIKE://点赞
      case TASK_DISLIKE: {
        // A TransoException with code 621 shows the deleted-weibo hint.
        if (error instanceof TransoException && ((TransoException) error).getCode() == HttpErrorCodeKeys.CODE_WEIBO_INVALID){
          // Any other like or dislike failure is dropped without changing the row.
          weiboInValid();
        }
        return;
      }
      default:
        break;
    }
  }

  /**
   * 动态(微博)不存在则弹窗提示 :微博已被删除
   */
  private void weiboInValid() {
    // This fragment is the dialog's listener, so its confirm button lands in onDialogClick. Any
    // exception while building or showing the dialog is printed and ignored.
    try {
      HintDialog dialog = new HintDialog(R.layout.dialog_social_hint, getActivity(), this);
      dialog.setMessage(R.id.dialog_social_show, "该微博已被删除");
      dialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onExecuteSuccess(final int task, final Object... data) {
    switch (task) {
      case TASK_GET_IDS:
      case TASK_GET_IDS_TAG: {
        // Non-empty id data moves on to loading posts through initWeibos with the same task tag.
        // Empty data clears the list and shows the empty panel.
        if (data != null && data.length != 0) {
          mModel.initWeibos(task);
        } else {
          stopListView();
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mAdapter.removeAll();
              mAdapter.notifyDataSetChanged();
            }
          });
          checkEmpty();
        }
      }
      return;
      case TASK_MORE: {
        //上拉加载更多
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // data[0] is the next page; a null or empty page goes to successNoData, which turns
            // pull-load off.
            List<Weibo> weibos = (List<Weibo>) data[0];
            if (weibos != null && weibos.size() > 0) {
              mAdapter.add(weibos);
              mAdapter.notifyDataSetChanged();
            } else {
              successNoData(task);
            }
            checkEmpty();
            stopListView();
          }
        });
        return;
      }
      case TASK_INIT: {
        //刷新
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // data[0] replaces the whole list, and data[1] says whether no more posts exist.
            // Pull-load is switched on only when more exist: noMore false turns it on.
            mListView.setRefreshTime(TimeUtils.convertRefresh(System.currentTimeMillis()));
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mAdapter.removeAll();

            // With no data, noMore stays false, but checkEmpty then turns pull-load off again
            // because the list is empty.
            boolean noMore = false;
            if (data != null && data.length > 0) {
              Collection<Weibo> weibos = (Collection<Weibo>) data[0];
              if (weibos != null) {
                mAdapter.add(weibos);
              }
              noMore = (Boolean) data[1];
            }

            if (noMore) {//没有更多数据
              mListView.setPullLoadEnableStrictly(false);
            } else {
              mListView.setPullLoadEnableStrictly(true);
            }
            mAdapter.notifyDataSetChanged();

            checkEmpty();
            stopListView();
          }
        });
      }
      return;
      case TASK_INIT_TAG: {
        //刷新
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Same handling as TASK_INIT, applied to the tag-based load.
            mListView.setRefreshTime(TimeUtils.convertRefresh(System.currentTimeMillis()));
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mAdapter.removeAll();

            boolean noMore = false;
            if (data != null && data.length > 0) {
              Collection<Weibo> weibos = (Collection<Weibo>) data[0];
              if (weibos != null) {
                mAdapter.add(weibos);
              }
              noMore = (Boolean) data[1];
            }

            if (noMore) {//没有更多数据
              mListView.setPullLoadEnableStrictly(false);
            } else {
              mListView.setPullLoadEnableStrictly(true);
            }
            mAdapter.notifyDataSetChanged();

            checkEmpty();
            stopListView();
          }
        });
      }
      return;
      // A successful like or dislike updates the row at mSelWeiboPos locally rather than reloading
      // the list.
      case TASK_LIKE: {
        //点赞
        like(mSelWeiboPos);
      }
      return;
      case TASK_DISLIKE: {
        //取消点赞
        notLike(mSelWeiboPos);
      }
      return;
      default:
        break;
    }
  }

  /**
   * Shared finish for an empty result. Initial loads hide the loading views and show the empty
   * panel, while load-more turns pull-load off. Both paths stop the list animations directly, so
   * this must run on the UI thread.
   */
  protected void successNoData(int task) {

    switch (task) {
      case TASK_GET_IDS:
      case TASK_GET_IDS_TAG:
      case TASK_INIT:
      case TASK_INIT_TAG: {
        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
        checkEmpty();
        hideLoading();
        break;
      }
      case TASK_MORE:
        //没有更多数据,取消上拉加载
        mListView.setPullLoadEnableStrictly(false);
        break;
      default:
        break;
    }
    mListView.stopRefresh();
    mListView.stopLoadMore();
  }

  @Override
  public void onStartExecuting(int taskTag) {

  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    WeiboHelper.getInstance().unregisterPublishCallback(this);
  }

  /**
   * 根据数据判断是否显示空视图
   */
  protected void checkEmpty() {
    // Runs on the UI thread so callers on any thread can use it.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        WeiboFragment.this.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
        // Showing the empty panel also disables pull-load, so an empty list cannot trigger
        // load-more.
        boolean showEmpty = mAdapter == null || mAdapter.getCount() == 0;
        showView(R.id.EmptyPanel, showEmpty);
        if (showEmpty) {
          mListView.setPullLoadEnableStrictly(false);
        }
      }
    });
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
  public void onLoadMore() {
    if (mModel != null) {
      // Asks for the next page; the result returns under TASK_MORE.
      mModel.moreWeibos(TASK_MORE);
    }
  }


  @Override
  public void onRefresh() {
    refresh();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.newMsg_btn) {
      startActivity(new Intent(getActivity(), WithUserActivity.class));
    }
  }

  @Override
  protected IViewModel getViewModel() {
    // Null until the fragment first becomes visible with its view created.
    return mModel;
  }

  @Override
  public void onPublishSuccess(LocalWeibo localWeibo) {
    if(mModel!=null){
      // A post that published successfully appears once the list is refreshed from the server.
      mModel.refreshWeibos();
    }
  }

  @Override
  public void onPublishFailure(Throwable exception, LocalWeibo localWeibo) {
    if(mAdapter!=null){
      // A failure only redraws the list; nothing is reloaded.
      mAdapter.notifyDataSetChanged();
    }
  }
}
