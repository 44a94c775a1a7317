/*
 * Describes a venue, with its address, coordinates string, altitude, contact details, photos and
 * game rule, and can be passed between Android components as a Parcelable. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, so the two must change
 * together. Two Site objects are equal when their ids match, whatever their other fields, and
 * hashCode uses the id alone to agree with that. getPhotoArray turns the semicolon-joined photo
 * string into separate entries.
 */
package com.pelvovio.data.bean.place;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telnevan.model.utils.HZHField;
import com.pelvovio.data.http.HttpKeys;

public class Site implements Parcelable, HttpKeys {

    /**
     * Builds each Site through the protected Parcel constructor; Android requires this static
     * field, named CREATOR, to unparcel the class.
     */
    public static final Parcelable.Creator<Site> CREATOR = new Creator<Site>() {
        @Override
        public Site createFromParcel(Parcel source) {
            return new Site(source);
        }

        @Override
        public Site[] newArray(int size) {
            return new Site[size];
        }
    };

    /** 地点地址 */
    protected String address;

    /** 场地邮政编码 */
    @HZHField("area_code")
    private String areaCode;

    /** 地点id */
    protected long id;

    /** 地点名字 */
    protected String name;

    /** 地点经纬度 */
    @HZHField("long_lat")
    protected String longLat;
    /** 场地高度 */
    protected double altitude;
    /** 场馆是否启用感应器 */
    @HZHField("is_smart")
    protected int isSmart;
    /** 场地介绍 */
    protected String introduction;
    /** 场地管理联系人手机号码 */
    @HZHField("contact_phone")
    protected String contactPhone;
    /** 场地管理联系人  */
    @HZHField("contact_name")
    protected String contactName;
    /** 场地备注说明 */
    protected String remark;
    /** 场地照片，以";"分隔 */
    private String photo;
    @HZHField("game_rule")
    private Integer gameRule;
    @HZHField("game_rule_display")
    private String gameRuleDisplay;

    public Site() {
    }

    public Site(String name) {
        this.name = name;
    }

    /**
     * areaCode is neither written nor read here, so a Site rebuilt from a Parcel has areaCode
     * null.
     */
    protected Site(Parcel in) {
        id = in.readLong();
        name = in.readString();
        address = in.readString();
        longLat = in.readString();
        altitude = in.readDouble();
        isSmart = in.readInt();
        introduction = in.readString();
        contactPhone = in.readString();
        contactName = in.readString();
        remark = in.readString();
        photo = in.readString();
        // gameRule is a boxed Integer that may be null, so it goes through writeValue and
        // readValue rather than writeInt and readInt, which keeps null apart from 0.
        gameRule = (Integer) in.readValue(Integer.class.getClassLoader());
        gameRuleDisplay = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() rather than instanceof, so a subclass object never equals a plain Site even
        // with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        Site that = (Site) o;

        // Only id is compared; name, address and the rest are ignored.
        return id == that.id;
    }

    public String getAddress() {
        return address;
    }

    public double getAltitude() {
        return altitude;
    }

    @Deprecated
    public String getAreaCode() {
        return areaCode;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public Integer getGameRule() {
        return gameRule;
    }

    public String getGameRuleDisplay() {
        return gameRuleDisplay;
    }

    public long getId() {
        return id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getIsSmart() {
        return isSmart;
    }

    public String getLongLat() {
        return longLat;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
    
    /**
     * Gives null, not an empty array, when photo is null or empty. split drops trailing empty
     * strings, so "a.jpg;b.jpg;" gives two entries, while ";a.jpg" gives an empty first entry.
     */
    public String[] getPhotoArray() {
        if (TextUtils.isEmpty(photo)) {
            return null;
        }

        return photo.split(";");
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves. Example: id
        // 4294967301 (2^32 + 5) gives 5 XOR 1, that is 4.
        return (int) (id ^ (id >>> 32));
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    @Deprecated
    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setGameRule(Integer gameRule) {
        this.gameRule = gameRule;
    }

    public void setGameRuleDisplay(String gameRuleDisplay) {
        this.gameRuleDisplay = gameRuleDisplay;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setIsSmart(int isSmart) {
        this.isSmart = isSmart;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The text is labelled SiteDetailInfo and leaves out areaCode, photo, gameRule and
     * gameRuleDisplay.
     */
    @Override
    public String toString() {
        return "SiteDetailInfo{" +
                "address='" + address + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", longLat='" + longLat + '\'' +
                ", altitude=" + altitude +
                ", isSmart=" + isSmart +
                ", introduction='" + introduction + '\'' +
                ", contactPhone='" + contactPhone + '\'' +
                ", contactName='" + contactName + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }

    /**
     * The write order is the read order of Site(Parcel): id, name, address, longLat, altitude,
     * isSmart, introduction, contactPhone, contactName, remark, photo, gameRule, gameRuleDisplay.
     * A new field must be added at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(longLat);
        dest.writeDouble(altitude);
        dest.writeInt(isSmart);
        dest.writeString(introduction);
        dest.writeString(contactPhone);
        dest.writeString(contactName);
        dest.writeString(remark);
        dest.writeString(photo);
        dest.writeValue(gameRule);
        dest.writeString(gameRuleDisplay);
    }
}
