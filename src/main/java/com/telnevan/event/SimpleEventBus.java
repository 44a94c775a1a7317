/*
 * Event hub that runs each published event as its own task on an executor, with no buffer of its
 * own. The task looks up the key-0 chain and then the chain for the event's type under one lock,
 * and runs the handlers outside it. A key-0 handler that returns false stops the event. Tasks on a
 * multi-thread pool may handle events concurrently and in any order.
 */
package com.telnevan.event;

import com.telnevan.Chain;
import com.telnevan.IChain;
import com.telnevan.IEvent;
import com.telnevan.IEventHandler;
import com.telnevan.IEventHub;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleEventBus implements IEventHub {
    protected static Logger logger = LoggerFactory.getLogger(SimpleEventBus.class);
    ExecutorService executor;
    protected boolean disposed = false;
    private Object sync = new Object();
    /**
     * True only for the pool made by the parallelism constructor; dispose shuts down no other
     * executor.
     */
    private boolean ownsExecutor;

    Map<Integer, IChain<IEventHandler>> handlerMap;

    public SimpleEventBus(int parallelism) {
        // newFixedThreadPool throws IllegalArgumentException when parallelism is zero or negative.
        this(Executors.newFixedThreadPool(parallelism));
        // This is set after this(...) returns, since the delegated constructor leaves it false for
        // supplied executors.
        ownsExecutor = true;
    }

    public SimpleEventBus(ExecutorService executor) {
        this.executor = executor;
        // A plain HashMap, so every read and write, including the lookups in onEvent, goes through
        // sync.
        handlerMap = new HashMap<Integer, IChain<IEventHandler>>();
    }

    @Override
    public void dispose() {
        disposed = true;
        // Events published after this still reach a supplied executor but find no handlers. A pool
        // created by this bus is shut down.
        synchronized (sync) {
            handlerMap.clear();
        }
        if (ownsExecutor) {
            executor.shutdown();
        }
    }

    /* (non-Javadoc)
     * @see com.telnevan.IEventHub#getBuffered()
     */
    @Override
    public long getBuffered() {
        // No queue is kept here and tasks waiting in the executor are not counted, so both
        // capacity methods report 0.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.telnevan.IEventHub#getRemainingCapacity()
     */
    @Override
    public long getRemainingCapacity() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.telnevan.IEventHub#publishEvent(com.telnevan.IEvent)
     */
    @Override
    public boolean publishEvent(IEvent event) {
        // This does not consult disposed. Once an owned pool is shut down, execute rejects the
        // task with RejectedExecutionException under the pool's default policy.
        executor.execute(new RunningThread(event));
        return true;
    }

    protected void registerEventHandler(int eventType, IEventHandler handler) {
        synchronized (sync) {
            IChain<IEventHandler> chain = handlerMap.get(eventType);
            if (chain == null) {
                chain = new Chain<IEventHandler>();
                handlerMap.put(eventType, chain);
            }
            chain.add(handler);
        }
    }

    /* (non-Javadoc)
     * @see com.telnevan.IEventHub#registerEventHandler(com.telnevan.IEventHandler)
     */
    @Override
    public void registerEventHandler(IEventHandler handler) {
        registerEventHandler(0, handler);
    }

    /* (non-Javadoc)
     * @see com.telnevan.IEventHub#registerEventHandler(int[], com.telnevan.IEventHandler)
     */
    @Override
    public void registerEventHandler(int[] eventTypes, IEventHandler handler) {
        if (eventTypes != null) {
            for (int t : eventTypes) {
                registerEventHandler(t, handler);
            }
        } else {
            registerEventHandler(0, handler);
        }
    }

    /* (non-Javadoc)
     * @see com.telnevan.IEventHub#unregister(int, com.telnevan.IEventHandler)
     */
    @Override
    public void unregister(int eventType, IEventHandler<?> handler) {
        synchronized (sync) {
            IChain<IEventHandler> chain = handlerMap.get(eventType);
            if (chain != null) {
                chain.remove(handler);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.telnevan.IEventHub#unregister(com.telnevan.IEventHandler)
     */
    @Override
    public void unregister(IEventHandler handler) {
        synchronized (sync) {
            for (IChain<IEventHandler> chain : handlerMap.values()) {
                chain.remove(handler);
            }
        }
    }

    protected class RunningThread implements Runnable {

        private IEvent event;

        public RunningThread(IEvent event) {
            this.event = event;
        }

        /**
         * Skips null entries and stops at the first handler that returns false. True means every
         * handler in the chain let the event continue.
         */
        protected boolean invokeHandler(IChain.IEnumeration<IEventHandler> enumeration, IEvent event) {
            while (enumeration.hasMoreElements()) {
                IEventHandler handler = enumeration.nextElement();
                if (handler != null) {
                    if (handler.onEvent(event) == false)
                        return false;
                }
            }
            return true;
        }

        public void onEvent(IEvent event) throws Exception {
            IChain<IEventHandler> chain;
            synchronized (sync) {
                // The lock covers only the lookup; the chain is enumerated after the lock is
                // released. An event of type 0 passes this chain twice.
                chain = handlerMap.get(0);
            }
            if (chain != null) {
                if (invokeHandler(chain.getEnumeration(), event) == false)
                    return;
            }
            synchronized (sync) {
                chain = handlerMap.get(event.getType());
            }
            if (chain != null) {
                invokeHandler(chain.getEnumeration(), event);
            }
        }

        @Override
        public void run() {
            try {
                onEvent(event);
            } catch (Exception e) {
                // A handler exception is logged and ends this task, so the later handlers and the
                // type chain are skipped for this event.
                logger.error("faield to process the event", e);
            }
        }

    }

}
