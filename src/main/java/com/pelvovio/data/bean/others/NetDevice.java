/*
 * Names a device by numeric id and display name; the snake_case field names are used as they
 * stand, with no @HZHField annotation.
 */
package com.pelvovio.data.bean.others;

import java.io.Serializable;

public class NetDevice implements Serializable {

    private long device_id;
    private String device_name;

    public long getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_id(long device_id) {
        this.device_id = device_id;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    /**
     * The text is labelled NetDeviceInfo, not NetDevice.
     */
    @Override
    public String toString() {
        return "NetDeviceInfo{" +
                "device_id=" + device_id +
                ", device_name='" + device_name + '\'' +
                '}';
    }
}
