/*
 * Base of every request parameter object. It carries routing data (event, subEvent) and an
 * optional prebuilt HZHData, all marked transient and HZHIgnore so they stay out of the request
 * body. getParamData gives the body, either built from this object's fields or taken from the
 * supplied data, and trimmed in both cases. An optional Hook lets BaseResponse.process ask
 * shouldProcessResult whether to run the result callback.
 */
package com.torletor.data.bean.http.param;

import com.telnevan.model.utils.HZHIgnore;
import com.dortera.transo.model.HZHData;
import com.torletor.data.bean.http.keys.HttpKeys;

public class BaseParam implements HttpKeys {

    public interface Hook {

        public boolean shouldProcessResult(BaseParam param);
    }

    @HZHIgnore
    private transient String subEvent;
    @HZHIgnore
    private transient int event;

    @HZHIgnore
    private transient HZHData param;

    private transient Hook mHook;

    /**
     * Constructor.
     */
    public BaseParam() {
        super();
    }

    public BaseParam(HZHData param) {
        this.param = param;
    }

    public int getEvent() {
        return event;
    }

    public HZHData getParamData() {
        // With no prebuilt data, each call builds a new HZHData from this object's fields.
        // Otherwise the same supplied instance is trimmed in place and returned every time.
        if (param == null) {
            // built fresh from the fields on each call, not cached
            HZHData data = HZHData.fromObject(this);
            data.trim();
            return data;
        } else {
            param.trim();
            return param;
        }
    }

    public Hook getRequestHook() {
        return mHook;
    }

    public String getSubEvent() {
        return subEvent;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    /**
     * Returns this so calls can be chained.
     */
    public BaseParam setRequestHook(Hook hook) {
        this.mHook = hook;
        return this;
    }

    public void setSubEvent(String subEvent) {
        this.subEvent = subEvent;
    }

    /**
     * Returns if the process result callback will be executed.
     *
     * @return to be executed.
     */
    public boolean shouldProcessResult() {
        // With no hook set, results are always processed.
        return mHook == null || mHook.shouldProcessResult(this);
    }

    @Override
    public String toString() {

        // Only event and subEvent are printed; the body data and hook are left out.
        return "BaseParam{" +
                "event=" + event +
                ", subEvent='" + subEvent + '\'' +
                '}';
    }

}
