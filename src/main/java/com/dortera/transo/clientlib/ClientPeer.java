/*
 * Runs the client side of a gateway link. It queues requests by id, writes them through a
 * connector once the gateway is known, matches responses back by request id and reports requests
 * that time out. Control runs through the event hub: sendRequest, sendEvent and connect publish
 * internal events 152, 151 and 153, and eventHandler turns these into doSendReuqest, writeEvent
 * and reconnect. Connector callbacks reach the same handler through EventTranslator. requestMap
 * decides whether a request is still pending; requestIds and sendingQueue may hold stale ids,
 * which are skipped. init() builds what is missing, so it runs from the constructor and again on
 * connect().
 */
package com.dortera.transo.clientlib;

import com.telnevan.BuiltInTypesCoderFactory;
import com.telnevan.Chain;
import com.telnevan.IChain;
import com.telnevan.ICoderFactory;
import com.telnevan.IConnector;
import com.telnevan.IDGenerator;
import com.telnevan.IDisposable;
import com.telnevan.IEventHandler;
import com.telnevan.IEventHub;
import com.telnevan.IIDGenerator;
import com.telnevan.IScheduler;
import com.telnevan.Scheduler;
import com.telnevan.event.EventFactory;
import com.telnevan.event.EventTypes;
import com.telnevan.event.HZHEventHandler;
import com.telnevan.event.IEventFactory;
import com.telnevan.event.SimpleEventBus;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHPeer;
import com.telnevan.model.HZHRequest;
import com.telnevan.model.HZHResponse;
import com.telnevan.network.SocketChannelConnector;
import com.telnevan.network.SslSocketConnector;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @desp 一个代表客户端的peer,即我们当前启动的程序所代表的peer.
 */
public class ClientPeer implements IDisposable {

	/**
	 * 事件监听接口
	 */
	public static interface IListener {

		/**
		 * 已发送的请求的响应被取消了,因为超时或者请求被取消了
		 * 
		 * @param event
		 * @param clientPeer
		 */
		void onCancelledResponse(HZHEvent event, ClientPeer clientPeer);

		/**
		 * 连接gateway失败
		 * 
		 * @param clientPeer
		 */
		void onConnectFailed(ClientPeer clientPeer);

		/**
		 * 已经连接到网关
		 * 
		 * @param clientPeer
		 */
		void onConnected(ClientPeer clientPeer);

		/**
		 * 已经与网关断开连接
		 * 
		 * @param clientPeer
		 */
		void onDisconnected(ClientPeer clientPeer);

		/**
		 * 收到了普通的事件(产生于与服务器端或其它客户端的通讯)
		 * 
		 * @param event
		 * @param clientPeer
		 */
		void onEvent(HZHEvent event, ClientPeer clientPeer);

		/**
		 * 处理请求对应的响应.回调
		 * 
		 * @param response
		 * @param clientPeer
		 */
		void onResponse(Response response, ClientPeer clientPeer);
	}

	protected static Logger logger = LoggerFactory.getLogger(ClientPeer.class);

	/**
	 * 调度器
	 */
	private IScheduler scheduler;

	/**
	 * 事件工厂
	 */
	private IEventFactory eventFactory;

	/**
	 * 事件中心
	 */
	private IEventHub eventHub;

	/**
	 * 代表自己的Peer
	 */
	protected HZHPeer peer;

	/**
	 * 当前连接的网关的id
	 */
	protected String gatewayId;

	/**
	 * Built by init(), dropped by releaseUnconnectedConnector() and dispose(); every write goes
	 * through it to gatewayId.
	 */
	protected IConnector connector;

	/**
	 * 待发送的和已发送但未接收响应的请求的id链
	 */
	protected IChain<Long> requestIds = new Chain<Long>();

	/**
	 * 待发送的请求的id链表。当网络断开时，消息放至此链表中。
	 * 当调用{@linkplain ClientPeer#connect()}后逐个发送完成
	 */
	protected IChain<Long> sendingQueue = new Chain<Long>();

	/**
	 * 请求id与请求对象的映射
	 */
	protected Map<Long, Request> requestMap = new HashMap<Long, Request>();

	/**
	 * Gives request ids per event type; the id becomes the HZHRequest id, and onResponse matches
	 * the response's request id against it.
	 */
	protected IIDGenerator idGenerator = new IDGenerator();

	/**
	 * Read by reconnect() on each attempt, so setGateway() applies to the next connect.
	 */
	private String gateway;

	private int port;

	/**
	 * token用于登陆时的鉴权
	 */
	private String clientToken;

	/**
	 * Optional; each call site checks it for null before calling back.
	 */
	protected IListener listener;

	/**
	 * 超时时间毫秒单位.默认为30秒
	 */
	protected int timeout = 30000;

	/**
	 * 请求超时检查任务的id
	 */
	protected long timeoutCheckingTaskTicket = -1;

	/**
	 * 是否已经连接了网关
	 */
	protected boolean connected = false;

	/**
	 * 是否安全连接
	 */
	protected boolean isSecureMode = false;
	
	/**
	 * 缓冲区大小
	 */
	protected int bufferSize = 1024 * 1024;
	
	/**
	 * True only while createdScheduler was made by init() and not yet disposed.
	 */
	private boolean schedulerReleaseNeeded = false;
	
	private IScheduler createdScheduler;
	
	/**
	 * Handed to each connector init() builds; the three-argument constructor supplies
	 * BuiltInTypesCoderFactory.
	 */
	protected ICoderFactory coderFactory;
	
	/**
	 * @param peer
	 * @param gateway
	 * @param port
	 */
	public ClientPeer(HZHPeer peer, String gateway, int port) {
		this(peer,gateway,port,new BuiltInTypesCoderFactory());
	}
	
	/**
	 * @param peer
	 * @param gateway
	 * @param port
	 */
	public ClientPeer(HZHPeer peer, String gateway, int port,ICoderFactory coderFactory) {
		this.peer = peer;
		this.gateway = gateway;
		this.port = port;
		this.coderFactory = coderFactory;
		// The constructor already builds the scheduler, event factory, hub and connector; setting
		// isSecureMode or bufferSize before connecting drops that connector, so connect() builds
		// it again with them.
		init();
	}
	
	/**
	 * 取消一个请求
	 * 
	 * @param requestId
	 * @return
	 */
	public boolean cancel(long requestId) {
		// The id stays in sendingQueue, but doSendReuqest skips it once requestMap has no entry.
		// Returns false for an id already answered, timed out or unknown. A response arriving
		// later goes to onCancelledResponse.
		requestIds.remove(requestId);
		return requestMap.remove(requestId) != null;
	}

	/**
	 * 连接网关
	 */
	public void connect() {
		// A delay of zero or less makes connect(long) run the task at once.
		connect(-1);
	}

	/**
	 * 连接网关,延迟delay毫秒连接
	 * 
	 * @param delay
	 */
	public void connect(long delay) {
		// Restores a scheduler, hub or connector cleared by dispose(), setSecureMode() or
		// setBufferSize().
		init();
		if(recheduleTaskTicket<0){
			
		}else{
			// Cancels an earlier delayed connect still waiting, so repeated calls leave at most
			// one scheduled.
			getScheduler().cancel(recheduleTaskTicket);
		}
		if (delay <= 0) {
			// Even with no delay, no connection is made here: the task publishes event 153, and
			// reconnect() runs when the hub dispatches it.
			reconnectTask.run();
		} else {
			recheduleTaskTicket = getScheduler().scheduleOnce(reconnectTask,delay);
		}
	}

	@Override
	public void dispose() {
		if (scheduler != null) {
			scheduler.cancel(timeoutCheckingTaskTicket);
			timeoutCheckingTaskTicket = -1;
		}

		if (connector != null) {
			connector.dispose();
		}
		// The scheduler init() created is disposed after the connector built on it, even when
		// setScheduler() replaced it later; one passed to setScheduler() is left to its owner.
		if(schedulerReleaseNeeded){
			createdScheduler.dispose();
			createdScheduler = null;
			schedulerReleaseNeeded = false;
		}
		
		if(getEventHub()!=null){
			getEventHub().dispose();
		}
		
		setEventHub(null);
		
		// Clearing these lets a later connect() run init() and build fresh ones.
		scheduler = null;
		connector = null;
	}
	
	/**
	 * Writes queued requests in queue order until one write fails. The rest stay queued for a
	 * later pass, which OPEN_EVENT or a new sendRequest starts through event 152. The sending flag
	 * lets only one pass run at a time.
	 */
	protected void doSendReuqest(){
		synchronized (this) {
			// Runs even when no pass can start, so requests queued while the gateway is
			// unreachable still time out.
			resetTimeoutTask();
			
			if (sending==true||gatewayId == null) {
				// A pass already running may have passed the queue's end: it runs once more.
				sendAgain = sending;
				return;
			}

			sending = true;
		}
		
		logger.debug("starting sending requests");
		
		Long requestId;
		Request request;
		for (IChain.IEnumeration<Long> idEnumeration = sendingQueue.getEnumeration(); idEnumeration
				.hasMoreElements();) {
			requestId = idEnumeration.nextElement();
			
			request = requestMap.get(requestId);
			
			// No entry means the request was cancelled or timed out after being queued.
			if(request==null){
				continue;
			}
			
			if (!send(request)) {
				// Stopping at the first failure keeps the order; the failed request stays at the
				// head for the next pass.
				break;
			}else{
				// Removed only after a successful write, so an unsent request is never lost from
				// the queue.
				sendingQueue.remove(requestId);
			}
		}
		
		synchronized (this) {
			sending = false;
			if (sendAgain) {
				sendAgain = false;
				// The next pass goes back through the hub rather than looping inside this call.
				publishSendRequest();
			}
		}
	}

	public int getBufferSize() {
		return bufferSize;
	}
	
	public String getClientToken() {
		return clientToken;
	}

	public IConnector getConnector() {
		return connector;
	}

	public IEventFactory getEventFactory() {
		return eventFactory;
	}

	public IEventHub getEventHub() {
		return eventHub;
	}

	public IListener getListener() {
		return listener;
	}

	public HZHPeer getPeer() {
		return peer;
	}

	public IScheduler getScheduler() {
		return scheduler;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Creates only what is missing. The connector is built last because it needs the scheduler and
	 * event factory.
	 */
	protected void init() {
		if(getScheduler() == null){
			schedulerReleaseNeeded = true;
			createdScheduler = new Scheduler();
			setScheduler(createdScheduler);
		}

		if (getEventFactory() == null) {
			// This generator serves event ids only; request ids come from idGenerator.
			setEventFactory(new EventFactory(new IDGenerator()));
		}

		if (getEventHub() == null) {
			setEventHub(new SimpleEventBus(2));
		}

		if (connector == null) {
			// Runs on the scheduler init() created while there is one, as when the constructor
			// builds it, so dispose() releases that scheduler after the connector.
			IScheduler connectorScheduler = createdScheduler != null ? createdScheduler : getScheduler();
			if (!isSecureMode) {
				connector = new SocketChannelConnector(-1, getPeer(),coderFactory,connectorScheduler,
						getEventFactory(), getBufferSize());
			} else {
				connector = new SslSocketConnector(-1, getPeer(),coderFactory,connectorScheduler,
						getEventFactory(), getBufferSize());
			}

			Map<String, IEventHandler<?>> handlers = new HashMap<String, IEventHandler<?>>();
			
			// Under key "-1", EventTranslator registers eventHandler for every event type, so it
			// sees internal and network events alike.
			handlers.put("-1", eventHandler);
			
			connector.setListener(new EventTranslator(getEventHub(), getEventFactory(), 
					handlers));
		}
	}
	
	protected void invokeResponseHandler(final Response response) {
		if (listener != null) {
			listener.onResponse(response, ClientPeer.this);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isSecureMode() {
		return isSecureMode;
	}

	/**
	 * Returns false when no request is pending under the response's id, and eventHandler then
	 * calls onCancelledResponse. On a match, resetTimeoutTask stops the periodic check if this was
	 * the last pending request.
	 */
	protected boolean onResponse(HZHResponse hzhRespone) {
		final long requestId = hzhRespone.getRequestId();

		Request request = requestMap.get(requestId);

		if (request != null) {
			requestMap.remove(requestId);
			requestIds.remove(requestId);
			
			invokeResponseHandler(Response.success(hzhRespone,request));
			resetTimeoutTask();
			
			return true;
			
		} else {
			logger.warn("received a response,but the request is already removed,it's probably timed out or cancelled manually.");
			return false;
		}
	}

	/**
	 * Clears the id from all three structures, so the request is neither resent nor reported
	 * twice. A late response then finds no entry.
	 */
	protected void onTimeout(Request request) {
		logger.debug("request timeout:" + request.getRequestId());

		final long requestId = request.getRequestId();

		requestMap.remove(requestId);
		requestIds.remove(requestId);
		sendingQueue.remove(requestId);

		// 回调
		invokeResponseHandler(Response.timeout(request));
	}

	/**
	 * Sending is started through the hub's dispatch of event 152, not by calling doSendReuqest
	 * directly.
	 */
	protected void publishSendRequest() {
		HZHEvent event = new HZHEvent();
		event.setType(152);
		getEventHub().publishEvent(event);
	}
	
	/**
	 * Tries only when a connector exists and there is no live link to the known gateway; while
	 * gatewayId is null it always tries. On IOException it logs and calls onConnectFailed, and
	 * schedules no retry.
	 */
	protected void reconnect() {
		if (connector != null && (gatewayId == null || !connector.hasPeer(gatewayId))) {
			try {
				connector.connect(gateway, port,clientToken);
			} catch (IOException e) {
				logger.error("connect to gateway failed,gateway:"+gateway+",port:"+port, e);
				if(listener!=null){
					listener.onConnectFailed(this);
				}
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Ticket of the delayed connect from connect(long); -1 until one is scheduled.
	 */
	protected long recheduleTaskTicket = -1;

	protected Runnable reconnectTask = new Runnable() {
		@Override
		public void run() {
			HZHEvent event = new HZHEvent();
			event.setType(153);
			getEventHub().publishEvent(event);
		}
	};
	
	/**
	 * Both are read and written under this. sending marks a running pass; sendAgain records a
	 * request made during it.
	 */
	protected boolean sending = false;
	protected boolean sendAgain = false;
	
	// 事件处理器
	protected HZHEventHandler eventHandler = new HZHEventHandler() {

		// Handles every event on the hub and returns false for each one.
		public boolean onEvent(HZHEvent event) {
			switch (event.getType()) {
			// EventTranslator publishes OPEN_EVENT on connect with the remote peer as data; its id
			// becomes the target of every write.
			case EventTypes.OPEN_EVENT:
				// 连接到网关
				connected = true;
				HZHPeer peer = (HZHPeer) event.getData();
				gatewayId = peer.getId();

				if(listener!=null){
					listener.onConnected(ClientPeer.this);
				}
				
				// 触发发送请求动作
				publishSendRequest();
				break;
			// With gatewayId cleared, doSendReuqest holds new requests in sendingQueue and
			// reconnect() will try again. Pending requests keep aging toward their timeout.
			case EventTypes.CLOSE_EVENT:
				// 与网关断开连接
				connected = false;
				gatewayId = null;
				
				if(listener!=null){
					listener.onDisconnected(ClientPeer.this);
				}

				break;
			case 153:
				reconnect();
				break;

			case 152:
				doSendReuqest();
				break;
			case 151:
				// Payload of sendEvent: written straight to the gateway with no request id, queue
				// or timeout; a failed write is only logged.
				writeEvent((HZHEvent) event.getData());
				break;
			case EventTypes.EVENT_TRANSFER:
				logger.debug("transfer event received");
				// The wrapped event is published again, so it returns through this handler as a
				// separate event.
				getEventHub().publishEvent((HZHEvent) event.getData());
				break;
			default:
				// Responses are matched to pending requests; anything else goes to onEvent.
				if (event.getData() instanceof HZHResponse) {
					if(onResponse((HZHResponse)event.getData())==false){
						if(listener!=null){
							listener.onCancelledResponse(event, ClientPeer.this);
						}
					}
				} else {
					if(listener!=null){
						listener.onEvent(event, ClientPeer.this);
					}
				}
				break;
			}
			return false;
		}
	};

	/**
	 * Reports every pending request whose age has reached timeout. With timeout 30000, a request
	 * created at t=0 is kept at now=29999 (age below 30000) and timed out at now=30000.
	 */
	protected Runnable timeoutCheckingTask = new Runnable() {
		@Override
		public void run() {
			Request request;
			long now = new Date().getTime();
			Long requestId;

			for (IChain.IEnumeration<Long> idEnumeration = requestIds.getEnumeration(); idEnumeration
					.hasMoreElements();) {
				requestId = idEnumeration.nextElement();
				request = requestMap.get(requestId);
				if (request != null) {
					// Age counts from Request construction, not from the write, so time spent
					// queued while disconnected counts.
					if (now - request.getCreated().getTime() < timeout) {
						continue;
					} else {
						onTimeout(request);
					}
				}
			}

			resetTimeoutTask();
		}
	};

	/**
	 * 没有待处理的请求时取消超时检查任务,否则启动它
	 */
	protected void resetTimeoutTask() {
		// A ticket of -1 means no check is scheduled. The task runs only while requestMap has
		// entries.
		if (requestMap.size() == 0&&timeoutCheckingTaskTicket>=0) {
			getScheduler().cancel(timeoutCheckingTaskTicket);
			timeoutCheckingTaskTicket = -1;
		}else{
			if (requestMap.size()>0&&timeoutCheckingTaskTicket<0) {
				timeoutCheckingTaskTicket = getScheduler().schedule(timeoutCheckingTask,3000,3000,-1);
			}
		}
	}

	/**
	 * 发送请求给网关
	 * 
	 * @param request
	 * @return
	 */
	protected boolean send(Request request) {

		// When not connected this returns false, and doSendReuqest keeps the request queued.
		if (isConnected()) {
			// 将请求转成事件对象
			HZHRequest hzhRequest = new HZHRequest();
			hzhRequest.setData(request.getData());
			hzhRequest.setId(request.getRequestId());
			hzhRequest.setType(request.getSubType());

			HZHEvent event = getEventFactory().create(request.getEventType(),
					null, hzhRequest);
			
			//设置token和目的地
			HZHMap data = request.getData();
			final String tokenKey = "_token";
			final String destKey = "_dest";
			boolean tokenRemoved = false;
			boolean destRemoved = false;
			String token = null;
			String dest = null;
			if(data!=null){
				// _token and _dest move to the event's own fields and are removed from the
				// request's map; they are put back if the write fails.
				if(data.containsKey(tokenKey)){
					token = data.getString(tokenKey,null);
					event.setToken(token);
					data.remove(tokenKey);
					tokenRemoved = true;
				}
				if(data.containsKey(destKey)){
					dest = data.getString(destKey,null);
					event.setDest(dest);
					data.remove(destKey);
					destRemoved = true;
				}
			}

			boolean written = writeEvent(event);
			// Restoring the keys matters because a failed request stays queued and is converted
			// again on the next pass, which reads _token and _dest from the map anew.
			if (!written && data != null) {
				if (tokenRemoved) {
					data.put(tokenKey, token);
				}
				if (destRemoved) {
					data.put(destKey, dest);
				}
			}
			return written;
		} else {
			logger.warn("send request failed,does not connect to any gateway yet,"
					+ peer);
			return false;
		}
	}

	/**
	 * 发送事件(不需要等待响应)
	 * 
	 * @param event
	 */
	public void sendEvent(HZHEvent event){
		// Wrapped as event 151 so the write happens when the hub dispatches it.
		HZHEvent wapper = new HZHEvent();
		wapper.setType(151);
		wapper.setData(event);
		getEventHub().publishEvent(wapper);
	}
	
	/**
	 * 发送一个请求.请求发出后会立即返回,如需获取响应,请监听{@link IListener#onResponse(Response, ClientPeer)}
	 * 
	 * @param eventType
	 * @param subType
	 * @param data
	 * @return
	 */
	public long sendRequest(int eventType, final String subType,
			final HZHMap data) {
		// The request goes into all three structures before event 152 is published, so the pass
		// finds it. The returned id is what cancel() takes.
		final long requestId = idGenerator.generate(eventType);
		final Request request = new Request(eventType, subType, data, requestId);

		sendingQueue.add(requestId);
		requestIds.add(requestId);
		requestMap.put(requestId, request);

		publishSendRequest();

		return requestId;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
		// While connected, the current connector keeps its old buffer size.
		releaseUnconnectedConnector();
	}
	
	public void setClientToken(String clientToken) {
		this.clientToken = clientToken;
	}

	public void setEventFactory(IEventFactory eventFactory) {
		this.eventFactory = eventFactory;
	}

	public void setEventHub(IEventHub eventHub) {
		this.eventHub = eventHub;
	}

	/**
	 * 设置网关信息
	 * 
	 * @param gateway
	 * @param port
	 */
	public void setGateway(String gateway, int port) {
		this.gateway = gateway;
		this.port = port;
	}

	public void setListener(IListener listener) {
		this.listener = listener;
	}

	public void setScheduler(IScheduler scheduler) {
		this.scheduler = scheduler;
	}

	/**
	 * 是否安全连接
	 * 
	 * @param isSecureMode
	 */
	public void setSecureMode(boolean isSecureMode) {
		this.isSecureMode = isSecureMode;
		releaseUnconnectedConnector();
	}

	/**
	 * Drops the connector the constructor built while no connection is open, so the next
	 * connect() builds it with the current secure mode and buffer size.
	 */
	private void releaseUnconnectedConnector() {
		if (connector != null && !connected) {
			connector.dispose();
			connector = null;
		}
	}
	
	/**
	 * Read on each check, so a change also applies to requests already pending.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * Any exception from the connector becomes false, which leaves a request queued for a later
	 * pass.
	 */
	protected boolean writeEvent(HZHEvent event) {
		try {
			connector.writeEvent(gatewayId, event);
			return true;
		} catch (Exception e) {
			logger.error("sending event failed",e);
			return false;
		}
	}
}
