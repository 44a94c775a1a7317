package com.telnevan;

/**
 * Runs commands later; each schedule call gives a ticket that cancel takes.
 */
public interface IScheduler extends IDisposable {

	boolean cancel(long ticket);

	/**
	 * @param times how many runs; a negative number means forever
	 */
	long schedule(Runnable command, long initialDelay, long delay, int times);

	long scheduleOnce(Runnable command, long delay);

}
