/*
 * Provides a requester that refuses to send while the service binding is missing or the server is
 * unavailable. Before refusing, it gives the caller's handler a server-unavailable response built
 * from the event's type, subtype, data and tag.
 */
package com.dortera.transo;

import android.content.Context;
import android.os.RemoteException;

import com.telnevan.IScheduler;
import com.dortera.transo.model.HZHData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;

class TransoRequester2 extends AbstractTransoRequester {
	public static String TAG = "TransoRequester";
	
	public TransoRequester2(Context context, IScheduler scheduler) {
		super(context, scheduler);
	}

	@Override
	protected void onNetworkStatusChanged(int status,HZHData event) {
		super.onNetworkStatusChanged(status, event);
	}

	@Override
	protected boolean statusCheckBeforeSending(RequestEvent event,
			WeakReference<IResponseHandler> handlerRef) {
		// Returning false stops the send. The handler is held weakly, so it is notified only if it
		// has not been collected yet. Any failure while notifying is printed and not rethrown.
		if(transoService == null || ! isServerAvailable()){
			try {
				IResponseHandler handler = handlerRef != null ? handlerRef.get() : null;
				if (handler != null) { // notify
					// failed
					// immediately
					Request request = new Request(event.getType(), event.getSubType(),
							event.getRequestData());
					request.setTag(event.getTag());
					handler.onResponse(Response.serverUnavailable(request));
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}
}
