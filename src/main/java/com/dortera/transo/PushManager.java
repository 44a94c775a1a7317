/*
 * Collects incoming push messages, drops ones already seen or already processed, and sends the
 * rest to the app's receivers through an ordered broadcast. Messages reported handled are recorded
 * in two file journals: one used to drop later copies, and one queue of ids still to be reported
 * to the server. A scheduled runnable drains the report queue into a single request, and a failed
 * report puts the ids back for the next run. The journals live under the user's pushcache
 * directory, and dispose closes them and cancels the scheduled task.
 */
package com.dortera.transo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import com.telnevan.IDisposable;
import com.telnevan.model.HZHArray;
import com.telnevan.util.HZHArrayUtil;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.model.HZHData;
import com.dortera.transo.util.FileJournal;
import com.dortera.transo.util.FileUtil;
import com.dortera.transo.util.HZHWrapperUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushManager implements IDisposable{

    public static final String BROADCAST_ACTION = "com.transo.android.push";
    /**
     * Once the processed journal holds more than this many ids, each report run trims it by
     * COUNT_PER_CLEAN.
     */
    protected static final int MAX_PROCESSED_RECORD_TO_KEEP = 20000;
    protected static final String REQUEST_TYPE_REPORT = "pushReport";
    protected static final int EVENT_TYPE_REPORT = 0x3000002;
    /**
     * Report period in milliseconds: 10*60*1000 = 600000, ten minutes; used both as the scheduler
     * interval and as the minimum gap checked in run.
     */
    protected static final long reportInterval = 10*60*1000l;
    protected static final long reportDelay = 1000l;
    protected static final int COUNT_PER_CLEAN = 5000;
    public static final String TAG = "c.h.transo.PushManager";

    protected TransoContextBase transoContext;
    protected String userId;
    protected long reportTaskTicket;

    protected File cacheDir;
    protected FileJournal allJournal;
    protected FileJournal processedJournal;
    protected FileJournal reportJournal;
    protected Handler mHandler;

    protected Context context;
    protected IMessagePolicy messagePolicy = new DefaultPushMessagePolicy();
    protected MyResultBroadcastReceiver resultBroadcastReceiver = new MyResultBroadcastReceiver();

    /**
     * The cache dir is resolved from the given context, but only the application context is kept.
     * The handler is where ordered-broadcast results are delivered.
     */
    protected PushManager(Context context, String userId,Handler handler,TransoContextBase transoContext)throws IOException {
        this.userId = userId;
        this.transoContext = transoContext;
        this.cacheDir = FileUtil.getFileDir(context, userId + File.separator + "pushcache/");
        this.context = context.getApplicationContext();
        this.mHandler = handler;
        init();
    }

    private void init() throws IOException{
        this.allJournal = new FileJournal(getCacheFile("all.journal"));
        this.processedJournal = new FileJournal(getCacheFile("processed.journal"));
        this.reportJournal = new FileJournal(getCacheFile("report.journal"));
        // reportThread is a field initializer, so it is already set when the constructor calls
        // init; the delay is reportDelay (1000 ms) and the period reportInterval, and the ticket
        // is kept for dispose.
        this.reportTaskTicket = transoContext.getScheduler().schedule(this.reportThread,reportDelay,reportInterval,-1);
    }

    protected void broadcastMessage(PushMessage msg) {
        Intent intent = new Intent(BROADCAST_ACTION);
        // Limits delivery to receivers in this app's package; on API 12 and above, stopped
        // packages are included too.
        intent.setPackage(context.getPackageName());
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1)
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("message", (Parcelable) msg);
        // Sent ordered so each PushMessageReceiver can set the result code; the final code,
        // starting at 0, reaches resultBroadcastReceiver on mHandler.
        context.sendOrderedBroadcast(intent, null, resultBroadcastReceiver,mHandler, 0, null, null);
    }

    @Override
    public void dispose() {
        // Each close has its own try, so one failing journal does not keep the others open or skip
        // cancelling the task.
        try{
            this.allJournal.close();
        }catch(IOException e){}
        try{
            this.processedJournal.close();
        }catch (IOException e){}
        try{
            this.reportJournal.close();
        }catch (IOException e){}
        transoContext.getScheduler().cancel(reportTaskTicket);
        reportTaskTicket = -1L;
    }

    protected synchronized void doReport(){
        // Drains the queue before sending, even when it is empty; on a failed response
        // reportResponseHandler puts these ids back, so they are re-queued rather than lost.
        List<Long> ids = this.reportJournal.removeAll();
        HZHData reqdata = new HZHData();
        reqdata.put("pushId", HZHWrapperUtil.wrap(HZHArrayUtil.toHZHLongArray(ids)));
        RequestEvent re = new RequestEvent(EVENT_TYPE_REPORT,REQUEST_TYPE_REPORT,reqdata);
        // Only a weak reference goes to the requester; the handler stays reachable because this
        // manager holds it as a field.
        transoContext.getRequester().send(re,new WeakReference<IResponseHandler>(this.reportResponseHandler));

        // Example: at 20001 entries the journal is passed 0 and COUNT_PER_CLEAN (5000) for
        // removal.
        if(this.processedJournal.size() > MAX_PROCESSED_RECORD_TO_KEEP){
            shrinkProcessedJournalFile();
        }
    }

    protected File getCacheFile(String name) {
        return new File(this.cacheDir, name);
    }

    public String getUserId(){
        return this.userId;
    }

    protected PushMessage onNewMessage(PushMessage msg){
        return msg;
    }

    /**
     * Final so every message passes the policy first; the onNewMessage hook runs only for accepted
     * messages, and its return value is what gets broadcast.
     */
    public final void pushMessage(PushMessage msg){
        if(this.messagePolicy.onNewMessage(msg)){
            broadcastMessage(onNewMessage(msg));
        }
    }

    protected Runnable reportThread = new Runnable() {
        protected RandomAccessFile file;
        private boolean firstCheck = true;
        // Opens lastreport.tmp and reads the 8-byte timestamp at its start; a new empty file
        // throws on read, giving 0. The opened file stays in the field so setLastReportTime can
        // write and close it.
        protected long getLastReportTime(){
            try {
                file = new RandomAccessFile(getCacheFile("lastreport.tmp"), "rw");
                return file.readLong();
            } catch (IOException e) {
                return 0l;
            }
        }

        @Override
        public void run() {
            Log.d(TAG, "in report checking process");
            long lastReportTime = getLastReportTime();
            long now = System.currentTimeMillis();
            // firstCheck forces a report on the first run after construction, whatever time is
            // stored. Example: stored 1,000,000, now 1,300,000, gap 300,000 < 600,000, so no
            // report.
            if(firstCheck || now - lastReportTime>=reportInterval){
                doReport();
                this.firstCheck=false;
                setLastReportTime(System.currentTimeMillis());
            }else
                setLastReportTime(lastReportTime);
        }

        // Writes at offset 0 and closes; run calls it on both branches so the file opened by
        // getLastReportTime gets closed, rewriting the unchanged time when no report was sent.
        protected void setLastReportTime(long timestamp) {
            if (file != null) {
                try {
                    file.seek(0);
                    file.writeLong(timestamp);
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    protected IResponseHandler reportResponseHandler = new IResponseHandler() {
        @Override
        public int onResponse(Response response) throws IOException, RemoteException, GeneralSecurityException {
            if(!response.isSuccess()){
                Log.w(TAG,"failed to report processed push messages to server,will try again later");
                // Recovers the ids from the request that was sent, the pushId array built in
                // doReport, and re-queues them for the next run.
                HZHArray resultArr = (HZHArray)response.getRequest().getData().get("pushId");
                reportJournal.putAll(resultArr.toList(Long.class));
            }else
                Log.i(TAG,"successfully report processed push messages to server");
            return 0;
        }
    };

    public void reinit(){
        doReport();
    }

    protected void shrinkProcessedJournalFile(){
        this.processedJournal.remove(0, COUNT_PER_CLEAN);
    }

    /**
     * Accepts an id once per policy instance: the in-memory set catches repeats still in flight,
     * and the processed journal catches ones handled earlier. An id never reported handled stays
     * in the set, so later copies of it are dropped.
     */
    private class DefaultPushMessagePolicy implements IMessagePolicy{
        Set<Long> inMemorySet = new HashSet<Long>();

        @Override
        public void onHandled(PushMessage msg) {
            inMemorySet.remove(msg.getId());
            processedJournal.put(msg.getId());
            reportJournal.put(msg.getId());
        }

        @Override
        public synchronized boolean onNewMessage(PushMessage msg) {
            if(inMemorySet.add(msg.getId()))
                return !processedJournal.contains(msg.getId());
            return false;
        }
    }

    private class MyResultBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            PushMessage msg = intent.getParcelableExtra("message");
            Log.d(TAG,"result receiver called,handled:"+getResultCode());
            // Result code 1 is set by a PushMessageReceiver that handled the message; chat
            // messages count as handled whatever the code.
            if(getResultCode()==1|| ChatMessage.isChatMessage(msg))
                messagePolicy.onHandled(msg);
        }
    };

    public static interface IMessagePolicy{
        boolean onNewMessage(PushMessage msg);
        void onHandled(PushMessage msg);
    }
}
