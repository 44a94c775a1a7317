/*
 * Accepts and opens TCP connections for a peer and wraps each channel in a
 * SocketChannelConnection. doStart binds a blocking server channel, onStart runs ListenerThread to
 * accept in a loop, and connect opens outgoing channels; both paths go through onConnect.
 * initializeConnection then gives each connection the shared cached thread pool, submits its run
 * task and registers its channel for reads with the selector policy, which calls the connection's
 * onReady. onDisconnected removes that registration.
 */
package com.telnevan.network;

import com.telnevan.ICoderFactory;
import com.telnevan.IScheduler;
import com.telnevan.event.IEventFactory;
import com.telnevan.model.HZHError;
import com.telnevan.model.HZHPeer;
import com.telnevan.network.nio.FixedSelectorPolicyPool;
import com.telnevan.network.nio.ISelectorPolicy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this connector uses a <code>Selector</code> to handle all opened socket
 * connections.
 * 
 */
public class SocketChannelConnector extends ConnectorBase implements
		ISelectorPolicy.IListener {

	protected class ListenerThread implements Runnable {

		@Override
		public void run() {
			ServerSocketChannel serverChannel = server;
			// doStop closes the server channel, so a blocked accept throws and the isOpen check
			// ends the loop; any other accept failure is logged and accepting goes on.
			while (started) {
				SocketChannel accepted;
				try {
					accepted = serverChannel.accept();
					// connection established
					onConnect(accepted, true, null);
				} catch (IOException e) {
					if (!serverChannel.isOpen()) {
						break;
					}
					logger.warn("accepting new connection failed", e);
				}
			}

		}

	}

	/**
	 * 1024 * 1024 = 1,048,576 bytes, passed to each connection for its input and output buffers
	 * unless a constructor is given another size.
	 */
	protected static final int BUFFER_SIZE = 1024 * 1024;

	protected static Logger logger = LoggerFactory
			.getLogger(SocketChannelConnector.class);
	private ISelectorPolicy selectorPolicy;
	protected ServerSocketChannel server;

	protected int bufferSize = BUFFER_SIZE;

	ExecutorService threadpool = Executors.newCachedThreadPool();

	public SocketChannelConnector(int port, HZHPeer peer,
			ICoderFactory coderFactory, IScheduler scheduler,
			IEventFactory eventFactory) {
		this(port, peer, coderFactory, scheduler, eventFactory, BUFFER_SIZE);
	}

	public SocketChannelConnector(int port, HZHPeer peer,
			ICoderFactory coderFactory, IScheduler scheduler,
			IEventFactory eventFactory, int buffersize) {
		super(port, peer, coderFactory, scheduler, eventFactory);
		this.bufferSize = buffersize;
	}

	@Override
	public void connect(String host, int port, String token) throws IOException {
		SocketChannel channel = SocketChannel.open();
		channel.connect(new InetSocketAddress(host, port));
		onConnect(channel, false, token);
	}

	@Override
	protected void doConnect(String host, int port, String token)
			throws IOException {
		SocketChannel channel = SocketChannel.open();
		channel.connect(new InetSocketAddress(host, port));
		onConnect(channel, false, token);
	}

	@Override
	protected boolean doStart() throws IOException {
		// Returns false when an open server channel already exists, so a second start binds nothing.
		if (server != null && server.isOpen()) {
			return false;
		}
		// Blocking mode lets ListenerThread wait inside accept instead of polling.
		server = ServerSocketChannel.open();
		server.configureBlocking(true);
		server.bind(new InetSocketAddress(port));
		return true;
	}

	@Override
	protected boolean doStop() throws IOException {
		// Closing the server releases the port and ends ListenerThread; the pool is then given at
		// most 100 ms, and stop is always reported as done.
		server.close();
		try {
			threadpool.awaitTermination(100, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			logger.error("error on stopping the connector", e);
		}
		return true;
	}

	/**
	 * get the associated selector policy
	 * 
	 * @return
	 */
	public synchronized ISelectorPolicy getSelectorPolicy() {
		// Created on first use unless setSelectorPolicy supplied one first; synchronization keeps
		// concurrent first callers from building two pools, and it shares the connector's thread
		// pool.
		if (selectorPolicy == null) {
			selectorPolicy = new FixedSelectorPolicyPool(10, threadpool);
		}
		return selectorPolicy;
	}

	@Override
	protected void initializeConnection(PeerConnection connection) {
		// Set first so the pool is in place before the connection's run task starts or its channel
		// is registered for read callbacks.
		if (connection instanceof NetworkConnectionBase) {
			((NetworkConnectionBase) connection).setExecutor(threadpool);
		}
		if (connection instanceof Runnable) {
			threadpool.submit((Runnable) connection);
		}
		if (connection instanceof SocketChannelConnection) {
			registerConnection((SocketChannelConnection) connection);
		}
	}

	protected void onConnect(SocketChannel channel, boolean incoming, String token) throws IOException {
		SocketChannelConnection connection;
		try {
			// incoming is true for accepted channels, so the connection's client flag is its
			// negation. Outgoing connections become clients and send the open request in run.
			connection = new SocketChannelConnection(peer, channel, !incoming,
					factory, scheduler, eventFactory,
					bufferSize);
			onNewConnection(connection, incoming, token);
		} catch (IOException e) {
			// The failed connection is logged and its channel closed; an outgoing connect rethrows.
			// onNewConnection is not called for it.
			logger.error("creating ChannelSocketConnection failed", e);
			try {
				channel.close();
			} catch (IOException closeError) {
				logger.warn("closing channel failed", closeError);
			}
			if (!incoming) {
				throw e;
			}
			return;
		}

	}

	@Override
	public void onDisconnected(PeerConnection connection, HZHError reason) {
		// The channel leaves the selector policy before the base class handles the disconnect;
		// only SocketChannelConnection instances were registered, so other types skip this step.
		if (connection instanceof SocketChannelConnection) {
			unregisterConnection((SocketChannelConnection) connection);
		}
		super.onDisconnected(connection, reason);
	}

	@Override
	public void onReady(ISelectorPolicy.IListener listener, SelectionKey key) {
		// Only accept readiness is handled here; on a non-blocking server channel accept returns
		// null once no connection is waiting, which ends the loop.
		if (!key.isValid() || !key.isAcceptable()) {
			return;
		}
		try {
			SocketChannel accepted;
			while ((accepted = this.server.accept()) != null) {
				logger.info("new channel accepted," + accepted);
				onConnect(accepted, true, null);
			}
		} catch (IOException e) {
			logger.error("failed to accept ", e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		threadpool.submit(new ListenerThread());
	}

	protected void registerConnection(SocketChannelConnection connection) {
		try {
			// A registration failure is only logged, and the connection then gets no read
			// callbacks from the selector.
			getSelectorPolicy().register(connection.getChannel(), connection,
					SelectionKey.OP_READ);
		} catch (IOException e) {
			logger.error("failed to register socketchannel", e);
		}
	}

	public synchronized void setSelectorPolicy(ISelectorPolicy selectorPolicy) {
		this.selectorPolicy = selectorPolicy;
	}

	protected void unregisterConnection(SocketChannelConnection connection) {
		logger.debug("unregistering channel:" + connection);
		getSelectorPolicy().unregister(connection.getChannel());
	}
}
