/*
 * Shows one post in full: its author, text with clickable @-mentions, images, tags and location, a
 * strip of liker avatars, and a paged list of comments. It also lets the user like, share,
 * comment, reply to comments and delete the post or their own comments. onCreate builds the views
 * and works out the post id from the intent, then creates the view model, which loads the post.
 * Each view-model task reports back through onStartExecuting, onExecuteSuccess and onExecuteFail,
 * keyed by task id, and a successful post load goes on to request the likes and the first ten
 * comments. mSelectReplyPos is shared by the comment-tap, dialog, send and delete-success paths,
 * and local changes to the post are broadcast as a TYPE_WEIBO_CHANGE event.
 */
package com.torletor.presentation.view.activity.find;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoException;
import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.dortera.transo.msg.content.element.At;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Image;
import com.dortera.transo.msg.content.element.Location;
import com.dortera.transo.msg.content.element.Tag;
import com.dortera.transo.msg.content.element.Text;
import com.dortera.transo.util.NetworkUtil;
import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.data.bean.http.keys.HttpErrorCodeKeys;
import com.torletor.data.bean.social.LikeArray;
import com.torletor.data.bean.social.Reply;
import com.torletor.data.bean.social.ReplyArray;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.data.bean.user.User;
import com.torletor.data.share.ShareService;
import com.torletor.data.share.WeiboContentProvider;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.adapter.EmptyAdapter;
import com.torletor.presentation.view.adapter.find.WeiboCommentAdapter;
import com.torletor.presentation.view.widget.CircleImageView;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.view.widget.LimitEditText;
import com.torletor.presentation.view.widget.TagView;
import com.torletor.presentation.view.widget.text.AtMovementMethod;
import com.torletor.presentation.view.widget.text.AtReplaceClickSpan;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.find.DynamicDetailActivityModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.DimenUtil;
import com.torletor.utils.EventUtils;
import com.torletor.utils.HintDialog;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.glide.GlideUtil;
import com.torletor.utils.view.WeiboViewUtil;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.widget.OrderLinerLayout;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @className：DynamicDetailActivity
 * @description：动态详情
 */
public class DynamicDetailActivity extends ActionBarActivity implements CommonDialog.OnClickListener, DynamicDetailActivityModel.IObserver,
        ItemClickListener, DialogInterface.OnKeyListener, XListView.IXListViewListener, EventHandler {


    /**
     * Created in initViewModel only after the post id is resolved, so it is null before then and
     * getViewModel returns null during that window.
     */
    private DynamicDetailActivityModel mModel;
    /**
     * Built once by setupEmojiPop, which initView calls; onBackPressed and onStop check it for
     * null before using it.
     */
    private EmojiPopup mEmojiPopWindow;
    private View mExpressionBtn;
    private Button mSendBtn;
    private LimitEditText mInputComment;
    private ListView mCommentListView;
    /**
     * The outer pull-to-refresh list: pulling down reloads the whole post, and load-more pages
     * through comments held in the separate mCommentListView.
     */
    private XListView mListView;

    private WeiboCommentAdapter mAdapter;

    /**
     * Taken from the parcelled post, the "id" extra or the "feed_id" query parameter; it is -1
     * when that parameter cannot be parsed.
     */
    private long mWeiboId;
    /**
     * Adapter index of the comment being replied to or deleted, or NO_POSITION when the input
     * targets the post itself; read by onDialogClick, sendReply and the TASK_DEL_COMMENT handler.
     */
    private int mSelectReplyPos;
    /**
     * Current copy of the post, null until the intent or the detail task supplies one; onClick and
     * handle ignore everything while it is null.
     */
    private Weibo mWeibo;
    /**
     * Filled by setFavour, with the current user inserted at the front by onLikedAction; only the
     * first three entries are drawn.
     */
    private List<User> mLikeUser; // 准备存储点赞用户信息
    /**
     * True from initDataContext until the first comment page succeeds or fails; onLoadMore refuses
     * to page while it is set.
     */
    private boolean mIsIniting; // 是否正在初始化评论数据
    private static final int NO_POSITION = -1;
    private CommonDialog mDialog; // 删除动态对话框
    /**
     * Selection passed to the inner list when the first comment page arrives; this class leaves it
     * at NO_POSITION.
     */
    private int mSelectionPos = NO_POSITION;
    private CommonDialog mDelDialog; // 删除评论对话框
    /**
     * Stays null until a post is known, which keeps the delete icon hidden in refreshUserLayout.
     */
    protected String mAuthorId;


    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    /**
     * Resolves the post in three steps: a parcelled Weibo under "data", else a long "id" extra,
     * else the "feed_id" query parameter of the URI returned by DataUtils.checkNavigateUri. It
     * returns false after a toast when none of these yields a post or a positive id. Example: an
     * intent with no extras and feed_id=42 gives mWeiboId 42 and mWeibo null.
     */
    private boolean initDataContext(Intent intent) {
        // Set before any load starts so that onLoadMore cannot page until the first comment page
        // has come back.
        mIsIniting = true;
        mLikeUser = new ArrayList<>();
        mWeibo = intent.getParcelableExtra("data");
        if (mWeibo != null) {
            mWeiboId = mWeibo.getId();
            // mAuthorId is set here, and again whenever the post is loaded from the network, so
            // refreshUserLayout can show the delete icon.
            mAuthorId = mWeibo.getUserId();
        } else {
            mWeiboId = intent.getLongExtra("id", 0);
            if (mWeiboId <= 0) {

                Uri uri = DataUtils.checkNavigateUri(intent.getData());
                // A missing parameter makes parseLong throw, and a null uri throws inside the try
                // as well; both cases end with -1.
                try {
                    mWeiboId = Long.parseLong(uri.getQueryParameter("feed_id"));
                } catch (Exception e) {
                    mWeiboId = -1;
                    e.printStackTrace();
                }
            }

        }

        // Reached with id 0 only after the URI route has also failed, since a missing "id" extra
        // falls back to 0 and is retried from the URI.
        if (mWeibo == null && mWeiboId <= 0) {
            showToast("加载动态失败");
            return false;
        }

        // The parcelled copy is drawn at once; the network result from TASK_INIT_DETAIL redraws
        // over it later.
        if (mWeibo != null) {
            setDetail(mWeibo);
        }
        return true;
    }

    /**
     * Must run before initViewModel, because the task callbacks use mListView, mAdapter, mSendBtn
     * and mInputComment.
     */
    private void initView() {
        initListView();
        mExpressionBtn = findViewById(R.id.expressionBtn);
        mSendBtn = (Button) findViewById(R.id.sendBtn);
        mExpressionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on setupEmojiPop having built the popup during initView.
                mEmojiPopWindow.toggle();
            }
        });
        // The activity handles the send click in onClick, which ignores clicks until mWeibo is
        // set.
        mSendBtn.setOnClickListener(this);

        mInputComment = (LimitEditText) findViewById(R.id.inputComment_et);
        // Caps the comment field at 400, as counted by LimitEditText.
        mInputComment.setMaxLimitCount(400);
        // The comment dialog is created once and reused; its delete_tv and reply_tv clicks arrive
        // in onDialogClick.
        mDelDialog = new CommonDialog(this, this);
        mDelDialog.setContentView(R.layout.dialog_dynamic_comment_delete);
        // Called from onCreate on the main thread, so runOnUiThread runs the setup immediately,
        // after mInputComment has been assigned for the popup to attach to.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupEmojiPop();
            }
        });
    }

    /**
     * The outer XListView shows only its inflated header over EmptyAdapter and supplies
     * pull-to-refresh and load-more; the comments themselves are shown by mCommentListView through
     * mAdapter.
     */
    private void initListView() {
        mListView = (XListView) findViewById(R.id.content_lv);
        mListView.addHeaderView(getLayoutInflater().inflate(R.layout.header_dynamic_detail, null));
        mListView.setAdapter(EmptyAdapter.getInstance());
        mListView.setPullRefreshEnable(true);
        // Load-more starts disabled; TASK_INIT_COMMENT enables it only when the server reports
        // more pages.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setXListViewListener(this);
        findViewById(R.id.moreFavour_iv).setOnClickListener(this);
        mCommentListView = (ListView) findViewById(R.id.ListView);
        mAdapter = new WeiboCommentAdapter();
        mAdapter.setItemClickListener(this);
        mCommentListView.setAdapter(mAdapter);
    }

    /**
     * Expects the view's tag to hold the liker's user id as a String, as set in showFavourUser.
     */
    protected void addLikeClick(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = (String) v.getTag();
                mModel.goUserHome(userId);
            }
        });
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText("详情");
        // The delete icon is set here and is made visible by refreshUserLayout when the current
        // user wrote the post.
        setRightImageSrc(R.drawable.btn_dynamic_detail_del);
        showLeftImage();
    }

    /**
     * A new dialog is built on each tap and kept in mDialog, so that onDialogClick can hide it and
     * onDestroy can dismiss it.
     */
    @Override
    public void rightImageClick(ImageView v) {
        // 弹出删除动态确认框
        mDialog = new CommonDialog(this, this);
        mDialog.setContentView(R.layout.dialog_dynamic_detail_clear);
        mDialog.show();
    }

    /**
     * Both the constructor and initDetail take mWeiboId, so the intent must already be parsed;
     * initDetail starts the TASK_INIT_DETAIL chain.
     */
    @Override
    protected void initViewModel() {
        mModel = new DynamicDetailActivityModel(this, mWeiboId);
        mModel.initDetail(mWeiboId);
    }


    /**
     * Pull-to-refresh reloads the post, and its success handler then reloads the likes and the
     * first comment page from offset 0.
     */
    @Override
    public void onRefresh() {
        mModel.initDetail(mWeiboId);
    }

    /**
     * Requests the next ten comments after those already loaded. Example: with 10 loaded it calls
     * moreComment(id, 10, 20). While the first page is still loading it only stops the spinner.
     */
    @Override
    public void onLoadMore() {
        if (!mIsIniting) {
            int count = mAdapter.getCount();
            mModel.moreComment(mWeiboId, count, count + 10);
        } else {
            mListView.stopLoadMore();
        }
    }

    /**
     * position is an adapter index and is stored for the dialog and send paths. Tapping someone
     * else's comment prepares a reply, tapping your own opens the delete dialog, and tapping an
     * avatar opens the commenter's home page.
     */
    @Override
    public void handleItemClick(View view, int position, int parentId) {
        mSelectReplyPos = position;
        Reply reply = mAdapter.getItem(position);
        switch (parentId) {
            case R.id.item_ll:
                if (!TextUtils.equals(SocialContext.getInstance().getCurrentUserId(), reply.getCommentUserId())) {
                    setReplayHint("回复" + reply.getCommentNickName());
                    showSoftInput();
                    // Adds the inner list's header count to turn the adapter index into a list
                    // position; the scroll is posted 150 ms later.
                    smoothScrollToPosition(mSelectReplyPos + mCommentListView.getHeaderViewsCount(), 150L);
                } else {
                    mDelDialog.show();
                }
                break;
            case R.id.avatar_iv:
                mModel.goUserHome(reply.getCommentUserId());
                break;
        }
    }

    /**
     * One handler serves three dialogs, told apart by the clicked view id: delete_tv and reply_tv
     * come from mDelDialog, clear_tv from mDialog, and dialog_social_sure from the hint dialog
     * shown by weiboInValid.
     */
    @Override
    public void onDialogClick(View v, Dialog dialog) {
        switch (v.getId()) {
            case R.id.delete_tv:
                // Uses the mSelectReplyPos set by the tap that opened the dialog; it stays set
                // until TASK_DEL_COMMENT succeeds, so the success handler removes the same item.
                Reply value = mAdapter.getItem(mSelectReplyPos);
                mDelDialog.hide();
                mModel.delComment(value.getId());
                break;
            case R.id.reply_tv:
                setReplayHint("回复 " + mAdapter.getItem(mSelectReplyPos).getCommentNickName());
                break;
            case R.id.clear_tv: // 删除动态
                mDialog.hide();
                mModel.delDetail(mWeiboId);
                break;
            case R.id.dialog_social_sure:
                // Confirming the deleted-post hint drops the cached copy and closes only the
                // dialog; the back key on that dialog finishes the activity through onKey.
                mModel.delCacheDetail(mWeiboId);
                dialog.dismiss();
                break;
        }
    }

    /**
     * Reads getMeasuredWidth because it is called from a runnable posted after layout. If the
     * content width is 0, float division gives Infinity, or NaN for empty text, so the caller's f
     * > 3 check comes out true or false respectively.
     */
    protected float computeTextFixLine(TextView t) {
        int maxWidth = t.getMeasuredWidth();// 这里，不使用getWidth()
        int paddingLeft = t.getPaddingLeft();
        int paddingRight = t.getPaddingRight();
        TextPaint textPaint = t.getPaint();
        String className = t.getText().toString();
        float textLength = textPaint.measureText(className);
        // Gives a rough line count as text width over view width. For example, 900 px of text in a
        // 320 px view with 10 px padding on each side gives 900 / 300 = 3.0.
        return textLength / (maxWidth - paddingLeft - paddingRight);
    }

    /**
     * Dispatches view-model results by task id; for the load tasks, args[0] carries the payload.
     */
    @Override
    public void onExecuteSuccess(int taskId, Object... args) {
        switch (taskId) {
            case TASK_INIT_DETAIL:
                mListView.setRefreshTime(TimeUtils.convertRefresh(System.currentTimeMillis()));
                // A null post with the network up is shown as a deleted post; when offline, any
                // parcelled copy stays on screen.
                if (args.length > 0 && args[0] != null) {
                    Weibo weibo = (Weibo) args[0];
                    mAuthorId = weibo.getUserId();
                    setDetail(weibo);
                    mWeibo = weibo;
                    onChangeWeibo();
                } else {
                    if (NetworkUtil.isNetworkConnected(this)) {
                        weiboInValid();
                    }
                }
                // Likes and comments 0 to 10 are requested after every detail result, including an
                // empty one.
                mModel.initFavour(mWeiboId);
                mModel.initComment(mWeiboId, 0, 10);
                hideLoading();
                break;
            case TASK_INIT_COMMENT:
                // Cleared here and also on failure, which opens onLoadMore.
                mIsIniting = false;
                // A missing array or result only sets the count label to 0; the adapter keeps its
                // current items.
                if (args[0] != null && ((ReplyArray) args[0]).getResult() != null) {
                    ReplyArray end = (ReplyArray) args[0];
                    setComment(end, taskId);
                    if (!end.isHasMore()) {
                        mListView.setPullLoadEnableStrictly(false);
                    } else
                        mListView.setPullLoadEnableStrictly(true);
                } else {
                    setCommentCount(0);
                }
                stopListView();
                break;
            case TASK_INIT_FAVOUR:
                if (args[0] != null) {
                    LikeArray end = (LikeArray) args[0];
                    // Cleared before setFavour so that a reload replaces the like list instead of
                    // appending to it.
                    mLikeUser.clear();
                    setFavour(end);
                }
                break;
            case TASK_LIKE:
                // Likes are applied locally through onLikedAction rather than by reloading the
                // like list.
                onLikedAction(1);
                break;
            case TASK_NOT_LIKE:
                onLikedAction(0);
                break;
            case TASK_MORE_COMMENT:
            // Both tasks share this path; setComment appends for TASK_MORE_COMMENT and replaces
            // the list for TASK_REFRESH_COMMENT.
            case TASK_REFRESH_COMMENT:
                if (args[0] != null && ((ReplyArray) args[0]).getResult() != null) {
                    ReplyArray end = (ReplyArray) args[0];
                    if (!end.isHasMore()) {
                        mListView.setPullLoadEnableStrictly(false);
                    } else
                        mListView.setPullLoadEnable(true);
                    setComment(end, taskId);
                    if (mWeibo != null) {
                        // dataCount is the total comment count, which setComment also shows; it is
                        // copied into mWeibo so that the broadcast carries it.
                        mWeibo.setCommentCount(end.getDataCount());
                    }

                    onChangeWeibo();
                }
                stopListView();
                break;
            case TASK_DEL_DETAIL:
                showToast("删除成功");
                finish();
                break;
            case TASK_DEL_COMMENT:
                // Removes the comment locally and lowers the count by one instead of reloading.
                // Example: 5 comments become 4, and the reply target resets.
                mAdapter.remove(mAdapter.getItem(mSelectReplyPos));
                int count = (int) mWeibo.getCommentCount() - 1;
                setCommentCount(count);
                mWeibo.setCommentCount(count);
                mSelectReplyPos = NO_POSITION;
                onChangeWeibo();
                mAdapter.notifyDataSetChanged();
                break;
            // After a send the target resets to the post, and the first count + 1 comments are
            // fetched again. Example: with 10 shown it calls refreshComment(id, 0, 11), so the new
            // comment fits without dropping any paged item.
            case TASK_ADD_COMMENT:
                // Re-enables the button that onClick disabled before sending.
                mSendBtn.setClickable(true);
                mSelectReplyPos = NO_POSITION;
                setReplayHint("评论");
                mModel.refreshComment(mWeiboId, 0, mAdapter.getCount() + 1);
                mCommentListView.setSelection(mCommentListView.getHeaderViewsCount());
                hideSoftInput();
                mAdapter.notifyDataSetChanged();
                break;
        }

    }

    /**
     * 设置所有点赞内容
     *
     * @param like
     */
    private void setFavour(LikeArray like) {
        // Sets the count label from dataCount and turns each returned like into a User appended to
        // mLikeUser before redrawing; a null result leaves the avatar strip as it was.
        if (like != null) {
            TextView likeCountTv = (TextView) findViewById(R.id.likeCount_tv);
            likeCountTv.setText(like.getDataCount() + "");
            if (like.getResult() != null) {
                for (LikeArray.Like l : like.getResult()) {
                    User user = new User();
                    user.setId(l.getUserId());
                    user.setAvatar(l.getHeadUrl());
                    user.setNickName(l.getNickName());
                    mLikeUser.add(user);
                }
                showFavourUser();
            }
        }
    }

    /**
     * Rebuilds the strip from at most the first three entries of mLikeUser, after a 15 dp spacer
     * at index 0. Each avatar gets a -12 dp left margin and order = length - i, so with three
     * likers the orders are 3, 2 and 1.
     */
    private void showFavourUser() {
        // 设置点赞用户头像内容
        OrderLinerLayout container = (OrderLinerLayout) findViewById(R.id.favourContainer);
        container.removeAllViews();
        Space space = new Space(this);
        container.addView(space, new ViewGroup.LayoutParams(DimenUtil.dip2px(this, 15), ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = DimenUtil.dip2px(this, 2);
        int imgsize = DimenUtil.dip2px(this, 28);
        int imgmargin = DimenUtil.dip2px(this, -12);
        int length = Math.min(mLikeUser.size(), 3);
        for (int i = 0; i < length; i++) {
            CircleImageView photo = new CircleImageView(this);
            photo.setPadding(padding, padding, padding, padding);
            OrderLinerLayout.LayoutParams photoParams = new OrderLinerLayout.LayoutParams(imgsize, imgsize);
            photoParams.leftMargin = imgmargin;
            photoParams.order = length - i;
            photo.setLayoutParams(photoParams);
            photo.setBackgroundResource(R.drawable.bg_com_circle_white);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Inserting at i + 1 keeps the spacer first.
            container.addView(photo, i + 1);

            GlideUtil.displayAvatar(mLikeUser.get(i).getAvatar(), photo);

            // The tag carries the user id that addLikeClick reads on tap.
            photo.setTag(mLikeUser.get(i).getId());
            addLikeClick(photo);
        }

        // length is capped at 3, so the more button shows whenever three or more likers are known,
        // including exactly three.
        if (length != 3) {
            findViewById(R.id.moreFavour_iv).setVisibility(View.GONE);
        } else {
            findViewById(R.id.moreFavour_iv).setVisibility(View.VISIBLE);
        }

    }

    /**
     * 设置点赞以后的变化
     *
     * @param isLiked 是否点赞
     */
    private void onLikedAction(int isLiked) {
        // Applies a like (1) or unlike (0) locally: it stores the flag, moves the count by one,
        // sets the activated state, adds or removes the current user at the front of mLikeUser,
        // then redraws and broadcasts. Example: count 7 with isLiked 1 becomes 8. Nothing happens
        // while mWeibo is null.
        if (mWeibo != null) {
            mWeibo.setIsLiked(isLiked);
            long count = mWeibo.getLikeCount();
            TextView countTv = (TextView) findViewById(R.id.likeCount_tv);
            switch (isLiked) {
                case 1:
                    count += 1;
                    findViewById(R.id.like_iv).setActivated(true);
                    countTv.setActivated(true);
                    mLikeUser.add(0, SocialContext.getInstance().getCurrentUser());
                    break;
                case 0:
                    count -= 1;
                    findViewById(R.id.like_iv).setActivated(false);
                    countTv.setActivated(false);
                    User user = SocialContext.getInstance().getCurrentUser();
                    // List.remove compares with User.equals, so whether the entry is removed
                    // depends on how User compares instances.
                    mLikeUser.remove(user);
                    break;
            }
            mWeibo.setLikeCount(count);
            countTv.setText(count + "");
            showFavourUser();
            onChangeWeibo();
        }
    }

    /**
     * 传递给社交圈界面以进行修改
     */
    private void onChangeWeibo() {
        // Sends the whole current mWeibo under the key "weiboInfo" as a TYPE_WEIBO_CHANGE event,
        // then drops the agent's cache entry for mWeiboId. It is called after each local change:
        // load, like, comment refresh and comment delete.
        Bundle bundle = new Bundle();
        bundle.putParcelable("weiboInfo", mWeibo);
        Event event = new Event(AppEvent.TYPE_WEIBO_CHANGE, bundle);
        AppEventHub.getInstance().dispatch(event);
        TransoContext.getInstance().getWeiboAgent().removeCache(mWeiboId);
    }

    @Override
    public void onExecuteFail(int taskId, Throwable error) {
        // The cases fall through: TASK_ADD_COMMENT also re-enables send, then, like
        // TASK_INIT_COMMENT, clears mIsIniting, and all three hide the loading row and show a
        // toast when offline. Every failure stops the list spinners.
        switch (taskId) {
            case TASK_INIT_DETAIL:
                hideLoading();
                // A failed detail load closes the screen only when no parcelled copy is being
                // shown.
                if (mWeibo == null) {
                    showToast("加载动态失败");
                    finish();
                }
                break;
            case TASK_ADD_COMMENT:
                mSendBtn.setClickable(true);
            case TASK_INIT_COMMENT:
                mIsIniting = false;
            case TASK_MORE_COMMENT:
                findViewById(R.id.loading_ll).setVisibility(View.GONE);
                if (!NetworkUtil.isNetworkConnected(this)) {
                    showToast("网络不可用");
                }
                break;
            case TASK_DEL_DETAIL:
                showToast("删除失败");
                break;
        }
        // A TransoException with code 621 is handled as a deleted post.
        if (error instanceof TransoException && ((TransoException) error).getCode() == HttpErrorCodeKeys.CODE_WEIBO_INVALID) {
            weiboInValid();
        }
        stopListView();
    }

    /**
     * The activity is both the click listener and the back-key listener: confirming goes to
     * onDialogClick through dialog_social_sure, and back goes to onKey, which finishes. Nothing is
     * shown when the activity is already finishing.
     */
    private void weiboInValid() {
        if (!isFinishing()) {
            HintDialog dialog = new HintDialog(R.layout.dialog_social_hint, this, this);
            dialog.setOnBackKeyListener(this);
            dialog.setMessage(R.id.dialog_social_show, "该微博已被删除");
            dialog.show();
        }
    }

    /**
     * Stops both the refresh and the load-more spinners, whichever one is running.
     */
    private void stopListView() {
        if (Looper.myLooper() != Looper.getMainLooper()) { // 必须要判断,不在主线程中运行将会报错
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                }
            });
        } else {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }

    @Override
    public void onStartExecuting(int taskId) {
        // Only the detail load shows the loading indicator; both onExecuteSuccess and
        // onExecuteFail hide it for that task.
        switch (taskId) {
            case TASK_INIT_DETAIL:
                showLoading();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while mWeibo is null; send and like go ahead only when
        // checkSession returns true.
        if (mWeibo != null) {
            switch (v.getId()) {
                case R.id.sendBtn:
                    if (SocialContext.getInstance().checkSession(this)) {
                        // Stays disabled until the add-comment task succeeds or fails, or until
                        // sendReply finds the input empty, which blocks double sends.
                        mSendBtn.setClickable(false);
                        sendReply();
                    }
                    break;
                case R.id.like_ll:
                    if (SocialContext.getInstance().checkSession(this)) {
                        // Any non-zero flag counts as liked here, so the tap sends an unlike.
                        if (mWeibo.getIsLiked() != 0) {
                            mModel.notLike(mWeiboId);
                        } else {
                            mModel.like(mWeiboId);
                        }
                    }
                    break;
                case R.id.share_ll:
                    ShareService.getInstance().share(this, new WeiboContentProvider(mWeibo));
                    break;
                case R.id.moreFavour_iv:
                    SocialNavigator.getInstance().goFavour(this,mWeibo.getId());
                    break;
                case R.id.comment_ll:
                    // Resets the target to the post itself and scrolls to the end of the inner
                    // list, since getCount is one past the last index.
                    mSelectReplyPos = NO_POSITION;
                    setReplayHint("评论");
                    showSoftInput();
                    smoothScrollToPosition(mCommentListView.getCount());
                    break;
                default:
                    super.onClick(v);
            }
        }
    }

    /**
     * When replying, the element list holds an At for the target followed by a Text; the text gets
     * a "回复@nickname:" prefix unless the target is the current user. Example: replying "hi" to
     * nickname X sends [At(X), Text("回复@X:hi")].
     */
    private void sendReply() {
        String content = mInputComment.getText().toString();
        // Only zero length counts as empty, so whitespace-only text is sent.
        if (!TextUtils.isEmpty(content)) {
            List<Element> contentList = new ArrayList<>();
            if (mSelectReplyPos != NO_POSITION) {
                Reply value = mAdapter.getItem(mSelectReplyPos);
                At at = new At(value.getCommentNickName());
                at.setUserId(value.getCommentUserId());
                contentList.add(at);
                content = TextUtils.equals(SocialContext.getInstance().getCurrentUserId(), value.getCommentUserId()) ? content : "回复@" + value.getCommentNickName() + ":" + content;
            }
            contentList.add(new Text(content));
            mModel.addComment(mWeiboId, contentList);
        } else {
            showToast("请输入评论内容");
            mSendBtn.setClickable(true);
        }
    }

    /**
     * 更新评论内容
     *
     * @param array
     * @param taskId
     */
    private void setComment(ReplyArray array, int taskId) {
        // Updates the count label first. TASK_INIT_COMMENT applies mSelectionPos and then falls
        // into the replace path shared with TASK_REFRESH_COMMENT, TASK_MORE_COMMENT appends, and
        // any other task only notifies. A zero dataCount clears the adapter for every task.
        // Example: a more-page with dataCount 25 and an empty result keeps the list and shows a
        // toast.
        setCommentCount(array.getDataCount());

        if (array.getDataCount() != 0) {
            boolean isClear = false;
            switch (taskId) {
                case TASK_INIT_COMMENT:
                    mCommentListView.setSelection(mSelectionPos);
                case TASK_REFRESH_COMMENT:
                    isClear = true;
                    break;
                case TASK_MORE_COMMENT:
                    break;
                default:
                    mAdapter.notifyDataSetChanged();
                    return;
            }
            if (isClear) {
                mAdapter.removeAll();
            }
            if (array.getResult() != null && array.getResult().length > 0) {
                mAdapter.add(array.getResult());
            } else {
                showToast("没有更多评论");
            }
        } else {
            mAdapter.removeAll();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Also hides the loading row; the empty-state prompt shows only for 0, and any other value,
     * negative included, hides it.
     */
    private void setCommentCount(int size) {
        ((TextView) findViewById(R.id.commentCount_tv)).setText(size + "条评论");
        findViewById(R.id.loading_ll).setVisibility(View.GONE);
        View prompt = findViewById(R.id.prompt_ll);
        if (size != 0) {
            prompt.setVisibility(View.GONE);
        } else {
            prompt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears any typed text whenever the reply target changes.
     */
    private void setReplayHint(String hintText) {
        mInputComment.setText("");
        mInputComment.setHint(hintText);
    }

    /**
     * Focus comes first so that the keyboard attaches to the comment field.
     */
    private void showSoftInput() {
        mInputComment.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputComment, 0);
    }

    /**
     * Draws the header for both the parcelled and the network copy of the post; a null post does
     * nothing.
     */
    private void setDetail(Weibo data) {
        if (data != null) {
            setNicknameAndAvatar(data);
            setDetailContent(data.getContentList());
            setDetailText();
            ((TextView) findViewById(R.id.time_tv)).setText(TimeUtils.convertTime(data.getCreateTime()));
            setCommentCount((int) data.getCommentCount());
            // 设置点赞图片与数量
            TextView likeCount = ((TextView) findViewById(R.id.likeCount_tv));
            likeCount.setText(data.getLikeCount() + "");
            likeCount.setActivated(data.getIsLiked() == 1);
            findViewById(R.id.like_iv).setActivated(data.getIsLiked() == 1 ? true : false);
            findViewById(R.id.like_ll).setOnClickListener(this);
            findViewById(R.id.share_ll).setOnClickListener(this);
            // 设置底部栏目
            refreshUserLayout();
        }
    }

    /**
     * Only ever shows the delete icon, when mAuthorId equals the current user id; it never hides
     * it.
     */
    protected void refreshUserLayout() {
        if (mAuthorId != null) {
            String userId = SocialContext.getInstance().getCurrentUserId();
            if (TextUtils.equals(mAuthorId, userId)) {
                showRightImage();// 设置右上角删除图标
            }
        }
    }

    /**
     * The posted runnable runs after layout, when the measured width is known, and shows the
     * toggle when more than three lines are estimated. The toggle expands when the view shows
     * exactly three lines and collapses to three otherwise. Example: a collapsed three-line view
     * expands, and an expanded seven-line view collapses.
     */
    private void setDetailText() {
        final TextView content = (TextView) findViewById(R.id.content_tv);
        final TextView showCont = (TextView) findViewById(R.id.showContent_tv);
        content.setMovementMethod(AtMovementMethod.getInstance());
        content.post(new Runnable() {
            @Override
            public void run() {
                float f = computeTextFixLine(content);
                if (f > 3) {
                    showCont.setVisibility(View.VISIBLE);
                } else {
                    showCont.setVisibility(View.GONE);
                }
            }
        });
        showCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.getLineCount() == 3) {
                    content.setMaxLines(Integer.MAX_VALUE);
                    showCont.setText("收起");
                } else {
                    content.setMaxLines(3);
                    showCont.setText("显示全文");
                }
            }
        });
    }

    /**
     * Sorts the elements by their Type string into mentions, images, tags, location and text,
     * ignoring unknown types; only the last "txt" element's source is kept. Each group is then
     * drawn in its own section.
     */
    private void setDetailContent(List<Element> elements) {
        if (elements != null && elements.size() > 0) {
            List<Image> images = null;
            List<At> ats = null;
            List<Tag> tags = null;
            Location location = null;
            String strText = null;
            for (Element a : elements) {
                switch (a.Type) {
                    case "at":
                        if (ats == null)
                            ats = new ArrayList<>();
                        ats.add((At) a);
                        break;
                    case "img":
                        if (images == null)
                            images = new ArrayList<>();
                        images.add((Image) a);
                        break;
                    case "txt":
                        strText = a.getSource();
                        break;
                    case "tag":
                        if (tags == null)
                            tags = new ArrayList<>();
                        tags.add((Tag) a);
                        break;
                    case "loc":
                        location = (Location) a;
                        break;
                }
            }

            // 做图片展示
            ViewGroup imageContainer = (ViewGroup) findViewById(R.id.imgContainer);
            // The image container is emptied first, so drawing the network copy replaces the
            // images from the parcelled copy.
            imageContainer.removeAllViews();
            if (images != null && images.size() > 0) {
                List<PhotoInfo> photoList = new ArrayList<>(images.size());
                for (Image d : images) {
                    PhotoInfo p = new PhotoInfo();
                    p.setPhotoPath(d.getSource());
                    p.setHeight(d.getHeight());
                    p.setWidth(d.getWidth());
                    photoList.add(p);
                }
                onImageLayout(photoList, imageContainer);
            }

            // 做文字内容展示
            TextView contentTv = (TextView) findViewById(R.id.content_tv);
            if (!TextUtils.isEmpty(strText)) {
                SpannableString strSpan = new SpannableString(strText);
                if (ats != null && ats.size() > 0) {
                    Pattern pattern = null;
                    Matcher matcher = null;
                    for (At d : ats) {
                        // Each mention is matched as @name@ with the name quoted, so regex
                        // characters in a nickname match literally. Only the first match gets a
                        // clickable span carrying that user's id.
                        pattern = Pattern.compile(String.format("@%s@", Pattern.quote(d.getSource())));
                        matcher = pattern.matcher(strText);
                        if (matcher.find())
                            strSpan.setSpan(new AtReplaceClickSpan(d.getUserId()), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                contentTv.setText(strSpan);
                findViewById(R.id.content_ll).setVisibility(View.VISIBLE);
            }

            // 做话题内容展示
            TagView tagView = (TagView) findViewById(R.id.TagContainer);
            if (tags != null && tags.size() > 0) {
                // Tags are added with a click type, but the listener is empty, so tapping a tag
                // does nothing.
                tagView.setItemClickListener(new TagView.OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup container, View target, String title) {

                    }
                });
                for (Tag a : tags) {
                    tagView.addTagView(a.getSource(), TagView.TYPE_ITEM_CLICK);
                }
            }

            // 做位置信息展示
            if (location != null) {
                ((TextView) findViewById(R.id.location_tv)).setText(location.getSource());
                findViewById(R.id.location_ll).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The layout shape comes from the first image's width and height, the screen width and the
     * image count, and then all images load into the container; an empty list adds nothing.
     */
    private void onImageLayout(List<PhotoInfo> photoList, ViewGroup imageContainer) {
        int len = photoList.size();
        if (len != 0) {
            Context context = imageContainer.getContext();
            int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
            View imageLayout = WeiboViewUtil.createImageLayout(context,
                    photoList.get(0).getWidth(),
                    photoList.get(0).getHeight(),
                    displayWidth, len);
            imageContainer.addView(imageLayout);
            WeiboViewUtil.onLoadImages(photoList, imageContainer);
        }
    }

    /**
     * The avatar loads only for a non-empty URL. Tapping it opens the home page of the author id
     * captured from this post.
     */
    private void setNicknameAndAvatar(final Weibo weibo) {
        CircleImageView avatarView = (CircleImageView) findViewById(R.id.avatar_iv);
        TextView nicknameTv = (TextView) findViewById(R.id.nickname_tv);
        if (!TextUtils.isEmpty(weibo.getOwnerAvatar()))
            GlideUtil.displayAvatar(weibo.getOwnerAvatar(), avatarView);
        nicknameTv.setText(weibo.getOwnerName());
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mModel.goUserHome(weibo.getUserId());
            }
        });
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputComment.getWindowToken(), 0);
    }

    /**
     * Builds the popup once, anchored at rootView for the comment field. The expression button's
     * selected state follows whether the popup is shown, and closing the soft keyboard also
     * dismisses the popup.
     */
    private void setupEmojiPop() {
        if (mEmojiPopWindow == null) {
            mEmojiPopWindow = EmojiPopup.Builder.fromRootView(findViewById(R.id.rootView))
                    .setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
                        @Override
                        public void onEmojiPopupShown() {
                            mExpressionBtn.setSelected(true);
                        }
                    })
                    .setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
                        @Override
                        public void onEmojiPopupDismiss() {
                            mExpressionBtn.setSelected(false);
                        }
                    })
                    .setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                        @Override
                        public void onKeyboardClose() {
                            mEmojiPopWindow.dismiss();
                        }
                    })
                    .build(mInputComment);
        }
    }

    @Override
    public Context getViewContext() {
        return this;
    }


    /**
     * Order matters: the window mode and layout come first, then the views, then intent parsing,
     * then the model. Event registration and the reply-target reset happen only when a post was
     * resolved; otherwise the activity finishes.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With adjust-resize the window shrinks above the keyboard, so the input bar stays
        // visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_dynamic_detail);
        initView();
        if (initDataContext(getIntent())) {
            initViewModel();

            // Listens for user and group info changes, handled in handle() and unregistered in
            // onDestroy.
            AppEventHub.getInstance().register(this, AppEvent.TYPE_USER_INFO_CHANGED, AppEvent.GROUP_INFO_CHANGED);
            mSelectReplyPos = NO_POSITION;
        } else {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes the emoji popup first and leaves the screen only on a second press.
        if (mEmojiPopWindow != null && mEmojiPopWindow.isShowing()) {
            mEmojiPopWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters in every case, including when onCreate finished early without registering.
        AppEventHub.getInstance().unregister(this);
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mDelDialog != null) {
            mDelDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        // Dismisses the popup before the activity is hidden.
        if (mEmojiPopWindow != null) {
            mEmojiPopWindow.dismiss();
        }
        super.onStop();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }

    /**
     * Posted so that the scroll runs after any pending layout of the inner list.
     */
    private void smoothScrollToPosition(final int position) {
        if (mCommentListView != null) {
            mCommentListView.post(new Runnable() {
                @Override
                public void run() {
                    mCommentListView.smoothScrollToPosition(position);
                }
            });
        }
    }

    /**
     * Same as the other overload, but the scroll waits the given number of milliseconds.
     */
    private void smoothScrollToPosition(final int position, long dleay) {
        if (mCommentListView != null) {
            mCommentListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCommentListView.smoothScrollToPosition(position);
                }
            }, dleay);

        }
    }

    @Override
    public int handle(Event event) {
        if (mWeibo != null) {
            switch (event.Type) {
                case AppEvent.TYPE_USER_INFO_CHANGED:
                case AppEvent.GROUP_INFO_CHANGED:
                    User user = EventUtils.resolveUserFromEvent(event);
                    if (user != null) {
                        if (mWeibo.getUserId().equals(user.getId())) {
                            CircleImageView avatarView = (CircleImageView) findViewById(R.id.avatar_iv);
                            TextView nicknameTv = (TextView) findViewById(R.id.nickname_tv);
                            GlideUtil.displayAvatar(user.getAvatar(), avatarView);
                            nicknameTv.setText(user.getNickName());
                        }
                        // no comments loaded yet: the adapter holds no list
                        List<Reply> replies = mAdapter.getItems() != null ? mAdapter.getItems() : new ArrayList<Reply>();
                        for (Reply d : replies) {
                            if (user.getId().equals(d.getCommentUserId())) {
                                d.setCommentNickName(user.getNickName());
                                d.setCommentUserAvatar(user.getAvatar());
                            }
                        }
                        mAdapter.notifyDataSetChanged();

                    }
                    break;
            }
        }
        return 0;
    }
}
