/*
 * Holds a single outcome: the first trySuccess or tryFailure wins, and later ones return false.
 * Completion and listener registration synchronize on this object, and pending listeners are taken
 * under the lock but run outside it. Each on* call builds a new promise through then. That promise
 * completes with this outcome, or with the outcome of the future the callback returns.
 */
package com.telnevan.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * A promise that is its own future. Callbacks run on the thread that completes it, or at once on
 * the caller's thread when it is already done.
 */
public class DefaultTaskPromise<T> implements IPromise<T>, IFuture<T> {

	private boolean done;
	private T result;
	private Throwable cause;
	/**
	 * Pending callbacks; complete sets it to null, so addListener must check done under the lock
	 * before adding.
	 */
	private List<Runnable> listeners = new ArrayList<Runnable>();
	private Map<String, Object> attrs;

	@Override
	public synchronized void addAttr(String key, Object value) {
		if (attrs == null) {
			attrs = new HashMap<String, Object>();
		}
		attrs.put(key, value);
	}

	@Override
	public synchronized Throwable cause() {
		return cause;
	}

	@Override
	public synchronized T get() throws InterruptedException, ExecutionException {
		// The loop guards against spurious wakeups; complete calls notifyAll.
		while (!done) {
			wait();
		}
		if (cause != null) {
			throw new ExecutionException(cause);
		}
		return result;
	}

	@Override
	public IFuture<T> getFuture() {
		return this;
	}

	@Override
	public synchronized T getNow() {
		// Null both before completion and after a failure.
		return cause == null ? result : null;
	}

	@Override
	public synchronized boolean isSuccess() {
		return done && cause == null;
	}

	@Override
	public IFuture<T> onComplete(TaskCallback<T> callback) {
		return then(callback, true, true);
	}

	@Override
	public IFuture<T> onFailure(TaskCallback<T> callback) {
		return then(callback, false, true);
	}

	@Override
	public IFuture<T> onSuccess(TaskCallback<T> callback) {
		return then(callback, true, false);
	}

	public void setFailure(Throwable cause) {
		if (!tryFailure(cause)) {
			throw new IllegalStateException("already done");
		}
	}

	public void setSuccess(T result) {
		if (!trySuccess(result)) {
			throw new IllegalStateException("already done");
		}
	}

	@Override
	public boolean tryFailure(Throwable cause) {
		// A null cause is replaced by a NullPointerException, so a non-null cause always marks
		// failure, which isSuccess and then rely on.
		return complete(null, cause == null ? new NullPointerException("cause") : cause);
	}

	@Override
	public boolean trySuccess(T result) {
		return complete(result, null);
	}

	private boolean complete(T result, Throwable cause) {
		List<Runnable> toRun;
		synchronized (this) {
			if (done) {
				return false;
			}
			this.result = result;
			this.cause = cause;
			done = true;
			// The list is detached under the lock and run after it, so callbacks that block or
			// re-enter this promise do not hold the monitor.
			toRun = listeners;
			listeners = null;
			notifyAll();
		}
		for (Runnable r : toRun) {
			r.run();
		}
		return true;
	}

	private void addListener(Runnable r) {
		synchronized (this) {
			if (!done) {
				listeners.add(r);
				return;
			}
		}
		// Already done, so the callback runs at once on the caller's thread.
		r.run();
	}

	private IFuture<T> then(final TaskCallback<T> callback, final boolean onSuccess, final boolean onFailure) {
		final DefaultTaskPromise<T> next = new DefaultTaskPromise<T>();
		addListener(new Runnable() {
			@Override
			public void run() {
				IFuture<T> after = null;
				// Runs the callback only for the chosen outcome; a skipped callback still passes
				// this outcome to next.
				if (cause == null ? onSuccess : onFailure) {
					try {
						after = callback.call(DefaultTaskPromise.this);
					} catch (RuntimeException e) {
						// A thrown RuntimeException fails next with that exception.
						next.tryFailure(e);
						return;
					}
				}
				// A null or self result copies this outcome. Otherwise next waits for the returned
				// future: if it fails, next fails with its cause.
				if (after == null || after == DefaultTaskPromise.this) {
					next.copyFrom(DefaultTaskPromise.this);
				} else {
					after.onComplete(new TaskCallback<T>() {
						@Override
						public IFuture<T> call(IFuture<T> future) {
							next.copyFrom(future);
							return null;
						}
					});
				}
			}
		});
		return next;
	}

	private void copyFrom(IFuture<T> future) {
		if (future.isSuccess()) {
			trySuccess(future.getNow());
		} else {
			tryFailure(future.cause());
		}
	}

}
