/*
 * Spreads channels over a growing list of FixedSelectorPolicy instances, each with capacity size
 * and sharing one executor. register offers the channel to existing policies in order and creates
 * a new policy when none takes it. unregister finds the policy holding the channel and drops that
 * policy once it is empty. After shutdown, chain is null, so register throws and unregister
 * returns at once.
 */
package com.telnevan.network.nio;

import com.telnevan.Chain;
import com.telnevan.IChain;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.util.Enumeration;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FixedSelectorPolicyPool implements ISelectorPolicy {
	private static Logger logger = LoggerFactory.getLogger(FixedSelectorPolicyPool.class);
	private int size;
	private Executor executor;
	IChain<FixedSelectorPolicy> chain;
	
	public FixedSelectorPolicyPool(int size) {
		// A cached thread pool gives each policy's selecting loop its own thread as needed.
		this(size,Executors.newCachedThreadPool());
	}
	public FixedSelectorPolicyPool(int size,Executor executor) {
		this.size = size;
		this.executor = executor;
		chain = new Chain<>();
	}
	@Override
	public boolean available() {
		// Stays true until shutdown; the pool itself has no upper bound.
		return chain != null;
	}
	
	@Override
	public void register(SelectableChannel channel, IListener listener, int interests) throws IOException {
		if(chain == null) {
			throw new IOException("the instance is already shutdown");
		}
		long now = System.currentTimeMillis();
		synchronized (chain) {
			Enumeration<FixedSelectorPolicy> enumeration = chain.getEnumeration();
			while(enumeration.hasMoreElements()) {
				FixedSelectorPolicy sp = enumeration.nextElement();
				// A policy that is full or closed throws, and the exception is swallowed so the
				// next policy is tried.
				if(sp.available()) {
					try {
						sp.register(channel,listener,interests);
						return;
					}catch(Exception e) {
						
					}
				}
			}
			// The new policy is added only after its first register succeeds, so a failed
			// registration leaves no empty policy behind.
			FixedSelectorPolicy policy = new FixedSelectorPolicy(size,executor);
			policy.register(channel, listener, interests);
			chain.add(policy);
		}
		if(logger.isDebugEnabled()) {
			logger.debug("registering selector,current pool size:" + chain.size() + " in:" + (System.currentTimeMillis() - now));
		}
	}
	@Override
	public void shutdown() {
		synchronized (chain) {
			Enumeration<FixedSelectorPolicy> enumeration = chain.getEnumeration();
			while(enumeration.hasMoreElements()) {
				FixedSelectorPolicy sp = enumeration.nextElement();
				sp.shutdown();
			}
			chain.clear();
			chain = null;
		}
	}

	@Override
	public void unregister(SelectableChannel channel) {
		if(chain == null) {
			return;
		}
		synchronized (chain) {
			Enumeration<FixedSelectorPolicy> enumeration = chain.getEnumeration();
			while(enumeration.hasMoreElements()) {
				FixedSelectorPolicy sp = enumeration.nextElement();
				// Only the first policy holding the channel is unregistered, then the search
				// stops.
				if(sp.isRegistered(channel)) {
					sp.unregister(channel);
					// An emptied policy has already closed its selector, so it is shut down and
					// removed, not reused.
					if(sp.getCount() == 0) {
						sp.shutdown();
						chain.remove(sp);
					}
					break;
				}
			}
		}
		if(logger.isDebugEnabled()) {
			logger.debug("unregistering selector,current pool size:" + chain.size());
		}			
	}
}
