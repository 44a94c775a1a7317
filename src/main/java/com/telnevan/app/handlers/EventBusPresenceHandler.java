/*
 * Keeps a directory of which event bus serves each event type and shares it with business nodes.
 * Bus announcements fill the type-to-bus map, register each bus with the
 * EventBusDispatcherHandler, and push the refreshed list to every node that has queried. A node's
 * query records the types it wants and is answered with the matching buses. When a peer closes, a
 * bus peer is purged from the map and the dispatcher, and any node entry for that peer is dropped.
 */
package com.telnevan.app.handlers;

import com.telnevan.ICoder;
import com.telnevan.app.IApplicationContext;
import com.telnevan.event.EventTypes;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHEventBus;
import com.telnevan.model.HZHPeer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventBusPresenceHandler extends ApplicationContextAwareEventHandler{
	
	static Logger logger = LoggerFactory.getLogger(EventBusPresenceHandler.class);
	
	
	/**
	 * Event type to the single bus serving it; a later announcement for the same type replaces the
	 * earlier bus.
	 */
	private Map<Integer,HZHEventBus> eventBusMap = Collections.synchronizedMap(new HashMap<Integer, HZHEventBus>());
	/**
	 * Business node id to the event types it asked about, used to resend bus info when buses
	 * change.
	 */
	private Map<String,Integer[]> businessNodes = new HashMap<String,Integer[]>();
	private Map<String,List<Integer>> eventBusMapReverse = new HashMap<String, List<Integer>>();
	private EventBusDispatcherHandler transferHandler;
	
	public EventBusPresenceHandler(EventBusDispatcherHandler transferHandler)
	{
		this.transferHandler = transferHandler;
	}
	
	private void handleCloseEvent(HZHEvent e)
	{
		HZHPeer remotePeer = (HZHPeer) e.getData();
		String peerId = remotePeer.getId();
		// Only peers whose id starts with "EB" are treated as buses.
		if(peerId.startsWith("EB"))
		{
			synchronized (this.eventBusMap) {
				Iterator<HZHEventBus> it = this.eventBusMap.values().iterator();
				while (it.hasNext()) {
					if (peerId.equals(it.next().getId()))
						it.remove();
				}
			}
			if(this.eventBusMapReverse.containsKey(remotePeer.getId()))
			{
				this.eventBusMapReverse.remove(remotePeer.getId());
			}
			
			// A non-positive type makes the dispatcher drop this bus from every event type.
			this.transferHandler.unregisterEvent(-1, remotePeer.getId());
		}
		
		if(this.businessNodes.containsKey(peerId))
		{
			this.businessNodes.remove(peerId);
		}
	}
	
	private void handleQuery(HZHEvent e)
	{
		String businessNodeId= e.getSource();
		if(e.getData() instanceof HZHArray)
		{
			Integer[] eventTypes = ((HZHArray)e.getData()).toArray(Integer.class);
			this.businessNodes.put(businessNodeId, eventTypes);
			this.sendEventBusInfo(businessNodeId,eventTypes);
		}
	}
	
	private void registerEventBus(HZHEventBus[]  eventBus)
	{
		for (HZHEventBus hzhEventBus : eventBus) 
		{
			if(hzhEventBus.getEvents() == null)
				continue;
			
			for (String et : hzhEventBus.getEvents().split(",")) {
				try
				{
					// Integer.decode also accepts hex such as "0x10"; a bad entry is logged and
					// skipped without affecting the others.
					int type = Integer.decode(et);
					this.eventBusMap.put(type, hzhEventBus);
					
					this.transferHandler.registerEvent(type, hzhEventBus.getId());
				}
				catch(Exception ex)
				{
					logger.warn("parsing event type failed", ex);
				}
			}
		}
		this.updateEventBusInfo(eventBus);
	}
	
	private void resendEventBusInfo2AllNodes()
	{
		synchronized (this.businessNodes) {
			for (Map.Entry<String,Integer[]> entry : this.businessNodes.entrySet()) {
				this.sendEventBusInfo(entry.getKey(),entry.getValue());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.telnevan.app.handlers.ApplicationContextAwareEventHandler#onEvent(com.telnevan.model.HZHEvent)
	 */
	@Override
	public boolean onEvent(HZHEvent e) {
		if(e.getType() == EventTypes.EVENTBUS_PUBLISH)
		{
			logger.debug("receiving event publish event," + e.getData());
			//event bus send eventTypes update info
			this.registerEventBus(((HZHArray)e.getData()).toArray(HZHEventBus.class));
			// Returns false for bus announcements and queries, true for every other type.
			return false;
		}
		else if(e.getType() == EventTypes.EVENTBUS_QUERY)
		{
			this.handleQuery(e);
			return false;
		}
		else if(e.getType() == EventTypes.INNER_PUBLISH_EVENT)
		{
			// The event's data is the inner event, which goes straight to the dispatcher's
			// onEvent.
			this.publishEvent(e);
		}
		else if(e.getType() == EventTypes.CLOSE_EVENT)
		{
			//event bus or business handler descrease
			this.handleCloseEvent(e);
		}
		return true;
	}
	
	protected void publishEvent(HZHEvent e)
	{
		this.transferHandler.onEvent((HZHEvent) e.getData());
	}
	
	protected void sendEventBusInfo(String businessNodeId,Integer[] eventTypes)
	{
		List<ICoder> eventBusInfo = new ArrayList<ICoder>();
		
		for(int i=0;i<eventTypes.length;i++)
		{
			if(this.eventBusMap.containsKey(eventTypes[i]))
			{
				HZHEventBus eb = this.eventBusMap.get(eventTypes[i]);
				// Types [1,2] both mapped to bus EB1 give a single EB1 entry; types with no bus
				// are left out, so the reply may be empty.
				if(!eventBusInfo.contains(eb))
					eventBusInfo.add(eb);
			}
		}
		
		HZHArray ebl = new HZHArray();
		ebl.setValue(eventBusInfo);
		
		HZHEvent newEvent = this.context.getEventFactory().create(EventTypes.EVENTBUS_PUBLISH, this.context.getConnector().getLocalPeer().getId(), ebl);
		this.writeEvent(businessNodeId, newEvent);
	}
	
	@Override
	public void setApplicationContext(IApplicationContext acontext) {
		super.setApplicationContext(acontext);
		// The dispatcher uses the context for its connector and event factory, so it receives the
		// same context here.
		this.transferHandler.setApplicationContext(acontext);
	}
	
	protected synchronized void updateEventBusInfo(HZHEventBus[] eventhubs) {
		for(HZHEventBus eh:eventhubs){
			if(eh.getEvents() == null)
				continue;
			String[] ets = eh.getEvents().split(",");
			for(String et : ets){
				try
				{
					int type = Integer.decode(et);
					this.eventBusMap.put(type, eh);
				}catch(Exception ex)
				{
					logger.warn("parsing event type failed", ex);
				}
			}
		}
		
		// Every recorded node gets a fresh list, even if its types were not affected.
		this.resendEventBusInfo2AllNodes();
	}
}
