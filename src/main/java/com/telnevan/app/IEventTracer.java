package com.telnevan.app;

import com.telnevan.IEvent;

/**
 * 
 * IEvent tracer,used for sync the event handled status
 * 
 */
public interface IEventTracer {
	/**
	 * invoke whenever a new event are published into event hub
	 * 
	 * @param event the publish event
	 * @return true if the event should be accepted
	 */
	public boolean onNewEvent(IEvent event);
	
	/**
	 * invoke when a event are reffered to the configured handlers
	 * 
	 * @param event the event that has been handled
	 */
	public void onEventHandled(IEvent event);
	
	/**
	 * invoke whenever a entire event has been disposed
	 * 
	 * @param event the event that not be handled by the configured handlers
	 */
	public void onEventFailed(IEvent event);
}
