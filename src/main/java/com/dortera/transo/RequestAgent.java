/*
 * Sends requests on behalf of one listener and turns responses into onSuccess or onFailed calls.
 * Callers can register a class per event type and subtype; the data of a successful response is
 * then converted to that class before it reaches the listener. Requests go out through the shared
 * TransoContext's requester with this agent as the response handler.
 */
package com.dortera.transo;

import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.telnevan.ICoder;
import com.telnevan.model.utils.HZHUtils;
import com.dortera.transo.model.HZHData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

public class RequestAgent implements IResponseHandler{

    private static final String LOGIN_STATUS_CHANGE_BROADCAST_ACTION = "com.dortera.transo.login.status.change";
    private static String TAG = "RequestAgent";
    private IListener listener;
    TransoContext transoContext;
    protected Map<String , Class<?>> registeredType;

    public RequestAgent(IListener listener){
        this.listener = listener;
        this.registeredType = new HashMap<String , Class<?>>();
        this.transoContext = TransoContext.getInstance();
    }

    protected String buildKey(int type, String subType){
        // Example: type 12 with subtype "login" gives "12_login"; a null subtype gives "12_null".
        return String.valueOf(type)+"_"+subType;
    }

    public TransoContext getTransoContext() {
        return transoContext;
    }

    @Override
    public int onResponse(Response r) throws IOException, RemoteException, GeneralSecurityException {
        if (!r.isSuccess()){
            // A 510 code also broadcasts a login status change with status 0 and the code, even
            // when no listener is set.
            if (r.getCode() == 510){
                Intent intent = new Intent(LOGIN_STATUS_CHANGE_BROADCAST_ACTION);
                intent.putExtra("status", 0);
                intent.putExtra("code", r.getCode());
                transoContext.getContext().sendBroadcast(intent);
            }
            if(listener!=null){
                // Empty string only when there is no data; otherwise getFailedDetail, which is
                // null when the data is not an HZHString.
                String detail = r.getData()!=null?r.getFailedDetail():"";
                listener.onFailed(r.getCode(),detail,r.getData(),r.getRequest());
            }
        }else{
            if(listener!=null){
                IAndroidCoder cd = r.getData();
                Object obj = cd;
                String key = buildKey(r.getRequest().getEventType(),r.getRequest().getSubType());
                // With no registered class, or when the conversion throws, the listener gets the
                // raw data as the value.
                if (cd != null && registeredType.containsKey(key)){
                    try {
						obj = HZHUtils.convertFromCoder(registeredType.get(key), cd);
					} catch (Exception e) {
						Log.e(TAG, "converting response data failed", e);
					}
                }
                listener.onSuccess(obj,r.getData(),r.getRequest());
            }
        }
        return 0;
    }

    public void registerType(int eventType, String subType, Class<?> clazz){
        String key = buildKey(eventType,subType);
        registeredType.put(key ,clazz);
    }

    public void sendRequest(int eventType,String subType, HZHData data){
        // The requester gets only a weak reference to this agent, so the caller must keep the
        // agent reachable until the response arrives.
        transoContext.getRequester().send(new RequestEvent(eventType,subType,data) ,new WeakReference<IResponseHandler>(this));
    }

    public void unregisterType(int eventType, String subType){
        String key = buildKey(eventType,subType);
        registeredType.remove(key);
    }

    public interface IListener{
        void onSuccess(Object value, ICoder data, Request request);
        void onFailed(int code, String message, ICoder data, Request request);
    }

}
