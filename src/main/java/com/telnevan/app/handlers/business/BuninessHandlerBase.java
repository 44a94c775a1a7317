/*
 * Gives business event handlers helpers to build responses and to send events back out through the
 * event hub. publishEvent wraps an event twice, first in EVENT_PUBLISH and then in
 * INNER_PUBLISH_EVENT, before handing it to the hub; pushEvent packs the event with its target and
 * dest into a map and publishes that. sendResponse builds the return path from the request's route
 * and source, copies the request id into the response, and calls transferEvent, which strips a
 * leading local peer from the path and publishes an EVENT_TRANSFER. All of these use the inherited
 * localPeer, context, eventFactory and eventHub.
 */
package com.telnevan.app.handlers.business;

import com.telnevan.ICoder;
import com.telnevan.app.handlers.ApplicationContextAwareEventHandler;
import com.telnevan.event.EventTypes;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHRequest;
import com.telnevan.model.HZHResponse;
import com.telnevan.util.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class BuninessHandlerBase extends ApplicationContextAwareEventHandler {
	public HZHResponse createResponse(int code,ICoder data){
		HZHResponse response = new HZHResponse();
		response.setCode(code);
		response.setData(data);
		return response;
	}
	
	// keeps the low 24 bits of the request type and marks it as a response
	protected int getResponseEventType(int eventType){
		// For example, 0x1000123 masks to 0x000123 and ORs to 0x4000123.
		return (eventType &0xFFFFFF)|0x4000000;
	}
	
	protected void publishEvent(HZHEvent event){
		// A source that is already set is kept; only a missing one defaults to the local peer.
		if(event.getSource()==null){
			event.setSource(localPeer);
		}
		HZHEvent publish = context.getEventFactory().create(EventTypes.EVENT_PUBLISH, localPeer, event);
		HZHEvent topEvent = context.getEventFactory().create(EventTypes.INNER_PUBLISH_EVENT, null, publish);
		eventHub.publishEvent(topEvent);
	}
	protected void pushEvent(HZHEvent event, String target,String dest){
		HZHMap map = new HZHMap();
		map.put("event", event);
		map.put("target", target);
		map.put("dest", dest);
		
		HZHEvent push = eventFactory.create(EventTypes.EVENT_PUSH, localPeer, map);
		publishEvent(push);
	}
	protected void reportError(String msg){
		reportError(msg,null);
	}
	protected void reportError(String msg,Throwable e){
		HZHEvent event = eventFactory.create(EventTypes.ERROR_REPORT, localPeer, null);
		eventHub.publishEvent(event);
	}
	/**
	 * Example: "a,b,c" becomes "c,b,a"; the list from Arrays.asList is fixed-size but can be
	 * reversed in place.
	 */
	protected String reverseRoute(String route){
		List<String> list = Arrays.asList(route.split(","));
		Collections.reverse(list);
		return StringUtils.collectionToCommaDelimitedString(list);
	}
	
	protected void sendResponse(HZHEvent event,HZHEvent responseEvent){
		// Example: route "a,b" from source "c" gives "b,a,c"; with no route the path is just "c".
		String route = event.getRoute()==null ? null : reverseRoute(event.getRoute());
		responseEvent.setSource(localPeer);
		route = route==null ? event.getSource() : route+","+event.getSource();
		((HZHResponse)responseEvent.getData()).setRequestId(((HZHRequest)event.getData()).getId());
		this.transferEvent(responseEvent, route);
	}
	protected void sendResponse(HZHEvent event,HZHResponse response){
		// The source is left null here because the other overload sets it to the local peer.
		HZHEvent responseEvent = eventFactory.create(getResponseEventType(event.getType()), null, response);
		sendResponse(event, responseEvent);
	}
	
	protected void transferEvent(HZHEvent event, String dest){
		// A null path sends nothing.
		if(dest==null){
			return;
		}
		
		// Checking for localPeer followed by a comma avoids stripping a longer peer name that only
		// starts with localPeer; "me,b,c" becomes "b,c" and "me" becomes "".
		if(dest.equals(localPeer) || dest.startsWith(localPeer+",")){
			dest = dest.substring(localPeer.length());
			if(dest.startsWith(",")){
				dest = dest.substring(1);
			}
		}

		HZHEvent transfer = context.getEventFactory().create(EventTypes.EVENT_TRANSFER, null, event);
		transfer.setDest(dest);
		eventHub.publishEvent(transfer);
	}
}
