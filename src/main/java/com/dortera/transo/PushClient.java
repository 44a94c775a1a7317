/*
 * The constructor registers a receiver for PushManager's broadcast action. Each message type has
 * its own list of listeners kept in descending priority. Each broadcast's "message" extra goes
 * through dispatch. register and unregister change the lists under a lock on the map, while
 * dispatch walks a copy taken under that lock, so a listener may register or unregister from
 * inside handle. dispose clears every list and unregisters the receiver.
 */
package com.dortera.transo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-side receiver of the push broadcast that PushManager sends. Listeners register for a message
 * type with a priority; higher priorities are called first, and the first listener that marks the
 * message handled ends the walk and reports it handled (result code 1) to PushManager.
 */
public class PushClient {

    public interface IListener {
        void handle(PushMessage message, PushContext context);
    }

    public static class PushContext {
        /**
         * Each dispatch makes a fresh PushContext, so one message's handled flag never carries
         * over to the next.
         */
        private boolean handled;

        public boolean isHandled() {
            return handled;
        }

        public void setHandled(boolean handled) {
            this.handled = handled;
        }
    }

    private static class Registration {
        final IListener listener;
        final int priority;

        Registration(IListener listener, int priority) {
            this.listener = listener;
            this.priority = priority;
        }
    }

    private final Context context;
    /**
     * Maps a message type to its registrations, highest priority first.
     */
    private final Map<String, List<Registration>> listeners = new HashMap<String, List<Registration>>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the extra is missing or no listener handles the message, the result code is
            // left unchanged.
            PushMessage msg = intent.getParcelableExtra("message");
            if (msg != null && dispatch(msg))
                setResultCode(1);
        }
    };

    public PushClient(Context context) {
        // The application context keeps the receiver from being tied to a shorter-lived component.
        // The given context is used when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        IntentFilter filter = new IntentFilter(PushManager.BROADCAST_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            // Before Android 13 a registered receiver is open to every app: only a sender holding
            // this app's signature permission reaches it.
            this.context.registerReceiver(receiver, filter, this.context.getPackageName() + ".permission.PUSH", null);
    }

    protected boolean dispatch(PushMessage msg) {
        List<Registration> regs;
        synchronized (listeners) {
            List<Registration> list = listeners.get(msg.getType());
            if (list == null)
                return false;
            // Listeners run on this copy outside the lock, so changes they make to the lists take
            // effect from the next message.
            regs = new ArrayList<Registration>(list);
        }
        PushContext pushContext = new PushContext();
        for (Registration r : regs) {
            // Registered receivers run onReceive on the main thread by default, so listeners are
            // called there.
            r.listener.handle(msg, pushContext);
            if (pushContext.isHandled())
                return true;
        }
        return false;
    }

    public void register(String type, IListener listener, int priority) {
        synchronized (listeners) {
            // Removing first makes registering again with a new priority move the listener instead
            // of adding it twice. The lock is re-entrant, so the nested synchronized block is
            // allowed.
            unregister(type, listener);
            List<Registration> list = listeners.get(type);
            if (list == null) {
                list = new ArrayList<Registration>();
                listeners.put(type, list);
            }
            // The new entry goes after every entry whose priority is equal or higher, so equal
            // priorities keep registration order. With [10, 5, 5], a new 5 lands at index 3 and a
            // new 7 at index 1.
            int i = 0;
            while (i < list.size() && list.get(i).priority >= priority)
                i++;
            list.add(i, new Registration(listener, priority));
        }
    }

    public void unregister(String type, IListener listener) {
        synchronized (listeners) {
            List<Registration> list = listeners.get(type);
            if (list == null)
                return;
            // Walking backwards lets entries be removed by index without skipping any. Listeners
            // are matched by identity, not equals.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).listener == listener)
                    list.remove(i);
            }
        }
    }

    public void dispose() {
        synchronized (listeners) {
            listeners.clear();
        }
        context.unregisterReceiver(receiver);
    }
}
