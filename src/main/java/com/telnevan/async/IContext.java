/*
 * Gives a delegate the value it was invoked with.
 */
package com.telnevan.async;

public interface IContext<T> {

	T getValue();

}
