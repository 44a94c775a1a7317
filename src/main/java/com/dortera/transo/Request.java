/*
 * Parcelable request holding an event type, subtype, request id and HZHData payload, plus an
 * in-process tag. The parcel carries the first four in a fixed order, which the Parcel constructor
 * reads back the same way; the tag is not parceled and is null on the receiving side.
 */
package com.dortera.transo;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortera.transo.model.HZHData;

public class Request implements Parcelable{
    private int eventType;
    private String subType;
    private long requestId;
    private HZHData data;
    private Object tag;

    /**
     * requestId stays 0 until setRequestId is called.
     */
    public Request(int eventType,String subType,HZHData data){
        this.eventType = eventType;
        this.subType = subType;
        this.data = data;
    }

    public Request(Parcel from){
        this.eventType = from.readInt();
        this.subType = from.readString();
        this.requestId = from.readLong();
        // Uses the static class loader, which is set when the class initializes, before any
        // instance is built.
        this.data = from.readParcelable(classLoader);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: int, string, long, parcelable.
        dest.writeInt(this.eventType);
        dest.writeString(this.subType);
        dest.writeLong(this.requestId);
        dest.writeParcelable(this.data,flags);
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>(){
        @Override
        public Request createFromParcel(Parcel source) {
                return new Request(source);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    public HZHData getData() {
        return data;
    }

    public int getEventType() {
        return eventType;
    }

    public long getRequestId() {
        return requestId;
    }

    public String getSubType() {
        return subType;
    }

    public Object getTag() {
        return tag;
    }

    public void setData(HZHData data) {
        this.data = data;
    }

    public void setEventType(int type) {
        this.eventType = type;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    static ClassLoader classLoader = Request.class.getClassLoader();
}
