package com.telnevan.app.handlers;

import com.telnevan.IApplicationContextAware;
import com.telnevan.IConnector;
import com.telnevan.IEventHub;
import com.telnevan.app.IApplicationContext;
import com.telnevan.event.EventTypes;
import com.telnevan.event.HZHEventHandler;
import com.telnevan.event.IEventFactory;
import com.telnevan.model.HZHEvent;

import java.io.IOException;

/**
 * 
 * base class for ApplicationContextAware event handler,you can extends this to build state aware business handler,which IEventHandler that depending on ApplicationContext to resolving EventBus ,write event
 * 
 */
public abstract class ApplicationContextAwareEventHandler extends HZHEventHandler implements IApplicationContextAware{

	protected String localPeer;
	protected IEventHub eventHub;
	protected IConnector connector;
	protected IEventFactory eventFactory;
	protected IApplicationContext context;
	
	/**
	 * onEventWriting always runs first; onWritingEventFailed runs when the peer is not connected
	 * or the write throws IOException, otherwise onEventWrited runs.
	 */
	protected void doWriteEvent(String peerId,HZHEvent e)
	{
		this.onEventWriting(peerId, e);
		if(this.connector.hasPeer(peerId))
		{
			
				try{
					this.connector.writeEvent(peerId, e);
					this.onEventWrited(peerId, e);
				}
				catch(IOException ioe)
				{
					this.onWritingEventFailed(e, peerId);
				}
			
		}else
			this.onWritingEventFailed(e, peerId);
	}
	
	/**
	 * invoke when an event has been writed (sent) to EventBus
	 * 
	 * @param peerId the EventBus id
	 * @param e the event writed to EventBus
	 */
	protected void onEventWrited(String peerId,HZHEvent e) {
		
	}

	/**
	 * invoke before the code try to send an event to EventBus
	 * 
	 * @param peerId the EventBus id that the event will be sent to
	 * @param e the event to send to EventBus
	 */
	protected void onEventWriting(String peerId,HZHEvent e){
		
	}
	
	/**
	 * Invoke when an event failed to send to an EventBus
	 * 
	 * @param e the event that send failed
	 * @param eventBusId the EventBus that the event go to if everything work fine
	 */
	protected void onWritingEventFailed(HZHEvent e,String eventBusId) {
		// By default the failed event is wrapped in a new event addressed to the unreachable peer
		// and published back to the local hub.
		HZHEvent en = this.eventFactory.create(EventTypes.INNER_WRITE_EVENT_FAILED, this.localPeer, e);
		en.setDest(eventBusId);
		
		this.eventHub.publishEvent(en);
	}
	
	/* (non-Javadoc)
	 * @see com.telnevan.IApplicationContextAware#setApplicationContext(com.telnevan.app.IApplicationContext)
	 */
	public void setApplicationContext(IApplicationContext acontext) {
		// Must run before any write, since every field used by doWriteEvent is null until then;
		// the context's connector must already have a local peer.
		this.context = acontext;
		this.localPeer = this.context.getConnector().getLocalPeer().getId();
		this.eventHub = this.context.getEventHub();
		this.connector = this.context.getConnector();
		this.eventFactory = this.context.getEventFactory();
	}
	
	/**
	 * simple proxy to do{@link #doWriteEvent(String, HZHEvent)}
	 * 
	 * @param peerId
	 * @param e
	 */
	protected void writeEvent(String peerId,HZHEvent e){
		this.doWriteEvent(peerId, e);
	}
}
