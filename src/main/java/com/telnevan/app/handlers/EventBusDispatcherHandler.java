package com.telnevan.app.handlers;

import com.telnevan.Assert;
import com.telnevan.Chain;
import com.telnevan.IChain;
import com.telnevan.IDispatchStrategy;
import com.telnevan.event.EventTypes;
import com.telnevan.model.HZHEvent;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * event dispatcher,this handler orgainse all event dispatch node(EventBus)of each event type,sending event to the resolved EventBus.
 * 
 */
public class EventBusDispatcherHandler extends ApplicationContextAwareEventHandler{

	protected static Logger logger = LoggerFactory.getLogger(EventBusDispatcherHandler.class);
	
	
	protected Map<Integer,IChain<String>> interestMap = new HashMap<Integer, IChain<String>>();
	private Object sync = new Object();
	protected IDispatchStrategy.IDispatcher<String, HZHEvent> dispatcher ;
	
	private IDispatchStrategy<String,HZHEvent> dispatchStrategy;
	
	/**
	 * create a instance of EventBusDispatcherHandler
	 * 
	 * @param dispatchStrategy the event dispatch strategy
	 */
	public EventBusDispatcherHandler(IDispatchStrategy<String,HZHEvent> dispatchStrategy)
	{
		// Writes only to a connected peer and returns false otherwise; events not yet of the
		// wrapper type are wrapped once, keeping their route.
		this.dispatcher = new IDispatchStrategy.IDispatcher<String, HZHEvent>() {

			@Override
			public boolean dispatch(String dest, HZHEvent event) {
				if(context.getConnector().hasPeer(dest))
				{
					// wrap the event unless it is already an event item
					if(event.getType() != EventTypes.EVENT_PUBLISH)
					{
						HZHEvent e = context.getEventFactory().create(EventTypes.EVENT_PUBLISH, null, event);
						e.setRoute(event.getRoute());
						event = e;
					}	
					writeEvent(dest, event);
					return true;
				}
				return false;
			}
		};
		Assert.notNull(dispatchStrategy,"dispatcherStrategy can not be null");
		this.dispatchStrategy = dispatchStrategy;
	}
	
	protected void handleEvent(HZHEvent e)
	{
		if(this.interestMap.containsKey(e.getType()))
		{
			IChain<String> nodes = this.interestMap.get(e.getType());
			// unregisterEvent only removes ids, so an empty chain is cleared here when the next
			// event of that type arrives, dropping the type and its hub registration.
			if(nodes.size() == 0)
			{
				//clear all business nodes
				this.interestMap.remove(e.getType());
				this.context.getEventHub().unregister(e.getType(), this);
				return;
			}
			this.dispatchStrategy.dispatch(nodes,this.dispatcher,e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.telnevan.app.handlers.ApplicationContextAwareEventHandler#onEvent(com.telnevan.model.HZHEvent)
	 */
	@Override
	public boolean onEvent(HZHEvent e) {
		if(this.interestMap.containsKey(e.getType()))
		{
			this.handleEvent(e);
		}
		return true;
	}
	
	/**
	 * register event dispatch node
	 * 
	 * @param eventType the event type
	 * @param dispatchId the dispath node id
	 */
	public void registerEvent(int eventType,String dispatchId)
	{
		synchronized(sync) {
			IChain<String> en = null;
			// The hub registration happens only the first time a type is seen; later calls only
			// add the id.
			if(this.interestMap.containsKey(eventType) == false)
			{
				en = new Chain<String>();
				this.interestMap.put(eventType, en);
				this.context.getEventHub().registerEventHandler(new int[]{eventType},this);
			}
			else
			{
				en = this.interestMap.get(eventType);
			}
			// The same id is never listed twice for one type.
			if(en.indexOf(dispatchId) < 0)
			{
				en.add(dispatchId);
			}
		}
	}
	
	/**
	 * unregister an event dispatch node whitin given event type,or within all event types if the given type is not positive
	 * 
	 * @param eventType the event tpye
	 * @param dispatchId the dispatch node that will be unregister
	 */
	public void unregisterEvent(int eventType,String dispatchId)
	{
		synchronized(sync)
		{
			IChain<String> en = null;
			// A type of zero or below removes the id from every type; emptied chains remain until
			// handleEvent clears them.
			if(eventType > 0)
			{
				en = this.interestMap.get(eventType);
				if(en != null)
					en.remove(dispatchId);
			}
			else
			{
				for (IChain<String> c : this.interestMap.values()) {
					c.remove(dispatchId);
				}
			}
			
		}
	}
}
