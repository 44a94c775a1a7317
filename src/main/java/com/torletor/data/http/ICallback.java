/*
 * Receives one request's outcome: a typed result or a failure.
 */
package com.torletor.data.http;

public interface ICallback<RESULT> {
	public void onSuccess(RESULT data);
	public void onFail(Throwable e);
}
