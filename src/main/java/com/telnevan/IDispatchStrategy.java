/*
 * Strategy that feeds the items of an IChain to a dispatcher, together with a context.
 */
package com.telnevan;

public interface IDispatchStrategy<T, C> {

	public static interface IDispatcher<V, C> {

		boolean dispatch(V input, C context);

	}

	void dispatch(IChain<T> input, IDispatcher<T, C> dispatcher, C context);

}
