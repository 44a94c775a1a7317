/*
 * Holds the state that a context shares: options, requester, push client, chat manager, token,
 * current user id, and a user record cached on disk. The constructor loads options and requires a
 * "platform" app key. It then installs a requester, reads the saved record, and restores token and
 * user id from it. Logins go through doLogin, whose response reaches loginHandler. On success,
 * onLoggedIn stores the token and data and switches the chat manager to the new user, and each
 * outcome is announced by a broadcast limited to this package. Server time is tracked by pairing a
 * server timestamp with elapsedRealtime.
 */
package com.dortera.transo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.telnevan.IScheduler;
import com.telnevan.Options;
import com.telnevan.Scheduler;
import com.telnevan.util.StringUtils;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.chat.IChatManger;
import com.dortera.transo.chat.SqliteChatManager;
import com.dortera.transo.model.HZHData;
import com.dortera.transo.uds.DefaultDataService;
import com.dortera.transo.uds.IDataService;
import com.dortera.transo.util.DeviceUtil;
import com.dortera.transo.util.FileUtil;
import com.dortera.transo.util.TransoSerializationUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.Map;

abstract class TransoContextBase {

    public static final int EVENT_TYPE_CHAT = 50331652;
    public static final String REQUEST_TYPE_CHAT = "chat";

    private static final String TAG = TransoContextBase.class.getName();
    /**
     * True when a requester was passed in. saveUserData then writes after every login instead of
     * only when forced.
     */
    protected boolean isServiceSide=false;

    protected IScheduler scheduler;
    protected Context context;
    protected HZHData userData;
    protected Options globalOptions;

    protected PushClient pushClient;
    protected IDataService dataService;
    protected IChatManger chatManger;
    protected String token;
    protected String currentUserId;
    protected File userCacheFile;
    protected String appKey;

    protected IRequester requester;
    /**
     * The broadcast status is 1 on success and -1 otherwise, and the handler always returns 0.
     * onLoggedIn runs before the broadcast, so receivers already see the new token.
     */
    protected IResponseHandler loginHandler = new IResponseHandler() {
        @Override
        public int onResponse(Response response) throws IOException, RemoteException, GeneralSecurityException {
            int chiefStatus=-1;
            if (response.isSuccess()) {
                onLoggedIn((HZHData) response.getData());
                chiefStatus=1;
            }
            sendLoginStatusChangedBroadCast(chiefStatus,response.getCode(),response.getFailedDetail());
            return 0;
        }
    };

    public static final String LOGIN_STATUS_CHANGE_BROADCAST_ACTION = "com.dortera.transo.login.status.change";

    /**
     * Static, so options given to setOptions apply to every context whose getGlobalOptions runs
     * afterwards.
     */
    protected static Options extraOptions;
    /**
     * hasLoggedIn stays true after the first successful login, and onNetworkStatusChanged uses it.
     * loggedIn follows the status of the last broadcast.
     */
    boolean hasLoggedIn=false;
    boolean loggedIn=false;

    protected TransoContextBase(Context c, IRequester requester,IScheduler scheduler) {
        isServiceSide=requester!=null;
        this.context = c;
        this.scheduler=scheduler;
        // getGlobalOptions is first called here, so setOptions must run before construction for
        // extraOptions to be merged.
        appKey = getGlobalOptions().getValue("platform");
        if (StringUtils.isEmpty(appKey))
            throw new RuntimeException("no valid app key is provided");
        // requester is still null at this point, so setRequester transfers and disposes nothing.
        setRequester(requester==null?new MyTransoRequester(context,scheduler):requester);
        pushClient = new PushClient(c);
        // A failed read is logged and leaves userData null, in which case initToken does nothing.
        userCacheFile = new File(FileUtil.getInternalDataFileDir(c,"/configs/"),"user.hzh");
        if(userCacheFile.exists()){
            try {
                userData = (HZHData) TransoSerializationUtil.readFromFile(userCacheFile);
            }catch (Exception e){
                Log.e(TAG,"failed to load user data from cache",e);
            }
        }

        // Runs last, after the requester exists, because it may create a chat manager. Fields of a
        // subclass are not yet assigned while it runs.
        initToken();
    }

    /**
     * The requester is disposed but stays in the field. The chat manager, push client and
     * scheduler are disposed and nulled, so a later getScheduler builds a new Scheduler.
     */
    public void dispose(){
        requester.dispose();
        if(chatManger!=null) {
            chatManger.dispose();
            chatManger=null;
        }
        if(pushClient!=null){
            pushClient.dispose();
            pushClient=null;
        }
        if(scheduler!=null){
            scheduler.dispose();
            scheduler=null;
        }
    }

    //@param type   login mode(common,token,platform,secretkey)
    protected void doLogin(String type,HZHData data){
        // Adds type and appKey to the caller's map in place. loginHandler is held in a field, so
        // the weak reference stays reachable while this context lives.
        data.put("type", type).put("appKey",appKey);
        requester.send(new RequestEvent(50397185,"login",data),new WeakReference<IResponseHandler>(loginHandler));
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Throws until a user id is known, either from the saved record or from a login.
     */
    public IChatManger getChatManager(){
        if(StringUtils.isEmpty(currentUserId))
            throw new RuntimeException("current id has to be set before retrieving chat manager");
        if(chatManger ==null) {
            chatManger = createChatManager(context, currentUserId);
        }
        return chatManger;
    }

    protected IChatManger createChatManager(Context context,String userId){
        return new MyChatManager(context, userId,requester);
    }

    public Context getContext() {
        return context;
    }

    public String getCurrentUserId(){
        return currentUserId;
    }


    public IDataService getDataService(){
        if(dataService==null)
            dataService=new DefaultDataService(requester);
        return dataService;
    }

    /**
     * Loaded once per context, with extraOptions combined over the device options.
     */
    public Options getGlobalOptions(){
        if(globalOptions==null) {
            globalOptions = DeviceUtil.loadOptions(context);
            if(extraOptions!=null){
                globalOptions.combine(extraOptions);
            }
        }
        return globalOptions;
    }

    public PushClient getPushClient(){
        return pushClient;
    }

    public IRequester getRequester(){
        return requester;
    }

    public IScheduler getScheduler() {
        if(scheduler==null){
            scheduler=new Scheduler();
        }
        return scheduler;
    }

    private long mServerTimeBase;
    private long mSystemTimeBase;

    /**
     * Returns 0 until a positive server time has been set. After that it advances with
     * elapsedRealtime. Example: base 1000000 paired at elapsed 5000 and read at elapsed 8000 gives
     * 1003000.
     */
    public long getServerClock(){
        long time =0;
        if(mServerTimeBase>0)
        {
            time=mServerTimeBase+(SystemClock.elapsedRealtime()-mSystemTimeBase);
        }
        return time;
    }

    void setServerClock(final long serverTime,final long systemClock){
        this.mServerTimeBase=serverTime;
        // A non-positive systemClock pairs the server time with the current elapsed time.
        this.mSystemTimeBase= systemClock>0?systemClock:SystemClock.elapsedRealtime();
    }

    public String getToken() {
        return token;
    }

    public HZHData getUserInfo(){
        return userData;
    }

    protected void initToken(){
        HZHData userInfo = getUserInfo();
        if (userInfo != null) {
            token = userInfo.getString("token");
            initWithUserId(userInfo.getString("userId"));
        }
    }

    /**
     * Acts only on a new id: it disposes the old chat manager and builds one for the new user.
     * userId must be non-null, since equals is called on it.
     */
    protected void initWithUserId(String userId){
        if(!userId.equals(this.currentUserId)){
            if(chatManger!=null)
                chatManger.dispose();
            this.currentUserId=userId;
            chatManger = createChatManager(this.context,currentUserId);
        }
    }

    /**
     * Checks only for a token. sessionLoggedIn checks the requester session instead.
     */
    public boolean isLoggedIn(){
        return StringUtils.hasText(token);
    }

    /**
     * Secret-key login, which throws unless both platform and secretkey options exist.
     */
    public void login(String loginName){
        Options options = getGlobalOptions();
        if(!options.hasValue("platform") || !options.hasValue("secretkey"))
            throw new RuntimeException("appkey and secretkey haven't been properly set");
        HZHData loginData = new HZHData();
        loginData.put("loginName",loginName);
        loginData.put("appKey", options.getValue("platform"));
        loginData.put("secretKey", options.get("secretkey"));
        loginData.put("client", "android");
        doLogin("secretkey",loginData);
    }

    /**
     * Local state is cleared before the request is sent. No handler is passed, so the server's
     * reply goes unused, and the broadcast carries status 0 and code 0.
     */
    public void logout(){
        token=null;
        onLoggedOut();
        requester.send(new RequestEvent(50397185,"logout", new HZHData()),null);
        sendLoginStatusChangedBroadCast(0,0,null);
    }

    protected void onLoggedIn(HZHData data){
        token =data.getString("token");
        userData = data;
        // false means the record is written only on the service side.
        saveUserData(false);
        initWithUserId(data.getString("userId"));
        hasLoggedIn =true;
    }

    /**
     * With the cache file deleted, the next construction starts with no user.
     */
    protected void onLoggedOut(){
        userData = null;
        if(userCacheFile.exists())
            userCacheFile.delete();
        if(chatManger!=null){
            chatManger.dispose();
            chatManger=null;
        }
    }

    /**
     * Moves nothing unless both are BaseRequester. Delegates are copied and are not removed from
     * the old requester.
     */
    protected static void transferRequestStates(IRequester oldRequester,IRequester newRequester){
        if(oldRequester instanceof BaseRequester && newRequester instanceof BaseRequester){
            BaseRequester from = (BaseRequester) oldRequester;
            BaseRequester to = (BaseRequester) newRequester;
            Log.i(TAG,"transfering delegates from former requester:"+from.delegateCollection.getAll().size());
            to.delegateCollection.addAll(from.delegateCollection.getAll());
        }
    }

    public static void registerLoginReceiver(Context context, final BroadcastReceiver loginReceiver ){
        IntentFilter filter=new IntentFilter();
        filter.addAction(LOGIN_STATUS_CHANGE_BROADCAST_ACTION);
        filter.setPriority(Integer.MAX_VALUE);
        // Receivers get the status, code and optional message extras set in
        // sendLoginStatusChangedBroadCast.
        context.registerReceiver(loginReceiver,filter);
    }

    protected void onNetworkStatusChanged(IClient.Status status){
        // Reported only until the first successful login.
        if(status== IClient.Status.ConnectFailed && !hasLoggedIn){        //channel down
            sendLoginStatusChangedBroadCast(-1,Response.CODE_SERVERUNAVAILABLE, "server unavailable");
        }
    }

    protected void saveUserData(boolean forceSave){
        // Writes when forced or on the service side, and never writes a null record.
        if(forceSave||isServiceSide) {
            if (userData != null) {
                try {
                    TransoSerializationUtil.writeToFile(userData, userCacheFile);
                } catch (IOException e) {
                    Log.e(TAG, "failed to write user data to cache", e);
                }
            }
        }

    }

    public static void setOptions(TransoOptions options){
        extraOptions=options.build();
    }

    public void setRequester(IRequester delegator){
        // Setting the same instance again does nothing. A different one receives the old delegates
        // before the old requester is disposed.
        if(requester!=delegator) {
            if(requester!=null){
                transferRequestStates(requester,delegator);
                requester.dispose();
            }
            requester = delegator;
        }
    }

    public boolean sessionLoggedIn(){
        return requester.getStatus()== IRequester.STATUS_SESSION_LOGGEDIN;
    }

    protected void sendLoginStatusChangedBroadCast(int status,int code,String msg){
        // loggedIn is true only for status 1.
        loggedIn=status==1;
        Intent intent =new Intent(LOGIN_STATUS_CHANGE_BROADCAST_ACTION);
        intent.setPackage(context.getPackageName());  //deliver only within this application
        intent.putExtra("status", status);   //0: logged out, -1: login failed, 1: succeeded
        intent.putExtra("code",code);
        if(StringUtils.hasText(msg))
            intent.putExtra("message", msg);
        context.sendBroadcast(intent);
    }

    protected void tokenLogin(String token){
        HZHData loginData = new HZHData();
        loginData.put("token",token);
        loginData.put("source", DeviceUtil.getPlatform(this.getContext()));
        doLogin("token",loginData);
    }

    public void updateUserInfo(HZHData data) {
        // Merges into the existing record and forces a write. With no record, nothing is merged or
        // written.
        if(userData!=null)
            userData.putAll(data);
        saveUserData(true);
    }

    /**
     * Used when no requester is supplied. It forwards options, service-side logins and server
     * clock updates to the enclosing context.
     */
    protected class MyTransoRequester extends TransoRequester2{
        public MyTransoRequester(Context context,IScheduler scheduler) {
            super(context,scheduler);
        }

        @Override
        protected void connectToService(Intent intent){
            Options options = TransoContextBase.this.getGlobalOptions();
            if(options!=null){
                // Every global option goes into the service Intent as a string extra.
                for(Map.Entry<String,String> entry:options.entrySet())
                    intent.putExtra(entry.getKey(),entry.getValue());
            }
            super.connectToService(intent);
        }

        @Override
        protected void onNetworkStatusChanged(int status, HZHData data) {
            super.onNetworkStatusChanged(status, data);
            // Status 3 with data is treated as a login completed by the service. It runs
            // onLoggedIn without sending a broadcast.
            if(status==3 && data!=null){
                TransoContextBase.this.onLoggedIn(data);
            }
        }

        @Override
        public void onServerClockChanged(long serverTime,long time){
            TransoContextBase.this.setServerClock(serverTime,time);
        }
    }

    /**
     * Carried as the request tag so the response handler can recover the message and its callback.
     */
    protected static class ChatMessageHolder{
        public ChatMessage msg;
        public ICallback<ChatMessage> callback;
        public ChatMessageHolder(ChatMessage msg,ICallback<ChatMessage> cb){
            this.msg=msg;
            this.callback=cb;
        }
    }

    protected static class MyChatManager extends SqliteChatManager{
        private IRequester requester;
        public MyChatManager(Context context, String currentUserId,IRequester requester) {
            super(context, currentUserId);
            this.requester=requester;
        }

        @Override
        protected void sendChatMessage(final ChatMessage msg,final ICallback<ChatMessage> callback) {
            RequestEvent event =new RequestEvent(EVENT_TYPE_CHAT, REQUEST_TYPE_CHAT,msg.getData());
            event.setTag(new ChatMessageHolder(msg,callback));
            // myHandler is a field, so the weak reference stays reachable while the manager
            // exists.
            requester.send(event,new WeakReference<IResponseHandler>(myHandler));
        }

        protected IResponseHandler myHandler = new IResponseHandler() {
            @Override
            public int onResponse(Response response) throws IOException, RemoteException, GeneralSecurityException {
                Object tag = response.getRequest().getTag();
                // Responses without a ChatMessageHolder tag are ignored.
                if (tag != null && tag instanceof ChatMessageHolder) {
                    ChatMessageHolder messageHolder = (ChatMessageHolder) tag;
                    if (!response.isSuccess())
                        messageHolder.callback.onFailed(new Error(response.getFailedDetail()), messageHolder.msg);
                    else {
                        HZHData respData = (HZHData) response.getData();
                        // On success the message gets the server time and push id from the
                        // response before the callback runs.
                        messageHolder.msg.setSentTimestamp(respData.getLong("currentTime"));
                        messageHolder.msg.setId(respData.getLong("pushId"));
                        messageHolder.callback.onSucceed(messageHolder.msg);
                    }
                }
                return 0;
            }
        };

    }
}
