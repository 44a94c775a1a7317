/*
 * Shows a game's comment list and lets the user post, reply to and delete comments. A CommentModel
 * is created once the list view exists and the fragment is resumed or becomes visible; the
 * fragment then receives results through the CommentObserver callbacks (onStartExecuting,
 * onExecuteSuccess, onExecuteFail). Each successful add, delete or query rebuilds the whole
 * adapter from the returned paging context. Tapping a comment row stores its adapter position in
 * mSelectPosition. requestComment and the delete dialog both read that shared position, so it must
 * be reset once a reply is sent or the dialog closes.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ListView;

import com.dortera.transo.msg.content.element.At;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Text;
import com.pelvovio.R;
import com.torletor.SocialContext;
import com.torletor.data.bean.social.comment.AddCommentParam;
import com.torletor.data.bean.social.comment.Comment;
import com.torletor.data.bean.social.comment.DeleteCommentParam;
import com.torletor.data.bean.social.comment.QueryCommentParam;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.view.adapter.CommentAdapter;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.view.widget.LimitEditText;
import com.torletor.presentation.viewmodel.CommentModel;
import com.torletor.presentation.viewmodel.CommentObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.PageRequestContext;
import com.torletor.utils.SocialNavigator;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;
import com.widget.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class GameCommentFragment extends BaseMatchDetailFragment implements
        View.OnClickListener, ItemClickListener, XListView.IXListViewListener,
        CommentObserver {

    /**
     * Sentinel for mSelectPosition meaning no comment is targeted, so the next send is a plain
     * comment and not a reply.
     */
    private static final int NO_POSITION = -1;
    protected CommonDialog mDelDialog;

    private XListView mListView;
    protected CommentAdapter mAdapter = new CommentAdapter();
    protected CommentModel mModel;

    protected View mCommentLayout;
    protected View mBottomLayout;

    protected EmojiPopup mEmojiPopWindow;
    protected View mExpressionBTN;
    protected LimitEditText mInputEdit;
    protected View mSendBTN;
    protected View mRootView;
    /**
     * Adapter position of the tapped comment. It is set by handleItemClick, read by requestComment
     * and the delete dialog, and reset by clearInput, an avatar tap and dialog dismissal.
     */
    protected int mSelectPosition = NO_POSITION;
    /**
     * Height of the comment input bar, used as the list's bottom padding so the last rows are not
     * hidden behind the bar.
     */
    int mBottomPadding;

    /**
     * Posted to the UI thread because it is called from model callbacks; a null or empty adapter
     * shows the empty panel.
     */
    private void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isEmpty =
                        mAdapter == null || mAdapter.getCount() == 0;
                showView(R.id.EmptyPanel, isEmpty);
            }
        });
    }

    private void clearInput() {
        mInputEdit.setText(null);
        mSelectPosition = NO_POSITION;
    }

    /**
     * Builds a comment request for this fragment's scope; requestComment always passes type 0.
     */
    private AddCommentParam createAddParam(int type) {
        AddCommentParam param = new AddCommentParam();
        param.setScope(getCommentScope());
        param.setScopeId(getCommentScopeId());
        param.setType(type);
        param.setLongLat(DataUtils.getLongLat());
        return param;
    }

    /**
     * Runs from both onResume and setUserVisibleHint. The guard creates the model only once, and
     * only after initView has set mListView; the first load is a refreshing load of type 0.
     */
    private void initData() {
        if (mModel == null && mListView != null) {
            mModel = new CommentModel<>(this);

            loadComments(0, true);
        }
    }

    /**
     * 当用户点击评论列表时,设置提示语
     */
    private void setCommentHint(String hint) {
        // Clears any draft so the reply hint becomes visible.
        mInputEdit.setText(null);
        mInputEdit.setHint(hint);
    }

    /**
     * Scrolls after the given delay in milliseconds; handleItemClick passes 150 right after
     * opening the keyboard.
     */
    private void smoothScrollToPosition(final int position, final long delay) {
        final ListView listView = mListView;
        if (listView != null) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(position);
                }
            }, delay);
        }
    }

    /**
     * Ends both the refresh and the load-more animation, whichever one started the request.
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

    protected void deleteComment(long id, int type) {
        DeleteCommentParam param = new DeleteCommentParam();
        param.setId(id);
        param.setType(type);
        mModel.deleteComment(param);
    }

    protected String getCommentScope() {
        return "game";
    }

    /**
     * The scope id is the current match's group id, so getMatch() must return a match before any
     * load or send.
     */
    protected String getCommentScopeId() {
        return getMatch().getGroupId();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.frag_game_comment;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    /**
     * The position is stored before the view id is checked. An avatar tap clears it again, while a
     * row tap keeps it as the reply or delete target.
     */
    @Override
    public void handleItemClick(View view, int position, int type) {
        mSelectPosition = position;
        Comment comment = mAdapter.getItem(position);
        int id = view.getId();
        if (id == R.id.avatar_iv) {
            mSelectPosition = NO_POSITION;
            if (!TextUtils.isEmpty(comment.getCommenterId())) {
                SocialNavigator.getInstance().goUserHome(getActivity(),
                        comment.getCommenterId());
            }
        } else if (id == R.id.item_ll) {
            String commenterId = comment.getCommenterId();
            User user = comment.getUser();
            String nickname =
                    user == null ?
                            "" : user.getNickName();
            // The user's own comment opens the delete dialog; any other comment starts a reply
            // addressed to its author's nickname, or an empty name when the author has no user
            // object.
            if (TextUtils.equals(SocialContext.getInstance().getCurrentUserId(), commenterId)) {
                // 是自己
                showDeleteDialog();
            } else {
                setCommentHint("回复" + nickname);
                ViewUtil.showKeyboard(mInputEdit);
                smoothScrollToPosition(mSelectPosition, 150L);
            }
        }
    }

    @Override
    protected void initView() {
        mListView = (XListView) findViewById(R.id.ListView);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnableStrictly(true);
        // Applies whatever mBottomPadding holds now; the layout listener from setRootView
        // overwrites it after each layout pass.
        mListView.setPadding(0, 0, 0, mBottomPadding);

        mAdapter.setItemClickListener(this);
        mListView.setAdapter(mAdapter);

        // The first back press only closes an open emoji popup and consumes the key; otherwise the
        // key passes on.
        mInputEdit.setBackKeyListener(new LimitEditText.OnBackKeyListener() {
            @Override
            public boolean onBackKey(EditText editText, KeyEvent event) {
                if (mEmojiPopWindow != null && mEmojiPopWindow.isShowing()) {
                    mEmojiPopWindow.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Without a model there is nothing to load, so the pull animations are simply stopped to keep
     * them from spinning forever.
     */
    protected void loadComments(int type, boolean refresh) {
        if (mModel == null) {
            stopListView();
            return;
        }

        if (refresh) {
            // A refresh resets the paging context for this type so the query starts from the
            // beginning.
            mModel.getCommentContext(type).reset();
        }

        QueryCommentParam param = new QueryCommentParam();
        param.setType(type);
        param.setScope(getCommentScope());
        param.setScopeId(getCommentScopeId());
        // Asks for all comments in a single page.
        param.setLimit(Integer.MAX_VALUE);
        mModel.getComments(param);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden after any click except on the emoji button and the input field.
        boolean needHideKeyboard = true;
        int id = v.getId();

        if (id == R.id.expressionBtn) {
            needHideKeyboard = false;
            if (mEmojiPopWindow == null) {
                // The popup is built on first use and reused afterwards.
                mEmojiPopWindow = EmojiPopup.Builder.fromRootView(mRootView)
                        .setOnSoftKeyboardCloseListener(
                                new OnSoftKeyboardCloseListener() {
                                    @Override
                                    public void onKeyboardClose() {
                                        // Closing the soft keyboard also closes the popup.
                                        mEmojiPopWindow.dismiss();
                                    }
                                })
                        .setOnEmojiPopupShownListener(
                                new OnEmojiPopupShownListener() {
                                    @Override
                                    public void onEmojiPopupShown() {
                                        // Opens the keyboard if it is not already shown when the
                                        // popup appears, and marks the emoji button selected while
                                        // the popup is up.
                                        if (!ViewUtil
                                                .isKeyboardShown(getContext())) {
                                            ViewUtil.showKeyboard(mInputEdit);
                                        }
                                        mExpressionBTN.setSelected(true);
                                    }
                                })
                        .setOnEmojiPopupDismissListener(
                                new OnEmojiPopupDismissListener() {
                                    @Override
                                    public void onEmojiPopupDismiss() {
                                        mExpressionBTN.setSelected(false);
                                    }
                                })
                        .build(mInputEdit);
            }

            mEmojiPopWindow.toggle();
        } else if (id == R.id.sendBtn) {
            requestComment();
        } else if (id == R.id.inputComment_et) {
            needHideKeyboard = false;
            // Tapping the input field while the popup is open toggles it closed so typing returns
            // to the keyboard.
            if (mEmojiPopWindow != null && mEmojiPopWindow.isShowing()) {
                mEmojiPopWindow.toggle();
            }
        }
        if (needHideKeyboard) {
            ViewUtil.hideKeyboard(mInputEdit);
        }
    }

    @Override
    public void onExecuteFail(int action, Throwable e) {
        hideLoading();
        switch (action) {
            case TASK_ADD_COMMENT:
                showToast("评论失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSendBTN.setClickable(true);
                    }
                });
                break;
            case TASK_GET_COMMENTS:
                stopListView();
                checkEmpty();
                break;
            default:
                break;
        }
    }

    @Override
    public void onExecuteSuccess(int action, Object... result) {
        switch (action) {
            case TASK_ADD_COMMENT:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearInput();
                    }
                });
            case TASK_DELETE_COMMENT:
            case TASK_GET_COMMENTS:
                final PageRequestContext requestContext = (PageRequestContext) result[0];
                if (requestContext != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateComments(requestContext);
                        }
                    });
                }

                stopListView();
                break;
            default:
                break;
        }
        // Pairs with showLoading in onStartExecuting for every action.
        hideLoading();
    }

    @Override
    public void onLoadMore() {
        loadComments(0, false);
    }

    @Override
    public void onRefresh() {
        loadComments(0, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onStartExecuting(int action) {
        showLoading();
    }

    @Override
    public void onUserUpdate(final User user) {
        // Passes profile changes to the adapter so visible rows can show the new user data.
        if (mAdapter != null && user != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.onUserUpdate(user);
                }
            });
        }
    }

    /**
     * Sends the input text, or warns and re-enables the send button when it is empty.
     */
    protected void requestComment() {
        if (mModel == null)
            return;

        String content = mInputEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入评论内容");
            mSendBTN.setClickable(true);
            return;
        }

        List<Element> elements = new ArrayList<>();
        // 在屏幕上捕获到需要@的用户，确认是@的用户存在
        if (mSelectPosition != NO_POSITION) {
            Comment comment = mAdapter.getItem(mSelectPosition);
            User user = comment.getUser();
            if (user != null) {
                At at = new At(user.getNickName());
                at.setUserId(user.getId());
                elements.add(at);
                if (!TextUtils.equals(SocialContext.getInstance().getCurrentUserId(), user.getId())) {
                    content = "回复@" + user.getNickName() + ":" + content;
                }
            }
        }

        // The text element always comes last, after any At.
        elements.add(new Text(content));

        AddCommentParam param = createAddParam(0);
        param.setContent(elements);
        mModel.addComment(param);
    }

    /**
     * Finds the bar, input and button views in the supplied root and routes their clicks to
     * onClick. Input is capped at 400 characters.
     */
    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        mRootView = rootView;
        mCommentLayout = rootView.findViewById(R.id.CommentLayout);
        mBottomLayout = rootView.findViewById(R.id.BottomBar);
        mExpressionBTN = rootView.findViewById(R.id.expressionBtn);
        mInputEdit = (LimitEditText) rootView.findViewById(R.id.inputComment_et);
        mSendBTN = rootView.findViewById(R.id.sendBtn);
        mInputEdit.setMaxLimitCount(400);

        mInputEdit.setOnClickListener(this);
        mExpressionBTN.setOnClickListener(this);
        mSendBTN.setOnClickListener(this);

        // 布局完成后按评论栏高度设置列表底部内边距
        ViewTreeObserver observer = mCommentLayout.getViewTreeObserver();
        if (observer != null) {
            // The listener is not removed, so it runs on every layout pass and keeps the list's
            // bottom padding equal to the comment bar's current height.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mBottomPadding = mCommentLayout.getHeight();

                    if (mListView != null) {
                        mListView.setPadding(
                                mListView.getPaddingLeft(),
                                mListView.getPaddingTop(),
                                mListView.getPaddingRight(),
                                mBottomPadding);
                    }
                }
            });
        }

    }

    /**
     * Becoming visible may trigger the first load; visibility also decides which bottom bar is
     * shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            initData();
        }

        switchBottomLayout(isVisibleToUser);
    }

    /**
     * The dialog is created once, and its listener reads mSelectPosition only when a button is
     * clicked.
     */
    protected void showDeleteDialog() {
        if (mDelDialog == null) {
            mDelDialog = new CommonDialog(getActivity(),
                    new CommonDialog.OnClickListener() {

                        @Override
                        public void onDialogClick(View view, Dialog dg) {
                            int id = view.getId();
                            // Only the delete button removes the comment; any other click just
                            // closes the dialog.
                            if (id == R.id.delete_tv) {
                                Comment comment = mAdapter
                                        .getItem(mSelectPosition);
                                deleteComment(comment.getId(),
                                        comment.getType());
                            }
                            dg.dismiss();
                            // The target is cleared whichever button closed the dialog.
                            mSelectPosition = NO_POSITION;
                        }
                    });
            mDelDialog.setContentView(R.layout.dialog_dynamic_comment_delete);
        }
        mDelDialog.show();
    }

    /**
     * The comment bar and the other bottom bar are never shown together: visible shows the comment
     * bar, hidden shows the other one.
     */
    protected void switchBottomLayout(boolean isVisibleToUser) {
        if (mCommentLayout != null) {
            mCommentLayout.setVisibility(
                    isVisibleToUser ?
                            View.VISIBLE : View.GONE);
        }
        if (mBottomLayout != null) {
            mBottomLayout.setVisibility(
                    isVisibleToUser ?
                            View.GONE : View.VISIBLE);
        }
    }

    /**
     * Replaces the adapter contents with the full list from the context rather than appending.
     */
    protected void updateComments(PageRequestContext<Comment> context) {
        // 更新列表
        CommentAdapter adapter = mAdapter;
        adapter.setItemClickListener(this);
        adapter.removeAll();

        if (context.getCount() > 0) {
            adapter.add(context.getList());
        }

        // Pull-to-load-more stays enabled only while the server reports more pages.
        mListView.setPullLoadEnableStrictly(context.isHasMore());
        adapter.notifyDataSetChanged();
        checkEmpty();
    }
}
