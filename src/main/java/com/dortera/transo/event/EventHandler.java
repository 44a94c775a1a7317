/*
 * Contract for objects that take an Event and return an int result.
 */
package com.dortera.transo.event;

public interface EventHandler {
	int handle(Event event);
}
