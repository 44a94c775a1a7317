/*
 * Turns connection open and close events into PEER_CONNECTED and PEER_DISCONNECTED events. Each
 * carries a map holding the remote peer id under "device" and the original event's source under
 * "route". Other types pass untouched, and onEvent returns true for all of them.
 */
package com.telnevan.app.handlers;

import com.telnevan.app.handlers.business.BuninessHandlerBase;
import com.telnevan.event.EventTypes;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHPeer;

/**
 * 
 * device connection status publisher.this handler translates peer connected/disconnected events to device connected/disconnected events
 * 
 */
public class DeviceConnectionStatusPublisher extends BuninessHandlerBase {

	protected HZHMap createEventData(HZHEvent e)
	{
		// Open and close events carry the remote HZHPeer as data, as EventTranslator creates them.
		HZHPeer remotePeer= (HZHPeer) e.getData();
		
		HZHMap v = new HZHMap();
		v.put("device", remotePeer.getId());
		v.put("route", e.getSource());
		return v;
	}
	
	/* (non-Javadoc)
	 * @see com.telnevan.app.handlers.ApplicationContextAwareEventHandler#onEvent(com.telnevan.model.HZHEvent)
	 */
	@Override
	public boolean onEvent(HZHEvent e) {
		if(e.getType() == EventTypes.OPEN_EVENT)
		{
			HZHEvent o = this.eventFactory.create(EventTypes.PEER_CONNECTED, null, this.createEventData(e));
			this.publishEvent(o);
		}
		else if(e.getType() == EventTypes.CLOSE_EVENT)
		{
			HZHEvent o = this.eventFactory.create(EventTypes.PEER_DISCONNECTED, null, this.createEventData(e));
			this.publishEvent(o);
		}
		return true;
	}
}
