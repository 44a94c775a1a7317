package com.telnevan.task;

/**
 * The writable side of an IFuture.
 */
public interface IPromise<T> {

	void addAttr(String key, Object value);

	IFuture<T> getFuture();

	/**
	 * @return false if the task was already done
	 */
	boolean tryFailure(Throwable cause);

	/**
	 * @return false if the task was already done
	 */
	boolean trySuccess(T result);

}
