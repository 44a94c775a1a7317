/*
 * Keeps a registry from event type to the peers subscribed to it, and routes published events to
 * those peers. Subscribe events add the sender under each requested type and are acknowledged.
 * Close events remove the closed peer from every type. A publish event carries the real event as
 * its data; that event is handed, with its type's subscriber chain, to a dispatch strategy, which
 * calls back into the dispatcher for each peer it picks.
 */
package com.telnevan.app.handlers;

import com.telnevan.Assert;
import com.telnevan.Chain;
import com.telnevan.IChain;
import com.telnevan.IDispatchStrategy;
import com.telnevan.event.EventTypes;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHPeer;
import com.telnevan.strategy.eventbus.EventBusSerialDispatchStrategy;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventDispatcherHandler extends ApplicationContextAwareEventHandler {
	static Logger logger = LoggerFactory.getLogger(EventDispatcherHandler.class);

	
	
	/**
	 * Key is the event type; value is the chain of subscriber peer ids. The indexOf check in
	 * handleSubscribe keeps each peer at most once per type.
	 */
	private Map<Integer,IChain<String>> subscriberMap = new HashMap<Integer, IChain<String>>();
	/**
	 * Lock held by handleSubscribe and handleCloseEvent while they change the subscriber chains.
	 */
	private Object sync = new Object();

	private IDispatchStrategy<String, HZHEvent> strategy;
	
	
	/**
	 * Strategy callback: it writes only when the connector still has the peer and returns true;
	 * false tells the strategy the peer is not connected.
	 */
	protected IDispatchStrategy.IDispatcher<String, HZHEvent> dispatcher = new IDispatchStrategy.IDispatcher<String, HZHEvent>() {
		
		@Override
		public boolean dispatch(String item, HZHEvent event) {
		
			if (context.getConnector().hasPeer(item)) {
				writeEvent(item, event);
				logger.debug("event published:"+event+",peer:"+item);
				return true;
			}else {
				return false;
			}
		}
	};
	
	public EventDispatcherHandler() {
		this(new EventBusSerialDispatchStrategy());
	}
	public EventDispatcherHandler(
			IDispatchStrategy<String, HZHEvent> strategy) {
			Assert.notNull(strategy, "dispatch strategy can not be null");
		this.strategy = strategy;
	}
	
	/**
	 * The delivered event takes the outer publish event's route, so subscribers see the path the
	 * publish came by.
	 */
	private void combineRoutes(HZHEvent dest,HZHEvent source){
		dest.setRoute(source.getRoute());
	}
	
	private void handlePublish(HZHEvent event){
		// Payloads that are not events, null included since instanceof is false for null, are
		// dropped without a log.
		if(!(event.getData() instanceof HZHEvent)){
			return;//invalid event
		}
		
		HZHEvent realEvent = (HZHEvent) event.getData();
		combineRoutes(realEvent, event);
		
		IChain<String> dest = this.subscriberMap.get(realEvent.getType());
		if (dest != null && dest.size() > 0 ) {
	
			
			strategy.dispatch(dest, dispatcher, realEvent) ;
		}else {
			// The type is printed as eight hex digits, e.g. type 255 logs 0x000000FF.
			logger.warn("no business node registered with event :"+String.format("0x%08X",realEvent.getType()));
		}
	}
	
	private void handleSubscribe(HZHEvent event){
		HZHArray array = (HZHArray) event.getData();
		Integer[] types = array.toArray(Integer.class);
		synchronized (sync) {
			for (Integer type : types) {
				
				IChain<String> list = this.subscriberMap.get(type);
				if(list == null){
					list = new Chain<String>();
					
					this.subscriberMap.put(type, list);
				}	
				if (list.indexOf(event.getSource()) < 0) {
					list.add(event.getSource());
				}
					
			}
			// The acknowledgement echoes the request's whole type array back to the sender, even
			// when every type was already subscribed.
			HZHEvent response = eventFactory.create(EventTypes.EVENT_SUBSCRIBED, null, event.getData());
			writeEvent(event.getSource(), response);
			
		}
	}
	
	protected void handleCloseEvent(HZHEvent event){
		HZHPeer peer = (HZHPeer) event.getData();
		synchronized (sync) {
			
			// Chains left empty stay in the map; the size check in handlePublish treats them the
			// same as a missing type.
			for ( IChain<String> list : this.subscriberMap.values()) {
				list.remove(peer.getId());
			}
			
		}

	}

	@Override
	public boolean onEvent(HZHEvent event) {
		switch (event.getType()) {
		case EventTypes.EVENT_PUBLISH:
			handlePublish(event);
			break;
		case EventTypes.EVENT_SUBSCRIBE:
			handleSubscribe(event);
			break;

		case EventTypes.CLOSE_EVENT:
			handleCloseEvent(event);
			break;
		}
		// Returns true for every event type, handled or not.
		return true;
	}

}
