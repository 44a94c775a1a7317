/*
 * Adds event handlers, keyed by string, into a map the caller supplies.
 */
package com.telnevan;

import java.util.Map;

public interface IEventHandlerRegister {

	void registerHandlers(Map<String, IEventHandler<?>> handlers);

}
