package com.telnevan.strategy.eventbus;

import com.telnevan.IChain;
import com.telnevan.IDispatchStrategy;
import com.telnevan.model.HZHEvent;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gives each event to one peer: the peers are tried one after another, starting one further on
 * each time, until a dispatch succeeds.
 */
public class EventBusSerialDispatchStrategy implements IDispatchStrategy<String, HZHEvent> {

	private AtomicInteger next = new AtomicInteger();

	@Override
	public void dispatch(IChain<String> input, IDispatcher<String, HZHEvent> dispatcher, HZHEvent context) {
		Object[] peers = input.toArray();
		if (peers.length == 0) {
			return;
		}
		int start = (next.getAndIncrement() & Integer.MAX_VALUE) % peers.length;
		for (int i = 0; i < peers.length; i++) {
			if (dispatcher.dispatch((String) peers[(start + i) % peers.length], context)) {
				return;
			}
		}
	}

}
