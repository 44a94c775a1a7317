package com.dortera.transo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.telnevan.ICoder;
import com.dortera.transo.Request;
import com.dortera.transo.RequestAgent;
import com.dortera.transo.TransoContext;
import com.dortera.transo.model.HZHData;

/**
 * a base Activity to send HZHData to server and handles the response from server.
 * this class can be subclassed.
 * 1.use registerResponseType(int,String,Class<?>) to register a type of response;
 * 2.use sendRequest(int,String,HZHData) to send a HZHData to server;
 * 3.use onSuccess(Object,ICoder,Request) to handle the response from server;you may want to override this method.and
 * 4.use onFailed(int,String,ICoder,Request) to handle the response exception;you may want to override this method.
 * */
public class TransoActivity extends Activity implements RequestAgent.IListener{
    private static final String TAG = "TransoActivity";
    protected RequestAgent agent;
    protected TransoContext transoContext;

    /**
     * Order matters: the agent must exist before registerResponseTypes runs, because
     * registerResponseType forwards straight to agent.
     */
    protected void initRequestAgent(){
        // The shared context is created by the first activity only; later activities reuse the
        // existing instance.
        if(!TransoContext.isInitialized())TransoContext.initlialize(this);
        transoContext = TransoContext.getInstance();
        agent = new RequestAgent(this);
        registerResponseTypes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The agent is only built after super.onCreate, so sendRequest or registerResponseType
        // called before initRequestAgent hits a null agent.
        super.onCreate(savedInstanceState);
        //initialize request and response agent.
        initRequestAgent();

    }


    @Override
    public void onFailed(int errorCode, String errorMessage, ICoder coder, Request request) {
        // Default handling only logs the failure; overrides need not call super.
        Log.d(TAG, "failed to get a response from server,code:" + errorCode + ",message:" + errorMessage + ",you should probably override " +
                "onFailed Method to handle the response,,if you do override the method,you don't have to call " +
                "super.onFailed in your implementation.");

    }

    @Override
    public void onSuccess(Object dest, ICoder coder, Request request) {
        Log.d(TAG, "response received from server:" + dest + ",you should probably override " +
                "onSuccess Method to handle the response,if you do override the method,you don't have to call " +
                "super.onSuccess in your implementation.");
    }

    /**
     * register a mapping of<code>&lt;id,type,class&gt;</code> to the requester.
     * @param cmd a unique command id
     * @param type a unique type defined by you
     * @param clazz a java Class the receiver should treat as
     * */
    protected void registerResponseType(int cmd,String type,Class<?> clazz){
        // Valid only once agent is set, that is from registerResponseTypes or later.
        agent.registerType(cmd,type,clazz);
    }

    /**
     * you should override this method to register a known Response Type to the requester.
     * call {@link #registerResponseType(int,String,Class<?>)} to register a type
     * */
    protected void registerResponseTypes(){
        // The default registers nothing, so a subclass must override this to map any response
        // type.
        Log.d(TAG,"you should override this method to register a known Response Type to the requester." +
                "call registerResponseType(int,String,Class<?>) to register a type");
    }

    /**
     * send a HZHData to the server
     * @param cmd a unique command id
     * @param type a unique type defined by you
     * @param data data you want to send
     * */
    protected void sendRequest(int cmd,String type,HZHData data){

        agent.sendRequest(cmd,type,data);
    }




}
