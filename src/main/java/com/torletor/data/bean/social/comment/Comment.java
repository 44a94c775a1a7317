/*
 * Comment record that can be passed between Android components as a Parcelable. Its type is meant
 * to hold one of the three int constants declared here, and AddCommentParam.isLike checks against
 * the like value. writeToParcel and the Parcel constructor handle the same 12 fields in the same
 * order. The attached User is transient, tagged HZHIgnore and never written to the Parcel, so a
 * comment rebuilt from a Parcel has a null user until setUser is called.
 */
package com.torletor.data.bean.social.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.utils.HZHField;
import com.telnevan.model.utils.HZHIgnore;
import com.torletor.data.bean.user.User;

public class Comment implements Parcelable {
    /**
     * Constants for the type field. Nothing in this class checks that type actually holds one of
     * them.
     */
    public static final int TYPE_COMMON = 0;
    public static final int TYPE_LIKE = 1;
    public static final int TYPE_HATE = 2;

    private String category;
    @HZHField("commenter_id")
    private String commenterId;
    private String content;
    private long id;
    @HZHField("long_lat")
    private String longLat;
    @HZHField("operator_id")
    private String operatorId;
    private int rate;
    @HZHField("scope_id")
    private String scopeId;
    private String scope;
    private String tag;
    private int type;
    private long time;
    @HZHIgnore
    private transient User user;

    public Comment() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel stores no field names,
     * so moving one read shifts every later value into the wrong field.
     */
    protected Comment(Parcel in) {
        id = in.readLong();
        commenterId = in.readString();
        operatorId = in.readString();
        type = in.readInt();
        time = in.readLong();
        scope = in.readString();
        scopeId = in.readString();
        content = in.readString();
        category = in.readString();
        rate = in.readInt();
        longLat = in.readString();
        tag = in.readString();
    }

    /**
     * Used by the Android framework to rebuild Comment objects, and arrays of them, from a Parcel.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    public String getCategory() {
        return category;
    }

    public String getCommenterId() {
        return commenterId;
    }

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public String getLongLat() {
        return longLat;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public int getRate() {
        return rate;
    }

    public String getScope() {
        return scope;
    }

    public String getScopeId() {
        return scopeId;
    }

    public String getTag() {
        return tag;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCommenterId(String commenterId) {
        this.commenterId = commenterId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(commenterId);
        dest.writeString(operatorId);
        dest.writeInt(type);
        dest.writeLong(time);
        dest.writeString(scope);
        dest.writeString(scopeId);
        dest.writeString(content);
        dest.writeString(category);
        dest.writeInt(rate);
        dest.writeString(longLat);
        dest.writeString(tag);

    }

}
