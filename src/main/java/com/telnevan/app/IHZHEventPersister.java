package com.telnevan.app;

import com.telnevan.model.HZHEvent;

/**
 * 
 * event persister.persist HZHEvent into storage
 * 
 */
public interface IHZHEventPersister {
	/**
	 * persist HZHEvent into storage
	 * 
	 * @param event the HZHEvent to persist
	 */
	public void persist(HZHEvent event);
	
	/**
	 * persist HZHEvents into storage
	 * 
	 * @param events the HZHEvents to persist
	 */
	public void persist(HZHEvent[] events);
}
