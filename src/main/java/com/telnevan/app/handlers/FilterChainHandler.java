/*
 * Runs each event through the filters in chain order. onEvent returns false as soon as one filter
 * rejects the event and true otherwise. Null entries are skipped, and a null chain accepts every
 * event.
 */
package com.telnevan.app.handlers;

import com.telnevan.Chain;
import com.telnevan.IChain;
import com.telnevan.app.IEventFilter;
import com.telnevan.model.HZHEvent;

import java.util.List;

/**
 * Filter chain handler applies the filters to the event
 * */
public class FilterChainHandler  extends ApplicationContextAwareEventHandler{

	private IChain<IEventFilter> filters;
	public FilterChainHandler(IChain<IEventFilter> filters) {
		this.filters = filters;
	}
	/**
	 * The list is wrapped in a Chain, so add and remove act on that chain.
	 */
	public FilterChainHandler(List<IEventFilter> filters) {
		this(new Chain<IEventFilter>(filters));
	}
	private boolean fileterEvent(HZHEvent e){
		if(this.filters != null){
			
			IChain.IEnumeration<IEventFilter> ite = this.filters.getEnumeration();
			
			while(ite.hasMoreElements()){
				IEventFilter filter = ite.nextElement();
				if(filter == null) continue;
				if(!filter.filter(e)){
					return false;
				}
				
			}
			return true;
		}else {
			return true;
		}
	}
	
	/**
	 * Needs a non-null chain; the null check in fileterEvent does not cover add or remove.
	 */
	public void addFilter(IEventFilter eventFilter){
		this.filters.add(eventFilter);
	}
	
	
	
 
	@Override
	public boolean onEvent(HZHEvent e) {
		
		return fileterEvent(e);
	}

	public void removeFilter(IEventFilter eventFilter){
		this.filters.remove(eventFilter);
		
	}
}
