/*
 * Queues outgoing events and writes them on the executor through one writing task at a time.
 * pushEvent enqueues and schedules writtingTask unless it is already running. The task drains the
 * queue into output, flushing in batches; on an I/O error it marks the event failed and calls
 * closeSocket.
 */
package com.telnevan.network;

import com.telnevan.ICoderFactory;
import com.telnevan.IScheduler;
import com.telnevan.event.IEventFactory;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHPeer;
import com.telnevan.util.StringUtils;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class SocketConnection extends NetworkConnectionBase implements
		Runnable {
	protected volatile boolean writtingTaskRunning = false;
	protected Runnable writtingTask = new Runnable() {

		public void run() {
			// The unlocked check is a fast path; the second check under writeLock ensures only one
			// thread claims the flag.
			if (writtingTaskRunning) {
				// only do writting job in one thread
				return;
			}
			synchronized (writeLock) {
				if (writtingTaskRunning) {
					return;
				}
				writtingTaskRunning = true;
			}
			int batchEventPushed = 0;
			HZHEvent event;
			while ((event = writeQueue.poll()) != null) {
				try {
					superPushEvent(event);
					batchEventPushed++;
					// Flushes after every 100th event: with 250 queued, flushes come after events
					// 100 and 200, and the final flush below sends the last 50.
					if (batchEventPushed % 100 == 0) {
						output.flush();
					}
				} catch (IOException e) {
					onWriteEventFailed(event);
					logger.warn("receiving event failed,peer:"
							+ getRemotePeer() + ",address:"
							+ getRemoteAddress(), e);
					writtingTaskRunning = false;
					closeSocket(1);
				} catch (Exception e) {
					onWriteEventFailed(event);
					logger.error(
							"writting event encountered an unknown error", e);
				}
			}
			try {
				output.flush();
			} catch (IOException e) {
				logger.warn("flushing events failed,peer:"
						+ getRemotePeer() + ",address:"
						+ getRemoteAddress(), e);
				closeSocket(1);
			} catch (Exception e) {
				logger.error(
						"flushing events encountered an unknown error", e);
			}
			// Clearing the flag and then rechecking the queue catches events pushed while the flag
			// was set, for which pushEvent scheduled nothing.
			writtingTaskRunning = false;
			// try again
			if (!writeQueue.isEmpty()) {
				executor.execute(writtingTask);
			}
		}
	};
	protected ConcurrentLinkedQueue<HZHEvent> writeQueue = new ConcurrentLinkedQueue<HZHEvent>();

	public SocketConnection(HZHPeer localPeer, boolean client,
			ICoderFactory coderFactory, IScheduler scheduler,
			IEventFactory eventFactory) throws IOException {
		super(localPeer, client, coderFactory, scheduler, eventFactory);
	}

	private void superPushEvent(HZHEvent event) throws IOException {
		if (!StringUtils.hasText(event.getSource())) {
			event.setSource(getLocalPeer().getId());
		}
		output.writeRoot(event);
	}

	@Override
	public void dispose() {
		// Null checks and resets make a second dispose a no-op.
		if (input != null) {
			input.dispose();
			input = null;
		}
		if (output != null) {
			output.dispose();
			output = null;
		}
	}

	protected void handleAllQueuedEvent() {
		HZHEvent evt;
		while ((evt = writeQueue.poll()) != null) {
			onWriteEventFailed(evt);
		}
	}

	public void pushEvent(HZHEvent event) throws IOException {
		// Enqueueing before reading the flag means either the running task or the newly scheduled
		// one picks the event up.
		writeQueue.add(event);

		if (!writtingTaskRunning) {
			executor.execute(writtingTask);
		}
	}

}
