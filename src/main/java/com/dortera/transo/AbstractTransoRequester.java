/*
 * Implements the requester over a bound Android service. The constructor starts and binds the
 * service. Once connected, an AIDL listener is registered that feeds responses into the base
 * class's request matching and feeds network status into serverStatus and the status delegates.
 * Requests go out through the service's sendRequest. serverStatus holds the raw service status,
 * and getStatus turns it into STATUS_* flags. dispose unregisters the listener, unbinds and resets
 * that state.
 */
package com.dortera.transo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.telnevan.IScheduler;
import com.dortera.transo.model.HZHData;
import com.dortera.transo.util.NetworkUtil;

public abstract class AbstractTransoRequester extends BaseRequester
		implements IRequester {
	
	public static String TAG = "TransoRequester";
	
	/**
	 * Raw status as reported by the service; -1 before connection, after a disconnect and after
	 * dispose.
	 */
	protected int serverStatus = -1;
	
	protected Context context;
	
	ITransoService transoService;
	
	public AbstractTransoRequester(Context context,
			IScheduler scheduler) {
		super(scheduler);
		this.context = context;
		Intent intent = new Intent("com.dortera.transo.TransoService");
		// Limits the intent to this app's own package, so only a service inside that package can
		// match the action.
		intent.setPackage(this.context.getPackageName());
		// serviceConnection and listener are field initializers, so they are already set when this
		// runs from the constructor.
		connectToService(intent);		
	}	
	
	protected void connectToService(Intent intent) {
		context.startService(intent);
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		try {
			if (transoService != null) {
				transoService.unregisterCallback(listener);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (serviceConnection != null && context != null) {
			try {
				context.unbindService(serviceConnection);
			} catch (Exception e) {
				Log.w(TAG, "failed to unbind service");
			}
		}
		this.serverStatus = -1;
		// Drops the strong references to pending promise handlers; their futures are not completed
		// here.
		promiseResponseHandlers.clear();
	}
	
	@Override
	public boolean isServerAvailable(){
		// True for raw status 0 and any value above 2; false for -1, 1 and 2.
		return serverStatus == 0 || serverStatus > 2;
	}
	
	protected void onServiceConnected() {
		
	}
	
	protected void onNetworkStatusChanged(int status, HZHData data) {
		invokeOnStatusChanged(status, data);
	}
	
	protected void onServerClockChanged(long serverTime, long timeDiff) {
		
	}
	
	@Override
	protected int transformStatus(int status) {
		int retValue = super.transformStatus(status);
		// Adds the network bit on top of the base mapping; e.g. raw 0 with a connection gives
		// 2|8|4 = 14.
		if (NetworkUtil.isNetworkConnected(context)) {
			retValue |= STATUS_NETWORK_AVAILABLE;
		}
		return retValue;
	}
	
	@Override
	protected void invokeOnStatusChanged(int status, HZHData data) {
		this.serverStatus = status;
		super.invokeOnStatusChanged(status, data);
	}
	
	@Override
	protected Request sendRequest(RequestEvent event) {
		try {
			// transoService is null until onServiceConnected runs; the resulting exception also
			// ends in doSend's -1 response.
			return transoService.sendRequest(new Request(event.getType(), event.getSubType(), event.getRequestData()));
		} catch (RemoteException e) {
			Log.e(TAG, "failed to send request", e);
			e.printStackTrace();
			// Rethrown as a non-remote exception, so doSend answers the handler with code -1.
			throw new IllegalStateException("failed to send request", e);
		}
	}
	
	@Override
	public int getStatus() {
		return transformStatus(this.serverStatus);
	}
	
	protected ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "service disconnected." + name.toString());
			
			if (transoService != null) {
				try {
					transoService.unregisterCallback(listener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			transoService = null;
			serverStatus = -1;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			transoService = ITransoService.Stub.asInterface(service);
			try {
				transoService.registerCallback(listener);
				// Seeds serverStatus from the service instead of waiting for a networkChanged
				// call; a RemoteException here skips the subclass hook.
				serverStatus = transoService.networkStatus();
				AbstractTransoRequester.this.onServiceConnected();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Callback object handed to the service: responses go to onNewResponse for handler matching,
	 * and status changes update serverStatus and reach the delegates through
	 * onNetworkStatusChanged.
	 */
	ITransoServiceListener.Stub listener = new ITransoServiceListener.Stub() {
		
		@Override
		public void onResponse(Response res) throws RemoteException {
			onNewResponse(res);
		}
		
		@Override
		public void networkChanged(int status, HZHData data) {
			Log.i(TAG, "service status changed,status:" + status);
			serverStatus = status;
			onNetworkStatusChanged(status, data);
		}
		
		@Override
		public void onServerClockChanged(long serverTime, long timeDiff) {
			AbstractTransoRequester.this.onServerClockChanged(serverTime, timeDiff);
		}
	};
}
