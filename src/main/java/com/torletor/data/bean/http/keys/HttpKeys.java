/*
 * Field names for a group's creation time and owner id; every BaseParam implements this interface
 * and so sees them.
 */
package com.torletor.data.bean.http.keys;

public interface HttpKeys {

    public static final String GROUP_CREATE_TIME = "create_time";
    public static final String GROUP_OWNER_ID = "owner_id";
}
