package com.telnevan.app.handlers;

import com.telnevan.app.IApplicationContext;
import com.telnevan.app.handlers.business.BuninessHandlerBase;
import com.telnevan.event.EventTypes;
import com.telnevan.model.HZHEvent;
import com.telnevan.util.StringUtils;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * transfer the event (dest is specified)
 * route of transferring event will not be appended , it will remain the same as source  
 * dest example : JEB001,JEB002,JEB003,J3E4F4
 * dest example : JEB005
 * */
public class TransferEventHandler extends BuninessHandlerBase {
	static Logger logger = LoggerFactory.getLogger(TransferEventHandler.class);
	protected String localPeerPrefix;
	/**
	 * Only failed writes of transfer events are reported back. Their payload is the original
	 * event.
	 */
	private void handleWrittingFailed(String dest,HZHEvent e){
		
		if (e != null && e.getType() == EventTypes.EVENT_TRANSFER) {
			//the event being write is a transfer type,we need to response to the transfer source
			
			reportTransferFailure((HZHEvent) e.getData(), e.getDest(),
					this.localPeer,e.getRoute());
		}
	}
	
	/**
	 * dest is a comma-separated list of peer ids. Every occurrence of the route as whole ids is
	 * removed, then every id up to and including the local peer, then a leading comma. The first
	 * id left is the next hop, e.g. dest "B,C" at local peer "B" goes to "C".
	 */
	protected void handleTransferEvent(HZHEvent event){
		if (event.getDest() != null) {
			String dest = event.getDest();
			if (!StringUtils.isEmpty(event.getRoute())) {
				String padded = ("," + dest + ",").replace("," + event.getRoute() + ",", ",");
				dest = padded.length() > 1 ? padded.substring(1, padded.length() - 1) : "";
			}
			int at = ("," + dest + ",").indexOf("," + this.localPeer + ",");
			if (at >= 0) {
				dest = dest.substring(at + this.localPeer.length());
			}
			dest = dest.startsWith(",") ? dest.substring(1) : dest;
			String[] hops = StringUtils.commaDelimitedListToStringArray(dest);
			// Nothing left means the event was meant for this peer, so its payload is published
			// locally with the outer route.
			if (hops.length == 0) {
				//the dest is to local ? there's no need for this , but we will process this case anyway
				HZHEvent real = (HZHEvent) event.getData();
				real.setRoute(event.getRoute());
				context.getEventHub().publishEvent(real);
				return;
			}
			String peerId = hops[0];
		
			if (!context.getConnector().hasPeer(peerId)) {
				
				logger.warn("transfering event failed,the peer is not connected,id:"+peerId);
				reportTransferFailure((HZHEvent) event.getData(), event.getDest(),
						this.localPeer,event.getRoute());
				return;
			}
			try {
				// The event is forwarded unchanged. The next hop strips the list again.
				connector.writeEvent(peerId, event);
			} catch (IOException  exp ) {
				logger.warn("transfering event failed,the peer is not connected,id:"+peerId);
				reportTransferFailure((HZHEvent) event.getData(), event.getDest(),
						this.localPeer,event.getRoute());
			}
		
		}else {
			logger.warn("invalid transferring event,there's no dest field,"+event);
		}
	}
	
	@Override
	public boolean onEvent(HZHEvent e) {
		if(e.getType() == EventTypes.EVENT_TRANSFER){
			handleTransferEvent(e);
		}else if(e.getType() == EventTypes.INNER_WRITE_EVENT_FAILED){
			handleWrittingFailed(e.getDest(),(HZHEvent) e.getData());
		}
		return true;
	}

	/**
	 * The failure event keeps the original dest in its hash. It goes back along the reversed
	 * route, or is published locally when there is no route.
	 */
	protected void reportTransferFailure(HZHEvent source,String dest,String localPeer,String route){
		HZHEvent failure = context.getEventFactory().create(EventTypes.TRANSFER_FAILED, localPeer, source);
		failure.setHash(dest);
		if (!StringUtils.isEmpty(route)) {
			this.transferEvent(failure, reverseRoute(route));
		}else {
			context.getEventHub().publishEvent(failure);
		}
		
	}
	@Override
	public void setApplicationContext(IApplicationContext ctx) {
		super.setApplicationContext(ctx);
		
		localPeerPrefix = this.localPeer+",";
		
	}
}
