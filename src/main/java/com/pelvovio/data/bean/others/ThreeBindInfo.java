/*
 * Holds one binding's open id and platform name as strings, with getters only.
 */
package com.pelvovio.data.bean.others;

public class ThreeBindInfo {

    private String openId;
    private String platform;

    public ThreeBindInfo() {
    }

    public String getOpenId() {
        return openId;
    }

    public String getPlatform() {
        return platform;
    }

}
