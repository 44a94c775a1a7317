/*
 * Shows a pull-to-refresh list of weibo posts for the user id and optional tag from the launching
 * intent, with LifeCircleActivityModel doing the loading. Loading runs in two steps: initWeibo
 * asks the model for ids, a successful id result calls initWeibos with the same task, and that
 * result replaces the adapter contents. Item clicks are sorted by view id into like or dislike,
 * detail, resending or deleting a local draft, share, profile or group, and tag lookup. The
 * clicked position is kept in mSelWeiboPos, so later like, dislike and deleted-post results apply
 * to that row. Publish results from WeiboHelper arrive through a callback registered in onCreate
 * and removed in onDestroy.
 */
package com.torletor.presentation.view.activity.find;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dortera.transo.TransoException;
import com.dortera.transo.util.NetworkUtil;
import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.data.bean.http.keys.HttpErrorCodeKeys;
import com.torletor.data.bean.social.weibo.LocalWeibo;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.data.bean.user.User;
import com.torletor.data.db.helper.WeiboHelper;
import com.torletor.data.share.ShareService;
import com.torletor.data.share.WeiboContentProvider;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.adapter.find.LifeCircleAdapter;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.find.LifeCircleActivityModel;
import com.torletor.utils.HintDialog;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.TimeUtils;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.Collection;
import java.util.List;

public class LifeCircleActivity extends ActionBarActivity implements ItemClickListener,
        LifeCircleActivityModel.IObserver, CommonDialog.OnClickListener, WeiboHelper.PublishCallback,
        XListView.IXListViewListener {

    /**
     * Read from the "id" extra. It picks the title and the write button in setActionBar, and
     * onPublishSuccess and onPublishFailure only react to posts whose user id equals it.
     */
    protected String mUserId;
    /**
     * A non-empty tag makes this a tag feed: ids are fetched by tag, onLoadMore never pages, and
     * the title shows the tag.
     */
    protected String mWeiboTag;
    protected LifeCircleAdapter mAdapter = new LifeCircleAdapter();

    /**
     * Results arrive after the click, so they act on whichever position was clicked last.
     */
    protected int mSelWeiboPos;
    /**
     * Rebuilt on every initDataContext, so each new intent gets a fresh model.
     */
    protected LifeCircleActivityModel mModel;
    protected XListView mContent;

    @Override
    protected void initViewModel() {

    }

    @Override
    public void handleItemClick(final View view, final int position, int id) {
        mSelWeiboPos = position;
        if (id == R.id.like_ll) {
            Weibo weibo = mAdapter.getItem(position);
            // A value of 1 means already liked and sends a dislike, 0 sends a like, and any other
            // value sends nothing.
            if (weibo.getIsLiked() == 1) {
                mModel.dislike(weibo.getId());
            } else if (weibo.getIsLiked() == 0) {
                mModel.like(weibo.getId());
            }
        } else if (id == R.id.item_ll) {
            mModel.goDynamicDetail(mAdapter.get(position), 0, position);
            // Zero animations suppress the transition into the detail screen.
            overridePendingTransition(0, 0);
        } else if (id == R.id.resend_iv) {
            // Without a connection it returns before any view or draft state changes.
            if (!NetworkUtil.isNetworkConnected(this)) {
                showToast("网络不可用");
                return;
            }
            // The resend button carries its row's delete view and progress bar as tags under these
            // ids. Resend and delete are hidden and the spinner is shown while publishing runs.
            View delete = (View) view.getTag(R.id.delete_tv);
            View progressBar = (View) view.getTag(R.id.sending_pb);
            delete.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            LocalWeibo resendEntity = (LocalWeibo) mAdapter.get(position);
            // The draft is saved with publishing status before publishWeibo runs. The outcome
            // comes back through onPublishSuccess or onPublishFailure.
            resendEntity.setStatus(WeiboHelper.STATUS_PUBLISHING);
            WeiboHelper.getInstance().updateWeibo(resendEntity.toDBWeibo());
            WeiboHelper.getInstance().publishWeibo(resendEntity);
        } else if (id == R.id.delete_tv) {
            // 删除草稿箱数据
            LocalWeibo delEntity = (LocalWeibo) mAdapter.get(position);
            // The row leaves the list first and the stored draft is then deleted by its row id.
            // checkEmpty shows the empty panel if this was the last row.
            mAdapter.remove(delEntity);
            mAdapter.notifyDataSetChanged();
            WeiboHelper.getInstance().deleteDBWeibo(delEntity.getRowId());
            checkEmpty();
        } else if (id == R.id.comment_ll) {
            mModel.goDynamicDetail(mAdapter.get(position), 2, position);
        } else if (id == R.id.share_ll) {
            ShareService.getInstance().share(this, new WeiboContentProvider(mAdapter.getItem(position)));
        } else if (id == R.id.avatar_iv) {
            String userId = mAdapter.get(position).getUserId();
            //个人动态
            if (!BaseUser.isGroup(userId)) {
                mModel.goUserHome(userId);
            } else {
                // For a group id, the scope id resolved from it opens the group page instead of a
                // user home.
                SocialNavigator.getInstance().goGroupDetail(this, BaseUser.resolveScopeId(userId));
            }
        } else if (id == LifeCircleAdapter.ID_CLICK_TAG) {// 话题
            // The loading overlay stays up until stopListView hides it after the model reports
            // back.
            findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            String tag = (String) view.getTag();
            mModel.getWeiboIdsByTag(tag);
        }
    }


    @Override
    public void onLoadMore() {
        // Tag feeds do not page, so the footer is stopped at once.
        if (!TextUtils.isEmpty(mWeiboTag)) {
            mContent.stopLoadMore();
        } else {
            mModel.moreWeibos(TASK_MORE);
        }
    }


    @Override
    public void onRefresh() {
        // A refresh restarts from the id fetch, the same as the first load.
        initWeibo();
    }

    @Override
    public void onExecuteFail(int task, Throwable e) {

        switch (task) {
            case TASK_MORE:
                // A failed page load is reported as the end of the list.
                showToast("没有更多状态了");
                break;
            case 8:
            case TASK_LIKE:
                // Only a TransoException carrying the invalid-weibo code opens the deleted-post
                // dialog. Other failures of these tasks are silent.
                if (e instanceof TransoException && ((TransoException) e).getCode() == HttpErrorCodeKeys.CODE_WEIBO_INVALID) {
                    weiboInValid();
                }
                break;
        }
        // Runs after every failure so that the empty panel, spinners and loading overlay are
        // reset.
        checkEmpty();
        stopListView();

    }


    @Override
    public void onExecuteSuccess(int task, Object... data) {

        boolean noMore;
        switch (task) {

            case TASK_GET_IDS:
            case TASK_GET_IDS_TAG:
                // The first element is read as an Integer id count. Null, empty data or a count at
                // or below 0 clears the list and stops. For example {0} shows the empty panel,
                // while {5} goes on to initWeibos.
                if (data == null || data.length == 0 || ((Integer) data[0]).intValue() <= 0) {
                    stopListView();
                    // The clear is posted with runOnUiThread, so the adapter changes on the UI
                    // thread whatever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.removeAll();
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    checkEmpty();
                    return;
                } else {
                    mModel.initWeibos(task);
                }
                break;
            case TASK_MORE:
                // A null or empty page appends nothing but still stops loading.
                if (data != null && data.length > 0) {
                    List<Weibo> weibos = (List<Weibo>) data[0];
                    if (weibos != null && weibos.size() > 0) {
                        mAdapter.add((Collection<Weibo>) data[0]);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                stopListView();
                checkEmpty();
                break;
            case TASK_INIT:
            case TASK_INIT_TAG:
                mContent.setRefreshTime(TimeUtils.convertRefresh(System.currentTimeMillis()));
                // An init result replaces the whole list. data[0] is the list, which may be null
                // and then leaves it empty. data[1] must be a non-null Boolean whenever data is
                // non-empty.
                mAdapter.removeAll();
                noMore = false;
                if (data != null && data.length > 0) {
                    if (data[0] != null) {
                        mAdapter.add((List<Weibo>) data[0]);
                    }
                    noMore = (Boolean) data[1];
                }
                // Footer loading is switched on only when more pages remain.
                if (!noMore) {
                    mContent.setPullLoadEnable(true);
                } else {
                    mContent.setPullLoadEnableStrictly(false);
                }
                mAdapter.notifyDataSetChanged();
                stopListView();
                checkEmpty();
                break;
            case TASK_DISLIKE:
                // Counts change locally only after the model confirms the server call.
                notLike(mSelWeiboPos);
                break;
            case TASK_LIKE:
                like(mSelWeiboPos);
                break;
        }

    }

    @Override
    public void onStartExecuting(int task) {

    }


    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mAdapter != null) {
            // The old list is cleared and paging is switched off before the new extras reload the
            // feed.
            mAdapter.removeAll();
            mAdapter.notifyDataSetChanged();
            if (mContent != null) {
                mContent.setPullLoadEnableStrictly(false);
            }
        }
        initDataContext(intent);

    }


    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setRightImageSrc(R.drawable.btn_write);
    }

    /**
     * The header's newMsg_btn is handled in onClick. Pull-load stays off until an init result
     * reports that more pages exist.
     */
    protected void initView() {
        mContent = (XListView) findViewById(R.id.content_lv);
        FrameLayout view = (FrameLayout) getLayoutInflater().inflate(R.layout.header_life_circle, null);
        view.findViewById(R.id.newMsg_btn).setOnClickListener(this);
        mContent.addHeaderView(view);
        mAdapter.setItemClickListener(this);
        mContent.setAdapter(mAdapter);
        mContent.setXListViewListener(this);
        mContent.setAutoLoadEnable(true);
        mContent.setPullLoadEnable(false);
    }

    /**
     * setActionBar needs both mUserId and mWeiboTag set first, and the model must exist before
     * initWeibo uses it.
     */
    private void initDataContext(Intent args) {
        mUserId = args.getStringExtra("id");
        boolean from = args.getBooleanExtra("bool", false);
        mWeiboTag = args.getStringExtra("extra_data");
        setActionBar();
        mModel = new LifeCircleActivityModel(this, mUserId, from);
        initWeibo();
    }


    private void initWeibo() {

        if (!TextUtils.isEmpty(mWeiboTag)) {
            mModel.getWeiboIdsByTag(mWeiboTag);
        } else {
            mModel.getWeiboIds();
        }
    }

    /**
     * For example, a count of 5 becomes 6 with isLiked set to 1. The header count lets the adapter
     * find the row's view inside the list.
     */
    private void like(final int position) {
        Weibo currentItem = mAdapter.getItem(position);
        currentItem.setLikeCount(currentItem.getLikeCount() + 1L);
        currentItem.setIsLiked(1);
        mAdapter.updateItemOfLike(position, mContent.getHeaderViewsCount(), mContent);
    }

    private void notLike(final int position) {
        Weibo currentItem = mAdapter.getItem(position);
        currentItem.setLikeCount(currentItem.getLikeCount() - 1L);
        currentItem.setIsLiked(0);
        mAdapter.updateItemOfLike(position, mContent.getHeaderViewsCount(), mContent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_circle);
        // initView must run first because loading results call into mContent.
        initView();
        initDataContext(getIntent());
        WeiboHelper.getInstance().registerPublishCallback(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.newMsg_btn) {// 最新微博提示
            Intent intent = new Intent(this, WithUserActivity.class);
            startActivity(intent);
        }
    }


    @Override
    public void onUserUpdate(User user) {
        if (user != null) {
            final LifeCircleAdapter adapter = mAdapter;
            if (adapter != null) {
                // Every post by the updated user gets the new avatar and nickname. The list is
                // then redrawn on the UI thread.
                for (Weibo item : adapter.getItems()) {
                    if (user.getId().equals(item.getUserId())) {
                        item.setOwnerAvatar(user.getAvatar());
                        item.setOwnerName(user.getNickName());
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

    }

    private void weiboInValid() {
        // This activity is both the context and the click listener, so the sure button reaches
        // onDialogClick.
        HintDialog dialog = new HintDialog(R.layout.dialog_social_hint, this, this);
        dialog.setMessage(R.id.dialog_social_show, "该微博已被删除");
        dialog.show();
    }


    @Override
    public void onDialogClick(View view, Dialog dialog) {
        if (view.getId() == R.id.dialog_social_sure) {
            // The post at mSelWeiboPos is dropped from the model's ids and from the list.
            Weibo weibo = mAdapter.getItem(mSelWeiboPos);
            mModel.delWeiboId(weibo.getId());
            delWeibo(mSelWeiboPos);
            dialog.dismiss();
        }
    }

    @Override
    public void rightImageClick(ImageView imageView) {
        SocialNavigator.getInstance().goPublishWeiboGate(this, mUserId);
    }

    private void delWeibo(int position) {
        Weibo del = mAdapter.getItem(position);
        mAdapter.remove(del);
        mAdapter.notifyDataSetChanged();
        checkEmpty();
    }

    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list counts as empty when the adapter is null or has no items. Pull-load is
                // then switched off so the footer cannot fire on an empty list.
                boolean empty = mAdapter == null || mAdapter.getCount() == 0;
                showView(R.id.EmptyPanel, empty);
                if (empty) {
                    mContent.setPullLoadEnableStrictly(false);
                }
            }
        });
    }

    protected void setActionBar() {
        // A tag gives "话题：" followed by the tag. No user keeps the default title and shows the
        // write button. Another user's id gets the "other" title, or "球队动态" when it starts with
        // "team_". The current user's own id gets the "my" title and shows the write button only
        // for a valid user.
        String title = getResources().getString(R.string.life_circle_title);
        if (TextUtils.isEmpty(mWeiboTag)) {
            if (TextUtils.isEmpty(mUserId)) {
                showRightImage();
            } else {
                if (!TextUtils.equals(SocialContext.getInstance().getCurrentUserId(), mUserId)) {

                    title = !mUserId.startsWith("team_") ? getResources().getString(R.string.life_circle_other) : "球队动态";

                } else {
                    title = getResources().getString(R.string.life_circle_my);

                    if (SocialContext.getInstance().isValidUser()) {
                        showRightImage();
                    }

                }
            }
        } else {
            title = "话题：" + mWeiboTag;
        }
        super.setTitleText(title);
    }

    @Override
    public void onWeiboChanged(Weibo weibo) {
        // Matches by id and copies the like state, like count and comment count. A post not in the
        // list is ignored.
        Weibo w = mAdapter.findById(weibo.getId());
        if (w != null) {
            w.setIsLiked(weibo.getIsLiked());
            w.setLikeCount(weibo.getLikeCount());
            w.setCommentCount(weibo.getCommentCount());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onWeiboDeleted(long id) {
        // removeById returns null when the id is not listed, and then nothing else changes.
        Weibo removed = mAdapter.removeById(id);
        if (removed != null) {
            mModel.delWeiboId(id);
            mAdapter.notifyDataSetChanged();
            checkEmpty();
        }
    }

    protected void stopListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops both the header refresh and the footer load, and hides the tag-loading
                // overlay.
                mContent.stopLoadMore();
                mContent.stopRefresh();
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onPublishFailure(Throwable e, LocalWeibo entity) {
        if (TextUtils.equals(entity.getUserId(), mUserId)) {
            // The list is only redrawn, so a draft row can show its failed state again.
            mAdapter.notifyDataSetChanged();
        }
        if (e != null) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPublishSuccess(LocalWeibo entity) {
        if (TextUtils.equals(entity.getUserId(), mUserId)) {
            // A successful publish for this feed's user reloads the posts through the model.
            mModel.refreshWeibos();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        WeiboHelper.getInstance().unregisterPublishCallback(this);
    }
}
