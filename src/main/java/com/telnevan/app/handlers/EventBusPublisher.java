package com.telnevan.app.handlers;

import com.telnevan.ICoder;
import com.telnevan.Options;
import com.telnevan.event.EventTypes;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHEventBus;
import com.telnevan.model.HZHPeer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers peers whose id starts with "GT" with a description of this bus, as a one-element
 * HZHArray holding the HZHEventBus.
 */
public class EventBusPublisher extends ApplicationContextAwareEventHandler{
	static Logger logger = LoggerFactory.getLogger(EventBusPublisher.class);
	
	
	private HZHEventBus eventBus;
	private String getAddress(){
		try {
			return new StringBuilder(InetAddress.getLocalHost().getHostAddress()).append(":").append(context.getConnector().getLocalPort()).toString();
		} catch (UnknownHostException e) {
			logger.error("failed to get the ip address of this machine.");
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Built from the options and cached once an address is known, so option changes after that are not seen.
	 * Only the timestamp is refreshed on each call, on the same shared instance.
	 */
	private HZHEventBus getEventBusInfo(){
		HZHEventBus bus = eventBus;
		if (bus == null) {
			Options options = context.getOptions();

			bus = new HZHEventBus();
			bus.setId(options.get("id"));
			bus.setEvents(options.get("interests"));
			String address = options.get("localaddress");
			if(address == null) {
				//no address specified , use the local host address and the port of the connector
				address = getAddress();
			}
			bus.setAddress(address);
			if (address != null) {
				eventBus = bus;
			}
		}
		
		bus.setTimestamp(new Date().getTime());
	
		return bus;
		
	}
	private void handleOpenEvent(HZHEvent event){
		HZHPeer peer = (HZHPeer) event.getData();
		if (peer.getId().startsWith("GT")) {
			sendEventBusInfo(peer.getId());
		}
	}
	private void sendEventBusInfo(String dest){
		HZHEventBus eBus = getEventBusInfo();
		HZHArray array = new HZHArray();
		List<ICoder> list = new ArrayList<ICoder>();
		list.add(eBus);
		array.setValue(list);
		writeEvent(dest, 
				context.getEventFactory().create(EventTypes.EVENTBUS_PUBLISH, context.getConnector().getLocalPeer().getId(), array));
	}
	@Override
	public boolean onEvent(HZHEvent e) {
		switch (e.getType()) {
		case EventTypes.OPEN_EVENT:
			handleOpenEvent(e);
			return true;
		// Replies to whoever sent the event; this is the only path that returns false.
		case EventTypes.EVENTBUS_QUERY:
			sendEventBusInfo(e.getSource());
			return false;
		}
		return true;
	}

}
