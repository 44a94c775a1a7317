/*
 * Task ids 1000 to 1003 for CommentModel's four requests, apart from ITaskObserver's ids 1 to 3,
 * plus a callback that carries an updated user.
 */
package com.torletor.presentation.viewmodel;

import com.torletor.data.bean.user.User;

public interface CommentObserver extends ITaskObserver {
    int TASK_ADD_COMMENT = 1000;
    int TASK_DELETE_COMMENT = 1001;
    int TASK_GET_COMMENTS = 1002;
    int TASK_GET_COMMENT_SUMMARY = 1003;

    void onUserUpdate(User user);
}
