package com.telnevan.app;

import com.telnevan.ICache;
import com.telnevan.ICoderFactory;
import com.telnevan.IConnector;
import com.telnevan.IEventHub;
import com.telnevan.IScheduler;
import com.telnevan.Options;
import com.telnevan.event.IEventFactory;

/**
 * 
 * application runtime context
 * 
 */
public interface IApplicationContext {
	/**
	 * get the bean instance defined in Location configuration
	 * 
	 * @param id the bean id
	 * @return
	 */
	public Object getBean(String id);
	
	/**
	 * get the bean instances with the given type defined in Configuration
	 * 
	 * @param clazz the bean type
	 * @return
	 */
	public Object[] getBeans(Class<?> clazz);
	
	/**
	 * get the connector instance
	 * 
	 * @return
	 */
	public IConnector getConnector();
	
	/**
	 * get the coder factory instance
	 * 
	 * @return
	 */
	public ICoderFactory getCoderFactory();
	
	/**
	 * get the configured cache instance
	 * 
	 * @return
	 */
	public ICache getCache();
	
	/**
	 * get the configured event hub instance
	 * 
	 * @return
	 */
	public IEventHub getEventHub();
	
	/**
	 * get the configured event factory instance
	 * 
	 * @return
	 */
	public IEventFactory getEventFactory();
	
	/**
	 * get the configured scheduler instance
	 * 
	 * @return
	 */
	public IScheduler getScheduler();
	
	/**
	 * get the configured options
	 * 
	 * @return
	 */
	public Options getOptions();
	
	/**
	 * get the startUpLocation
	 * 
	 * @return
	 */
	public String getStartUpLocation();
}
