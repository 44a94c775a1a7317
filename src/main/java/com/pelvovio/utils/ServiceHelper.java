/*
 * Waits until the requester reports a connected or logged-in status, then calls the listener's
 * onServiceAvailable once. If that has not happened within the timeout (2 s by default), it calls
 * onTimeout instead. checkServiceStatus answers at once when the status already qualifies;
 * otherwise it schedules a delayed timeout task and registers itself for status changes.
 * markReleased is the shared gate: whichever of the timeout task or a qualifying status reaches it
 * first unregisters the delegate and notifies, and the other path then does nothing.
 */
package com.pelvovio.utils;

import com.telnevan.async.IContext;
import com.telnevan.async.IDelegate;
import com.dortera.transo.IRequester;
import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoContext;
import com.dortera.transo.util.TransoUtil;

public class ServiceHelper implements IDelegate<Integer> {

	public interface StatusListener {
		void onServiceAvailable();

		void onTimeout();
	}

	public static abstract class SimpleStatusListener implements StatusListener {
		@Override
		public void onTimeout() {

		}
	}

	private long mTimeout;
	private StatusListener mListener;
	private volatile boolean mReleased;

	public ServiceHelper() {
		mReleased = false;
		mTimeout = 2 * 1000;
	}

	public ServiceHelper setTimeout(long timeout) {
		if (timeout > 0) {
			mTimeout = timeout;
		}
		return this;
	}

	public void checkServiceStatus(StatusListener listener) {
		mReleased = false;
		mListener = listener;
		IRequester req = TransoContext.getInstance().getRequester();
		if (isServiceAvailable(req.getStatus())) {
			notifyServiceAvailable();
		} else {
			ThreadExecutor exec = ThreadExecutor.getInstance();
			exec.executeDelay(new Runnable() {
				@Override
				public void run() {
					if (markReleased()) {
						TransoContext.getInstance().getRequester().unregisterDelegate(ServiceHelper.this);
						notifyTimeout();
					}
				}
			}, mTimeout);
			req.onStatusChange(this);
			// The status is read again after registering, so a change that happened before
			// onStatusChange took effect is not missed.
			handleStatus(req.getStatus());
		}
	}

	public void release() {
		mReleased = true;
	}

	private synchronized boolean markReleased() {
		if (mReleased) {
			return false;
		}
		mReleased = true;
		return true;
	}

	@Override
	public void call(IContext<Integer> context) {
		Integer status = context.getValue();
		if (status != null) {
			handleStatus(status.intValue());
		}
	}

	protected void handleStatus(int status) {
		if (isServiceAvailable(status) && markReleased()) {
			notifyServiceAvailable();
			IRequester req = TransoContext.getInstance().getRequester();
			req.unregisterDelegate(this);
		}
	}

	private void notifyServiceAvailable() {
		if (mListener != null) {
			mListener.onServiceAvailable();
		}
	}

	private void notifyTimeout() {
		if (mListener != null) {
			mListener.onTimeout();
		}
	}

	protected boolean isServiceAvailable(int mode) {
		return TransoUtil.isServerConnected(mode) ? true : TransoUtil
				.isUserLoggedIn(mode);
	}
}
