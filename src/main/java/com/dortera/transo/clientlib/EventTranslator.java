/*
 * Turns connector callbacks into hub events. A connect or disconnect becomes OPEN_EVENT or
 * CLOSE_EVENT carrying the remote peer as data, and received events are published unchanged. The
 * constructor registers the given handlers on that hub, so they get these events along with
 * anything else published there.
 */
package com.dortera.transo.clientlib;

import com.telnevan.IConnector;
import com.telnevan.IEventHandler;
import com.telnevan.IEventHandlerRegister;
import com.telnevan.IEventHub;
import com.telnevan.event.EventTypes;
import com.telnevan.event.IEventFactory;
import com.telnevan.model.HZHError;
import com.telnevan.model.HZHEvent;
import com.telnevan.network.PeerConnection;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将连接器的回调转换为事件并发布到事件中心
 */
public class EventTranslator implements IConnector.IListener, IEventHandlerRegister {
	static Logger logger = LoggerFactory.getLogger(EventTranslator.class);
	
	private IEventHub eventHub;
	private IEventFactory eventFactory;
	private Map<String, IEventHandler<?>> handlers;

	public EventTranslator(IEventHub eventHub, IEventFactory eventFactory,
			Map<String, IEventHandler<?>> handlers) {
		this.eventHub = eventHub;
		this.eventFactory = eventFactory;
		this.handlers = handlers;

		registerHandlers(handlers);
	}

	public void onConnected(PeerConnection conn) {
		// OPEN_EVENT and CLOSE_EVENT carry the remote peer as data, which ClientPeer's handler reads
		// as the gateway.
		HZHEvent event = eventFactory.create(EventTypes.OPEN_EVENT, conn
				.getLocalPeer().getId(), conn.getRemotePeer());
		eventHub.publishEvent(event);
		
		if(logger.isDebugEnabled()){
			logger.info("peer connected,"+conn);
		}
	}

	/**
	 * The reason is not passed on; handlers see only CLOSE_EVENT and the remote peer.
	 */
	public void onDisconnected(PeerConnection conn, HZHError reason) {
		HZHEvent event = eventFactory.create(EventTypes.CLOSE_EVENT, conn
				.getLocalPeer().getId(), conn.getRemotePeer());

		eventHub.publishEvent(event);
		
		if(logger.isDebugEnabled()){
			logger.info("peer disconnected,"+conn);
		}
	}

	/**
	 * The connection is ignored; the event goes to the hub as received.
	 */
	public void onEvent(HZHEvent event, PeerConnection conn) {
		eventHub.publishEvent(event);
		
		if(logger.isDebugEnabled()){
			logger.info("new event,"+event);
		}
	}

	public void onStart(IConnector connector) {
		logger.info("connector started,"+connector);
	}

	public void onStop(IConnector connector) {
		logger.info("connector stopped,"+connector);
	}

	/**
	 * A null, empty or "-1" key registers the handler for all events. Any other key is a
	 * comma-separated list of types, each read with Integer.decode. For example, "151,152"
	 * registers types 151 and 152. A part that does not parse, including one with spaces, throws
	 * NumberFormatException.
	 */
	public void registerHandlers(Map<String, IEventHandler<?>> handlers) {
		for (String key : handlers.keySet()) {
			if (key == null || "".equals(key) || "-1".equals(key)) {
				eventHub.registerEventHandler(handlers.get(key));
			} else {
				String[] strArray = key.split(",");

				int[] typeArray = new int[strArray.length];
				for (int i = 0; i < typeArray.length; i++) {
					typeArray[i] = Integer.decode(strArray[i]);
				}
				eventHub.registerEventHandler(typeArray, handlers.get(key));
			}
		}
	}
}
