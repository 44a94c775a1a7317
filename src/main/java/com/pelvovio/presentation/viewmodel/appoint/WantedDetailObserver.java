/*
 * Task ids that WantedDetailModel passes to its observer callbacks to tell its two requests apart.
 */
package com.pelvovio.presentation.viewmodel.appoint;

import com.torletor.presentation.viewmodel.CommentObserver;

public interface WantedDetailObserver extends CommentObserver{

	public static final int TASK_GET_APPOINT = 2000;
	public static final int TASK_APPLY = 2001;
}
