/*
 * Outgoing request description, type, subtype and HZHData payload, as passed to the requester's
 * send; the tag is an optional object the caller can attach.
 */
package com.dortera.transo;

import com.dortera.transo.model.HZHData;

public class RequestEvent {
    private int type;
    private String subType;
    private HZHData data;
    private Object tag;

    public RequestEvent(int type,String subType,HZHData data){
        this.type = type;
        this.subType = subType;
        this.data = data;
    }

    public HZHData getRequestData(){
        return this.data;
    }

    public int getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
