/*
 * Tracks requests by id, routes each response back to the handler that asked for it, and fans
 * status changes out to registered delegates. send checks statusCheckBeforeSending; doSend then
 * calls the subclass's sendRequest and files a Holder under the returned request id. onNewResponse
 * removes that Holder and calls its weakly held handler. The future-returning send wraps a
 * PromiseResponseHandler, which the promiseResponseHandlers list keeps reachable until a response
 * arrives. Status ints become STATUS_* flags before delegates see them.
 */
package com.dortera.transo;

import android.os.RemoteException;
import android.util.Log;

import com.telnevan.IScheduler;
import com.telnevan.async.DelegateCollection;
import com.telnevan.async.IDelegate;
import com.telnevan.task.IFuture;
import com.telnevan.task.IPromise;
import com.telnevan.task.TaskUtils;
import com.dortera.transo.model.HZHData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseRequester implements IRequester {
	public static final String TAG = "BaseRequester";
	protected IScheduler scheduler;
		
	/**
	 * Pairs a request's event, whose tag is later copied onto the response's request, with the
	 * weakly held handler to answer.
	 */
	protected static class Holder {
		RequestEvent event;
		WeakReference<IResponseHandler> handler;
		
		public Holder(RequestEvent event, WeakReference<IResponseHandler> handler) {
			super();
			this.event = event;
			this.handler = handler;
		}
	}
	
	/**
	 * Pending requests keyed by request id; also the lock that orders sending against response
	 * lookup.
	 */
	private Map<Long, Holder> requestMap = new HashMap<Long, Holder>();
	
	MyDelegateCollection delegateCollection = new MyDelegateCollection();
	
	class MyDelegateCollection extends DelegateCollection<Integer>{

		public void addAll(Collection<IDelegate<Integer>> delegates) {
			this.delegates.addAll(delegates);
		}

		public Collection<IDelegate<Integer>> getAll() {
			return this.delegates;
		}

		@Override
		protected void invokeDelegates(final Integer status) {
			scheduler.scheduleOnce(new Runnable() {
				
				@Override
				public void run() {
					MyDelegateCollection.this.doInvoke(status);
				}
			}, 1);
		}
		
		
	}
	
	/**
	 * Strong references to pending promise handlers. send passes them only as weak references, so
	 * without this list one could be collected before its response, and its future would never
	 * complete.
	 */
	protected List<PromiseResponseHandler> promiseResponseHandlers = new ArrayList<PromiseResponseHandler>();
	
	public BaseRequester(IScheduler scheduler) {
		this.scheduler = scheduler;
	}
	
	protected void doSend(RequestEvent event, Holder holder) {
		try {
			Request request;
			// Held while sending, so a response that comes back first waits until its holder is filed.
			synchronized (requestMap) {
				request = sendRequest(event);
				// A null request or id 0 is not filed, so no response can reach this holder later
				// and its handler is never called.
				if (request != null && request.getRequestId() != 0l)
					requestMap.put(request.getRequestId(), holder);
			}
			if (request != null && request.getRequestId() != 0l) {
				onRequestSent(request);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("SEND", "send doRequest error");
			// Any failure, including from sendRequest, answers the handler directly with a code -1
			// Response built from the event.
			invokeResponseHandler(new Response(- 1, new Request(event.getType(), event.getSubType(), event.getRequestData()), null, null), holder);
		}
	}
	
	protected abstract Request sendRequest(RequestEvent event);
	
	@Override
	public void dispose() {
		delegateCollection.dispose();
	}
	
	protected void invokeOnStatusChanged(int status, HZHData data) {
		delegateCollection.invoke(transformStatus(status));
	}
	
	/**
	 * sub class override this method to do some operations before a request is sent<br>
	 *
	 * @param event
	 * @param handler
	 * @return <code>true</code> means it's good to go, <code>false</code> means operation aborted
	 */
	protected boolean statusCheckBeforeSending(RequestEvent event, WeakReference<IResponseHandler> handler) {
		return true;
	}
	
	// maps a service connection state to the STATUS_* flags; negative means no service
	protected int transformStatus(int status) {
		// e.g. 2 gives 2|32 = 34, 1 gives just STATUS_SERVICE_AVAILABLE (2), and -1 gives 0.
		int retValue = 0;
		if (status >= 0) {
			retValue = STATUS_SERVICE_AVAILABLE;
			switch (status) {
			case 0:
				retValue |= STATUS_SERVER_AVAILABLE;
				break;
			case 2:
				retValue |= STATUS_SERVER_UNREACHABLE;
				break;
			case 3:
				retValue |= STATUS_SESSION_LOGGEDIN;
				break;
			case 4:
				retValue |= STATUS_SESSION_LOGGINFAILED;
				break;
			default:
				break;
			}
		}
		return retValue;
	}
	
	protected boolean onNewResponse(Response response) {
		Log.d(TAG, "get a new response: code =" + response.getCode() + "; type = " + response.getRequest().getSubType() + "; requestID = " + response.getRequest().getRequestId());
		boolean invoked = false;
		Holder h = null;
		synchronized (requestMap) {
			if (requestMap.containsKey(response.getRequest().getRequestId())) {
				// Removal under the lock means a duplicate response for the same id finds nothing
				// and reaches onResponseReceived with invoked false.
				h = requestMap.remove(response.getRequest().getRequestId());
				invoked = true;
			}
		}
		if (invoked)
			invokeResponseHandler(response, h);
		
		return onResponseReceived(response, invoked);
	}

	/**
	 * override this notify sub class when a response received.
	 *
	 * @param response
	 * @param invoked whether a pending handler was found for the response.
	 * @return by default the value of <code>invoked</code>
	 */
	protected boolean onResponseReceived(Response response, boolean invoked){
		return invoked;
	}


	protected void invokeResponseHandler(Response response, Holder h) {
		WeakReference<IResponseHandler> handler = null;
		if (h != null) {
			handler = h.handler;
		}
		// A cleared weak reference means the handler is gone; the response is dropped with only a
		// warning.
		if (handler == null || handler.get() == null) {
			Log.w(TAG, "failed to call the response handler,it's been released for some reason," + response.getRequest().getRequestId() + ":" + response.getRequest().getSubType());
			return;
		}
		try {
			Log.d(TAG, "invoking response handler");
			if (response != null) {
				// Copies the event's tag onto the response's request before the handler sees it.
				response.getRequest().setTag(h.event.getTag());
			}
			// Exceptions thrown by the handler are printed and swallowed, so one failing handler
			// does not break response dispatch.
			handler.get().onResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final IFuture<Response> send(RequestEvent event) {
		IPromise promise = TaskUtils.newPromise();
		PromiseResponseHandler responseHandler = new PromiseResponseHandler(promise, promiseResponseHandlers);
		// If statusCheckBeforeSending refuses, nothing is sent and this class does not complete
		// the future; the handler stays in the list until the list is cleared.
		send(event, new WeakReference<IResponseHandler>(responseHandler));
		return promise.getFuture();
	}
	
	@Override
	public final void send(RequestEvent event, WeakReference<IResponseHandler> handler) {
		if (!statusCheckBeforeSending(event, handler)) {
			return;
		}

		doSend(event, new Holder(event, handler));
	}
	
	protected void onRequestSent(Request request) {
		Log.d(TAG, "doRequest sent:" + request.getRequestId() + ";type = " + request.getSubType());
	}
	
	@Override
	public void onStatusChange(IDelegate<Integer> delegate) {
		delegateCollection.register(delegate);
	}
	
	@Override
	public void unregisterDelegate(IDelegate<Integer> delegate) {
		delegateCollection.unregister(delegate);
	}
	
	protected static class PromiseResponseHandler implements IResponseHandler {
		
		private IPromise promise;
		
		private List<PromiseResponseHandler> selfContainedList;
		
		public PromiseResponseHandler(IPromise promise, List<PromiseResponseHandler> selfContainedList) {
			super();
			this.promise = promise;
			this.selfContainedList = selfContainedList;
			synchronized (selfContainedList) {
				this.selfContainedList.add(this);
			}
		}
		
		@Override
		public int onResponse(Response res) throws IOException, RemoteException,
		GeneralSecurityException {
			// The raw response is attached to the promise under "response" in both outcomes.
			promise.addAttr("response", res);
			if (!res.isSuccess()) {
				// A failed response completes the future exceptionally with a TransoException
				// carrying its code, its detail and, as tag, the response itself.
				TransoException t = new TransoException(res.getCode(), res.getFailedDetail());
				t.setTag(res);
				promise.tryFailure(t);
			} else {
				promise.trySuccess(res);
			}
			synchronized (selfContainedList) {
				// Leaves the keep-alive list once the promise is completed, letting the handler be
				// collected.
				selfContainedList.remove(this);
			}
			return 0;
		}
	}
}
