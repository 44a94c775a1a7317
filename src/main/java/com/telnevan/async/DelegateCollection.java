package com.telnevan.async;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delegates that are all called with one value. invoke goes through invokeDelegates, which a
 * subclass may override to call doInvoke elsewhere (e.g. on another thread).
 */
public class DelegateCollection<T> {

	protected Collection<IDelegate<T>> delegates = new CopyOnWriteArrayList<IDelegate<T>>();

	public void dispose() {
		delegates.clear();
	}

	protected void doInvoke(final T value) {
		IContext<T> context = new IContext<T>() {
			@Override
			public T getValue() {
				return value;
			}
		};
		for (IDelegate<T> delegate : delegates) {
			delegate.call(context);
		}
	}

	public void invoke(T value) {
		invokeDelegates(value);
	}

	protected void invokeDelegates(T value) {
		doInvoke(value);
	}

	public void register(IDelegate<T> delegate) {
		delegates.add(delegate);
	}

	public void unregister(IDelegate<T> delegate) {
		delegates.remove(delegate);
	}

}
