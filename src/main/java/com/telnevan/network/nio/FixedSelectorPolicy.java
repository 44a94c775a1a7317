/*
 * Multiplexes up to a fixed number of selectable channels onto one NIO selector, with a single
 * selecting loop run on the supplied executor. Registering while the loop is stopped goes straight
 * to the selector and starts the loop. Registering while the loop runs is queued in
 * pendingRegisters, and the loop applies the queue once its select returns. The lock on map guards
 * map, reversedMap and the queue. Unregistering the last channel closes the loop and the selector,
 * after which register throws.
 */
package com.telnevan.network.nio;

import com.telnevan.Chain;
import com.telnevan.IChain;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FixedSelectorPolicy implements ISelectorPolicy {
	protected static Logger logger = LoggerFactory.getLogger(FixedSelectorPolicy.class);
	private int selectionTimeout = 1000;
	/**
	 * One queued registration request, kept until registerPendings applies it on the selecting
	 * thread.
	 */
	static class Holder {
		int interests;
		IListener listener;
		SelectableChannel channel;
		public Holder(int interests,IListener listener,SelectableChannel channel) {
			super();
			this.interests = interests;
			this.listener = listener;
			this.channel = channel;
		}
	}
	/**
	 * Queued requests count against capacity in available(), so a burst of registrations cannot
	 * overfill the selector.
	 */
	IChain<Holder> pendingRegisters = new Chain<>();
	private int capacity;
	private Executor executor;
	protected Selector selector;
	/**
	 * Channel-to-key and key-to-channel maps are kept in step; map also serves as the lock for all
	 * registration state.
	 */
	protected Map<SelectableChannel,SelectionKey> map;
	protected Map<SelectionKey,SelectableChannel> reversedMap;

	private ThreadRunner runner;
	public FixedSelectorPolicy(int capacity,Executor executor) throws IOException {
		this.capacity = capacity;
		this.executor = executor;
		this.selector = Selector.open();
		this.map = new HashMap<>();
		this.reversedMap = new HashMap<>();
		runner = new ThreadRunner();
	}
	
	/**
	 * Maps a key back to its channel so the whole channel entry is dropped; keys unknown to
	 * reversedMap are ignored.
	 */
	private void removeKey(SelectionKey key) {
		if(reversedMap.containsKey(key)) {
			unregister(reversedMap.get(key));
		}
	}
	@Override
	public boolean available() {
		// For example, capacity 4 with 3 registered and 1 queued gives 4 < 4, so the policy
		// reports full.
		return map.size() + pendingRegisters.size() < getCapacity();
	}
	public int getCapacity() {
		return capacity;
	}
	public int getCount() {
		return map.size();
	}
	public int getSelectionTimeout() {
		return selectionTimeout;
	}
	protected void innerClose() {
		if(runner != null) {
			runner.close();
		}
		try {
			selector.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isRegistered(SelectableChannel channel) {
		synchronized (map) {
			// A queued channel is not yet in map, so the queue is checked first.
			for(Holder holder : pendingRegisters) {
				if(holder.channel == channel) {
					return true;
				}
			}
			return map.containsKey(channel);
		}
	}
	@Override
	public void register(SelectableChannel channel, IListener listener, int interests) throws IOException {
		synchronized (map) {
			if (!available()) {
				throw new IOException("there's no space left");
			}
			if(!selector.isOpen()) {
				throw new IOException("current instance's been shutdown");
			}
			// Channel.register blocks while another thread is inside select on the same selector,
			// so direct registration happens only when no loop runs; otherwise the request is
			// queued.
			if(!runner.running) {
				registerInner(channel, listener, interests);
				logger.info("register channel," + this + ",current count:" + getCount());
				if(!runner.running){
					runner.open();
					// run() returns at once if a loop is already running on this runner, so a
					// second execute before running flips does nothing.
					executor.execute(runner);					
				}				
			}else {
				// the selecting thread picks these up after its next select
				pendingRegisters.add(new Holder(interests, listener, channel));
			}
		}
	}
	
	protected void registerInner(
			SelectableChannel channel, IListener listener, int interests)
			throws ClosedChannelException {
		// The listener rides along as the key attachment, which the loop reads back to dispatch
		// readiness.
		SelectionKey key = channel.register(selector, interests, listener);
		map.put(channel, key);
		reversedMap.put(key, channel);
	}
	
	protected void registerPendings() {
		synchronized (map) {
			Iterator<Holder> iterator = pendingRegisters.iterator();
			while(iterator.hasNext()) {
				Holder holder = iterator.next();
				// Each holder leaves the queue before its attempt, so a channel that fails with
				// ClosedChannelException is logged and dropped, not retried.
				iterator.remove();
				try {
					registerInner(holder.channel,holder.listener,holder.interests);
				} catch (ClosedChannelException e) {
					logger.warn("failed to register channel",e);
				}
			}
		}
	}
	
	public void setSelectionTimeout(int selectionTimeout) {
		this.selectionTimeout = selectionTimeout;
	}
	@Override
	public void shutdown() {
		synchronized (map) {
			for(SelectionKey key : map.values()) {
				key.cancel();
			}
			map.clear();
			reversedMap.clear();
			innerClose();
		}
	}
	@Override
	public void unregister(SelectableChannel channel) {
		synchronized (map) {
			SelectionKey key = map.get(channel);
			if(key != null) {
				key.cancel();
				reversedMap.remove(key);
			}
			Iterator<Holder> pending = pendingRegisters.iterator();
			while(pending.hasNext()) {
				if(pending.next().channel == channel) {
					pending.remove();
				}
			}
			map.entrySet().iterator();
			map.remove(channel);
			logger.info("unregister channel," + this + ",current count:" + getCount());
			// With no channels left, the loop and selector are closed, so this instance accepts no
			// further registrations.
			if(map.size() == 0) {
				innerClose();
			}			
		}
	}
	
	/**
	 * close() sets closed, and the loop ends after its current select returns, up to
	 * selectionTimeout milliseconds later.
	 */
	protected class ThreadRunner implements Runnable {
		private boolean running = false;
		private boolean closed= false;
		public void close() {
			running = false;
			closed = true;
		}
		public void open() {
			closed = false;
		}
		@Override
		public void run() {
			// The synchronized check-and-set keeps a single loop per runner.
			synchronized (this) {
				if(running) {
					return;
				}
				running = true;
			}
			while(!closed) {
				try{
					int count = selector.select(selectionTimeout);
					// Queued registrations are applied here on the selecting thread, so they wait
					// at most one select timeout, 1000 ms by default.
					if(pendingRegisters.size() > 0)	{
						registerPendings();			
					}
					if(count != 0) {
						Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();
						while(iterator.hasNext()) {
							SelectionKey key = iterator.next();
							// The key leaves the selected set now, so it shows up again only when
							// it is ready again.
							iterator.remove();
							IListener listener = (IListener) key.attachment();
							if(!key.isValid()) {
								// A cancelled key, or one whose channel closed, has its channel
								// removed from the maps.
								removeKey(key);
								continue;
							}
							if(listener != null) {
								listener.onReady(listener,key);
							}
						}
					}
				}catch(Exception e) {
					logger.warn("entercountered exception while selecting keys",e);
				}						
			}
			// Clearing running lets a later register restart the loop after open().
			running = false;
		}
	}
}
