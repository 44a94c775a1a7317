/*
 * Runs on a node that wants events of a set of interest types. It asks gateways (peer ids starting
 * with "GT") which event buses cover those types and records the bus info they publish. It then
 * connects to those buses, and once a bus ("EB" peer) opens, it subscribes to the types that bus
 * covers. Subscription acknowledgements fill connectionMap, which publishEvent uses to send an
 * inner publish to the bus that owns its type. A one-shot scheduled check retries missing
 * connections and requeries the gateways when a connect fails. A bus disconnect clears its entries
 * and schedules that check again.
 */
package com.telnevan.app.handlers;

import com.telnevan.Chain;
import com.telnevan.IChain;
import com.telnevan.ICoder;
import com.telnevan.IConnector;
import com.telnevan.app.IApplicationContext;
import com.telnevan.event.EventTypes;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHEventBus;
import com.telnevan.model.HZHInt;
import com.telnevan.model.HZHPeer;
import com.telnevan.util.HZHArrayUtil;
import com.telnevan.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventRegisterHandler extends ApplicationContextAwareEventHandler {
	static Logger logger = LoggerFactory.getLogger(EventRegisterHandler.class);

	/**
	 * key:event type,value:destination event bus id
	 * **/
	private Map<Integer,String> connectionMap = new HashMap<Integer,String>();
	/**
	 * Advertised type to the bus advertising it; a later bus advertising the same type replaces
	 * the earlier one.
	 */
	private Map<Integer,HZHEventBus> eventBusMap = new HashMap<Integer,HZHEventBus>();
	/**
	 * Bus id to the interest types it covers; used as the subscribe request body and only ever
	 * grows.
	 */
	private Map<String,Set<Integer>> eventBusSupportTypes = new HashMap<String,Set<Integer>>();
	/**
	 * Connected gateway ids, kept so sendQueryEvent() can requery all of them.
	 */
	private IChain<String> gateways = new Chain<String>();
	
	/**
	 * Ticket of the pending check; -1 means none has been scheduled yet.
	 */
	protected long checkingThreadTicket = -1;
	private Object sync = new Object();
	/**
	 * Milliseconds before the scheduled check runs.
	 */
	protected long checkingInDelay = 5000;
	
	protected Runnable checkingThread = new Runnable(){
		// Makes a run that starts while another is in progress return at once.
		boolean running = false;
		@Override
		public void run() {
			
			if(running) return;
			running = true;
			// Each bus is tried at most once per run, even when it covers several unconnected
			// types.
			HashSet<String> checkedBuses = new HashSet<String>();
			
			boolean shouldResync = false;
			
			for (Integer type : interests) {
				if(!connectionMap.containsKey(type) && eventBusMap.containsKey(type)){
					//has no connection to this type
					//try connecting to a appropriate event bus for this type
					HZHEventBus bus = eventBusMap.get(type);
					// add returns false for a bus already tried in this run, so the && skips the
					// second connect.
					if(checkedBuses.add(bus.getId()) && !openEventBusConnection(eventBusMap.get(type))){
						logger.info("event type:0x"+Integer.toHexString(type) + " is not covered in the opened event bus , will try requery event bus info later.");
						shouldResync = true;
					}	
				}
			}
			
			// Only a failed connect leads to a gateway requery and another check; a successful
			// connect relies on the bus's open event to send the subscription.
			if(shouldResync){
				//some type is not covered,query the event bus info again
				sendQueryEvent();
				scheduleCheckThread();
			}
			
			running = false;
			
		}
		
	};
	
	/**
	 * Cancels any pending check before scheduling a new one, so repeated calls push the check back
	 * by checkingInDelay instead of stacking runs.
	 */
	private void scheduleCheckThread(){
		
		synchronized (sync) {
			boolean scheduled = checkingThreadTicket < 0;
			
			if(!scheduled){
				context.getScheduler().cancel(this.checkingThreadTicket);
			}
			checkingThreadTicket = context.getScheduler().scheduleOnce(checkingThread, checkingInDelay);
		}

	}
	
	protected List<String> openingEBs = new ArrayList<String>();
	/**
	 * Types this node wants; taken from the constructor, or parsed from the "interests" option in
	 * setApplicationContext.
	 */
	private List<Integer> interests;
	
	/**
	 * Empty hook called after a failed connect; subclasses can override it.
	 */
	protected void onOpeningEventBusFailed(HZHEventBus bus){
		
	}
	
	/**
	 * Expects the address as "host:port". Any exception, such as a missing port part or a
	 * non-numeric port, is caught and yields false. True only means connect returned without
	 * throwing.
	 */
	protected boolean openEventBusConnection(HZHEventBus bus){
		
		try {
			String[] hostAndPort = bus.getAddress().split(":");
			context.getConnector().connect(hostAndPort[0],
					Integer.parseInt(hostAndPort[1]));
		} catch (Exception e) {
			logger.error("connecting to event bus failed,event bus:"+bus, e);
			onOpeningEventBusFailed(bus);
			return false;
		}
		return true;
	}
	/**
	 * connect to associated event bus through from event map
	 * this function should be called when there're some changing about the event-bus maps
	 * */
	protected void openEventBuses() {
	
		
		// A bus mapped to several types shows up once per type here; addedBuses makes each
		// distinct bus be handled once.
		Iterator<HZHEventBus> ite = eventBusMap.values().iterator();
		Collection<String> reachedPeers = this.connectionMap.values();
		IConnector connector = context.getConnector();
		HashSet<HZHEventBus> addedBuses = new HashSet<HZHEventBus>();
		while(ite.hasNext()){
			HZHEventBus bus = ite.next();
			if (addedBuses.add(bus)) {
				
				// Connects when no acknowledged subscription points at this bus or the connector
				// no longer has it as a peer.
				if(!reachedPeers.contains(bus.getId()) || !connector.hasPeer(bus.getId())){
					if (!openEventBusConnection(bus)) {
						// Removes only the current type's entry; later entries for the same bus
						// are skipped by addedBuses and stay in the map.
						ite.remove();
						continue;
					}
				}
			}
		}
	
	}
	
	
	/**
	 * Records the buses, connects to them, then schedules the check as a fallback for types still
	 * unconnected.
	 */
	protected void handleEventBusPublish(HZHEvent event){
		HZHArray array = (HZHArray) event.getData();
		HZHEventBus[] buses = array.toArray(HZHEventBus.class);
		updateEventBusInfo(buses);
		openEventBuses();
		
		scheduleCheckThread();
	}
	
	protected void handleCloseEvent(HZHEvent event){
		HZHPeer peer = (HZHPeer) event.getData();
		if (peer.getId().startsWith("EB")) {
			// there's an event bus closed ,we need to check whether it is from
			// the event bus we connected to
			if(connectionMap.containsValue(peer.getId())){
				// An event type of -1 makes updateConnectionMap drop every type mapped to this
				// bus.
				updateConnectionMap(-1, peer.getId(),false);
			}
			
			//try to fill the blank of the map
			logger.debug("an event bus was disconnected,try reconnect in "+checkingInDelay+" ms");
			scheduleCheckThread();
			
		}else if (peer.getId().startsWith("GT")) {
			gateways.remove(peer.getId());
		}
	}
	protected void failToPublishEvent(HZHEvent event){
	}
	protected void handleOpenEvent(HZHEvent event){
		HZHPeer peer = (HZHPeer) event.getData();
		if (peer.getId().startsWith("GT")) {
			// The query goes out before the gateway joins the list used by later requeries.
			sendQueryEvent(peer.getId());
			gateways.add(peer.getId());
		}else if(peer.getId().startsWith("EB")){
			//eventbus connected,send subscribe request
			sendSubscribeEvent(peer.getId());
		}
	}
	
	/**
	 * Each acknowledged type now routes to the acknowledging bus, replacing any bus that held it
	 * before.
	 */
	protected void handleSubscribedEvent(HZHEvent event){
		HZHArray array = (HZHArray) event.getData();
		
		Integer[] subscribes = array.toArray(Integer.class);
		for (Integer type : subscribes) {
			updateConnectionMap(type, event.getSource(), true);
		}
		
		
	}
	
	@Override
	public boolean onEvent(HZHEvent e) {
		switch (e.getType()) {
		case EventTypes.OPEN_EVENT:
			handleOpenEvent(e);
			break;
		case EventTypes.EVENT_SUBSCRIBED:
			handleSubscribedEvent(e);
			break;
		case EventTypes.EVENTBUS_PUBLISH:
			handleEventBusPublish(e);
			break;
		case EventTypes.CLOSE_EVENT:
			handleCloseEvent(e);
			break;
		case EventTypes.INNER_PUBLISH_EVENT:
			publishEvent(e);
			break;
		}
		return true;
	}
	/**
	 * Two levels of wrapping: the inner publish event's data is the delegate, and the delegate's
	 * data is the real event. The real event's type picks the bus, and the delegate is what gets
	 * written.
	 */
	protected void publishEvent(HZHEvent delegate){
		delegate = (HZHEvent) delegate.getData();
		HZHEvent real = (HZHEvent) delegate.getData();
		String bus = this.connectionMap.get(real.getType());
		if( bus == null){
			logger.error("no event bus found with type:0x"+Integer.toHexString(real.getType()).toUpperCase());
		}else {
			writeEvent(bus, delegate);
		}
		
		
	}
	/**
	 * Sends the query to every recorded gateway, skipping null entries.
	 */
	protected void sendQueryEvent(){
		IChain.IEnumeration<String> ite = gateways.getEnumeration();
		while(ite.hasMoreElements()){
			String next = ite.nextElement();
			if (next != null) {
				sendQueryEvent(next);
			}
		}
	}
	/**
	 * Each interest type goes into the query as an HZHInt; with no interests an empty array is
	 * sent.
	 */
	protected void sendQueryEvent(String target){
		HZHArray array = new HZHArray();
		List<ICoder> subscribes = new ArrayList<ICoder>();
		for (Integer type : interests) {
			
			subscribes.add(new HZHInt(type));
		}
		array.setValue(subscribes);
		writeEvent(target, context.getEventFactory().create(EventTypes.EVENTBUS_QUERY, null, array));
	}
	protected void sendSubscribeEvent(String target){
		
		// A bus with no recorded covered types gets no subscribe request.
		Set<Integer> subscribes = eventBusSupportTypes.get(target);
		 if (subscribes != null) {
			writeEvent(target, context.getEventFactory().create(EventTypes.EVENT_SUBSCRIBE, null, HZHArrayUtil.toHZHIntArray(new ArrayList<Integer>(subscribes))));
		}
	}
	 
	
	
	public EventRegisterHandler() {
	
	}
	public EventRegisterHandler(List<Integer> interests) {
		this.interests = interests;

	}
	
	
	@Override
	public void setApplicationContext(IApplicationContext ctx) {
		
		super.setApplicationContext(ctx);
		// Interests passed to the constructor win over the option. Entries are parsed with
		// Integer.decode, so "0x10,20" gives 16 and 20; a malformed entry throws
		// NumberFormatException. A missing or blank option leaves the list empty.
		if(interests == null){
			interests = new ArrayList<Integer>();
			String val = ctx.getOptions().get("interests");
			if(StringUtils.hasText(val)){
				String[] vals = val.split(",");
				for (String interest : vals) {
					interests.add(Integer.decode(interest));
				}
			}
		}
	}
	
	/**
	 * update connection map; when removing with a non-positive event type, all types mapped to the peer are removed.
	 * */
	protected synchronized void updateConnectionMap(int eventType,String peerId,boolean add){
		// A positive type is removed whatever peer it maps to; peerId is not checked.
		if(add == false){
			if(eventType  > 0){
				connectionMap.remove(eventType);
			}else {
				if (connectionMap.containsValue(peerId)) {
					// Keys are collected first, because removing entries while iterating entrySet
					// would throw ConcurrentModificationException.
					List<Integer> types = new ArrayList<Integer>();
					for (Map.Entry<Integer, String> e : connectionMap.entrySet()) {
						if (e.getValue().equals(peerId)) {
							types.add(e.getKey());
						}	
					}
					for (Integer entry : types) {
						connectionMap.remove(entry);
					}
				}
				
			}
			
		}else {
			connectionMap.put(eventType, peerId);
		}
	}
	/**
	 * update event bus info ,correspond to the event types covered by the buses
	 * */
	protected synchronized void updateEventBusInfo(HZHEventBus[] buses){
	
		for (HZHEventBus bus : buses) {
			// Buses that advertise no events string are skipped.
			if (bus.getEvents() == null) {
				continue;
			}

			// This local array shadows the interests field; the loop at the end of the method uses
			// the field.
			String[] interests = bus.getEvents().split(",");
			
			for (String interest : interests) {
				try {
					int value = Integer.decode(interest);
					eventBusMap.put(value, bus);
				} catch (Exception e) {
					logger.warn("parsing event type failed", e);
				}
			}
		}
		// Only this node's interest types feed eventBusSupportTypes; other advertised types stay
		// only in eventBusMap.
		for (Integer type : interests) {
			if (eventBusMap.containsKey(type)) {

				String id = eventBusMap.get(type).getId();
				Set<Integer> list = eventBusSupportTypes
						.get(id);
				if (list == null) {
					list = new HashSet<Integer>();
					eventBusSupportTypes.put(id, list);
				}
				list.add(type);
			}
		}
	}
}
