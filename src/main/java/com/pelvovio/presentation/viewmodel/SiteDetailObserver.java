/*
 * Observer for the site detail screen; it adds nothing to the comment callbacks.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.presentation.viewmodel.CommentObserver;

public interface SiteDetailObserver extends CommentObserver {
	
}
