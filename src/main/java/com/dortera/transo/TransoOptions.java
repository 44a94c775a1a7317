package com.dortera.transo;

import com.telnevan.Options;

/*base configuration
 *
 */

public class TransoOptions {
     /**
      * The app key and secret key names match the "platform" and "secretkey" options that
      * TransoContextBase reads.
      */
     public static final String KEY_USESECURECHANNEL="securemode";
     public static final String KEY_APPKEY="platform";
     public static final String KEY_SECRETKEY="secretkey";
     public static final String KEY_REQUESTTIMEOUT="timeout";
     public static final String KEY_SERVER="ip";
     public static final String KEY_PORT="port";

    /**
     * Each setter stores its value as a string under a fixed key and returns this for chaining.
     * The getters read values back with defaults: port -1, timeout 15, secure channel true.
     */
    private Options options;

    private TransoOptions(){
         options=Options.create();
    }

    public static TransoOptions create(){
        return new TransoOptions();
    }

    public TransoOptions appKey(String appKey){
        options.put(KEY_APPKEY,appKey);
        return this;
    }

    public String appKey(){
        return options.get(KEY_APPKEY);
    }

    /**
     * Returns the builder's own Options object, which setOptions keeps as extraOptions and merges
     * into each context's global options.
     */
    protected Options build(){
        return options;
    }

    public TransoOptions extra(String key,String value){
        options.put(key,value);
        return this;
    }

    public String extra(String key){
        return options.get(key);
    }

    public int port(){
        return options.getInt(KEY_PORT,-1);
    }

    public TransoOptions port(int port){
        options.put(KEY_PORT, String.valueOf(port));
        return this;
    }

    public TransoOptions putAll(Options ops){
        options.combine(ops);
        return this;
    }

    public int requestTimeout(){
        return options.getInt(KEY_REQUESTTIMEOUT,15);
    }

    public TransoOptions requestTimeout(int timeOut){
        options.put(KEY_REQUESTTIMEOUT,String.valueOf(timeOut));
        return this;
    }

    public TransoOptions secretKey(String secretKey){
        options.put(KEY_SECRETKEY, secretKey);
        return this;
    }

    public String secretKey(){
        return options.get(KEY_SECRETKEY);
    }

    public TransoOptions server(String server){
        options.put(KEY_SERVER, server);
        return this;
    }

    public String server(){
        return options.get(KEY_SERVER);
    }

    public TransoOptions useSecureChannel(boolean secure){
        options.put(KEY_USESECURECHANNEL, String.valueOf(secure));
        return this;
    }

    public boolean useSecureChannel(){
        return options.getBoolean(KEY_USESECURECHANNEL, true);
    }
}
