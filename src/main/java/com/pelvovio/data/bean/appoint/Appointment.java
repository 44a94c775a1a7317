/*
 * Holds one appointment record as a plain bean that Android can pass both as a Parcelable and as a
 * Serializable. Core values such as times, status, site, creator and contact ids sit in their own
 * fields. Team, contact, recruiting and photo extras are read and written through DataUtils
 * against the single tag string, and each such setter replaces tag with the string putIntoTag
 * returns. Status checks combine the status field with startTime compared to
 * DateUtil.getServerClock(). writeToParcel and the Parcel constructor must list fields in the same
 * order, and CREATOR relies on that to rebuild an instance.
 */
package com.pelvovio.data.bean.appoint;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telnevan.model.utils.HZHField;
import com.pelvovio.utils.DateUtil;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.utils.DataUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 找球
 */
public class Appointment implements Parcelable, Serializable, IAppoint {
    private long id;
    private int status;
    @HZHField("long_lat")
    private String longLat;
    @HZHField("area_code")
    private String areaCode;
    /**
     * Read back by getAppointTime and compared with the server clock in isAppointOffline, so this
     * value decides whether the appointment counts as offline.
     */
    @HZHField("plan_start_time")
    private long startTime;
    @HZHField("plan_end_time")
    private long endTime;
    @HZHField("create_time")
    private long createTime;
    @HZHField("game_rule")
    private int gameRule;
    /**
     * 场上所在位置
     */
    private Integer position;
    /**
     * feeType, like position above, is a boxed Integer that may be null, so the parcel code writes
     * a presence byte before each of the two instead of a bare int.
     */
    @HZHField("fee_type")
    private Integer feeType;
    @HZHField("site_id")
    private long siteId;
    private int type;
    @HZHField("reference_id")
    private String referenceId;
    @HZHField("creator_id")
    private String creatorId;
    @HZHField("contact_id")
    private String contactId;
    private String phone;
    /**
     * Single string that carries every extra value handled through DataUtils further down; calling
     * setTag replaces the whole string and with it all of those values at once.
     */
    private String tag;
    private String remark;

    //状态
    /**
     * 已发布
     */
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_CANCELED = 2;
    public static final int STATUS_DELETED = 3;
    /**
     * 成功组织
     */
    public static final int STATUS_SUCCEED = 4;

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getLongLat() {
        return longLat;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getGameRule() {
        return gameRule;
    }

    public Integer getFeeType() {
        return feeType;
    }

    public long getSiteId() {
        return siteId;
    }

    public int getType() {
        return type;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getContactId() {
        return contactId;
    }

    public String getPhone() {
        return phone;
    }

    public String getTag() {
        return tag;
    }

    public String getRemark() {
        return remark;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setGameRule(int gameRule) {
        this.gameRule = gameRule;
    }

    public void setFeeType(Integer feeType) {
        this.feeType = feeType;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * Reads the same recruit_count key as getRecruitCount and turns a missing value into 0 with
     * the null check, so setWantedCount and setRecruitCount change what both getters return.
     */
    public int getWantedCount() {
        Integer value = DataUtils.getFromTag(tag, "recruit_count");
        return value == null ? 0 : value;
    }

    public void setWantedCount(int value) {
        tag = DataUtils.putIntoTag(tag, "recruit_count", value);
    }


    /**
     * Each getter and setter pair from here on stores its value under its own key inside tag, so
     * these values travel with tag through the parcel, serialization and toString.
     */
    public String getNickName() {
        return DataUtils.getFromTag(tag, "nick_name");
    }

    public void setNickName(String nickName) {
        tag = DataUtils.putIntoTag(tag, "nick_name", nickName);
    }

    public String getAvatar() {
        return DataUtils.getFromTag(tag, "avatar");
    }

    public void setAvatar(String avatar) {
        tag = DataUtils.putIntoTag(tag, "avatar", avatar);
    }

    public String getGameId() {
        return DataUtils.getFromTag(tag, "game_id");
    }

    public void setGameId(String gameId) {
        tag = DataUtils.putIntoTag(tag, "game_id", gameId);
    }

    public String getQQ() {
        return DataUtils.getFromTag(tag, "qq");
    }

    public void setQQ(String qq) {
        tag = DataUtils.putIntoTag(tag, "qq", qq);
    }

    public String getWeiXin() {
        return DataUtils.getFromTag(tag, "weixin");
    }

    public void setWeiXin(String weiXin) {
        tag = DataUtils.putIntoTag(tag, "weixin", weiXin);
    }

    /**
     * Same recruit_count key as getWantedCount, but with 0 passed to DataUtils as the default
     * instead of a null check here.
     */
    public int getRecruitCount() {
        return DataUtils.getFromTag(tag, "recruit_count", 0);
    }

    public void setRecruitCount(int count) {
        tag = DataUtils.putIntoTag(tag, "recruit_count", count);
    }

    /**
     * True only while the start time is still later than the server clock and status equals
     * STATUS_ACTIVE; a cancelled appointment that starts in the future is therefore not active.
     */
    public boolean isActive() {
        return !isAppointOffline() && status == STATUS_ACTIVE;
    }

    /**
     * Depends on status alone, unlike isActive, which also checks the start time against the
     * clock.
     */
    public boolean isSucceed() {
        return status == STATUS_SUCCEED;
    }

    /**
     * getAppointTime, getAppointType and getAppointStatus expose startTime, type and status
     * through the IAppoint interface.
     */
    @Override
    public long getAppointTime() {
        return getStartTime();
    }

    @Override
    public int getAppointType() {
        return getType();
    }

    @Override
    public int getAppointStatus() {
        return getStatus();
    }

    /**
     * Compares startTime with DateUtil.getServerClock(); because the test is <=, an appointment is
     * offline from the exact moment of its start, e.g. startTime 500 with the clock at 500 gives
     * true.
     */
    @Override
    public boolean isAppointOffline() {
        return getStartTime() <= DateUtil.getServerClock();
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor and
     * to allocate typed arrays of them.
     */
    public static final Creator<Appointment> CREATOR = new Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    /**
     * Home team values use home_* keys, kept apart from the away_* keys further down so both teams
     * can be stored in the same tag.
     */
    public String getHomeId() {
        return DataUtils.getFromTag(tag, "home_id");
    }

    public void setHomeId(String value) {
        tag = DataUtils.putIntoTag(tag, "home_id", value);
    }

    public String getHomeAdmin() {
        return DataUtils.getFromTag(tag, "home_admin");
    }

    public void setHomeAdmin(String value) {
        tag = DataUtils.putIntoTag(tag, "home_admin", value);
    }

    public String getHomeName() {
        return DataUtils.getFromTag(tag, "home_name");
    }

    public void setHomeName(String value) {
        tag = DataUtils.putIntoTag(tag, "home_name", value);
    }

    public String getHomeBadge() {
        return DataUtils.getFromTag(tag, "home_badge");
    }

    public void setHomeBadge(String value) {
        tag = DataUtils.putIntoTag(tag, "home_badge", value);
    }

    public String getHomeOtherName() {
        return DataUtils.getFromTag(tag, "home_other_name");
    }

    public void setHomeOtherName(String value) {
        tag = DataUtils.putIntoTag(tag, "home_other_name", value);
    }

    /**
     * Returned as a boxed Integer with no default, so callers must handle null before unboxing;
     * the same holds for getAwayUniform and getUniformColor.
     */
    public Integer getHomeUniform() {
        return DataUtils.getFromTag(tag, "home_uniform");
    }

    public void setHomeUniform(Integer color) {
        tag = DataUtils.putIntoTag(tag, "home_uniform", color);
    }

    public String getAwayId() {
        return DataUtils.getFromTag(tag, "away_id");
    }

    public void setAwayId(String value) {
        tag = DataUtils.putIntoTag(tag, "away_id", value);
    }

    public String getAwayName() {
        return DataUtils.getFromTag(tag, "away_name");
    }

    public void setAwayName(String value) {
        tag = DataUtils.putIntoTag(tag, "away_name", value);
    }

    public String getAwayBadge() {
        return DataUtils.getFromTag(tag, "away_badge");
    }

    public void setAwayBadge(String value) {
        tag = DataUtils.putIntoTag(tag, "away_badge", value);
    }

    public Integer getAwayUniform() {
        return DataUtils.getFromTag(tag, "away_uniform");
    }

    public void setAwayUniform(Integer color) {
        tag = DataUtils.putIntoTag(tag, "away_uniform", color);
    }

    /**
     * Reads the plain uniform key, which is distinct from home_uniform and away_uniform; no setter
     * in this class writes it.
     */
    public Integer getUniformColor() {
        return DataUtils.getFromTag(tag, "uniform");
    }

    /**
     * Returns null when the stored text is null or empty; otherwise it splits on commas, so
     * "a.jpg,b.jpg" gives two entries. The separator matches the one setHomePhotos(List) joins
     * with.
     */
    public String[] getHomePhotosArray() {
        String photos = getHomePhotos();
        if (!TextUtils.isEmpty(photos)) {
            return photos.split(",");
        }
        return null;
    }

    public String getHomePhotos() {
        return DataUtils.getFromTag(tag, "home_photos");
    }

    /**
     * Joins the list with commas through DataUtils.composeText and stores the text through the
     * String overload below.
     */
    public void setHomePhotos(List<String> photos) {
        this.setHomePhotos(DataUtils.composeText(photos, ","));
    }

    public void setHomePhotos(String value) {
        tag = DataUtils.putIntoTag(tag, "home_photos", value);
    }

    /**
     * Reads team_name, a key that none of this class's setters write; getTeamBadge likewise reads
     * team_badge.
     */
    @Deprecated
    public String getTeamName() {
        return DataUtils.getFromTag(tag, "team_name");
    }

    @Deprecated
    public String getTeamBadge() {
        return DataUtils.getFromTag(tag, "team_badge");
    }

    /**
     * Passes 0 to DataUtils as the default for the fee key.
     */
    public Integer getFee() {
        return DataUtils.getFromTag(tag, "fee", 0);
    }

    public String getSiteName() {
        return DataUtils.getFromTag(tag, "site_name");
    }

    public String getAwayContactId() {
        return (String) DataUtils.getFromTag(tag, "away_contact_id");
    }

    public void setAwayContactId(String value) {
        tag = DataUtils.putIntoTag(tag, "away_contact_id", value);
    }

    public String getAwayPhone() {
        return (String) DataUtils.getFromTag(tag, "away_phone");
    }

    public void setAwayPhone(String value) {
        tag = DataUtils.putIntoTag(tag, "away_phone", value);
    }

    public String getAwayWeiXin() {
        return (String) DataUtils.getFromTag(tag, "away_weixin");
    }

    public void setAwayWeiXin(String value) {
        tag = DataUtils.putIntoTag(tag, "away_weixin", value);
    }

    public String getAwayQQ() {
        return (String) DataUtils.getFromTag(tag, "away_qq");
    }

    public void setAwayQQ(String value) {
        tag = DataUtils.putIntoTag(tag, "away_qq", value);
    }

    public String getHomeTags() {
        return (String) DataUtils.getFromTag(tag, "home_tags");
    }

    /**
     * Only null maps to null here; an empty string still splits into one empty element, whereas
     * getHomePhotosArray returns null for it.
     */
    public String[] getHomeTagsArray() {
        String text = getHomeTags();
        if (text == null) {
            return null;
        }
        return text.split(",");
    }

    public void setHomeTags(List<String> tags) {
        this.setHomeTags(DataUtils.composeText(tags, ","));
    }

    public void setHomeTags(String homeTags) {
        this.tag = DataUtils.putIntoTag(tag, "home_tags", homeTags);
    }

    /**
     * Builds a group id in the transfer scope through BaseUser; isGroupId below compares against
     * the same scope string, so both literals must match.
     */
    public static String createGroupId(String id) {
        return BaseUser.createGroupId(id, "transfer");
    }

    /**
     * TextUtils.equals accepts a null scope, so an id whose scope BaseUser cannot resolve gives
     * false.
     */
    public static boolean isGroupId(String gId) {
        String s = BaseUser.resolveScope(gId);
        return TextUtils.equals(s, "transfer");
    }

    /**
     * Prints the raw tag string rather than the individual values stored inside it.
     */
    @Override
    public String toString() {
        return "Appointment{" +
                "id=" + id +
                ", status=" + status +
                ", longLat='" + longLat + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", createTime=" + createTime +
                ", gameRule=" + gameRule +
                ", position=" + position +
                ", feeType=" + feeType +
                ", siteId=" + siteId +
                ", type=" + type +
                ", referenceId='" + referenceId + '\'' +
                ", creatorId='" + creatorId + '\'' +
                ", contactId='" + contactId + '\'' +
                ", phone='" + phone + '\'' +
                ", tag='" + tag + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }

    /**
     * writeToParcel writes no file descriptors, so 0 is reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format: the Parcel constructor reads in exactly this order, and
     * inserting or swapping a write misaligns every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.status);
        dest.writeString(this.longLat);
        dest.writeString(this.areaCode);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.createTime);
        dest.writeInt(this.gameRule);
        // A nullable Integer is encoded as a presence byte: 0 alone for null, or 1 followed by the
        // int, e.g. position 7 writes 1 then 7.
        if (position == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(position);
        }
        if (feeType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(feeType);
        }
        dest.writeLong(this.siteId);
        dest.writeInt(this.type);
        dest.writeString(this.referenceId);
        dest.writeString(this.creatorId);
        dest.writeString(this.contactId);
        dest.writeString(this.phone);
        dest.writeString(this.tag);
        dest.writeString(this.remark);
    }

    /**
     * Leaves every field at its Java default: 0 for primitives and null for strings and boxed
     * values.
     */
    public Appointment() {
    }

    /**
     * Mirrors writeToParcel field by field; a presence byte of 0 restores null and skips reading
     * the int.
     */
    protected Appointment(Parcel in) {
        this.id = in.readLong();
        this.status = in.readInt();
        this.longLat = in.readString();
        this.areaCode = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.createTime = in.readLong();
        this.gameRule = in.readInt();
        if (in.readByte() == 0) {
            position = null;
        } else {
            position = in.readInt();
        }
        if (in.readByte() == 0) {
            feeType = null;
        } else {
            feeType = in.readInt();
        }
        this.siteId = in.readLong();
        this.type = in.readInt();
        this.referenceId = in.readString();
        this.creatorId = in.readString();
        this.contactId = in.readString();
        this.phone = in.readString();
        this.tag = in.readString();
        this.remark = in.readString();
    }
}
