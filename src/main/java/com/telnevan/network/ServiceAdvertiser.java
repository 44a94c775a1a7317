/*
 * Answers multicast lookup requests for named services over UDP. start joins the multicast group
 * on the listening port and starts a thread running receivingTask, which decodes every event in
 * each datagram and hands it to handleEvent. A LOOKUP_REQUEST whose "name" matches a registered
 * ServiceConfig gets a LOOKUP_RESPONSE sent back to the requester's address. The configs list is
 * shared between that thread and callers of addService and removeService, which is why its
 * accessors are synchronized. stop clears the started flag and closes the sockets.
 */
package com.telnevan.network;

import com.telnevan.BuiltInTypesCoderFactory;
import com.telnevan.ICoder;
import com.telnevan.ServiceConfig;
import com.telnevan.event.EventTypes;
import com.telnevan.io.ByteBufferInput;
import com.telnevan.io.ByteBufferOutput;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHMap;
import com.telnevan.util.StringUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * a simple UDP server to be discovered by ServiceDetector clients.
 * 
 */
public class ServiceAdvertiser {
	public static final String BROADCAST_GROUP = "225.11.17.10";

	public static final int DEFAULT_PORT = 60010;
	private List<ServiceConfig> configs;
	private MulticastSocket multicastSocket;

	Logger logger = LoggerFactory.getLogger(ServiceAdvertiser.class);
	/**
	 * One 10 KB buffer is reused for every datagram; the ByteBuffer wraps that same array, so the
	 * input decodes exactly what receive wrote there.
	 */
	private Runnable receivingTask = new Runnable() {
		private byte[] buf = new byte[1024 * 10];
		private ByteBuffer bf = ByteBuffer.wrap(buf);
		private ByteBufferInput input = new ByteBufferInput(
				new BuiltInTypesCoderFactory());

		{
			input.setByteBuffer(bf);
		}

		@Override
		public void run() {
			// started is checked once per datagram; a receive blocked on the socket ends when stop
			// closes the socket, which throws into the catch below before the loop sees the
			// cleared flag.
			while (started) {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					multicastSocket.receive(packet);
					// Rewinding and capping the limit at the packet length makes the decoder read
					// only this datagram's bytes, not leftovers from a longer earlier one.
					bf.rewind();
					bf.limit(packet.getLength());
					logger.debug("socket read:" + packet.getLength());
					ICoder obj;
					// Several root objects can sit in one datagram, and readRootObject returns
					// null once they are used up. An object that is not an HZHEvent fails the
					// cast, and the catch logs it, skipping the rest of that datagram.
					while ((obj = input.readRootObject()) != null) {
						handleEvent((HZHEvent) obj, packet);
					}
				} catch (Exception e) {
					logger.warn("receiving data failed,", e);
				}
			}

		}

	};
	private volatile boolean started;
	DatagramSocket socket;
	ByteBufferOutput output;
	private int listeningPort;
	InetSocketAddress ipAddress;

	public ServiceAdvertiser() {
		this(DEFAULT_PORT);
	}

	public ServiceAdvertiser(int port) {
		listeningPort = port;
		ipAddress = new InetSocketAddress(port);
		init();
	}

	public ServiceAdvertiser(String hostname, int port) {
		listeningPort = port;
		ipAddress = new InetSocketAddress(hostname, port);
		init();
	}

	public synchronized void addService(ServiceConfig service) {
		if (!configs.contains(service)) {
			this.configs.add(service);
		}
	}

	/**
	 * Matches by equality against a probe config that holds only the name, so the result depends
	 * on how ServiceConfig.equals compares; returns null when no entry matches.
	 */
	public synchronized ServiceConfig getServiceConfig(String name) {
		ServiceConfig config = new ServiceConfig(name, null, 0, null);
		int idx = configs.indexOf(config);
		if (idx < 0) {
			return null;
		} else {
			return configs.get(idx);
		}
	}

	protected void handleEvent(HZHEvent event, DatagramPacket packet) {

		// Null events and every type other than a lookup request are dropped without logging.
		if (event == null
				|| event.getType() != EventTypes.LOOKUP_REQUEST) {
			// ignore others
			return;
		}
		HZHMap requestData = (HZHMap) event.getData();
		if (requestData != null) {
			String name = requestData.getString("name");
			if (!StringUtils.isEmpty(name)) {
				ServiceConfig service = this.getServiceConfig(name);
				if (service != null) {
					sendResponse(service, packet);
				}
			} else {
				logger.warn("receiving a look up request,but the data doesn't "
						+ "have a name field");
			}
		} else {
			logger.warn("receiving a look up request,"
					+ "but the data is not a valid HZHMap");
		}
	}

	protected void init() {
		configs = new ArrayList<ServiceConfig>();
		output = new ByteBufferOutput(1024 * 10);

	}

	public synchronized ServiceConfig removeService(String serviceName) {
		ServiceConfig service = new ServiceConfig(serviceName, null, 0, null);
		int idx = configs.indexOf(service);
		if (idx < 0) {
			return null;
		} else {
			return configs.remove(idx);
		}
	}

	/**
	 * The reply goes out through the multicast socket to the requester's socket address, so it
	 * comes from the listening port. output is reused for every reply, and its array is sent only
	 * up to the result's limit.
	 */
	protected void sendResponse(ServiceConfig config, DatagramPacket packet) {
		HZHEvent response = HZHEvent.create(
				EventTypes.LOOKUP_RESPONSE, config.getName(),
				config.toHZHMap());
		try {
			output.writeRoot(response);
			output.flush();
			ByteBuffer result = output.getResult();
			multicastSocket.send(new DatagramPacket(result.array(), result
					.limit(), packet.getSocketAddress()));

		} catch (IOException e) {
			logger.error("failed to send response,", e);
		}
	}

	public void start() throws IOException {
		// socket serves as the started marker: start does nothing while it is set, and stop nulls
		// it so a later start opens new sockets.
		if (socket == null) {
			socket = new DatagramSocket();
			multicastSocket = new MulticastSocket(listeningPort);
			multicastSocket.joinGroup(InetAddress.getByName(BROADCAST_GROUP));
			started = true;
			new Thread(receivingTask).start();
		}

	}

	public void stop() {
		started = false;
		if (socket != null) {
			socket.close();
			socket = null;
		}
		if (multicastSocket != null) {
			multicastSocket.close();
		}

	}

}
