/*
 * Request parameters for creating a group: avatar, member, name and owner id, each stored as a
 * string with plain getters and setters on top of BaseParam.
 */
package com.torletor.data.bean.user;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BaseParam;

public class AddGroupParam extends BaseParam {

    protected String avatar;
    protected String member;
    protected String name;
    /**
     * Unlike the other fields, this one carries HZHField with the camel-case name ownerId, while
     * the Java field itself uses an underscore.
     */
    @HZHField("ownerId")
    protected String owner_id;

    public String getAvatar() {
        return avatar;
    }

    public String getMember() {
        return member;
    }

    public String getName() {
        return name;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    @Override
    public String toString() {
        // Lists member last, after owner_id, rather than in the order the fields are declared.
        return "AddGroupParam{" +
                "avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", owner_id='" + owner_id + '\'' +
                ", member='" + member + '\'' +
                '}';
    }
}
