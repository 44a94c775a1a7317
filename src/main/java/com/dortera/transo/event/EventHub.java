package com.dortera.transo.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers events to the handlers registered for their type, in registration order, on the
 * thread that dispatches.
 */
public class EventHub {
    private final Map<Integer, List<EventHandler>> handlers = new ConcurrentHashMap<Integer, List<EventHandler>>();

    protected EventHub() {
    }

    public synchronized void register(EventHandler handler, int... types) {
        for (int type : types) {
            List<EventHandler> list = handlers.get(type);
            if (list == null) {
                list = new CopyOnWriteArrayList<EventHandler>();
                handlers.put(type, list);
            }
            if (!list.contains(handler))
                list.add(handler);
        }
    }

    /** Removes the handler from the given types, or from all types when none is given. */
    public synchronized void unregister(EventHandler handler, int... types) {
        if (types.length == 0) {
            for (List<EventHandler> list : handlers.values())
                list.remove(handler);
            return;
        }
        for (int type : types) {
            List<EventHandler> list = handlers.get(type);
            if (list != null)
                list.remove(handler);
        }
    }

    public void dispatch(Event event) {
        List<EventHandler> list = handlers.get(event.Type);
        if (list == null)
            return;
        for (EventHandler handler : list)
            handler.handle(event);
    }
}
