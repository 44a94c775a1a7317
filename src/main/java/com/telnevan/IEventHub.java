/*
 * Event hub contract: publish events, register or unregister handlers for all types or for given
 * type ids, and report the buffered count and remaining capacity.
 */
package com.telnevan;

public interface IEventHub extends IDisposable {

	long getBuffered();

	long getRemainingCapacity();

	boolean publishEvent(IEvent event);

	void registerEventHandler(IEventHandler<?> handler);

	void registerEventHandler(int[] type, IEventHandler<?> handler);

	void unregister(int type, IEventHandler<?> handler);

	void unregister(IEventHandler<?> inhandler);

}
