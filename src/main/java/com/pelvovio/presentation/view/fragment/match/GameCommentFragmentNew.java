/*
 * Shows the comment list for the current match and the input bar used to post, reply to and delete
 * comments. A CommentModel is created once, when the fragment is visible or resumed and its list
 * view exists, and page 0 is then loaded. Results come back through the CommentObserver callbacks,
 * which replace the whole adapter content on the UI thread. The selected row in mSelectPosition
 * links a list click to the reply text or the delete dialog. setRootView must run before initView,
 * because the emoji popup is built from views found there.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.transo.msg.Message;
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
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.view.widget.LimitEditText;
import com.torletor.presentation.view.widget.text.AtClickSpan;
import com.torletor.presentation.viewmodel.CommentModel;
import com.torletor.presentation.viewmodel.CommentObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.PageRequestContext;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.widget.adapterview.adapter.AbstractRecyclerAdapter;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.adapterview.viewholder.BaseRecyclerViewHolder;
import com.widget.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 赛况-》评论
 */
public class GameCommentFragmentNew extends BaseMatchDetailFragment implements View.OnClickListener, ItemClickListener, CommentObserver {

    /**
     * Stays null until initData runs, and every request method returns early or depends on it
     * being set.
     */
    protected CommentModel mModel;

    protected MyCommentAdapter mAdapter = new MyCommentAdapter();

    private RecyclerView mListView;

    protected EmojiPopup mEmojiPopWindow;

    protected View mExpressionBTN;

    protected LimitEditText mInputEdit;

    protected View mSendBTN;

    /**
     * mCommentLayout holds the input bar and mBottomLayout the alternative bottom bar;
     * switchBottomLayout shows exactly one of them.
     */
    protected View mCommentLayout, mBottomLayout;

    private static final int NO_POSITION = -1;

    /**
     * Adapter index of the comment being replied to or deleted; NO_POSITION means a new top-level
     * comment.
     */
    protected int mSelectPosition = NO_POSITION;

    protected CommonDialog mDelDialog;

    protected View mRootView;

    @Override
    protected int getLayoutResource() {
        return R.layout.frag_game_comment_new;
    }

    /**
     * Posts to the UI thread because it is also called from model callbacks.
     */
    private void checkEmpty() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean bempty;

                if (mAdapter == null || mAdapter.getItemCount() == 0) {
                    bempty = true;
                } else {
                    bempty = false;
                }

                showView(R.id.EmptyPanel, bempty);

            }
        });
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }


    /**
     * Creates the model only once, and only after initView has found the list; later calls from
     * onResume or visibility changes do nothing.
     */
    private void initData() {
        if (mModel == null && mListView != null) {
            mModel = new CommentModel(this);
            loadComments(0, true);
        }
    }

    @Override
    protected void initView() {

        mListView = (RecyclerView) findViewById(R.id.ListView);
        // Uses the input bar height measured in setRootView's layout listener; it is 0 if no
        // layout has happened yet.
        mListView.setPadding(0, 0, 0, mBottomPadding);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(manager);
        mAdapter.setItemClickListener(this);
        mListView.setAdapter(mAdapter);

        // Needs mRootView and mInputEdit, which setRootView assigns.
        setupEmojiPop();

    }

    private void stopListView() {

    }

    /**
     * page is passed as the query type and selects which PageRequestContext the model resets; a
     * refresh clears that context before the new query.
     */
    protected void loadComments(int page, boolean refresh) {

        if (mModel == null) {
            stopListView();
            return;
        }

        if (refresh) {
            mModel.getCommentContext(page).reset();
        }

        QueryCommentParam param = new QueryCommentParam();
        param.setType(page);
        param.setScope(getCommentScope());
        param.setScopeId(getCommentScopeId());
        param.setLimit(0);

        mModel.getComments(param);
    }

    @Override
    public void onUserUpdate(final User user) {

        if (mAdapter != null && user != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.onUserUpdate(user);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expressionBtn:
                mEmojiPopWindow.toggle();
                break;
            case R.id.sendBtn:
                requestComment();
                // The keyboard is hidden right after the request is queued, whatever the outcome
                // of the request.
                ViewUtil.hideKeyboard(mInputEdit);
                break;
            default:
                break;
        }
    }


    protected String getCommentScope() {
        return "game";
    }

    protected String getCommentScopeId() {
        return getMatch().getGroupId();
    }

    /**
     * A reply adds an At element for the selected comment's author before the text. For example,
     * replying to "Tom" with "hi" sends At("Tom") plus Text("回复@Tom:hi"); when the selected author
     * is the current user, the prefix is left out.
     */
    protected void requestComment() {

        if (mModel == null) return;

        String string = mInputEdit.getText().toString();

        // Empty input only shows a toast and makes the send button clickable again; no request is
        // made.
        if (TextUtils.isEmpty(string)) {
            showToast("请输入评论内容");
            mSendBTN.setClickable(true);
            return;
        }

        List<Element> elements = new ArrayList<>();
        if (mSelectPosition != NO_POSITION) {
            // Reads the author from the adapter at the stored index, so the selection must still
            // match the current list.
            User user = mAdapter.getItem(mSelectPosition).getUser();

            if (user != null) {

                At at = new At(user.getNickName());
                at.setUserId(user.getId());
                elements.add(at);
                String msgName = user.getNickName();

                if (!TextUtils.equals(SocialContext.getInstance().getCurrentUserId(), user.getId())) {

                    String formatString = "回复@" + msgName + ":" + string;
                    string = formatString;
                }
            }
        }

        Element element = new Text(string);
        elements.add(element);

        AddCommentParam param = createAddParam(0);
        param.setContent(elements);
        mModel.addComment(param);
    }

    /**
     * page is sent as the delete type; the dialog passes the comment's own type here.
     */
    protected void deleteComment(long id, int page) {
        final DeleteCommentParam param = new DeleteCommentParam();
        param.setId(id);
        param.setType(page);
        mModel.deleteComment(param);
    }

    private AddCommentParam createAddParam(int page) {
        AddCommentParam param = new AddCommentParam();
        param.setScope(getCommentScope());
        param.setScopeId(getCommentScopeId());
        param.setType(page);
        // Each added comment carries the device location from DataUtils.
        param.setLongLat(DataUtils.getLongLat());
        return param;
    }

    private void clearInput() {
        mInputEdit.setText(null);
    }

    @Override
    public void onStartExecuting(int flowId) {

    }

    @Override
    public void onExecuteSuccess(int flowId, final Object... args) {

        switch (flowId) {
            case TASK_ADD_COMMENT:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearInput();
                    }
                });
                // an added comment also refreshes the list
            case TASK_DELETE_COMMENT:
            case TASK_GET_COMMENTS:
                // For these three flows args[0] is expected to be the PageRequestContext holding
                // the refreshed list.
                final PageRequestContext requestContext = (PageRequestContext) args[0];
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

        // Runs for every flow id, including unknown ones.
        hideLoading();

    }

    /**
     * Replaces rather than appends, so the adapter always mirrors the request context's full list.
     * Clearing the selection here stops an old index from pointing at a different comment after
     * the reload.
     */
    protected void updateComments(PageRequestContext<Comment> requestContext) {
        MyCommentAdapter adapter = mAdapter;
        adapter.setItemClickListener(this);
        mSelectPosition = NO_POSITION;
        adapter.removeAll();
        if (requestContext.getCount() > 0) {
            adapter.add(requestContext.getList());
        }

        adapter.notifyDataSetChanged();

        checkEmpty();

    }

    @Override
    public void onExecuteFail(int flowId, Throwable error) {
        hideLoading();

        switch (flowId) {
            // Re-enables the send button on failure so the user can try again.
            case TASK_ADD_COMMENT:

                showToast("评论失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSendBTN.setClickable(true);
                    }
                });
                break;

            // A failed load keeps the current items and only updates the empty panel.
            case TASK_GET_COMMENTS:
                stopListView();
                checkEmpty();
                break;

            default:
                break;
        }
    }

    /**
     * Last measured height of the input bar, kept so initView can apply it if it runs after the
     * first layout.
     */
    int mBottomPadding;

    @Override
    public void setRootView(View view) {
        super.setRootView(view);

        mRootView = view;

        mCommentLayout = view.findViewById(R.id.CommentLayout);
        mBottomLayout = view.findViewById(R.id.BottomBar);

        mExpressionBTN = view.findViewById(R.id.expressionBtn);
        mInputEdit = (LimitEditText) view.findViewById(R.id.inputComment_et);
        mSendBTN = view.findViewById(R.id.sendBtn);

        // Limits comment input to 400 characters.
        mInputEdit.setMaxLimitCount(400);

        mExpressionBTN.setOnClickListener(this);
        mSendBTN.setOnClickListener(this);

        // The listener stays registered and runs on every layout pass. Each time it sets the
        // list's bottom padding to the input bar height, so the last comments can scroll clear of
        // the bar.
        ViewTreeObserver vto = mCommentLayout.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mBottomPadding = mCommentLayout.getHeight();
                    if (mListView != null) {
                        mListView.setPadding(0, 0, 0, mCommentLayout.getHeight());
                    }
                }
            });
        }
    }

    /**
     * Built once and tied to mInputEdit. The expression button's selected state follows the popup,
     * and the popup closes when the soft keyboard closes.
     */
    private void setupEmojiPop() {
        if (mEmojiPopWindow == null) {
            mEmojiPopWindow = EmojiPopup.Builder.fromRootView(mRootView).setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
                @Override
                public void onEmojiPopupShown() {
                    mExpressionBTN.setSelected(true);
                }
            }).setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
                @Override
                public void onEmojiPopupDismiss() {
                    mExpressionBTN.setSelected(false);
                }
            }).setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                @Override
                public void onKeyboardClose() {
                    mEmojiPopWindow.dismiss();
                }
            }).build(mInputEdit);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) initData();
        // The input bar is shown only while the fragment is visible to the user; otherwise the
        // other bottom bar is shown.
        switchBottomLayout(isVisibleToUser);
    }

    protected void switchBottomLayout(boolean flag) {

        if (mCommentLayout != null) {
            mCommentLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
        }

        if (mBottomLayout != null) {
            mBottomLayout.setVisibility(!flag ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        initData();
    }

    /**
     * The position is stored first, so the delete dialog and requestComment later act on this row.
     * An avatar tap clears it again and opens the commenter's home page only when a commenter id
     * exists.
     */
    @Override
    public void handleItemClick(View view, int position, int id) {
        mSelectPosition = position;
        Comment comment = mAdapter.getItem(position);

        switch (view.getId()) {
            case R.id.avatar_iv:
                mSelectPosition = NO_POSITION;
                if (!TextUtils.isEmpty(comment.getCommenterId())) {
                    SocialNavigator.getInstance().goUserHome(getActivity(), comment.getCommenterId());
                }
                break;
            case R.id.item_ll:
                String commentId = comment.getCommenterId();
                User user = comment.getUser();
                String nikeName = user == null ? "" : user.getNickName();

                // Tapping your own comment offers deletion. Tapping someone else's comment sets up
                // a reply, opens the keyboard and scrolls to the row after 150 ms.
                if (TextUtils.equals(SocialContext.getInstance().getCurrentUserId(), commentId)) {
                    showDeleteDialog();
                    setCommentHint("回复");
                } else {
                    setCommentHint("回复" + nikeName);
                    ViewUtil.showKeyboard(mInputEdit);
                    smoothScrollToPosition(mSelectPosition, 150);
                }
                break;
        }
    }

    /**
     * Clears any draft, because the draft was written for the previous target.
     */
    private void setCommentHint(String hint) {
        mInputEdit.setText(null);
        mInputEdit.setHint(hint);
    }

    /**
     * The dialog is created once and reused. On a delete click it reads mSelectPosition at that
     * moment, not at the time it was created.
     */
    protected void showDeleteDialog() {
        if (mDelDialog == null) {
            mDelDialog = new CommonDialog(getActivity(), new CommonDialog.OnClickListener() {
                @Override
                public void onDialogClick(View view, Dialog dialog) {
                    if (view.getId() == R.id.delete_tv) {
                        Comment comment = mAdapter.getItem(mSelectPosition);
                        deleteComment(comment.getId(), comment.getType());
                    }
                    dialog.dismiss();
                }
            });
            mDelDialog.setContentView(R.layout.dialog_dynamic_comment_delete);
        }

        mDelDialog.show();
    }

    /**
     * Posted with a delay so the scroll can run after the keyboard has started changing the
     * layout; it is skipped if the list is not set up.
     */
    private void smoothScrollToPosition(final int position, long delay) {
        final RecyclerView listView = mListView;

        if (listView != null) {

            listView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    listView.smoothScrollToPosition(position);
                }
            }, delay);
        }
    }

    private class MyCommentAdapter extends
            AbstractRecyclerAdapter<Comment, ViewHolder> {

        /**
         * Cache of users fetched through UserCenter, keyed by user id.
         */
        private HashMap<String, User> mMap = new HashMap<String, User>();

        public ItemClickListener mListener;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getInflater(parent.getContext()).inflate(R.layout.item_game_comment, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Only replaces users already in the cache, and then redraws all rows; an update for an
         * uncached user is ignored.
         */
        public void onUserUpdate(User user) {

            if (mMap.get(user.getId()) != null) {
                mMap.put(user.getId(), user);
                notifyDataSetChanged();
            }
        }

        /**
         * Looks up the user in order: the adapter cache, then the comment's own user, then
         * UserCenter. A fetched user is stored on the comment and in the cache, so later binds
         * avoid another request. A comment with an empty commenter id renders no user.
         */
        protected void requestRenderUser(final Comment comment, final ViewHolder holder) {

            final String commentId = comment.getCommenterId();

            if (TextUtils.isEmpty(commentId)) return;

            User user = mMap.get(commentId);

            if (user == null) {
                user = comment.getUser();
            }

            if (user != null) {
                comment.setUser(user);
                holder.renderUser(comment, user);
            } else {
                // Blanks the name and avatar while the fetch runs, so a recycled holder does not
                // keep showing the previous comment's user.
                holder.mNameView.setText("");
                holder.mAvatarView.setImageDrawable(null);
                UserCenter.getInstance().getUser(commentId, false,
                        new ICallback<User>() {

                            @Override
                            public void onFail(Throwable e) {
                                if (e != null) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onSuccess(User resp) {
                                if (resp != null) {
                                    comment.setUser(resp);
                                    // Cached by the returned user's id, which is the key later
                                    // lookups and onUserUpdate use.
                                    mMap.put(resp.getId(), resp);
                                    holder.renderUser(comment, resp);
                                }
                            }
                        });
            }
        }

        /**
         * Also keeps the listener in a public field, because ViewHolder.onClick reads it from
         * there.
         */
        @Override
        public void setItemClickListener(ItemClickListener listener) {
            super.setItemClickListener(listener);
            this.mListener = listener;
        }

    }

    private class ViewHolder extends BaseRecyclerViewHolder<Comment> implements View.OnClickListener {

        ImageView mAvatarView;

        TextView mNameView;

        TextView mTimeView;

        TextView mContentView;

        /**
         * Position at the last bind; clicks report it to the listener.
         */
        int mPosition;

        /**
         * Comment last bound to this holder; renderUser compares against it to drop stale
         * asynchronous results.
         */
        Comment mData;

        public ViewHolder(View view) {
            super(view);

            mAvatarView = (ImageView) view.findViewById(R.id.avatar_iv);
            mNameView = (TextView) view.findViewById(R.id.nickname_tv);
            mContentView = (TextView) view.findViewById(R.id.replyContent_tv);
            mTimeView = (TextView) view.findViewById(R.id.time_tv);

            findViewById(R.id.item_ll).setOnClickListener(this);
            mAvatarView.setOnClickListener(this);
        }

        @Override
        public void bindData(Comment data, int position) {
            mPosition = position;
            mData = data;
            // May render at once from the cache, or later when a UserCenter request finishes.
            mAdapter.requestRenderUser(data, this);

            mTimeView.setText(TimeUtils.convertTime(data.getTime()));

            renderContent(data);

        }

        private AtClickSpan getAtClickSpan(String userId) {
            return new AtClickSpan(userId);
        }

        private SpannableString getSpanStr(String originalText) {
            return new SpannableString(originalText);
        }

        private void renderContent(Comment comment) {
            mContentView.setText("");
            List<Element> list = Message.parseContent(comment.getContent());
            if (list == null || list.size() == 0) return;

            String originalText = "";

            for (Element element : list) {
                if ("txt".equals(element.Type)) {
                    originalText = element.getSource();
                    mContentView.setText(originalText);
                }
            }

            SpannableString string = getSpanStr(originalText);

            for (Element element : list) {
                if ("at".equals(element.Type)) {
                    At at = (At) element;
                    Pattern pattern = Pattern.compile("@" + Pattern.quote(at.getSource()));
                    Matcher atMatch = pattern.matcher(originalText);
                    while (atMatch.find()) {
                        AtClickSpan span = getAtClickSpan(at.getUserId());
                        replaceStringBySpan(string, span, atMatch.start(), atMatch.end());
                    }
                    mContentView.setText(string);
                    // LinkMovementMethod is needed for the clickable spans to receive taps.
                    mContentView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }

        private void replaceStringBySpan(SpannableString string, ClickableSpan span, int start, int end) {
            string.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        @Override
        public void unbindData() {

        }

        @Override
        public void onClick(View v) {
            ItemClickListener listener = mAdapter.mListener;
            if (listener != null) {
                // The bound position is passed as both the position and the id.
                listener.handleItemClick(v, mPosition, mPosition);
            }
        }

        public void renderUser(final Comment comment, User user) {
            // The holder may have been rebound to another comment before a fetch finished; in that
            // case the result is not drawn.
            if (mData != comment) {
                return;
            }

            if (!TextUtils.isEmpty(user.getAvatar())) {
                GlideUtil.displayAvatar(user.getAvatar(), mAvatarView);
            } else {
                mAvatarView.setImageDrawable(null);
            }

            mNameView.setText(user.getNickName());
        }
    }

}
