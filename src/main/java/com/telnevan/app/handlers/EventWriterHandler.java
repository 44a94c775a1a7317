/*
 * Handles inner write events, whose dest names the target peer and whose data is the real event to
 * send. The real event is written through the connector if the peer is connected. If the peer is
 * not connected, or the write throws IOException, an INNER_WRITE_EVENT_FAILED event wrapping the
 * real event, with dest set, is published on the event hub.
 */
package com.telnevan.app.handlers;

import com.telnevan.event.EventTypes;
import com.telnevan.model.HZHEvent;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * write the event out
 * */
public class EventWriterHandler extends ApplicationContextAwareEventHandler{
	static Logger logger = LoggerFactory.getLogger(EventWriterHandler.class);
	
	/**
	 * onEventWriting runs before the connection check, so it fires for writes that then fail.
	 */
	protected void doWriteEvent(HZHEvent event){
		
		HZHEvent real = (HZHEvent) event.getData();
		String dest = event.getDest();
		logger.debug("do writing event,peer:"+dest+",e:"+real);
		onEventWriting(dest, real);
		if (connector.hasPeer(dest)) {
			
			try {
				connector.writeEvent(dest,real);
				onEventWrited(dest, real);
			} catch (IOException e) {
				logger.error("writing event failed",e);
				onWritingEventFailed(real,dest);
			}
		}else {
			logger.info("writing event failed,the destination peer is not connected to the connector,peer:"+dest);
			onWritingEventFailed(real,dest);
		}
	}
	@Override
	public boolean onEvent(HZHEvent e) {
		// Other event types pass through untouched; every call returns true.
		if(e.getType() == EventTypes.INNER_WRITE_EVENT){
			doWriteEvent(e);
		}
		
		return true;
	}
	@Override
	protected void onEventWrited(String dest,HZHEvent e) {
		
	}

	@Override
	protected void onEventWriting(String dest,HZHEvent e) {
		
	}
	@Override
	protected void onWritingEventFailed(HZHEvent e, String dest) {
		
		// Setting dest on the failure event tells listeners which peer the failed write was meant
		// for.
		HZHEvent delegate = eventFactory.create(EventTypes.INNER_WRITE_EVENT_FAILED, null, e);
		delegate.setDest(dest);
		eventHub.publishEvent(delegate);
	}
	

}
