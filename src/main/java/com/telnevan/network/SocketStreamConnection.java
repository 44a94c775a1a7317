/*
 * Runs one connection over a blocking Socket. The constructor wraps the socket's input and output
 * streams and records both end addresses. run() then reads decoded objects in a loop while
 * receiving is true, passing each HZHEvent to onNewEvent. closeSocket, which the loop calls on a
 * read error, also clears that flag, so a call from anywhere else ends the loop after the current
 * read.
 */
package com.telnevan.network;

import com.telnevan.ICoder;
import com.telnevan.ICoderFactory;
import com.telnevan.IScheduler;
import com.telnevan.event.IEventFactory;
import com.telnevan.io.BufferBasedStreamInput;
import com.telnevan.io.BufferBasedStreamOutput;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHPeer;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SocketStreamConnection extends SocketConnection implements Runnable {
	private Socket channel;
	protected String remoteAddress;
	protected String localAddress;
	/**
	 * Set true in run and false by closeSocket or a read failure; the loop checks it before each
	 * read.
	 */
	protected boolean receiving;

	public SocketStreamConnection(HZHPeer peer, Socket socketChannel, boolean isClient, ICoderFactory coderFactory,
			IScheduler scheduler, IEventFactory eventFactory, int bufferSize) throws IOException {
		super(peer, isClient, coderFactory, scheduler, eventFactory);
		this.channel = socketChannel;
		// Disables Nagle batching so small event writes go out at once.
		socketChannel.setTcpNoDelay(true);
		input = new BufferBasedStreamInput(coderFactory, channel.getInputStream());
		output = new BufferBasedStreamOutput(channel.getOutputStream());
		writeQueue = new ConcurrentLinkedQueue<HZHEvent>();
		remoteAddress = socketChannel.getRemoteSocketAddress().toString();
		localAddress = socketChannel.getLocalSocketAddress().toString();
	}

	@Override
	protected void closeSocket(int closeReason) {
		// If close throws, handleAllQueuedEvent is skipped, but the ticket cancel, flag clear and
		// onClose below still run.
		try {
			if (!channel.isClosed()) {
				channel.close();
			}
			handleAllQueuedEvent();
		} catch (IOException e) {
			logger.warn(" closing channel failed", e);
		}
		// Stops the timeout checker that run scheduled before the loop began.
		scheduler.cancel(scheduleTicket);
		receiving = false;
		if (isOpened()) {
			onClose(closeReason);
		}
	}

	@Override
	public String getLocalAddress() {
		return localAddress;
	}

	@Override
	public String getRemoteAddress() {
		return remoteAddress;
	}
	/**
	 * 阻塞循环接收事件
	 */
	@Override
	public void run() {
		// The checker is scheduled before receiving starts, and closeSocket cancels its ticket.
		scheduleTimeoutChecker();
		receiving = true;
		// Only the connecting side sends the open request, and it does so before the first read.
		if (isClient) {
			sendOpenRequest();
		}
		while (receiving) {
			try {
				ICoder coder;
				try {
					coder = readFromInput();
				} catch (SocketTimeoutException e) {
					// just check if we still should receive
					continue;
				}
				// A null result also fails this test, so it is logged and skipped like any other
				// non-event, and the connection stays open.
				if (!(coder instanceof HZHEvent)) {
					logger.info("receiving an unsupported object," + coder);
					continue;
				}
				onNewEvent((HZHEvent) coder);
			} catch (IOException e) {
				logger.warn("receiving event failed,peer:"+getRemotePeer()+",address:"+getRemoteAddress(), e);
				// Cleared before closeSocket(1) so the loop exits once the close returns.
				receiving = false;
				closeSocket(1);
			}
		}
	}
}
