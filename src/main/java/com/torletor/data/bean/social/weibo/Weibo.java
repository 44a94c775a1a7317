/*
 * Social post model that can be built from a generic HZHData map, from a full-argument constructor
 * or from a Parcel. The description text is the stored form of the post body. A parsed element
 * list is derived from it with Message.parseContent, eagerly in setDescription and lazily in
 * getContentList, and that list is never parcelled. Parcel reads and writes must keep the same 18
 * values in the same order. The counts, flags and owner details are plain fields with getters and
 * setters.
 */
package com.torletor.data.bean.social.weibo;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.utils.HZHField;
import com.dortera.transo.model.HZHData;
import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.Element;
import com.torletor.data.bean.http.keys.BaseKeys;
import com.torletor.data.bean.http.keys.WeiboKeys;

import java.util.List;

public class Weibo implements Parcelable, WeiboKeys, BaseKeys {

    @HZHField("area_code")
    private String areaCode;

    /**
     * Stored as a long here, while PublishWeiboParam.auth and LocalWeibo.publishAuth are Strings.
     */
    private long auth;

    private long shareCount;

    private long likeCount;

    private long commentCount;

    private String createTime;

    private String description;

    private long id;

    private String userId;

    private boolean isDel;

    private int status;

    private String ownerName;

    private String ownerAvatar;

    /**
     * An int rather than a boolean; the class stores whatever number it receives.
     */
    private int isLiked;

    private String positionName;

    private String type;

    @HZHField("long_lat")
    private String longLat;

    /**
     * Not read from HZHData. It is set only through the full constructor, its setter or the
     * Parcel.
     */
    private boolean descIsExpand;

    /**
     * Cache of the parsed description, transient and not parcelled. It is null until a non-null
     * description has been parsed.
     */
    private transient List<Element> mContentList;

    public Weibo() {
    }

    /**
     * Assigns every stored field directly, so the content list is not parsed here. It is built on
     * the first getContentList call.
     */
    public Weibo(long id, long shareCount, long likeCount, long commentCount, long auth, String createTime,
                 String ownerName, String ownerAvatar, String description, boolean descIsExpand,
                 String userId, boolean isDel, int status, int isLiked, String positionName,
                 String type, String longlat, String areaCode) {
        this.id = id;
        this.shareCount = shareCount;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
        this.auth = auth;
        this.createTime = createTime;
        this.ownerName = ownerName;
        this.ownerAvatar = ownerAvatar;
        this.description = description;
        this.descIsExpand = descIsExpand;
        this.userId = userId;
        this.isDel = isDel;
        this.status = status;
        this.isLiked = isLiked;
        this.positionName = positionName;
        this.type = type;
        this.longLat = longlat;
        this.areaCode = areaCode;
    }

    /**
     * Reads values by key from HZHData. The comment count comes from the key commonCount and the
     * coordinates from long_lat. isDel is true only when the string equals "true", ignoring case;
     * a missing value or any other value gives false. areaCode and descIsExpand are not set here,
     * and setDescription parses the content list at once.
     */
    public Weibo(HZHData data) {
        setShareCount(data.getLong("shareCount"));
        setLikeCount(data.getLong("likeCount"));
        setCommentCount(data.getLong("commonCount"));
        setCreateTime(data.getString("createTime"));
        setAuth(data.getLong("auth"));
        setDescription(data.getString("description"));
        setId(data.getLong("id"));
        setUserId(data.getString("userId"));
        setDel(Boolean.parseBoolean(data.getString("isDel")));
        setStatus(data.getInt("status"));
        setOwnerName(data.getString("ownerName"));
        setOwnerAvatar(data.getString("ownerAvatar"));
        setLongLat(data.getString("long_lat"));
        setIsLiked(data.getInt("isLiked"));
        setType(data.getString("type"));
        setPositionName(data.getString("positionName"));
    }

    /**
     * Reads the same 18 values in the order writeToParcel writes them. Each boolean comes back
     * from one byte, and any non-zero byte means true. description is assigned directly, so
     * parsing waits for getContentList.
     */
    protected Weibo(Parcel in) {
        id = in.readLong();
        shareCount = in.readLong();
        likeCount = in.readLong();
        commentCount = in.readLong();
        auth = in.readLong();
        createTime = in.readString();
        ownerName = in.readString();
        ownerAvatar = in.readString();
        description = in.readString();
        descIsExpand = in.readByte() != 0;
        userId = in.readString();
        isDel = in.readByte() != 0;
        status = in.readInt();
        isLiked = in.readInt();
        positionName = in.readString();
        type = in.readString();
        longLat = in.readString();
        areaCode = in.readString();
    }

    /**
     * Lets the Android framework rebuild Weibo objects, and arrays of them, from a Parcel.
     */
    public static final Creator<Weibo> CREATOR = new Creator<Weibo>() {
        @Override
        public Weibo createFromParcel(Parcel in) {
            return new Weibo(in);
        }

        @Override
        public Weibo[] newArray(int size) {
            return new Weibo[size];
        }
    };

    /**
     * A null text leaves mContentList as it was.
     */
    private void parseAndSetContent(String mContent) {
        if (mContent != null) {
            mContentList = Message.parseContent(mContent);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public long getAuth() {
        return auth;
    }

    public long getCommentCount() {
        return commentCount;
    }

    /**
     * Parses on first use when the cache is null. It still returns null when description is also
     * null.
     */
    public List<Element> getContentList() {
        if (mContentList == null) {
            parseAndSetContent(description);
        }
        return mContentList;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean getDescIsExpand() {
        return descIsExpand;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public boolean getIsDel() {
        return isDel;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public String getLongLat() {
        return longLat;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getPositionName() {
        return positionName;
    }

    public long getShareCount() {
        return shareCount;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isDel() {
        return isDel;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setAuth(long auth) {
        this.auth = auth;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * setDel and setIsDel both write the same flag, and isDel and getIsDel both read it.
     */
    public void setDel(boolean del) {
        isDel = del;
    }

    public void setDescIsExpand(boolean descIsExpand) {
        this.descIsExpand = descIsExpand;
    }

    /**
     * Parses the new text at once, so the cached element list follows the description.
     */
    public void setDescription(String description) {
        this.description = description;
        parseAndSetContent(description);
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsDel(boolean del) {
        isDel = del;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setShareCount(long shareCount) {
        this.shareCount = shareCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "Weibo{" +
                "auth=" + auth +
                ", shareCount=" + shareCount +
                ", likeCount=" + likeCount +
                ", commentCount=" + commentCount +
                ", createTime='" + createTime + '\'' +
                ", description='" + description + '\'' +
                ", id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", isDel=" + isDel +
                ", status=" + status +
                ", ownerName='" + ownerName + '\'' +
                ", ownerAvatar='" + ownerAvatar + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeLong(shareCount);
        parcel.writeLong(likeCount);
        parcel.writeLong(commentCount);
        parcel.writeLong(auth);
        parcel.writeString(createTime);
        parcel.writeString(ownerName);
        parcel.writeString(ownerAvatar);
        parcel.writeString(description);
        parcel.writeByte((byte) (descIsExpand ? 1 : 0));
        parcel.writeString(userId);
        parcel.writeByte((byte) (isDel ? 1 : 0));
        parcel.writeInt(status);
        parcel.writeInt(isLiked);
        parcel.writeString(positionName);
        parcel.writeString(type);
        parcel.writeString(longLat);
        parcel.writeString(areaCode);
    }


}
