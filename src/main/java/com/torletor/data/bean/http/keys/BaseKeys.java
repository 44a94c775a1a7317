/*
 * String keys for identifiers, including the user id in two spellings.
 */
package com.torletor.data.bean.http.keys;

public interface BaseKeys {

	public static final String ID = "id";
	public static final String USER_ID = "user_id";
	public static final String WEIBO_ID = "weiboId";
	public static final String USERID = "userId";
	public static final String PELVOVIO_PLATFORM = "pelvovio";
}
