/*
 * Base receiver for push broadcasts: a subclass names the message types it wants and handles them,
 * and a true return marks the broadcast handled with result code 1.
 */
package com.dortera.transo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver{
    private List<String> interests = new ArrayList<String>(0);

    public PushMessageReceiver(){
        // Called from this constructor, before the subclass's own fields are initialized.
        String[] types = getInterests();
        if(types!=null){
            for(String type:types)
                this.interests.add(type);
        }

    }

    protected abstract String[] getInterests();

    //return true to mark the message as handled
    protected abstract boolean handle(PushMessage m);

    protected final void onHandled(Context context,Intent intent){
        setResultCode(1);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        PushMessage msg = intent.getParcelableExtra("message");
        if(msg!=null&&this.interests.contains(msg.getType())&&handle(msg))
            onHandled(context, intent);
    }
}
