/*
 * Adds TLS to the selector-based channel connector. onConnect wraps each new SocketChannel in an
 * SslSocketChannel driven by an SSLEngine: client mode for outgoing connections and server mode
 * for accepted ones. Each mode's engine comes from its own SSLContext. The SSLContext is built on
 * first use from an optional key store file, read by getKeyManagersFromFile, and from the shared
 * trust manager list. Registration and unregistration with the selector policy unwrap the
 * SslSocketChannel and pass the plain channel underneath, so both calls name the same channel
 * object.
 */
package com.telnevan.network;

import com.telnevan.ICoderFactory;
import com.telnevan.IScheduler;
import com.telnevan.event.IEventFactory;
import com.telnevan.io.SslSocketChannel;
import com.telnevan.model.HZHPeer;
import com.telnevan.util.PathUtil;
import com.telnevan.util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;

/**
 * 
 * secure socket channel connector based on JSSE
 * 
 */
public class SslSocketChannelConnector extends SocketChannelConnector {
	/**
	 * The client and server contexts are each built once on first use and then reused; each
	 * connection gets its own engine. Key store settings changed after that have no effect on them.
	 */
	protected SSLEngine clientEngine;
	/**
	 * Null until getClientEngine first completes init; set only after init succeeds, so a failed
	 * init is retried on the next call.
	 */
	private SSLContext clientContext;
	private SSLContext serverContext;
	/**
	 * An empty key store file name means no key managers are loaded. The two passwords are read
	 * only when a file name is set.
	 */
	private String clientKeyPassword = "";
	private String clientKeyStoreFile = "";
	private String clientKeyStorePassword = "";

	protected SSLEngine serverEngine;
	private String serverKeyPassword = "";
	private String serverKeyStoreFile = "";
	private String serverKeyStorePassword = "";
	/**
	 * Used by both the client and server contexts.
	 */
	private TrustManager[] trustManagerList;

	public SslSocketChannelConnector(int port, HZHPeer peer, ICoderFactory coderFactory, IScheduler scheduler,
			IEventFactory eventFactory) {
		super(port, peer, coderFactory, scheduler, eventFactory);
	}

	public SslSocketChannelConnector(int port, HZHPeer peer, ICoderFactory coderFactory, IScheduler scheduler,
			IEventFactory eventFactory, int bufferSize) {
		super(port, peer, coderFactory, scheduler, eventFactory, bufferSize);
	}

	/**
	 * Synchronized so concurrent first connects build only one client context.
	 */
	protected synchronized SSLEngine getClientEngine() throws KeyManagementException, NoSuchAlgorithmException {
		if (clientContext == null) {
			SSLContext context = SSLContext.getInstance("SSL");
			// a null trust manager list makes JSSE use the platform's default trust managers
			context.init(getKeyManagersFromFile(clientKeyStoreFile, clientKeyStorePassword, clientKeyPassword),
					trustManagerList, new SecureRandom());
			clientContext = context;
		}
		// A new engine is created on every call. The field only keeps the most recent one, so
		// concurrent connections each hold their own returned engine.
		clientEngine = clientContext.createSSLEngine();
		clientEngine.setUseClientMode(true);
		return clientEngine;
	}

	public String getClientKeyPassword() {
		return clientKeyPassword;
	}

	public String getClientKeyStoreFile() {
		return clientKeyStoreFile;
	}

	public String getClientKeyStorePassword() {
		return clientKeyStorePassword;
	}

	/**
	 * Resolves the file name through PathUtil and loads a key store of the platform default type
	 * with pass. It then initialises a KeyManagerFactory with myPass to unlock the private keys.
	 * Any failure is logged and yields null, the same result as an empty file name, so the context
	 * is then initialised without these keys. Failures include a missing file, a wrong password,
	 * or a null password, which throws at toCharArray inside the try.
	 */
	protected KeyManager[] getKeyManagersFromFile(String fileName, String pass, String myPass) {
		if (!StringUtils.isEmpty(fileName)) {
			String path = PathUtil.resolve(fileName);
			KeyStore keyStore;
			try {
				keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				try (FileInputStream in = new FileInputStream(path)) {
					// try-with-resources closes the file even when load fails on a bad password or
					// format.
					keyStore.load(in, pass.toCharArray());
				}
				KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory
						.getDefaultAlgorithm());
				keyManagerFactory.init(keyStore, myPass.toCharArray());
				return keyManagerFactory.getKeyManagers();
			} catch (Exception e) {
				logger.error("reading key store file failed", e);
			}
		}
		return null;
	}

	/**
	 * Mirrors getClientEngine with the server key store settings and its own context. It is
	 * synchronized for the same reason.
	 */
	protected synchronized SSLEngine getServerEngine() throws KeyManagementException, NoSuchAlgorithmException {
		if (serverContext == null) {
			SSLContext context = SSLContext.getInstance("SSL");
			// a null trust manager list makes JSSE use the platform's default trust managers
			context.init(getKeyManagersFromFile(serverKeyStoreFile, serverKeyStorePassword, serverKeyPassword),
					trustManagerList, new SecureRandom());
			serverContext = context;
		}
		serverEngine = serverContext.createSSLEngine();
		serverEngine.setUseClientMode(false);
		return serverEngine;
	}

	public String getServerKeyPassword() {
		return serverKeyPassword;
	}

	public String getServerKeyStoreFile() {
		return serverKeyStoreFile;
	}

	public String getServerKeyStorePassword() {
		return serverKeyStorePassword;
	}

	public TrustManager[] getTrustManagerList() {
		return trustManagerList;
	}

	@Override
	protected void onConnect(SocketChannel socketChannel, boolean isServerSocket, String token) throws IOException {
		try {
			// Outgoing connections get the client engine and accepted ones the server engine. If
			// engine creation fails, the error is logged, no connection is set up and an outgoing
			// connect rethrows.
			super.onConnect(new SslSocketChannel(socketChannel, !isServerSocket ? getClientEngine() : getServerEngine()),
					isServerSocket, token);
		} catch (Exception e) {
			// The plain channel is closed here because no connection will own it. A failure to
			// close it is ignored. For accepted channels nothing is thrown, so the failure ends in
			// this log line.
			logger.error("failed to create SslSocketChannel", e);
			try {
				socketChannel.close();
			} catch (IOException ignored) {
			}
			if (!isServerSocket) {
				throw new IOException("failed to create SslSocketChannel", e);
			}
		}
	}

	@Override
	protected void registerConnection(SocketChannelConnection socketChannelConnection) {
		try {
			SocketChannel socketChannel = socketChannelConnection.getChannel();
			// The connection may hold the SslSocketChannel wrapper, so the underlying channel is
			// taken from it. Other channel types are registered as they are.
			socketChannel = socketChannel instanceof SslSocketChannel ? ((SslSocketChannel) socketChannel).getAdapteeChannel()
					: socketChannel;
			getSelectorPolicy().register(socketChannel, socketChannelConnection, SelectionKey.OP_READ);
		} catch (IOException e) {
			// A registration failure is only logged; the caller gets no exception.
			logger.error("failed to register socketchannel", e);
		}
	}

	public void setClientKeyPassword(String clientKeyPassword) {
		this.clientKeyPassword = clientKeyPassword;
	}

	public void setClientKeyStoreFile(String clientKeyStoreFile) {
		this.clientKeyStoreFile = clientKeyStoreFile;
	}

	public void setClientKeyStorePassword(String clientKeyStorePassword) {
		this.clientKeyStorePassword = clientKeyStorePassword;
	}

	public void setServerKeyPassword(String keyPassword) {
		serverKeyPassword = keyPassword;
	}

	public void setServerKeyStoreFile(String keyStoreFile) {
		serverKeyStoreFile = keyStoreFile;
	}

	public void setServerKeyStorePassword(String keyStorePassword) {
		serverKeyStorePassword = keyStorePassword;
	}

	/**
	 * A null list keeps the platform default trust managers. It only affects contexts not yet
	 * created.
	 */
	public void setTrustManagerList(TrustManager[] trustManagerList) {
		this.trustManagerList = trustManagerList;
	}

	@Override
	protected void unregisterConnection(SocketChannelConnection connection) {
		SocketChannel socketChannel = connection.getChannel();
		// Unwrapped the same way as in registerConnection, so the policy is given the same channel
		// object that was registered.
		socketChannel = socketChannel instanceof SslSocketChannel ? ((SslSocketChannel) socketChannel).getAdapteeChannel()
				: socketChannel;
		getSelectorPolicy().unregister(socketChannel);
	}

}
