package com.torletor.data.bean.user;

/**
 * A list of user ids (follows, fans, friends or blacklist).
 */
public class UserIndexArray {
    private String[] result;

    public String[] getResult() {
        return result;
    }

    public void setResult(String[] result) {
        this.result = result;
    }
}
