/*
 * Read-only chat group data: id, name, avatar, member and ownerId, with getters only. The class is
 * deprecated.
 */
package com.torletor.data.bean.user;

import com.telnevan.model.utils.HZHField;

/**
 * A chat group, as AddGroupParam creates it.
 */
@Deprecated
public class Group {
    private String id;
    private String name;
    private String avatar;
    private String member;
    /**
     * The HZHField name is the same as the field name.
     */
    @HZHField("ownerId")
    private String ownerId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMember() {
        return member;
    }

    public String getOwnerId() {
        return ownerId;
    }

    @Override
    public String toString() {
        // Prints only id and name, leaving out avatar, member and ownerId.
        return "Group{id='" + id + "', name='" + name + "'}";
    }
}
