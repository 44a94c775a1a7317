/*
 * Runs an Android service that owns one network client, takes requests from other processes
 * through a binder, and fans responses and status changes out to registered remote listeners.
 * Setup is lazy and happens on the first start or bind: a scheduler, the inner requester, options
 * copied from the intent extras, the context, and then the client, which reports back to this
 * service as its listener. Responses, status changes and login results all go into one queue, and
 * a single broadcast loop drains it. Login and logout update the token, user id and push manager,
 * and outgoing requests carry the token whenever one is held.
 */
package com.dortera.transo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.telnevan.IConnector;
import com.telnevan.IScheduler;
import com.telnevan.Options;
import com.telnevan.Scheduler;
import com.telnevan.model.HZHEvent;
import com.telnevan.util.StringUtils;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.client.ClientFactory;
import com.dortera.transo.client.TransoBasedClient;
import com.dortera.transo.model.HZHData;
import com.dortera.transo.model.HZHEventWrapper;
import com.dortera.transo.util.HZHWrapperUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 消息传递服务,整个应用程序需要与服务端进行通信的功能,都走的这个服务
 *
 */
abstract class TransoServiceBase extends Service implements IClient.IListener {
	/**
	 * Action of the intent that broadcastHZHEvent sends for non-push events; the intent is limited
	 * to this app's package.
	 */
	public static final String BROADCAST_ONEVENT_ACTION = "com.dortera.transo.onevent";
	
	private static final String TAG = "TransoServiceBase";
	
	protected Handler handler = new Handler();
	
	protected IClient client;
	private PushManager pushManager;//消息推送管理器
	Options options;
	protected InnerRequester innerRequester;
	protected TransoContextBase transoContext;
	
	protected String token;
	protected String currentUserId;
	
	/**
	 * Remote listeners added and removed through the binder; onDestroy kills the list.
	 */
	private RemoteCallbackList<ITransoServiceListener> mCallbacks 
		= new RemoteCallbackList<ITransoServiceListener>();

	
	protected ITransoService.Stub mBinder = new ITransoService.Stub() {
		@Override
		public boolean cancelRequest(long tag) throws RemoteException {
			return client.cancel(tag);
		}

		@Override
		public int networkStatus() {
			return getCurrentStatus();
		}

		@Override
		public void registerCallback(ITransoServiceListener cb)
				throws RemoteException {
			if (cb != null) {
				mCallbacks.register(cb);
				sendServerStatusChangedEvent();
			}	
		}

		@Override
		public Request sendRequest(Request request) throws RemoteException {
			return TransoServiceBase.this.sendRequest(request);
		}

		@Override
		public void unregisterCallback(ITransoServiceListener cb)
				throws RemoteException {
			if (cb != null)
				mCallbacks.unregister(cb);
		}
	};
	
	/**
	 * Holds two kinds of entries: responses to requests, and status entries whose request is null
	 * and whose code is a status number. The queue object is also the lock that keeps broadcasts
	 * from overlapping.
	 */
	private ConcurrentLinkedQueue<Response> responseQueue = new ConcurrentLinkedQueue<Response>();
	
	/**
	 * Volatile so the unlocked early return in doCallback sees a broadcast already running on
	 * another thread.
	 */
	private volatile boolean inCallback = false;

	public TransoServiceBase() {
	}

	private void callBack(TransoEvent event) {
		doCallback();
	}

	private void callBack(Response response) {
		responseQueue.add(response);
		doCallback();
	}
	

	/**
	 * RemoteCallbackList allows only one broadcast at a time. A call made while one runs returns
	 * at once, and the running loop delivers its queued item because it polls until the queue is
	 * empty, and checks the queue again after it ends. A RemoteException from one listener is
	 * logged, and the other listeners still get the item.
	 */
	private void doCallback(){
		if(inCallback)
			return;
		synchronized(responseQueue){
			// Checked again under the lock because another thread may have started a broadcast
			// between the first check and the lock.
			if(inCallback)
				return;
			inCallback = true;
			
			// N is taken once, so a listener registered during this loop first hears from the next
			// broadcast.
			int N = mCallbacks.beginBroadcast();
			Log.d(TAG, "invoking ,listeners " + N);
			Response response;
			while((response = responseQueue.poll()) != null){
				for (int i = 0; i < N; i++) {
					try {
						// A non-null request marks a reply and goes to onResponse; otherwise the
						// entry is a status change and its data must be HZHData or null.
						if(response.getRequest() != null)
							mCallbacks.getBroadcastItem(i).onResponse(response);
						else
							mCallbacks.getBroadcastItem(i).networkChanged(
									response.getCode(), (HZHData) response.getData());
					} catch (RemoteException e) {
						Log.e(TAG, "calling onResponse failed", e);
					}
				}
				// After the remote listeners, the in-process requester also learns of each status
				// change.
				if (innerRequester != null && response.getRequest() == null)
					innerRequester.invokeOnStatusChanged(response.getCode(),
							(HZHData) response.getData());
			}
			mCallbacks.finishBroadcast();
			inCallback = false;
		}
		if(!responseQueue.isEmpty())
			doCallback();
	}

	/**
	 * Queues the current status for the listeners, so one that has just registered learns it.
	 */
	protected void sendServerStatusChangedEvent() {
		// The data of a status entry is the context's user info, which lets listeners see who is
		// logged in along with the status.
		responseQueue.add(new Response(getCurrentStatus(), null, transoContext.getUserInfo(), null));
		doCallback();
	}

	@Override
	public void onCancelledResponse(HZHEvent responseEvent, IClient source) {
	}

	@Override
	public void onEvent(HZHEvent event, IClient source) {
		// One fixed event type is treated as a push and wrapped into a PushMessage; every other
		// type is sent as a package broadcast.
		if (event.getType() == 33554440) {
			Log.d(TAG, "new push event received,"+event);
			// Reads the field once, so the null check and the call use the same object.
			PushManager pm = pushManager;
			if (pm != null)
				pm.pushMessage(new PushMessage(
						(HZHData)HZHWrapperUtil.wrap(event.getData())));
		} else {
			Log.w(TAG, "received a non push event,event type:"
					+ event.getType()
					+ ",try broadcast it,but there's no guarantee that it'll be processed");
			broadcastHZHEvent(event);
		}
	}
	
	@Override
	public void onResponse(Response response, IClient client) {
		// The inner requester handles login results first; only responses it does not consume
		// reach the remote listeners.
		if(!innerRequester.onResponse(response))
			callBack(response);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Expects data to hold "userId" and "token". A non-null userId is needed whenever a push
	 * manager exists, because it is compared with that manager's user.
	 */
	protected void onLoggedIn(HZHData data) {
		String userId = data.getString("userId");
		this.currentUserId = userId;
		this.token = data.getString("token");
		transoContext.onLoggedIn(data);
		// A push manager for another user is disposed and rebuilt, one for the same user is
		// reinitialized, and a failed creation is logged and leaves no manager.
		if(pushManager != null && ! userId.equals(pushManager.getUserId())){
			pushManager.dispose();
			pushManager = null;
		}
		if(pushManager != null)
			pushManager.reinit();
		else {
			try {
				pushManager = createPushManager(userId, handler, transoContext);
			} catch (IOException e) {
				Log.e(TAG, "failed to initialize PushManager");
			}
		}
		clientStatus = IClient.Status.LoggedIn;
		// Listeners get the LoggedIn ordinal as code together with the login data.
		responseQueue.add(new Response(clientStatus.ordinal(), null, data,null));
		doCallback();
	}
	
	protected void onLoginFailed(){
		clientStatus = IClient.Status.LoginFailed;
		responseQueue.add(new Response(clientStatus.ordinal(), null, null,null));
		doCallback();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both starting and binding go through initializeService, which does nothing once a client
		// exists.
		initializeService(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		initializeService(intent);
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Disposes the client, requester and push manager and clears the token; killing the list
		// unregisters every listener.
		super.onDestroy();
		if(client != null){
			client.dispose();
			client = null;
		}
		if(innerRequester != null){
			innerRequester.dispose();
			innerRequester = null;
		}
		if(pushManager != null){
			pushManager.dispose();
			pushManager = null;
		}
		token = null;
		mCallbacks.kill();
	}
	
	protected InnerRequester createInnerRequester(IScheduler scheduler){
		return new InnerRequester(this,scheduler);
	}

	protected abstract TransoContextBase initializeTransoContext(InnerRequester innerRequester,IScheduler scheduler);
	
	/**
	 * Synchronized so concurrent start and bind create only one client. Options must be set before
	 * the context is created, the context before loadOptions reads its global options, and both
	 * before the client is built.
	 */
	protected synchronized void initializeService(Intent intent){
		if(client != null)
			return;
		Scheduler scheduler = new Scheduler();
		if(innerRequester == null)
			innerRequester = createInnerRequester(scheduler);
		Options options = loadOptionsFromIntent(intent);
		TransoContextBase.setOptions(TransoOptions.create().putAll(options));
		this.transoContext = initializeTransoContext(innerRequester,scheduler);
		loadOptions();
		createClient(transoContext);
	}
	
	protected void loadOptions(){
		// Set only once, so options from later intents do not replace the first ones.
		if(this.options == null){
			this.options = transoContext.getGlobalOptions();
		}
	}
	
	protected void createClient(TransoContextBase transoContext){
		client = ClientFactory.createClientWithOptions(this, options,transoContext.getScheduler());
		client.setListener(this);
		client.start();
	}
	
	protected Options loadOptionsFromIntent(Intent intent){
		//设置参数
		Options options = Options.create();
		if(intent  == null || intent.getExtras() == null)
			return options;
		// Every extra is read as a string; an extra of another type is stored as whatever
		// getStringExtra returns for it, normally null.
		Set<String> keys = intent.getExtras().keySet();
		for(String key : keys){
			options.put(key, intent.getStringExtra(key));
		}
		return options;
	}
	
	protected PushManager createPushManager(String userId,Handler handler,TransoContextBase transoContext) throws IOException{
		return new MyPushManager(this, userId,handler, transoContext);
	}
	
	/**
	 * Last known client status; its ordinal is the status code sent to listeners.
	 */
	IClient.Status clientStatus = IClient.Status.Disconnected;
	@Override
	public void statusChanged(IClient.Status status, IClient source) {
		Log.d(TAG, "network status changed:"+status.name()+",client:"+source);
		// For any status other than Connected a LoginFailed entry follows, so listeners see, for
		// example, Disconnected and then LoginFailed. On Connected the stored context token is
		// used to log in again and the server time is read.
		responseQueue.add(new Response(status.ordinal(), null, null,null));
		if(IClient.Status.Connected != status){
			responseQueue.add(new Response(IClient.Status.LoginFailed.ordinal(), null, null,null));
		} else {
			if(StringUtils.hasText(transoContext.getToken()))
				transoContext.tokenLogin(transoContext.getToken());
			syncServerTime(source);
		}
		// The token is dropped on any status other than Connected, so getCurrentStatus stops
		// reporting a login until the next login.
		clientStatus = status;
		if(status != IClient.Status.Connected)
			this.token = null;
		transoContext.onNetworkStatusChanged(status);
		doCallback();
	}
	
	/**
	 * Only for a TransoBasedClient: the first peer whose name starts with "GT" provides the remote
	 * timestamp, which is paired with the device's elapsed realtime and passed to both listeners
	 * and the context.
	 */
	private void syncServerTime(IClient source){
		if (source instanceof TransoBasedClient) {
			IConnector conn = ((TransoBasedClient) source).getPeer()
					.getConnector();
			String server = null;
			for (String strCTS : conn.getPeers()) {
				if (strCTS.startsWith("GT")) {
					server = strCTS;
					break;
				}
			}
			if (server != null) {
				long serverTime = conn.getConnection(server).getRemotePeer().getTimestamp();
				long elapsedRealTime = SystemClock.elapsedRealtime();
				notifyServerTimeChanged(serverTime, elapsedRealTime);
				transoContext.setServerClock(serverTime,elapsedRealTime);
			}
		}
	}

	private void notifyServerTimeChanged(final long serverTime,
			final long elapsedRealTime) {
		// Holding the queue lock keeps this broadcast from running during doCallback's, since
		// RemoteCallbackList allows only one at a time; the finally block ends the broadcast even
		// after an exception.
		synchronized (responseQueue) {
			int N;
			synchronized (mCallbacks) {
				N = mCallbacks.beginBroadcast();
				try {
					for (int r = 0; r < N; r++) {
						mCallbacks.getBroadcastItem(r).onServerClockChanged(
								serverTime, elapsedRealTime);
					}
				} catch (RemoteException rex) {
					Log.e(TAG, "Notify server time change failed", rex);
				} finally {
					mCallbacks.finishBroadcast();
				}
			}
		}
	}
	
	/**
	 * When a token is held, it is written into the request data as "_token", and data is created
	 * if the request had none.
	 */
	protected Request sendRequest(Request request) {
		if(StringUtils.hasText(token)){
			HZHData data = request.getData();
			if(data == null){
				data = new HZHData();
				request.setData(data);
			}
			data.put("_token", token);
		}
		
		// A logout of this fixed event type clears the local login state and queues status code 0
		// before the request itself is sent.
		if (request.getEventType() == 50397185
				&& "logout".equals(request.getSubType())) {
			if(pushManager != null){
				pushManager.dispose();
				pushManager = null;
			}
			transoContext.onLoggedOut();
			this.token = null;
			this.currentUserId = null;
			responseQueue.add(new Response(0, null, null,null));
			doCallback();
		}
		
		// The id returned by the client is stored on the request, and the request is sent back to
		// the binder caller.
		request.setRequestId(client.sendRequest(request));
		return request;
	}
	
	/**
	 * Reports 3 in place of the client status ordinal when both a token and user info are present;
	 * for example, Connected with no token gives Connected's ordinal.
	 */
	protected int getCurrentStatus() {
		HZHData userInfo = transoContext.getUserInfo();
		int status = clientStatus.ordinal();
		if (StringUtils.hasText(token)) {
			if (userInfo != null)
				status = 3;
		}
		return status;
	}
	
	/**
	 * Chat messages are marked received and stored in the context's chat manager; every message,
	 * chat or not, is returned unchanged.
	 */
	protected static class MyPushManager extends PushManager{

		protected MyPushManager(Context context, String userId,
				Handler handler, TransoContextBase transoContext)
				throws IOException {
			super(context, userId, handler, transoContext);
		}

		@Override
		protected PushMessage onNewMessage(PushMessage message) {
			if(ChatMessage.isChatMessage(message)){
				ChatMessage chatMessage = ChatMessage.fromPushMessage(message);
				chatMessage.setStatus(ChatMessage.STATUS_RECEIVED);
				transoContext.getChatManager().putMessage(chatMessage);
			}
			return message;
		}
		
	}
	
	/**
	 * The event goes out as a Parcelable wrapper under the "event" extra, delivered only within
	 * this app's package.
	 */
	protected void broadcastHZHEvent(HZHEvent event){
		Intent i = new Intent(BROADCAST_ONEVENT_ACTION);
		i.setPackage(this.getPackageName());
		HZHEventWrapper wrapper = new HZHEventWrapper(event);
		i.putExtra("event", (Parcelable) wrapper);
		sendBroadcast(i);
	}
	
	/**
	 * In-process requester that calls the service directly instead of going through the binder,
	 * and that reads status and availability from it.
	 */
	protected static class InnerRequester extends BaseRequester  implements IRequester {
		protected TransoServiceBase service;

		public InnerRequester(TransoServiceBase service,IScheduler scheduler) {
			super(scheduler);
			this.service = service;
		}

		@Override
		protected Request sendRequest(RequestEvent event) {
			return service
					.sendRequest(new Request(event.getType(), event
							.getSubType(), event.getRequestData()));
		}

		@Override
		public void dispose() {
			this.service = null;
		}

		@Override
		public int getStatus() {
			return service.getCurrentStatus();
		}

		@Override
		public boolean isServerAvailable() {
			return service.client.isAvailable();
		}

		@Override
		protected boolean statusCheckBeforeSending(RequestEvent event,
				WeakReference<IResponseHandler> handlerRef) {
			// Unlike TransoRequester2, this checks only client availability, since it already
			// holds the service.
			if (isServerAvailable())
				return true;
			try {
				if (handlerRef != null && handlerRef.get() != null) { // notify
					// failed
					// immediately
					Request request = new Request(event.getType(), event.getSubType(),
							event.getRequestData());
					request.setTag(event.getTag());
					handlerRef.get().onResponse(Response.serverUnavailable(request));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Login replies of this fixed event type update the service's login state first. The
		 * return value of onNewResponse decides whether the service also forwards the reply to
		 * remote listeners.
		 */
		public boolean onResponse(Response response) {
			if (response.getRequest().getEventType() == 50397185
					&& "login".equals(response.getRequest().getSubType())) {
				if (!response.isSuccess()) {
					service.onLoginFailed();
				}else {
					service.onLoggedIn((HZHData) response.getData());
				}
			}
			return onNewResponse(response);
		}
	}

}
