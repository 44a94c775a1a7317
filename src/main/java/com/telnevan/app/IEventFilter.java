package com.telnevan.app;

import com.telnevan.IEvent;

/**
 * 
 * event filter
 * 
 */
public interface IEventFilter {
	/**
	 * check an event if it should be accepted,if this method return true,the event should be processed,if not,the event should be discarded
	 * 
	 * @param e the event to check
	 * @return
	 */
	public boolean filter(IEvent e);
}
