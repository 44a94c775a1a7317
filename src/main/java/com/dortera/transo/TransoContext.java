/*
 * Provides the process-wide context built on TransoContextBase, plus lazily created user and weibo
 * agents and the login entry points. initlialize builds the single instance once, with a default
 * Scheduler and a null requester so the base creates its own. serviceSideInitialize replaces any
 * existing instance, copying request delegates from the old requester before disposing it.
 * getInstance throws until one of these has run. Each login method builds an HZHData payload and
 * passes it to doLogin in the base, whose handler then updates the token and user state.
 */
package com.dortera.transo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telnevan.IScheduler;
import com.telnevan.Scheduler;
import com.dortera.transo.cache.HZHCacheProxy;
import com.dortera.transo.cache.ICache;
import com.dortera.transo.model.HZHData;
import com.dortera.transo.user.IUserAgent;
import com.dortera.transo.user.UserAgent;
import com.dortera.transo.util.DeviceUtil;
import com.dortera.transo.util.MD5Util;
import com.dortera.transo.weibo.IWeiboAgent;
import com.dortera.transo.weibo.WeiboAgent;

import java.io.IOException;

public final class TransoContext extends TransoContextBase {

    /**
     * Sent through tokenLogin when loginWithMD5Password gets an empty login name or password.
     */
    static final String ANONYMOUS_TOKEN = "CXBob290YmFsbA1zeXMtYW5vbnltb3VzDXN5cy1hbm9ueW1vdXP//////////wAABDlkSXsBAAAAAOWKBow=";

    public static final String USER_CACHE_NAME ="usercache";
    public static final String WEIBO_CACHE_NAME = "weibocache";
    public static final String LOGIN_STATUS_CHANGE_BROADCAST_ACTION = "com.dortera.transo.login.status.change";
    protected static final String USER_INFO_CACHE_KEY = "savedUserInfo";

    public static final String WEIBO_INDEX_PATH ="";
    private static final String TAG = TransoContext.class.getName();

    public final static String USER_FETCH_REQUEST_TYPE = "queryUserByChat";
    public final static int USER_FETCH_EVENT_TYPE = 0x3070001;
    /**
     * Kept in step with instance: both initializers set it, and destroy and dispose clear it.
     */
    private static boolean initialized=false;

    protected static TransoContext instance =null;

    /**
     * With no instance this only resets the initialized flag.
     */
    public static void destroy(){
        if(instance!=null){
            instance.dispose();
            instance=null;
        }
        initialized=false;
    }

    public static TransoContext getInstance(){
        if(instance==null)
            throw new RuntimeException("the TransoContext is not initialized yet,you have to call initialize  first");
        return instance;
    }

    /**
     * Synchronized so two callers cannot both build an instance. Once initialized, later calls
     * return without even checking context, so a second call with another Context has no effect.
     */
    public static synchronized void initlialize(Context context){
        if(!initialized==true)
        {
            if(context==null)
                throw new RuntimeException("context can not be null");
            if(instance==null)
                instance =new TransoContext(context,null,new Scheduler());
            initialized=true;
        }
    }

    /**
     * Unlike initlialize, this replaces an existing instance every time it is called.
     */
    protected static synchronized void serviceSideInitialize(Context context, IRequester requester,IScheduler scheduler){
        if(context==null)
            throw new RuntimeException("context can not be null");
        if(instance!=null){
            // Delegates are copied to the new requester before the old instance's dispose runs.
            transferRequestStates(instance.requester,requester);
            instance.dispose();
        }
        instance=new TransoContext(context,requester,scheduler);
        initialized=true;
    }

    public static boolean isInitialized(){
        return initialized;
    }

    protected WeiboAgent weiboAgent;
    protected IUserAgent userAgent;
    private boolean isServiceSide = false;

    /**
     * Returns null when HZHCacheProxy throws IOException, so the agent is then built with a null
     * cache.
     */
    protected ICache<String,HZHData> createCache(String cacheName){
        try {
            return new HZHCacheProxy<HZHData>(context,cacheName);
        }catch (IOException e){
            Log.e(TAG,"failed to create cache,cache name:"+cacheName,e);
        }
        return null;
    }

    protected IUserAgent createUserAgent(){
        return new UserAgent(createCache(USER_CACHE_NAME),requester);
    }

    protected WeiboAgent createWeiboAgent(){
        // Uses WEIBO_INDEX_PATH when the global options have no weiboIndexPath.
        String indexPath =this.getGlobalOptions().getValue("weiboIndexPath", WEIBO_INDEX_PATH);
        WeiboAgent agent= new WeiboAgent(createCache(WEIBO_CACHE_NAME),requester,indexPath);
        // The agent takes the user id and token current at creation. Later id changes reach it
        // through initWithUserId, but the token is copied only here.
        agent.setCurrentUserId( this.currentUserId);
        HZHData requestData = new HZHData();
        requestData.put("token", token);
        agent.setBaseReuqestData(requestData);
        return agent;
    }

    protected TransoContext(Context c, IRequester requester,IScheduler scheduler){
        super(c,requester,scheduler);
    }


    @Override
    public void dispose(){
        super.dispose();
        if(userAgent!=null){
            userAgent.dispose();
            userAgent =null;
        }
        if(weiboAgent!=null){
            weiboAgent.dispose();
            weiboAgent =null;
        }
        // Clearing the static fields here makes a direct dispose leave the same state as destroy.
        instance=null;
        initialized=false;
    }

    /**
     * Built on first call, and built again after dispose has nulled it.
     */
    public IUserAgent getUserAgent(){
        if(userAgent==null)
            userAgent=createUserAgent();
        return userAgent;
    }

    public IWeiboAgent getWeiboAgent(){
        if(weiboAgent==null)
            weiboAgent =createWeiboAgent();
        return weiboAgent;
    }

    /**
     * An existing weibo agent is given the new id after the base has switched users. One created
     * later reads currentUserId itself.
     */
    @Override
    protected void initWithUserId(String userId){
        super.initWithUserId(userId);
        if(weiboAgent!=null)
            weiboAgent.setCurrentUserId(currentUserId);
    }

    /**
     * The password is MD5-hashed and lowercased before sending. An empty password leaves md5Pwd
     * null, which leads to the anonymous token login.
     */
    public void login(final String loginName, final String password){
        String md5Pwd=null;
        if(!TextUtils.isEmpty(password))
            md5Pwd=MD5Util.MD5(password).toLowerCase();
        this.loginWithMD5Password(loginName, md5Pwd);
    }

    public void loginWithMD5Password(String loginName,String md5Password){
        if(TextUtils.isEmpty(loginName)|| TextUtils.isEmpty(md5Password)){
            // missing credentials fall back to the anonymous token
            tokenLogin(ANONYMOUS_TOKEN);
            return;
        }
        HZHData data = new HZHData();
        data.put("loginName", loginName);
        data.put("password",md5Password);
        data.put("source", DeviceUtil.getPlatform(this.getContext()));
        doLogin("common",data);
    }

    /**
     * Third-party login: every value is sent as given, null included, with login type "platform".
     */
    public void platformLogin(String platform,String thirdPartId,String token,String nickname,String avatar){
        HZHData loginData = new HZHData();
        loginData.put("openId",thirdPartId);
        loginData.put("platform",platform);
        loginData.put("token",token);
        loginData.put("nickname",nickname);
        loginData.put("avatar",avatar);
        loginData.put("source", DeviceUtil.getPlatform(this.getContext()));
        doLogin("platform",loginData);
    }

}
