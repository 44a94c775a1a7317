/*
 * Dispatches published events to registered handlers on a pool of worker threads through a
 * Disruptor ring buffer. Publishers copy each event into a preallocated slot with a non-blocking
 * claim. Exactly one of the n workers takes each slot and runs the handlers registered under key
 * 0, then those registered under the event's type. Registration and removal are serialized on one
 * lock, while workers read the concurrent map without it. dispose() drains the ring, stops the
 * executor and drops all handlers.
 */
package com.telnevan.event;

import com.telnevan.Assert;
import com.telnevan.Chain;
import com.telnevan.IChain;
import com.telnevan.IEvent;
import com.telnevan.IEventHandler;
import com.telnevan.IEventHub;
import com.lmax.disruptor.EventFactory;
import com.lmax.disruptor.ExceptionHandler;
import com.lmax.disruptor.InsufficientCapacityException;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.WorkHandler;
import com.lmax.disruptor.dsl.Disruptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisruptorEventHub implements IEventHub {
    protected static Logger logger = LoggerFactory.getLogger(DisruptorEventHub.class);
    private Disruptor<MyEvent> disruptor;
    private EventProducer eventProducer;
    private ExecutorService executor;
    private IEventHubHandler eventHubHandler = new EmptyHandler();
    /**
     * Every constructor overwrites this value. The Disruptor needs the size to be a power of two,
     * which both 1024 and the 2048 default are.
     */
    private int bufferSize = 1024;
    private Object sync = new Object();
    protected boolean disposed = false;
    /**
     * Maps an event type to its handler chain. Key 0 holds handlers that see every event before
     * the type-specific chain.
     */
    Map<Integer, IChain<IEventHandler>> handlerMap;

    public DisruptorEventHub(int n) {
        this(n, 2048);
    }

    public DisruptorEventHub(int n, int bufferSize) {
        this(n, bufferSize, Executors.newCachedThreadPool());
    }

    public DisruptorEventHub(int n, int bufferSize, ExecutorService executor) {
        this.bufferSize = bufferSize;
        Assert.notTrue(n > 0, "threads must be a positive number");
        handlerMap = new ConcurrentHashMap<Integer, IChain<IEventHandler>>();
        initDisruptor(n, executor);
    }

    private void initDisruptor(int n, ExecutorService executor) {
        this.executor = executor;
        MyEventFactory factory = new MyEventFactory();
        // The factory fills every slot with an empty MyEvent up front, so publishing reuses slots
        // instead of allocating new ones.
        disruptor = new Disruptor<MyEvent>(factory, bufferSize, this.executor);
        MyWorkHandler[] handlers = new MyWorkHandler[n];
        for (int i = 0; i < handlers.length; i++) {
            handlers[i] = new MyWorkHandler();
        }
        // This call must come before handleEventsWithWorkerPool, because the Disruptor applies the
        // exception handler only to processors set up after it.
        disruptor.handleExceptionsWith(new MyExceptionHandler());
        // A worker pool hands each sequence to exactly one handler. With n workers, up to n events
        // run in parallel, and events of the same type may finish out of order.
        disruptor.handleEventsWithWorkerPool(handlers);
        disruptor.start();
        RingBuffer<MyEvent> buffer = disruptor.getRingBuffer();
        eventProducer = new EventProducer(buffer);
    }

    @Override
    public void dispose() {
        disposed = true;
        if (disruptor != null) {
            // shutdown() waits until the workers have consumed everything already published and
            // then halts them. The shutdownNow call below then interrupts the pool threads,
            // including a pool the caller passed in.
            disruptor.shutdown();
        }
        if (executor != null) {
            if (!executor.isShutdown())
                executor.shutdownNow();
            executor = null;
        }

        if (handlerMap != null) {
            handlerMap.clear();
        }
    }

    /* (non-Javadoc)
     * @see com.telnevan.IEventHub#getBuffered()
     */
    @Override
    public long getBuffered() {
        // Counts claimed but unconsumed slots: with 2048 slots and 2000 remaining, 48 events are
        // waiting.
        return eventProducer.bufferedSize();
    }

    /* (non-Javadoc)
     * @see com.telnevan.IEventHub#getRemainingCapacity()
     */
    @Override
    public long getRemainingCapacity() {
        return eventProducer.remainingCapacity();
    }

    /* (non-Javadoc)
     * @see com.telnevan.IEventHub#publishEvent(com.telnevan.IEvent)
     */
    @Override
    public boolean publishEvent(IEvent event) {
        // After dispose, this overload logs a warning and returns false without touching the ring.
        if (!disposed)
            return publishEvent(event, null);
        logger.warn("trying to publish event after disposed");
        return false;
    }

    public boolean publishEvent(IEvent event, Object tag) {
        try {
            // onData never blocks. When every slot is taken it throws, and the event is dropped
            // with a false return instead of waiting for a worker.
            eventProducer.onData(event, tag);
            return true;
        } catch (InsufficientCapacityException e) {
            logger.error(
                    "publishing event failed,the event hub has reached its capacity.");
            return false;
        }
    }

    /**
     * The lookup and insert happen together under sync, so two threads registering the first
     * handler for one type cannot each install a chain and lose one.
     */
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
        // A null array registers the handler under the catch-all key 0, and an empty array
        // registers nothing.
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

    private class MyWorkHandler implements WorkHandler<MyEvent> {

        /**
         * Walks the chain in order, skipping null entries, and stops at the first handler that
         * returns false. It returns true when the chain finishes, including when the chain is
         * empty.
         */
        protected boolean invokeHandler(IChain.IEnumeration<IEventHandler> enumeration, MyEvent event) {
            while (enumeration.hasMoreElements()) {
                IEventHandler handler = enumeration.nextElement();
                if (handler != null) {
                    if (handler.onEvent(event.event) == false)
                        return false;
                }
            }
            return true;
        }

        @Override
        public void onEvent(MyEvent event) throws Exception {
            // Handlers under key 0 run first and can veto: if any returns false, the type-specific
            // chain is skipped. An event whose type is 0 meets the key-0 chain twice.
            IChain<IEventHandler> chain = handlerMap.get(0);
            if (chain != null) {
                if (invokeHandler(chain.getEnumeration(), event) == false) {
                    // Clearing the slot drops its references to the event and tag while it waits
                    // for reuse. If a handler throws, this step is skipped and the slot keeps them
                    // until it is overwritten.
                    event.event = null;
                    event.tag = null;
                    return;
                }
            }
            chain = handlerMap.get(event.event.getType());
            if (chain != null) {
                invokeHandler(chain.getEnumeration(), event);
            }
            event.event = null;
            event.tag = null;
        }

    }

    private class MyExceptionHandler implements ExceptionHandler {

        @Override
        public void handleEventException(Throwable ex, long sequence, Object event) {
            // The slot is cast back to MyEvent so the callback receives the caller's IEvent. Since
            // this handler returns instead of rethrowing, the worker goes on to the next sequence.
            eventHubHandler.onEventException(ex, ((MyEvent) event).event);
        }

        @Override
        public void handleOnShutdownException(Throwable ex) {
            eventHubHandler.onShutdownException(ex);
        }

        @Override
        public void handleOnStartException(Throwable ex) {
            eventHubHandler.onStartException(ex);
        }

    }

    private static class MyEventFactory implements EventFactory<MyEvent> {

        @Override
        public MyEvent newInstance() {
            return new MyEvent();
        }

    }

    private static class MyEvent {
        private IEvent event;
        private Object tag;
    }

    private static class EventProducer {

        private final RingBuffer<MyEvent> ringBuffer;

        public EventProducer(RingBuffer<MyEvent> ringBuffer) {
            this.ringBuffer = ringBuffer;
        }

        public long bufferedSize() {
            return ringBuffer.getBufferSize() - ringBuffer.remainingCapacity();
        }

        public void onData(IEvent event, Object tag) throws InsufficientCapacityException {
            // tryNext claims the next slot or throws InsufficientCapacityException at once, rather
            // than spinning as next() would.
            long sequence = ringBuffer.tryNext();
            try {
                MyEvent entry = ringBuffer.get(sequence);
                entry.event = event;
                entry.tag = tag;
            } finally {
                // Publishing in finally releases every claimed sequence; a sequence left
                // unpublished would stall every worker waiting behind it.
                ringBuffer.publish(sequence);
            }
        }

        public long remainingCapacity() {
            return ringBuffer.remainingCapacity();
        }
    }

    public interface IEventHubHandler {

        public void onEventException(Throwable ex, IEvent event);

        public void onEventHandled(IEvent event);

        public void onShutdownException(Throwable ex);

        public void onStartException(Throwable ex);
    }

    /**
     * The default callbacks log event exceptions with their stack trace and ignore start and
     * shutdown exceptions.
     */
    private class EmptyHandler implements IEventHubHandler {
        @Override
        public void onEventException(Throwable ex, IEvent event) {
            logger.error("exception happened while processing event", ex);
        }

        @Override
        public void onEventHandled(IEvent event) {

        }

        @Override
        public void onShutdownException(Throwable ex) {

        }

        @Override
        public void onStartException(Throwable ex) {

        }
    }

}
