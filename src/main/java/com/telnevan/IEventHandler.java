package com.telnevan;

public interface IEventHandler<T> {

	/**
	 * @return false stops the event from going on to the next handlers
	 */
	boolean onEvent(T event);

}
