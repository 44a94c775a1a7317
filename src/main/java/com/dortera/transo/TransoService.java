/*
 * Supplies the base service with its context by setting up the service-side context singleton from
 * the inner requester and scheduler, then returning that instance.
 */
package com.dortera.transo;

import com.telnevan.IScheduler;

/**
 * 消息传递服务,整个应用程序需要与服务端进行通信的功能,都走的这个服务
 *
 */
public class TransoService extends TransoServiceBase implements IClient.IListener {
	@Override
	protected TransoContextBase initializeTransoContext(InnerRequester innerRequester,IScheduler scheduler){
		TransoContext.serviceSideInitialize(this, innerRequester, scheduler);
		return TransoContext.getInstance();
	}

}
