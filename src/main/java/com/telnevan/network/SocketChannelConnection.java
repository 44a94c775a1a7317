/*
 * Runs one peer connection over a non-blocking SocketChannel. A selector calls onReady when the
 * channel is readable; the available bytes are appended to the input buffer, and every complete
 * object decoded from it is passed to onNewEvent. Writes go through the queue and output set up in
 * the constructor. run starts the timeout checker and lets a client send its open request, and
 * closeSocket tears everything down.
 */
package com.telnevan.network;

import com.telnevan.ICoder;
import com.telnevan.ICoderFactory;
import com.telnevan.IScheduler;
import com.telnevan.event.IEventFactory;
import com.telnevan.io.IAppendableInput;
import com.telnevan.io.NonblockingAppendableInput;
import com.telnevan.io.SocketChannelBufferOutput;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHPeer;
import com.telnevan.network.nio.ISelectorPolicy;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SocketChannelConnection extends SocketConnection implements
		ISelectorPolicy.IListener, Runnable {

	private SocketChannel channel;

	protected boolean receiving;

	private IAppendableInput.IWriter bufferWriter = new IAppendableInput.IWriter() {

		@Override
		public int write(ByteBuffer buffer) throws IOException {
			int ret;
			int total = 0;
			// Reads until read returns 0, meaning no more data right now or no room left in the
			// buffer; -1 means the peer closed its end and becomes an EOFException.
			while ((ret = channel.read(buffer)) > 0) {
				total += ret;

			}
			if (ret < 0) {
				throw new EOFException("the channel was closed");
			}
			return total;
		}
	};

	protected String remoteAddress;

	protected String localAddress;

	public SocketChannelConnection(HZHPeer localPeer, SocketChannel channel,
			boolean client, ICoderFactory coderFactory, IScheduler scheduler,
			IEventFactory eventFactory, int buffersize) throws IOException {
		super(localPeer, client, coderFactory, scheduler, eventFactory);
		setChannel(channel);
		channel.configureBlocking(false);
		// TCP_NODELAY sends small writes at once rather than holding them back to merge them.
		channel.socket().setTcpNoDelay(true);
		input = new NonblockingAppendableInput(coderFactory, buffersize);
		output = new SocketChannelBufferOutput(channel, buffersize);
		writeQueue = new ConcurrentLinkedQueue<HZHEvent>();
		// Addresses are captured as text here so they stay readable after the channel is closed.
		remoteAddress = channel.socket().getRemoteSocketAddress().toString();
		localAddress = channel.socket().getLocalSocketAddress().toString();
	}

	protected void closeSocket(int reason) {
		try {
			if (getChannel().isOpen()) {
				getChannel().close();
			}
			// Events still queued are failed through onWriteEventFailed, so none stay waiting
			// after the channel is gone.
			handleAllQueuedEvent();
		} catch (IOException e) {
			logger.warn(" closing channel failed", e);
		}

		this.scheduler.cancel(scheduleTicket);
		this.receiving = false;
		// onClose runs only for a connection that was opened, so one closed before opening reports
		// no close.
		if (isOpened()) {
			onClose(reason);
		}
	}

	public SocketChannel getChannel() {
		return channel;
	}

	@Override
	public String getLocalAddress() {
		return localAddress;
	}

	@Override
	public String getRemoteAddress() {
		return remoteAddress;
	}

	@Override
	public synchronized void onReady(ISelectorPolicy.IListener listener, SelectionKey key) {
		if (!key.isReadable() || !key.isValid()) {
			return;
		}

		try {
			if (((NonblockingAppendableInput) input).append(bufferWriter) <= 0) {
				// no value read,return
				return;
			}
			ICoder object;
			while ((object = readFromInput()) != null) {
				if (object instanceof HZHEvent) {
					onNewEvent((HZHEvent) object);
				} else {
					logger.info("receiving an unsupported object," + object);
				}
			}

		} catch (IOException e) {
			// Any read or decode IOException, end of stream included, closes the connection with
			// reason 1.
			logger.warn("receiving event failed,peer:" + getRemotePeer()
					+ ",address:" + remoteAddress, e);
			receiving = false;
			closeSocket(1);
		}
	}

	@Override
	public void run() {
		scheduleTimeoutChecker();
		this.receiving = true;
		if (this.isClient) {
			sendOpenRequest();
		}
	}

	protected void setChannel(SocketChannel channel) {
		this.channel = channel;
	}

}
