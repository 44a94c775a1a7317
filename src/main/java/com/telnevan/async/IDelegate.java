/*
 * A callback that receives an IContext holding one value.
 */
package com.telnevan.async;

public interface IDelegate<T> {

	void call(IContext<T> context);

}
