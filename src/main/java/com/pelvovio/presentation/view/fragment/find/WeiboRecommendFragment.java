/*
 * Shows a pull-to-refresh list of recommended posts. The posts come from WeiboRecommendModel and
 * are drawn by LifeCircleAdapter below a header that has a new-message button. initData creates
 * the model lazily, on resume or when the fragment becomes visible, and only once the list view
 * exists. The model then reports back through onExecuteSuccess and onExecuteFail, which refill the
 * adapter or stop the list's indicators. Every item click records its position in mSelWeiboPos,
 * and the like/dislike success handlers and the delete-confirm dialog later act on that row.
 * Stored LocalWeibo rows can be resent or deleted through WeiboHelper, which holds this fragment
 * as a publish callback from onViewCreated until onDestroy.
 */
package com.pelvovio.presentation.view.fragment.find;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.dortera.transo.TransoException;
import com.dortera.transo.util.NetworkUtil;
import com.pelvovio.R;
import com.torletor.data.bean.http.keys.HttpErrorCodeKeys;
import com.torletor.data.bean.http.param.BasePageParam;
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
import com.torletor.presentation.viewmodel.find.WeiboRecommendModel;
import com.torletor.presentation.viewmodel.find.WeiboRecommendObserver;
import com.torletor.utils.HintDialog;
import com.torletor.utils.PageRequestContext;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.TimeUtils;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

public class WeiboRecommendFragment extends FragmentBase implements WeiboRecommendObserver, View.OnClickListener,
        ItemClickListener, XListView.IXListViewListener, WeiboHelper.PublishCallback, CommonDialog.OnClickListener {
    final String TAG = "WeiboRecommendFragment";
    private XListView mContent;
    private LifeCircleAdapter mAdapter;

    /**
     * Position of the most recently clicked item. Asynchronous like/dislike results and the delete
     * dialog act on whatever row this holds when they arrive, not on the row that started them.
     */
    private int mSelWeiboPos;

    /**
     * Stays null until initData runs with a created view, so getViewModel returns null before
     * that.
     */
    private WeiboRecommendModel mModel;

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_weibo_recommend;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public void handleItemClick(View view, int position, int viewType) {
        // Recorded before dispatching on the click type because later callbacks read the row from
        // this field.
        mSelWeiboPos = position;
        // viewType carries the id of the clicked child view, or LifeCircleAdapter.ID_CLICK_TAG for
        // a tag, in which case the view's tag holds the tag string.
        if (viewType == R.id.avatar_iv) {
            SocialNavigator.getInstance().goUserHome(getContext(), mAdapter.get(position).getUserId());
        } else if (viewType == R.id.share_ll) {
            ShareService.getInstance().share(getActivity(), new WeiboContentProvider(mAdapter.getItem(position)));
        } else if (viewType == R.id.like_ll) {
            Weibo weibo = mAdapter.getItem(position);
            // An isLiked of 1 toggles to dislike and 0 to like. Any other value sends no request.
            if (weibo.getIsLiked() == 1) {
                mModel.dislike(weibo.getId());
            } else if (weibo.getIsLiked() == 0) {
                mModel.like(weibo.getId());
            }
        } else if (viewType == R.id.comment_ll) {
            SocialNavigator.getInstance().goDynamicDetail(getContext(), mAdapter.get(position));
        } else if (viewType == R.id.item_ll) {
            SocialNavigator.getInstance().goDynamicDetail(getContext(), mAdapter.get(position));
        } else if (viewType == R.id.resend_iv) {
            // The network check comes before any view change, so without a connection the row
            // keeps its resend and delete buttons.
            if (!NetworkUtil.isNetworkConnected(getContext())) {
                showToast("网络不可用");
                return;
            }

            // The resend button carries the row's delete and progress views as tags, so the row
            // switches to the sending state without a view lookup.
            View deleteView = (View) view.getTag(R.id.delete_tv);
            View sendingView = (View) view.getTag(R.id.sending_pb);
            deleteView.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            sendingView.setVisibility(View.VISIBLE);

            LocalWeibo weibo = (LocalWeibo) mAdapter.get(position);
            // The status change is written to the database before publishWeibo is called, so the
            // stored record and the in-memory item agree while publishing runs.
            weibo.setStatus(1);
            WeiboHelper.getInstance().updateWeibo(weibo.toDBWeibo());
            WeiboHelper.getInstance().publishWeibo(weibo);
        } else if (viewType == R.id.delete_tv) {
            // Only the local copy is removed, first from the adapter and then from the database by
            // row id. No model request is made.
            LocalWeibo weibo = (LocalWeibo) mAdapter.get(position);
            mAdapter.remove(weibo);
            mAdapter.notifyDataSetChanged();
            checkEmpty();
            WeiboHelper.getInstance().deleteDBWeibo(weibo.getRowId());
        } else if (viewType == LifeCircleAdapter.ID_CLICK_TAG) {
            SocialNavigator.getInstance().goLifeCircleWithTag(getContext(), (String) view.getTag());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.newMsg_btn) {
            startActivity(new Intent(getActivity(), WithUserActivity.class));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        WeiboHelper.getInstance().unregisterPublishCallback(this);
    }

    @Override
    public void onDialogClick(View view, Dialog dialog) {
        // Only the confirm button acts here. Any other button leaves the dialog open in this
        // handler.
        if (view.getId() == R.id.dialog_social_sure) {
            Weibo weibo = mAdapter.getItem(mSelWeiboPos);
            // The server removal is requested and the row is dropped at once, without waiting for
            // the request's result.
            mModel.removeWeibo(weibo.getId());
            delWeibo(mSelWeiboPos);
            mAdapter.notifyDataSetChanged();
            checkEmpty();
            dialog.dismiss();
        }
    }

    @Override
    public void onExecuteFail(int task, Throwable e) {
        // e may be null, so the stack trace is printed only when there is one.
        if (e != null) {
            e.printStackTrace();
        }
        hideLoading();
        switch (task) {
            // recommended weibo list request
            case TASK_GET_WEIBO:
                // A failed list load keeps any rows already shown. It hides the full-screen
                // loading layout, shows the empty panel if nothing is listed, and ends both list
                // indicators.
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                checkEmpty();
                stopListView();
                break;
            // like / dislike requests
            case TASK_LIKE:
            case TASK_DISLIKE:
                // Only the invalid-post error code opens the hint dialog. Other like or dislike
                // errors show nothing.
                if (e instanceof TransoException && ((TransoException) e).getCode() == HttpErrorCodeKeys.CODE_WEIBO_INVALID) {
                    weiboInValid();
                }
                break;
            default:
                super.onExecuteFail(task, e);
                break;
        }
    }

    @Override
    public void onExecuteSuccess(int task, Object... data) {
        switch (task) {
            case TASK_GET_WEIBO:
                // Adapter and list changes are posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContent.setRefreshTime(TimeUtils.convertRefresh(System.currentTimeMillis()));
                        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                        // Every successful load, including load-more, clears the adapter and
                        // refills it from the request context's list. A null list leaves the view
                        // empty.
                        mAdapter.removeAll();
                        PageRequestContext requestContext = (PageRequestContext) data[0];
                        if (requestContext.getList() != null) {
                            mAdapter.add(requestContext.getList());
                        }
                        mAdapter.notifyDataSetChanged();
                        // Load-more is enabled only while the context reports more pages.
                        mContent.setPullLoadEnableStrictly(requestContext.isHasMore());
                        checkEmpty();
                        stopListView();
                    }
                });
                break;
            case TASK_LIKE:
                // The like count and state change locally only after the server confirms, and they
                // apply to the row in mSelWeiboPos.
                like(mSelWeiboPos);
                break;
            case TASK_DISLIKE:
                dislike(mSelWeiboPos);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Passes false, so the request context is not reset and the model continues from its
        // current page.
        loadWeibos(false);
    }

    @Override
    public void onPublishFailure(Throwable exception, LocalWeibo weibo) {
    }

    @Override
    public void onPublishSuccess(LocalWeibo weibo) {
    }

    @Override
    public void onRefresh() {
        // Passes true, which resets the request context before fetching so the first page is
        // requested again.
        loadWeibos(true);
        Log.e("LifeCircleOnRefresh", "onRefresh");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but initData creates the model and loads only the first time.
        initData();
    }

    @Override
    public void onUserUpdate(User user) {
        // The field is copied into a local so the posted Runnable uses the same adapter instance
        // that was checked for null.
        final LifeCircleAdapter adapter = mAdapter;
        if (adapter == null) {
            return;
        }
        // Every item owned by the updated user gets the new avatar and nickname. The items are
        // changed on the calling thread, and only the notify call is posted.
        for (Weibo weibo : adapter.getItems()) {
            if (user.getId().equals(weibo.getUserId())) {
                weibo.setOwnerAvatar(user.getAvatar());
                weibo.setOwnerName(user.getNickName());
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContent = (XListView) findViewById(R.id.content_lv);
        FrameLayout header = (FrameLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.header_life_circle, null);
        header.findViewById(R.id.newMsg_btn).setOnClickListener(this);
        mContent.addHeaderView(header);
        mAdapter = new LifeCircleAdapter();
        mAdapter.setItemClickListener(this);
        mContent.setAdapter(mAdapter);
        mContent.setXListViewListener(this);
        mContent.setAutoLoadEnable(true);
        // Load-more stays off until a successful response reports more pages.
        mContent.setPullLoadEnableStrictly(false);

        WeiboHelper.getInstance().registerPublishCallback(this);
    }

    @Override
    public void onWeiboChanged(Weibo weibo) {
        // Only the like state and the like and comment counts are copied onto the matching item.
        // An id not in the list is ignored.
        Weibo item = mAdapter.findById(weibo.getId());
        if (item != null) {
            item.setIsLiked(weibo.getIsLiked());
            item.setLikeCount(weibo.getLikeCount());
            item.setCommentCount(weibo.getCommentCount());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onWeiboDeleted(long id) {
        // removeById returns the removed item or null, and the list refreshes only when something
        // was actually removed.
        Weibo weibo = mAdapter.removeById(id);
        if (weibo != null) {
            mAdapter.notifyDataSetChanged();
            checkEmpty();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }
    }

    /**
     * For any task this turns load-more off and ends both indicators. The loading layout is hidden
     * and the empty panel checked only for TASK_GET_WEIBO.
     */
    protected void successNoData(int task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (task) {
                    case TASK_GET_WEIBO:
                        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                        checkEmpty();
                        hideLoading();
                        break;
                }
                mContent.setPullLoadEnableStrictly(false);
                mContent.stopRefresh();
                mContent.stopLoadMore();
            }

        });
    }

    /**
     * 是否为空
     */
    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An adapter that is null or has no rows counts as empty. Load-more is then turned
                // off so a pull-up on an empty list starts no request.
                boolean isEmpty = mAdapter == null || mAdapter.getCount() == 0;
                showView(R.id.EmptyPanel, isEmpty);
                if (isEmpty) {
                    mContent.setPullLoadEnableStrictly(false);
                }
            }
        });

    }

    private void delWeibo(int selWeiboPos) {
        Weibo weibo = mAdapter.getItem(selWeiboPos);
        mAdapter.remove(weibo);
        mAdapter.notifyDataSetChanged();
        checkEmpty();
    }

    private void dislike(int selWeiboPos) {
        Weibo weibo = mAdapter.getItem(selWeiboPos);
        weibo.setLikeCount(weibo.getLikeCount() - 1);
        weibo.setIsLiked(0);
        // Only the like row is updated, through updateItemOfLike, which receives the list's header
        // count and the list view.
        mAdapter.updateItemOfLike(selWeiboPos, mContent.getHeaderViewsCount(), mContent);
    }

    private void initData() {
        Log.i(TAG, "Request load weibos: " + mModel);
        // The mContent check matters because setUserVisibleHint can run before onViewCreated. In
        // that case nothing happens, and the later onResume creates the model and loads.
        if (mModel == null && mContent != null) {
            mModel = new WeiboRecommendModel(this);
            loadWeibos(false);
        }
    }

    private void like(int selWeiboPos) {
        Weibo weibo = mAdapter.getItem(selWeiboPos);
        weibo.setLikeCount(weibo.getLikeCount() + 1);
        weibo.setIsLiked(1);
        mAdapter.updateItemOfLike(selWeiboPos, mContent.getHeaderViewsCount(), mContent);
    }

    private void loadWeibos(boolean isRefresh) {
        if (isRefresh) {
            mModel.getRequestContext().reset();
        }
        BasePageParam basePageParam = new BasePageParam();
        // Each request asks for a page of 10 posts.
        basePageParam.setLimit(10);
        mModel.getRecommendWeibos(basePageParam);
    }

    private void stopListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContent.stopRefresh();
                mContent.stopLoadMore();
            }
        });
    }

    private void weiboInValid() {
        // This fragment is the dialog's click listener, so its confirm button reaches
        // onDialogClick, which removes the post at mSelWeiboPos.
        HintDialog dialog = new HintDialog(R.layout.dialog_social_hint, getActivity(), this);
        dialog.setMessage(R.id.dialog_social_show, "该微博已被删除");
        dialog.show();
    }
}
