/*
 * Sends comment requests through SocialHttpGate and reports each one to a CommentObserver by task
 * id. Comment lists are kept per comment type in CommentRequestContext pages that are created on
 * first use. Fetching fills a page, adding prepends to it and deleting removes from it, and the
 * same context object is handed to the observer as the result. Like state is mirrored locally
 * through CommentLikeHelper when a like is added or removed. The model also listens for user and
 * group info changes and passes the resolved user to the observer.
 */
package com.torletor.presentation.viewmodel;

import android.util.SparseArray;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.torletor.data.bean.social.comment.AddCommentParam;
import com.torletor.data.bean.social.comment.Comment;
import com.torletor.data.bean.social.comment.CommentArrayResp;
import com.torletor.data.bean.social.comment.CommentSummaryResp;
import com.torletor.data.bean.social.comment.DeleteCommentParam;
import com.torletor.data.bean.social.comment.GetCommentSummaryParam;
import com.torletor.data.bean.social.comment.QueryCommentParam;
import com.torletor.data.bean.user.User;
import com.torletor.data.db.entity.CommentLike;
import com.torletor.data.db.helper.CommentLikeHelper;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.utils.EventUtils;
import com.torletor.utils.PageRequestContext;

import java.util.List;

public class CommentModel<OBSERVER extends CommentObserver> extends BaseViewModel<OBSERVER>
        implements EventHandler {

    /**
     * Holds one page context per comment type, keyed by the type int and created on first use by
     * getCommentContext.
     */
    private SparseArray<CommentRequestContext> mContextArray;

    public CommentModel(OBSERVER observer) {
        super(observer);

        mContextArray = new SparseArray<>(3);

        // user update events
        AppEventHub.getInstance().register(this, AppEvent.TYPE_USER_INFO_CHANGED, AppEvent.GROUP_INFO_CHANGED);
    }

    /**
     * Reports the start, then on success hands the observer the context for the param's type and
     * the returned comment, which may be null.
     */
    public void addComment(final AddCommentParam param) {
        mObserver.onStartExecuting(CommentObserver.TASK_ADD_COMMENT);
        SocialHttpGate.getInstance().addComment(param, new ICallback<Comment>() {
            @Override
            public void onSuccess(Comment response) {
                CommentRequestContext context = getCommentContext(param.getType());
                if (response != null) {
                    // For a like, records it locally under the new comment's id together with the
                    // param's scope and scope id.
                    if (param.isLike()) {
                        CommentLikeHelper.getInstance().setLike(
                                new CommentLike(response.getId(), param.getScope(), param.getScopeId()),
                                true);
                    }

                    // Index 0 puts the new comment at the head of the cached list.
                    context.add(0, response);
                }

                mObserver.onExecuteSuccess(CommentObserver.TASK_ADD_COMMENT,
                        context, response);
            }

            @Override
            public void onFail(Throwable cause) {
                mObserver.onExecuteFail(CommentObserver.TASK_ADD_COMMENT, cause);
            }
        });
    }

    /**
     * The returned count is not used; success alone removes the comment from the cached list.
     */
    public void deleteComment(final DeleteCommentParam param) {
        mObserver.onStartExecuting(CommentObserver.TASK_DELETE_COMMENT);
        SocialHttpGate.getInstance().deleteComment(param, new ICallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                CommentRequestContext context = null;
                Integer type = param.getType();
                // With no type there is no list to update, and the observer receives a null
                // context.
                if (type != null) {
                    context = getCommentContext(type);
                    context.removeById(param.getId());
                }
                mObserver.onExecuteSuccess(CommentObserver.TASK_DELETE_COMMENT, context);
            }

            @Override
            public void onFail(Throwable cause) {
                mObserver.onExecuteFail(CommentObserver.TASK_DELETE_COMMENT, cause);
            }
        });
    }

    /**
     * Clears the local like record before the server call, so it stays cleared even if the delete
     * fails, and then deletes from the TYPE_LIKE list.
     */
    public void deleteCommentLike(CommentLike commentLike) {
        DeleteCommentParam param = new DeleteCommentParam();
        param.setId(commentLike.getId());
        // The delete targets the like list.
        param.setType(Comment.TYPE_LIKE);

        // remove like record
        CommentLikeHelper.getInstance().setLike(commentLike, false);

        deleteComment(param);
    }

    /**
     * Repeated calls with the same type return the same context; the type is also passed in as the
     * context's key.
     */
    public CommentRequestContext getCommentContext(int type) {
        CommentRequestContext context = mContextArray.get(type);
        if (context == null) {
            context = new CommentRequestContext(type);
            mContextArray.put(type, context);
        }

        return context;
    }

    public void getCommentSummary(final GetCommentSummaryParam param) {
        mObserver.onStartExecuting(CommentObserver.TASK_GET_COMMENT_SUMMARY);
        SocialHttpGate.getInstance().getCommentSummary(param, new ICallback<CommentSummaryResp>() {
            @Override
            public void onSuccess(CommentSummaryResp response) {
                // The result data order is the summary first, then the request param.
                mObserver.onExecuteSuccess(CommentObserver.TASK_GET_COMMENT_SUMMARY, response, param);
            }

            @Override
            public void onFail(Throwable cause) {
                mObserver.onExecuteFail(CommentObserver.TASK_GET_COMMENT_SUMMARY, cause);
            }
        });
    }

    public void getComments(QueryCommentParam param) {
        mObserver.onStartExecuting(CommentObserver.TASK_GET_COMMENTS);

        // The context records the query before the call, and the callback merges the response into
        // that same captured context, so two pending queries of one type share it.
        final CommentRequestContext context = getCommentContext(param.getType());
        context.handleParam(param);

        SocialHttpGate.getInstance().queryComment(param, new ICallback<CommentArrayResp>() {
            @Override
            public void onSuccess(CommentArrayResp response) {
                context.handleResponse(response);
                mObserver.onExecuteSuccess(CommentObserver.TASK_GET_COMMENTS, context);
            }

            @Override
            public void onFail(Throwable cause) {
                mObserver.onExecuteFail(CommentObserver.TASK_GET_COMMENTS, cause);
            }
        });
    }

    /**
     * Replaces BaseViewModel.handle, so login and logout events arriving here cause no observer
     * call; only user and group info changes are acted on.
     */
    @Override
    public int handle(Event event) {
        switch (event.Type) {
            case AppEvent.TYPE_USER_INFO_CHANGED:
            case AppEvent.GROUP_INFO_CHANGED:
                User user = EventUtils.resolveUserFromEvent(event);
                // Events from which no user can be resolved are dropped.
                if (user != null) {
                    mObserver.onUserUpdate(user);
                }
                break;
        }

        return 0;
    }

    public static class CommentRequestContext extends PageRequestContext<Comment> {

        public CommentRequestContext() {
        }

        public CommentRequestContext(Object key) {
            super(key);
        }

        /**
         * Scans the list by id and returns the removed comment, or null when the list is null or
         * has no match; returning right after remove keeps the for-each loop from iterating a
         * modified list.
         */
        public Comment removeById(long id) {
            List<Comment> list = getList();
            if (list != null) {
                for (Comment comment : list) {
                    if (comment.getId() == id) {
                        this.remove(comment);
                        return comment;
                    }
                }
            }

            return null;
        }
    }
}
