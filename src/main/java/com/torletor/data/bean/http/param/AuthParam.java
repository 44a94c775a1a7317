/*
 * Finds the current user id from SocialContext when it is first needed; auth reports whether there
 * is one.
 */
package com.torletor.data.bean.http.param;

import com.torletor.SocialContext;

public class AuthParam extends BaseParam {

	/**
	 * Constructor.
	 */
	public AuthParam() {
		super();
	}

	public boolean auth() {
		// Once an id is found it is kept, but a null result is looked up again on the next call.
		if(userId == null) {
			userId = SocialContext.getInstance().getCurrentUserId();
		}

		return userId != null;
	}
	private transient String userId;
}
