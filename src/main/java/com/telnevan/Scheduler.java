/*
 * Runs delayed and repeating tasks on a single-thread ScheduledExecutorService. Tickets come from
 * an increasing counter, and each ticket's Future is kept in a concurrent map so cancel can find
 * it. Each wrapped task counts its successful runs and cancels its own ticket once the requested
 * count is reached.
 */
package com.telnevan;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Scheduler implements IScheduler {
	protected static Logger logger = LoggerFactory.getLogger(Scheduler.class);

	/**
	 * Catches and logs exceptions so they do not propagate, since a fixed-delay task that throws
	 * gets no later runs.
	 */
	private static class Wrapper implements Runnable {

		private int currentRun = 0;
		private Runnable command;
		private long ticket;
		private Scheduler scheduler;
		private int times;

		public Wrapper(Runnable command, long ticket, Scheduler scheduler, int times) {
			super();
			this.command = command;
			this.ticket = ticket;
			this.scheduler = scheduler;
			this.times = times;
		}

		@Override
		public void run() {
			try {
				this.command.run();
				// Only runs that finish without an exception count toward times.
				this.currentRun++;
			} catch (Exception e) {
				logger.error("exception happened while executing the delayed task,ticket:" + this.ticket, e);
			}
			if (this.times < 0) {
				return;
			}
			// With times 3, the third successful run removes the ticket and cancels its future.
			if (this.currentRun >= this.times) {
				this.scheduler.cancel(this.ticket);
			}

		}

	}

	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private AtomicLong ticketGenerator = new AtomicLong(1);
	private Map<Long, Future<?>> schedules = new java.util.concurrent.ConcurrentHashMap<>();

	@Override
	public boolean cancel(long ticket) {
		// remove can still return null if another thread takes the ticket between the two calls.
		if (this.schedules.containsKey(ticket)) {
			Future<?> future = this.schedules.remove(ticket);
			if (future != null) {
				future.cancel(true);
				return true;
			}
		}
		return false;
	}

	@Override
	public void dispose() {
		for (Future<?> future : this.schedules.values()) {
			future.cancel(true);
		}
		this.schedules.clear();
		// After shutdownNow the executor rejects any later schedule calls.
		this.scheduler.shutdownNow();
	}

	/**
	 * 定时任务
	 * 
	 * @param command
	 * @param initialDelay
	 *            毫秒
	 * @param delay
	 *            毫秒
	 * @param times
	 *            < 0 永远
	 * @return ticket
	 */
	@Override
	public long schedule(Runnable command, long initialDelay, long delay, int times) {
		long ticket = this.ticketGenerator.getAndIncrement();
		// With a fixed delay, each run starts delay ms after the previous run ends.
		Future<?> future = this.scheduler.scheduleWithFixedDelay(new Wrapper(command, ticket, this, times), initialDelay, delay,
				TimeUnit.MILLISECONDS);
		this.schedules.put(ticket, future);
		return ticket;
	}

	/**
	 * 延迟任务
	 * 
	 * @param command
	 * @param delay
	 *            毫秒，< 0 立即执行
	 * @return ticket
	 */
	@Override
	public long scheduleOnce(Runnable command, long delay) {
		long ticket = this.ticketGenerator.getAndIncrement();
		Future<?> future;
		if (delay < 0) {
			// A negative delay submits the task unwrapped, so its ticket stays in the map until
			// cancel or dispose.
			future = this.scheduler.submit(command);
		} else {
			future = this.scheduler.schedule(new Wrapper(command, ticket, this, 1), delay, TimeUnit.MILLISECONDS);
		}
		this.schedules.put(ticket, future);
		return ticket;
	}

}
