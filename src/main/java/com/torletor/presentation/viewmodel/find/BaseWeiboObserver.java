/*
 * Callbacks that BaseWeiboModel sends to a weibo list screen: task codes for like and unlike
 * results, plus user, weibo change and deletion notices.
 */
package com.torletor.presentation.viewmodel.find;

import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.viewmodel.ITaskObserver;

public interface BaseWeiboObserver extends ITaskObserver{
	public static final int TASK_LIKE = 2000;
	public static final int TASK_DISLIKE = 2001;
	
	public void onUserUpdate(User user);
	
	public void onWeiboChanged(Weibo weibo);

	public void onWeiboDeleted(long weiboId);
}
