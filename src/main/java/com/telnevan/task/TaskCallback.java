package com.telnevan.task;

public abstract class TaskCallback<T> {

	/**
	 * @param future the finished future
	 * @return a future to wait for before the chained future completes, or null
	 */
	public abstract IFuture<T> call(IFuture<T> future);

}
