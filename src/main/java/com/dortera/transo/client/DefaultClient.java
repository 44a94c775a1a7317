/*
 * Keeps a ClientPeer connected on Android. start registers a connectivity receiver and makes a
 * first connection attempt. Disconnects, connect failures and network changes all go through
 * reconnect. reconnect connects when the network is up, and otherwise polls through the scheduler
 * every reconnectInterval until it is.
 */
package com.dortera.transo.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.telnevan.IScheduler;
import com.dortera.transo.clientlib.ClientPeer;
import com.dortera.transo.util.NetworkUtil;

public class DefaultClient extends TransoBasedClient {
	protected BroadcastReceiver myReceiver = new BroadcastReceiver() { 
	    @Override public void onReceive(Context context, Intent intent) { 
	            // A missing extra is read as false, so such a broadcast is treated as connected.
	            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false); 
	            Log.d(TAG,"network status changed,is connected:"+!noConnectivity+","+intent+",aaa:"+DefaultClient.this);
	            onNetworkChanged(!noConnectivity, intent); 
	    } 
	};
	protected Context context;
	protected NetworkUtil networkUtil;
	protected IScheduler scheduler;
	protected int reconnectInterval = 10 * 1000;
	/**
	 * Scheduled by reconnect while the network is down; once dispose nulls the peer, the poll
	 * stops.
	 */
	protected Runnable checkRunner = new Runnable() {
		
		@Override
		public void run() {
			if (peer == null)
				return;
			// The non-null status makes reconnect check the network again, so polling repeats
			// until connectivity returns.
			reconnect(Status.Disconnected, 1000);
		}
	};
	
	public DefaultClient(ClientPeer peer, Context context, IScheduler scheduler) {
		super(peer);
		this.context = context;
		this.scheduler = scheduler;
	}

	@Override
	public void dispose() {
		// The peer is nulled so that the receiver and a pending checkRunner see the client as
		// disposed.
		if (peer != null) {
			peer.dispose();
			peer = null;
		}
		// networkUtil also marks that the receiver was registered, so dispose unregisters it only
		// when it was set.
		if (networkUtil != null) {
			networkUtil = null;
			context.unregisterReceiver(myReceiver);
		}
		context = null;
		scheduler = null;
	}

	protected void doReconnect(long timeout) {
		peer.connect(timeout);
	}

	public int getReconnectInterval() {
		return reconnectInterval;
	}

	/**
	 * The receiver is registered only once per networkUtil. The first connect passes a null status
	 * with a 1 ms timeout, which skips the network check.
	 */
	protected void initNetwork() {
		// monitor network status
		if (networkUtil == null) {
			networkUtil = new NetworkUtil(context);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(myReceiver, intentFilter);
		}
		// start network connection
		reconnect(null, 1);
	}

	protected void onNetworkChanged(boolean isConnected, Intent intent) {
		if (peer == null) {
			context.unregisterReceiver(myReceiver);
		} else if (isConnected && !peer.isConnected()) {
			reconnect(Status.Disconnected, 1000);
		}
	}

	@Override
	protected void reconnect(Status oldStatus, long timeout) {
		// A null status connects at once. Otherwise the client connects only if the network is up
		// and the peer is not already connected.
		if (oldStatus != null) {
			if (networkUtil.isNetworkConnected()) {
				if (peer.isConnected())
					return;
			} else {
				// no network yet: check again later
				scheduler.scheduleOnce(checkRunner, reconnectInterval);
				return;
			}
		}
		doReconnect(timeout);
	}

	public void setReconnectInterval(int reconnectInterval) {
		this.reconnectInterval = reconnectInterval;
	}

	@Override
	public void start() {
		this.initNetwork();
	}
}
