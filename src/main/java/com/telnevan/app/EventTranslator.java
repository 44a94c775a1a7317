package com.telnevan.app;

import com.telnevan.IApplicationContextAware;
import com.telnevan.IConnector;
import com.telnevan.IEvent;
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
 * 
 * IEvents translator,translate events otained from IConnector to EventHub,this is the simplester IEventHandler
 * 
 */
public class EventTranslator implements IConnector.IListener,IApplicationContextAware,IEventHandlerRegister {
	private IApplicationContext context;
	/**
	 * get the ApplicationContext instance
	 * 
	 * @return
	 */
	public IApplicationContext getContext() {
		return context;
	}

	Logger logger = LoggerFactory.getLogger(EventTranslator.class);
	private IEventHub eventHub;
	private IEventFactory eventFactory;
	private Map<String,IEventHandler<?>> handlers;

	/**
	 * construct an EventTranslator Instance
	 * 
	 * @param eventHub the eventHub
	 * @param eventFactory the event factory
	 * @param handlers the handlers collection
	 */
	public EventTranslator(IEventHub eventHub,IEventFactory eventFactory,Map<String,IEventHandler<?>> handlers)
	{
		// The fields must be assigned before registerHandlers, because registerHandlers writes
		// each entry back into this.handlers and registers it on this.eventHub.
		this.eventHub = eventHub;
		this.eventFactory = eventFactory;
		this.handlers = handlers;
		// context is still null here, so context-aware handlers are wired later, in
		// setApplicationContext.
		this.registerHandlers(handlers);
	}

	/* (non-Javadoc)
	 * @see com.telnevan.IConnector.IListener#onConnected(com.telnevan.network.PeerConnection)
	 */
	public void onConnected(PeerConnection connection) {
		// The event carries the remote peer as data and the remote address as its route.
		HZHEvent e = eventFactory.create(EventTypes.OPEN_EVENT, connection.getLocalPeer().getId(), connection.getRemotePeer());
		e.setRoute(connection.getRemoteAddress());
		publishEvent(e);
		
		
		if(logger.isInfoEnabled())
			logger.info("peer connected," + connection);
	}

	/* (non-Javadoc)
	 * @see com.telnevan.IConnector.IListener#onDisconnected(com.telnevan.network.PeerConnection, com.telnevan.model.HZHError)
	 */
	public void onDisconnected(PeerConnection connection,HZHError e) {
		
		HZHEvent en = eventFactory.create(EventTypes.CLOSE_EVENT,connection.getLocalPeer().getId(), connection.getRemotePeer());
		en.setRoute(connection.getRemoteAddress());
		publishEvent(en);
		
		if(logger.isInfoEnabled())
			logger.info("peer disconnected," + connection);
	}

	/* (non-Javadoc)
	 * @see com.telnevan.IConnector.IListener#onEvent(com.telnevan.model.HZHEvent, com.telnevan.network.PeerConnection)
	 */
	public void onEvent(HZHEvent e,PeerConnection connection) {
		publishEvent(e);
		
		if(logger.isDebugEnabled())
			logger.debug("new event," + e);
	}

	/**
	 * invoke when the event hub is fulled,by default this method simply drops the event and logs an error message,you can override this implement and do somethings like persist event to database or file system
	 * 
	 * @param e the event that not be published into event hub
	 */
	protected void onEventHubFull(IEvent e)
	{
		logger.error("the event hub is reached it's capacity,the new received event is simply dropped,if you want to do something in this situation,extends EventTranslator and override onEventHubFull method,event:" + e);
	}
	
	/* (non-Javadoc)
	 * @see com.telnevan.IConnector.IListener#onStart(com.telnevan.IConnector)
	 */
	public void onStart(IConnector connector) {
		logger.info("connector started," + connector);
	}

	/* (non-Javadoc)
	 * @see com.telnevan.IConnector.IListener#onStop(com.telnevan.IConnector)
	 */
	public void onStop(IConnector connector) {
		logger.info("connector stopped," + connector);
	}

	/**
	 * publish iEvent into eventHub,if the eventHub is reached to it's capacity ,the event are droped,the onEventHubFull method will be called
	 * 
	 * @param e
	 */
	protected void publishEvent(IEvent e) {
		// A false result from the hub means the event was not accepted, so it goes to
		// onEventHubFull instead.
		if(this.eventHub.publishEvent(e) == false)
			onEventHubFull(e);
	}

	/* (non-Javadoc)
	 * @see com.telnevan.IEventHandlerRegister#registerHandlers(java.util.Map)
	 */
	public void registerHandlers(Map<String,IEventHandler<?>> handlers){
		for (String types : handlers.keySet()) {
			IEventHandler<?> handler = handlers.get(types);
			this.handlers.put(types, handler);
			// A null, empty or "-1" key registers the handler with no type list; any other key is
			// a comma-separated list of types.
			if(types == null || types.equals("") || types.equals("-1"))
			{
				this.eventHub.registerEventHandler(handler);
			}
			else
			{
				String[] ts = types.split(",");
				int[] tsi = new int[ts.length];
				for(int i=0;i<tsi.length;i++)
				{
					// Integer.decode accepts decimal and hex, so "16" and "0x10" both work; a
					// non-numeric entry throws NumberFormatException and leaves the remaining
					// handlers unregistered.
					tsi[i] = Integer.decode(ts[i]);
				}
				this.eventHub.registerEventHandler(tsi, handler);
			}
		}
		
		// Handlers added after the context is set receive it here, since setApplicationContext
		// only reaches handlers present at that time.
		if(this.context != null)
		{
			for (IEventHandler<?> eventHandler : handlers.values()) {
				if(eventHandler instanceof IApplicationContextAware)
					((IApplicationContextAware) eventHandler).setApplicationContext(this.context);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.telnevan.IApplicationContextAware#setApplicationContext(com.telnevan.app.IApplicationContext)
	 */
	public void setApplicationContext(IApplicationContext context) {
		this.setContext(context);
		for (IEventHandler<?> eventHandler : this.handlers.values()) {
			if(eventHandler instanceof IApplicationContextAware)
				((IApplicationContextAware) eventHandler).setApplicationContext(context);
		}
	}
	
	/**
	 * 	set the ApplicationContext instance
	 * 
	 * @param context
	 */
	public void setContext(IApplicationContext context) {
		this.context = context;
	}

	
}
