/*
 * Carries just a user id, with a getter but no setter; toString shows the id.
 */
package com.torletor.data.bean.social;

/**
 * One entry of the blacklist.
 */
public class BlackItem {
    private String userId;

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "BlackItem{userId='" + userId + "'}";
    }
}
