/*
 * Builds long ids as the current millisecond times one million plus a counter from 1 to 999999,
 * which is reset to 1 past that. Time 1000 with counter 5 gives 1000000005.
 */
package com.telnevan;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class IDGenerator implements IIDGenerator {

	AtomicInteger atomicInteger = new AtomicInteger(1);

	@Override
	public long generate(int tag) {
		while (true) {
			long i = atomicInteger.getAndIncrement();
			if (i < 1000000) {
				long now = (new Date()).getTime();
				now = now * 1000000L + i;
				return now;
			} else {
				atomicInteger.compareAndSet((int) (i + 1), 1);
			}
		}
	}
}
