/*
 * Holds requests back until the service connects. While transoService is null,
 * statusCheckBeforeSending queues each request with its handler in a concurrent queue and returns
 * false. onServiceConnected drains the queue on a new thread through doSend, and dispose drops
 * anything still queued.
 */
package com.dortera.transo;

import android.content.Context;

import com.telnevan.IScheduler;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

class TransoRequester extends AbstractTransoRequester {

    public TransoRequester(Context context, IScheduler scheduler){
        super(context,scheduler);
    }

    @Override
    protected boolean statusCheckBeforeSending(RequestEvent requestEvent,WeakReference<IResponseHandler> responseHandlerWeakReference) {
        if (transoService != null)
            return true;
        else {
            // queue until the service is connected
            sendingQueue.add(new Holder(requestEvent, responseHandlerWeakReference));
            return false;
        }
    }

    @Override
    public void dispose(){
        super.dispose();
        if(!sendingQueue.isEmpty())
            sendingQueue.clear();
    }

    private ConcurrentLinkedQueue<Holder> sendingQueue = new ConcurrentLinkedQueue<Holder>();

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        sendQueuedRequests();
    }

    protected void sendQueuedRequests(){
        if(!sendingQueue.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Holder holder;
                    // Polling continues until the queue is empty, so requests added during the
                    // drain are also sent.
                    while ((holder = sendingQueue.poll()) != null) {
                        doSend(holder.event, holder);
                    }
                }
           }).start();
        }
    }

}
