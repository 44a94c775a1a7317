/*
 * Runs a comment screen: it loads, adds and deletes comments through a CommentModel and shows the
 * results in a subclass's ListView adapter. The subclass supplies the scope, scope id, list,
 * adapter and root view. Tapping a row either starts a reply to that comment or, for the user's
 * own comment, opens a delete dialog. mSelectPosition records which row is targeted and is shared
 * by the item click handler, requestComment and the dialog. Model results come back through
 * onExecuteSuccess and onExecuteFail, which post list refreshes and input resets to the UI thread.
 */
package com.torletor.presentation.view.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.dortera.transo.msg.content.element.At;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Text;
import com.torletor.R;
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
import com.torletor.utils.DataUtils;
import com.torletor.utils.PageRequestContext;
import com.torletor.utils.SocialNavigator;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCommentFragment<MODEL extends CommentModel> extends FragmentBase implements
        CommentObserver, View.OnClickListener, ItemClickListener {

    private static final int NO_POSITION = -1;
    /**
     * Adapter position of the comment being replied to or deleted; NO_POSITION means a new
     * top-level comment.
     */
    protected int mSelectPosition = NO_POSITION;
    protected View mExpressionBTN;
    protected View mSendBTN;
    protected LimitEditText mInputEdit;
    protected EmojiPopup mEmojiPopWindow;
    protected CommonDialog mDelDialog;

    /**
     * Fills in the fields every new comment shares: the subclass scope, the scope id, the given
     * type and the current location from DataUtils.
     */
    private AddCommentParam createAddParam(int type) {
        AddCommentParam param = new AddCommentParam();
        param.setScope(getCommentScope());
        param.setScopeId(getCommentScopeId());
        param.setType(type);
        param.setLongLat(DataUtils.getLongLat());

        return param;
    }

    protected abstract String getCommentScope();

    protected abstract String getCommentScopeId();

    protected abstract View getRootView();

    /**
     * Clears any half-typed text as well, so a reply never starts with leftover input.
     */
    private void setCommentHint(String hint) {
        mInputEdit.setText(null);
        mInputEdit.setHint(hint);
    }

    /**
     * Scrolls on the list's own message queue after the delay; does nothing if the subclass has no
     * list.
     */
    private void smoothScrollToPosition(final int position, long delay) {
        final ListView list = getCommentListView();
        if (list != null) {
            list.postDelayed(new Runnable() {
                @Override
                public void run() {
                    list.smoothScrollToPosition(position);
                }
            }, delay);
        }
    }

    protected abstract ListView getCommentListView();

    /**
     * Casts the generic view model; a null model passes through, and every caller here checks for
     * it.
     */
    @SuppressWarnings("unchecked")
    protected MODEL getModel() {
        return (MODEL) getViewModel();
    }

    public abstract CommentAdapter getCommentAdapter();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain these three ids; if one is missing, the setter calls below
        // throw.
        mExpressionBTN = (View) findViewById(R.id.expressionBtn);
        mInputEdit = (LimitEditText) findViewById(R.id.inputComment_et);
        // Limits the comment input to 400 on the LimitEditText.
        mInputEdit.setMaxLimitCount(400);
        mInputEdit.setOnClickListener(this);
        mSendBTN = (View) findViewById(R.id.sendBtn);
        mSendBTN.setOnClickListener(this);
        mExpressionBTN.setOnClickListener(this);
    }

    /**
     * Called after the default fields are set, so subclasses can override or add to them before
     * the request goes out.
     */
    protected void onConfigAddCommentParam(AddCommentParam param) {}

    protected void onConfigGetCommentParam(QueryCommentParam param) {}

    protected void loadComments(int type, boolean reset) {
        MODEL model = getModel();
        if (model == null)
            return;

        // A reset clears the model's paging context for this type, so the next query starts again
        // from the first page.
        if (reset) {
            model.getCommentContext(type).reset();
        }

        QueryCommentParam param = new QueryCommentParam();
        param.setType(type);
        param.setScope(getCommentScope());
        param.setScopeId(getCommentScopeId());
        onConfigGetCommentParam(param);

        model.getComments(param);
    }

    /**
     * Stops early if the session check fails, then builds the message as a list of content
     * elements and hands it to the model.
     */
    protected void requestComment() {
        if (!SocialContext.getInstance().checkSession(getActivity())) {
            return;
        }
        String content = mInputEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入评论内容");
            // The early exit makes the send button clickable again; the add-failure path in
            // onExecuteFail does the same.
            mSendBTN.setClickable(true);
            return;
        }
        List<Element> elements = new ArrayList<>();
        // Reply case: an At element naming the target comes before the text, and text to another
        // user gets a prefix. For example, with nickname Ann and input hi, the content becomes
        // 回复@Ann:hi. If the target is the current user, the text stays as typed.
        if (mSelectPosition != NO_POSITION) {
            CommentAdapter adapter = getCommentAdapter();
            Comment comment = adapter.getItem(mSelectPosition);
            User user = comment.getUser();
            if (user != null) {
                At at = new At(user.getNickName());
                at.setUserId(user.getId());
                elements.add(at);
                content = TextUtils.equals(SocialContext.getInstance().getCurrentUserId(),
                        user.getId()) ? content : "回复@" + user.getNickName() + ":" + content;
            }
        }
        elements.add(new Text(content));
        AddCommentParam param = createAddParam(Comment.TYPE_COMMON);
        param.setContent(elements);
        // Runs after the content is set, so subclasses can still change any field.
        onConfigAddCommentParam(param);

        MODEL model = getModel();
        if (model != null) {
            model.addComment(param);
        }
    }

    protected void deleteComment(long id, int type) {
        MODEL model = getModel();
        if (model != null) {
            DeleteCommentParam param = new DeleteCommentParam();
            param.setId(id);
            param.setType(type);
            model.deleteComment(param);
        }
    }

    /**
     * Rebuilds the adapter from the full context list instead of appending; an empty context
     * leaves an empty list. The item listener is attached again on every refresh.
     */
    protected void updateComments(PageRequestContext<Comment> context) {

        CommentAdapter adapter = getCommentAdapter();
        adapter.setItemClickListener(this);
        adapter.removeAll();
        if (context.getCount() > 0) {
            adapter.add(context.getList());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void handleItemClick(View v, int position, int subPosition) {

        // Stored before the switch so a later send or delete knows the target; the avatar case
        // clears it again.
        mSelectPosition = position;
        CommentAdapter adapter = getCommentAdapter();
        Comment comment = adapter.getItem(position);
        switch (v.getId()) {
            case R.id.avatar_iv:
                // Opening a profile is not a reply, so the selection is dropped; an empty
                // commenter id skips navigation.
                mSelectPosition = NO_POSITION;
                if (!TextUtils.isEmpty(comment.getCommenterId())) {
                    SocialNavigator.getInstance().goUserHome(getActivity(), comment.getCommenterId());
                }
                break;
            case R.id.item_ll:
                String commenterId = comment.getCommenterId();
                User user = comment.getUser();
                // A missing user falls back to the anonymous label in the hint.
                String userName = user != null ? user.getNickName() : "匿名";
                if (!TextUtils.equals(SocialContext.getInstance().getCurrentUserId(), commenterId)) {
                    setCommentHint("回复" + userName);
                    ViewUtil.showKeyboard(mInputEdit);
                    // Scrolls the tapped row into view 150 ms after the keyboard is asked to open.
                    smoothScrollToPosition(mSelectPosition, 150);
                } else {
                    // Tapping your own comment offers to delete it instead of replying, and keeps
                    // mSelectPosition for the dialog.
                    showDeleteDialog();
                }
                break;
            default:
                break;
        }
    }

    protected void showDeleteDialog() {

        // Created once and reused; the listener reads mSelectPosition when it is clicked, not when
        // the dialog is built, so it always targets the latest selection.
        if (mDelDialog == null) {
            mDelDialog = new CommonDialog(getActivity(), new CommonDialog.OnClickListener() {
                @Override
                public void onDialogClick(View v, Dialog dlg) {
                    int id = v.getId();
                    switch (id) {
                        case R.id.delete_tv:
                            CommentAdapter adapter = getCommentAdapter();
                            Comment comment = adapter.getItem(mSelectPosition);
                            deleteComment(comment.getId(), comment.getType());
                            break;
                        default:
                            break;
                    }
                    // Every dialog button, delete or not, clears the selection and closes the
                    // dialog.
                    mSelectPosition = NO_POSITION;
                    dlg.dismiss();
                }
            });
            mDelDialog.setContentView(R.layout.dialog_dynamic_comment_delete);
        }
        mDelDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden after any click except a tap on the input or the emoji button.
        boolean hide = true;
        switch (v.getId()) {
            case R.id.sendBtn:
                requestComment();
                break;

            case R.id.inputComment_et:
                // Tapping the input while the emoji panel is open closes the panel and leaves the
                // keyboard up.
                if (mEmojiPopWindow != null && mEmojiPopWindow.isShowing()) {
                    mEmojiPopWindow.toggle();
                }
                hide = false;
                break;

            case R.id.expressionBtn:
                // The popup is built on first use on the subclass root view, bound to the input
                // field.
                if (mEmojiPopWindow == null) {
                    mEmojiPopWindow = EmojiPopup.Builder.fromRootView(getRootView())
                            .setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {

                                @Override
                                public void onKeyboardClose() {
                                    // When the soft keyboard closes, the emoji panel is dismissed
                                    // with it.
                                    mEmojiPopWindow.dismiss();
                                }
                            }).setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {

                                @Override
                                public void onEmojiPopupShown() {
                                    // The panel is shown together with the keyboard, and the emoji
                                    // button looks selected while the panel is open.
                                    if (!ViewUtil.isKeyboardShown(getContext())) {
                                        ViewUtil.showKeyboard(mInputEdit);
                                    }
                                    mExpressionBTN.setSelected(true);
                                }
                            }).setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {

                                @Override
                                public void onEmojiPopupDismiss() {
                                    mExpressionBTN.setSelected(false);
                                }
                            }).build(mInputEdit);
                }
                mEmojiPopWindow.toggle();
                hide = false;
                break;

            default:
                break;
        }

        if (hide) {
            ViewUtil.hideKeyboard(mInputEdit);
        }
    }

    @Override
    public void onExecuteSuccess(int code, Object... object) {

        switch (code) {

            // No break on purpose: an added comment clears the input and then runs the refresh
            // path below. object[0] must therefore be a PageRequestContext for all three codes.
            case TASK_ADD_COMMENT:
                // This reset is posted before the refresh below, so on the UI thread the input
                // clears before the list redraws.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mInputEdit.setText(null);
                        mSelectPosition = NO_POSITION;
                    }
                });
                // after adding, the list is refreshed as well

            case TASK_DELETE_COMMENT:
            case TASK_GET_COMMENTS:
                // A null context skips the refresh but still ends this case normally.
                final PageRequestContext context = (PageRequestContext) object[0];
                if (context != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateComments(context);
                        }
                    });
                }
                break;

            default:
                super.onExecuteSuccess(code, object);
                break;
        }
    }

    @Override
    public void onExecuteFail(int code, Throwable error) {

        switch (code) {

            // A failed add shows a toast and makes the send button clickable again so the user can
            // retry.
            case TASK_ADD_COMMENT:
                showToast("评论失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSendBTN.setClickable(true);
                    }
                });
                break;

            default:
                super.onExecuteFail(code, error);
                break;
        }
        // Runs for every failure code, including those handled by super.
        hideLoading();
    }

    @Override
    public void onUserUpdate(final User user) {

        // Refreshes user details in the adapter on the UI thread, and does nothing if there is no
        // user or no adapter.
        if (user != null) {
            final CommentAdapter adapter = getCommentAdapter();
            if (adapter != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.onUserUpdate(user);
                    }
                });
            }
        }
    }
}
