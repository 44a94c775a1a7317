/*
 * Discovers services by name. detect starts a thread that sends a LOOKUP_REQUEST three times to
 * the multicast group and to each designated IP on the configured port, then collects
 * LOOKUP_RESPONSE datagrams until the timeout passes. Each distinct host and name pair is reported
 * once to the Listener, and onTimeout fires if none arrived. Every detect call gets its own
 * socket, buffers and found set, so several lookups can run at once; listener callbacks run on the
 * detecting thread.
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

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this object is used to send simple UDP packet for detecting UDP servers.
 * 
 */
public class ServiceDetector {

	public static interface Listener {
		void onServiceFound(ServiceDetector detector, ServiceConfig config);

		void onTimeout(ServiceDetector detector);
	}

	private class DetectThread implements Runnable {
		private byte[] buf = new byte[1024 * 10];
		private ByteBuffer inputBf = ByteBuffer.wrap(buf);
		private DatagramSocket socket = null;

		private int sendTimes = 3;

		private String name;
		private ByteBufferInput input;
		ByteBufferOutput output;
		private Set<String> serverFound;

		public DetectThread(String serviceName) throws SocketException {
			name = serviceName;
			socket = new DatagramSocket();
			// The socket timeout is copied from the detector when detect is called, and it bounds
			// each blocking receive.
			socket.setSoTimeout(timeout);
			input = new ByteBufferInput(new BuiltInTypesCoderFactory());
			input.setByteBuffer(inputBf);
			output = new ByteBufferOutput(1024 * 10);
			serverFound = new HashSet<String>();
		}

		public void handleEvent(HZHEvent event, DatagramPacket packet) {
			if (event == null
					|| event.getType() != EventTypes.LOOKUP_RESPONSE) {
				return;
			}
			HZHMap data = (HZHMap) event.getData();
			ServiceConfig config = new ServiceConfig(data);
			System.out.println("service found in detector:" + config);
			// The key is host plus name, so the same service answering all three requests is
			// reported once, while two hosts offering it are both reported.
			if (serverFound.add(config.getHost() + ":" + config.getName())) {
				if (listener != null) {
					listener.onServiceFound(ServiceDetector.this, config);
				}
			}
		}

		@Override
		public void run() {
			HZHEvent event = HZHEvent.create(EventTypes.LOOKUP_REQUEST,
					name, new HZHMap().put("name", name));
			try {
				output.writeRoot(event);
				output.flush();
				ByteBuffer result = output.getResult();
				byte[] bytes = result.array();
				// With the default three sends and two designated IPs, the loop sends nine
				// datagrams: three to the group and three to each IP.
				for (int times = 0; times < sendTimes; times++) {
					// broadcast to BROADCAST_GROUP
					DatagramPacket packet = new DatagramPacket(bytes, result
							.limit(), broadCastAddress, port);
					socket.send(packet);
					// send to designated IPs
					for (String ip : designatedIPs) {
						DatagramPacket packet2 = new DatagramPacket(bytes,
								result.limit(), InetAddress.getByName(ip), port);
						socket.send(packet2);
					}
				}
				// try to receive server information
				long time = System.currentTimeMillis();
				long timeoutTime = timeout;
				DatagramPacket receiver = new DatagramPacket(buf, buf.length);
				// The window starts after sending. A receive that waits longer than the socket
				// timeout throws SocketTimeoutException, which leaves the loop through the outer
				// catch; decode failures only skip the current datagram.
				while (System.currentTimeMillis() - time < timeoutTime) {
					socket.receive(receiver);
					inputBf.rewind();
					inputBf.limit(receiver.getLength());
					try {
						ICoder obj = null;
						while ((obj = input.readRootObject()) != null) {
							handleEvent((HZHEvent) obj, receiver);
						}
					} catch (Exception e) {
						logger.debug("reading object failed,", e);
					}
				}

			} catch (Exception e) {
				logger.debug("send detecting request failed...", e);
			}
			// Reached after a normal end and after any caught exception, so the socket is closed
			// once the lookup ends.
			socket.close();

			// onTimeout means nothing was found, whether the wait ran out or sending failed.
			if (serverFound.size() == 0 && listener != null) {
				listener.onTimeout(ServiceDetector.this);
			}

		}

	}

	public static final String BROADCAST_GROUP = "225.11.17.10";

	public static final int DEFAULT_PORT = 60010;
	private List<String> designatedIPs;
	private Listener listener;
	Logger logger = LoggerFactory.getLogger(ServiceDetector.class);

	private int port;

	private int timeout;

	InetAddress broadCastAddress;

	public ServiceDetector() {
		this(DEFAULT_PORT);
	}

	public ServiceDetector(int port) {
		this.port = port;
		designatedIPs = new ArrayList<String>();
		timeout = 5000;
		try {
			broadCastAddress = InetAddress.getByName(BROADCAST_GROUP);
		} catch (UnknownHostException e) {
			// won't happen
		}
	}

	/**
	 * Designated addresses are resolved by name at send time, and each receives the same request
	 * as the group.
	 */
	public void addDesignatedServer(String serverIP) {
		designatedIPs.add(serverIP);
	}

	public void detect(String service) throws SocketException {

		new Thread(new DetectThread(service)).start();

	}

	public Listener getListener() {
		return listener;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Affects detect calls made afterwards; a lookup already running keeps the socket timeout it
	 * copied when it began.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

}
