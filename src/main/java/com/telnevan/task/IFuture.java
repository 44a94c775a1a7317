package com.telnevan.task;

import java.util.concurrent.ExecutionException;

/**
 * The result of a task that may not have finished. The on* methods run the callback once the task
 * is done and return a future that completes with the future the callback returns (or, when it
 * returns null or is skipped, with this future's result).
 */
public interface IFuture<T> {

	Throwable cause();

	/**
	 * Waits for the task; a failure is thrown as an ExecutionException holding the cause.
	 */
	T get() throws InterruptedException, ExecutionException;

	/**
	 * @return the result if the task succeeded, otherwise null
	 */
	T getNow();

	boolean isSuccess();

	IFuture<T> onComplete(TaskCallback<T> callback);

	IFuture<T> onFailure(TaskCallback<T> callback);

	IFuture<T> onSuccess(TaskCallback<T> callback);

}
