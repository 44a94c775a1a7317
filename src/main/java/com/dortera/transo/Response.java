/*
 * Parcelable result of a request: a status code, the originating Request, and optional data and
 * tag payloads. Only code 200 counts as success; a failure may carry an HZHString with detail
 * text. The Parcel constructor reads fields in the same order writeToParcel writes them.
 */
package com.dortera.transo;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.HZHString;

public class Response implements Parcelable{
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_SERVERUNAVAILABLE = 508;
    public static final int CODE_TIMEOUT = 509;

    private int code;
    private IAndroidCoder tag;
    private Request request;
    private IAndroidCoder data;

    public Response(int code,Request request,IAndroidCoder data,IAndroidCoder tag){
        this.code = code;
        this.request = request;
        this.data = data;
        this.tag = tag;
    }

    /**
     * Request, data and tag are read with this class's loader; each comes back null if null was
     * written.
     */
    public  Response(Parcel from){
        this.code = from.readInt();
        this.request = from.readParcelable(classLoader);
        this.data = from.readParcelable(classLoader);
        this.tag = from.readParcelable(classLoader);
    }

    public static Response serverUnavailable(Request request){
        // Code 508 with no data or tag, so getFailedDetail returns null for it.
        return new Response(CODE_SERVERUNAVAILABLE,request,null,null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeParcelable(this.request, flags);
        dest.writeParcelable(this.data, flags);
        dest.writeParcelable(this.tag,flags);
    }

    public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>(){

        @Override
        public Response createFromParcel(Parcel source) {
            return new Response(source);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    public int getCode() {
        return code;
    }

    public IAndroidCoder getData() {
        return data;
    }

    public String getFailedDetail(){
        // Null on success and for failures whose data is missing or not an HZHString; only an
        // HZHString payload yields text.
        if(!isSuccess()){
            if(!(this.data instanceof HZHString))
                return null;
            HZHString hstr = (HZHString) data;
            return hstr.getValue();
        }
        return null;
    }

    public Request getRequest() {
        return request;
    }

    public IAndroidCoder getTag() {
        return tag;
    }

    public boolean isSuccess(){
        return this.code==CODE_SUCCESS;
    }

    public boolean isTimeout(){
        // Timeout is code 509; it is also a failure, since isSuccess checks only for 200.
        return this.code==CODE_TIMEOUT;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(IAndroidCoder data) {
        this.data = data;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public void setTag(IAndroidCoder tag) {
        this.tag = tag;
    }

    static ClassLoader classLoader = Response.class.getClassLoader();
}
