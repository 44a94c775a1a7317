/*
 * Provides TLS over blocking sockets. doStart builds an SSLServerSocket on the connector's port,
 * but only while no server exists yet. doConnect opens an SSLSocket to a given host from a client
 * context that is cached after the first connect, then hands it to onConnect. Both contexts take
 * key managers from optional key store files and share the configured trust managers. A failed key
 * store read leaves a context without those keys rather than failing the start or connect.
 * DefaultTrustManager is a separate X509TrustManager that passes every check to the platform's
 * default trust manager, which it loads lazily.
 */
package com.telnevan.network;

import com.telnevan.ICoderFactory;
import com.telnevan.IScheduler;
import com.telnevan.event.IEventFactory;
import com.telnevan.model.HZHPeer;
import com.telnevan.util.PathUtil;
import com.telnevan.util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslSocketConnector extends Connector {
	/**
	 * Built by doConnect on the first connect and reused afterwards, so later changes to the
	 * client key store settings or trust list do not reach it.
	 */
	SSLContext clientContext;
	/**
	 * Read whenever a context is built: each createSslServer call and the first doConnect.
	 */
	private TrustManager[] trustManagerList;

	/**
	 * Empty means no server key store; the passwords are read only when a file name is set.
	 */
	private String serverKeyStoreFile = "";
	private String serverKeyStorePassword = "";
	private String serverKeyPassword = "";

	private String clientKeyStoreFile = "";
	private String clientKeyStorePassword = "";
	private String clientKeyPassword = "";

	public SslSocketConnector(int port, HZHPeer peer, ICoderFactory coderFactory, IScheduler scheduler,
			IEventFactory eventFactory) {
		super(port, peer, coderFactory, scheduler, eventFactory);
	}

	public SslSocketConnector(int port, HZHPeer peer, ICoderFactory coderFactory, IScheduler scheduler,
			IEventFactory eventFactory, int bufferSize) {
		super(port, peer, coderFactory, scheduler, eventFactory, bufferSize);
	}

	/**
	 * Builds a fresh context on every call and binds the server socket to the connector's port
	 * field.
	 */
	protected ServerSocket createSslServer() throws Exception {
		SSLContext sc = SSLContext.getInstance("SSL");
		// a null trust manager list makes JSSE use the platform's default trust managers
		sc.init(getKeyManagersFromFile(serverKeyStoreFile, serverKeyStorePassword, serverKeyPassword),
				trustManagerList,
				new SecureRandom());
		SSLServerSocketFactory ssocketFactory = sc.getServerSocketFactory();
		// The factory of an SSLContext returns an SSLServerSocket, which this cast checks at run
		// time.
		return (SSLServerSocket) ssocketFactory.createServerSocket(port);
	}

	/**
	 * open a socket connection
	 * 
	 * @param host
	 *            目标主机地址
	 * @param port
	 *            目标主机端口
	 * @param token
	 *            the token sent with the open request
	 * @throws IOException
	 *             open socket connection failed
	 */
	@Override
	protected void doConnect(String host, int port, String token) throws IOException {
		try {
			// Created only once. A failed init leaves clientContext null, because the field is
			// assigned after init runs.
			if (clientContext == null) {
				SSLContext context = SSLContext.getInstance("SSL");
				// a null trust manager list makes JSSE use the platform's default trust managers
				context.init(getKeyManagersFromFile(clientKeyStoreFile, clientKeyStorePassword, clientKeyPassword),
						trustManagerList,
						new SecureRandom());
				clientContext = context;
			}
			// Connects to the host and port parameters, not the connector's own port field. The
			// TLS handshake has not run yet and starts on the socket's first I/O or an explicit
			// handshake call.
			onConnect((SSLSocket) clientContext.getSocketFactory().createSocket(host, port), false, token);
		} catch (Exception e) {
			// Every failure is both logged here and rethrown as an IOException with the cause
			// kept.
			logger.error("connecting to a ssl socket server failed", e);
			throw new IOException("connecting to ssl socket server failed", e);
		}

	}

	/**
	 * open a server socket
	 */
	@Override
	protected boolean doStart() throws IOException {
		try {
			// A second start returns false without binding again, so an existing server is never
			// replaced.
			if (server != null) {
				return false;
			}
			server = createSslServer();
			return true;
		} catch (Exception e) {
			logger.error("creating ssl socket server failed", e);
			throw new IOException("creating ssl socket serverfailed", e);
		}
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
	 * Same steps as in the channel connector: any failure, including a null password, is logged
	 * and returns null, as an empty file name does.
	 */
	protected KeyManager[] getKeyManagersFromFile(String fileName, String pass, String myPass) {
		if (!StringUtils.isEmpty(fileName)) {
			String path = PathUtil.resolve(fileName);
			KeyStore keyStore;
			try {
				keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				try (FileInputStream in = new FileInputStream(path)) {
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

	public void setTrustManagerList(TrustManager[] trustManagerList) {
		this.trustManagerList = trustManagerList;
	}

	/**
	 * trust manager for client socket
	 * 
	 */
	protected static class DefaultTrustManager implements X509TrustManager {
		private X509TrustManager platformTrustManager;

		/**
		 * Synchronized so concurrent first checks build the delegate once. Initialising the
		 * factory with a null KeyStore makes it use the platform default trust store. The first
		 * X509TrustManager found is kept. Lookup failures become CertificateException, so callers
		 * see an ordinary trust failure. Because nothing is cached after a failure, the lookup is
		 * retried on the next call.
		 */
		private synchronized X509TrustManager platform() throws CertificateException {
			if (platformTrustManager == null) {
				try {
					TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory
							.getDefaultAlgorithm());
					factory.init((KeyStore) null);
					for (TrustManager tm : factory.getTrustManagers()) {
						if (tm instanceof X509TrustManager) {
							platformTrustManager = (X509TrustManager) tm;
							break;
						}
					}
				} catch (GeneralSecurityException e) {
					throw new CertificateException("loading platform trust manager failed", e);
				}
				if (platformTrustManager == null) {
					throw new CertificateException("no platform X509TrustManager available");
				}
			}
			return platformTrustManager;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			platform().checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			platform().checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// getAcceptedIssuers cannot throw CertificateException, so a failed lookup yields an
			// empty array instead.
			try {
				return platform().getAcceptedIssuers();
			} catch (CertificateException e) {
				return new X509Certificate[0];
			}
		}
	}

}
