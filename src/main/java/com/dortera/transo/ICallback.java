/*
 * Async result callback: success gets the value, failure gets the error and an attachment.
 */
package com.dortera.transo;

public interface ICallback<V> {
	void onSucceed(V result);
	
	void onFailed(Throwable t, Object attach);
}
