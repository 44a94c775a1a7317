/*
 * Creates promises; each call returns a new, unfinished DefaultTaskPromise.
 */
package com.telnevan.task;

public class TaskUtils {

	public static <T> IPromise<T> newPromise() {
		return new DefaultTaskPromise<T>();
	}

}
