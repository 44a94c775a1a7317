/*
 * Concrete user model that holds profile, account and relation fields and moves them between three
 * forms. It reads them from an HZHData map in User(HZHData). It writes them to an Android Parcel
 * in writeToParcel and reads them back in the Parcel constructor. It also takes them from another
 * User through copy. Identity and equality come from BaseUser, which compares class, BaseUser's
 * type and getId. A shared Visitor instance carries the visitor id. Most setters return void, but
 * setId and setNickName return this so calls can be chained.
 */
package com.torletor.data.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.utils.HZHField;
import com.telnevan.model.utils.HZHIgnore;
import com.dortera.transo.model.HZHData;
import com.torletor.data.bean.http.keys.UserKeys;

public class User extends BaseUser implements UserKeys, Parcelable {
    /**
     * Rebuilds a User from a Parcel through the protected Parcel constructor, which must read
     * fields in the same order that writeToParcel writes them.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
    /**
     * Anonymous subclass set up in an instance initializer with the visitor id and no nickname.
     * BaseUser.equals checks getClass, so this object never equals a plain User that holds the
     * same id.
     */
    public static final User Visitor = new User() {
        {
            setId(VISITOR_ID);
            setNickName(null);
        }
    };
    private String avatar;
    private String id;
    private String email;
    private String telephone;
    /**
     * Primitive int, so it reads 0 when never set, unlike the nullable Integer in ModifyUserParam.
     */
    private int sex;
    private String birthday;
    private String hometown;
    private String hobby;
    @HZHField("personalDescription")
    private String description;
    private String wallpaperUrl;
    private String loginName;
    private String userName;
    private String realName;
    private String nickName;
    private String householdId;
    private String token;
    /**
     * Separate from the private type in BaseUser. getType and setType act on BaseUser's field,
     * while this one is only filled by copy and the Parcel constructor and is written out by
     * writeToParcel.
     */
    private String type;
    private String height;
    private String weight;
    @HZHField("jersey_no")
    private String jerseyNo;
    private String position;
    private String platform;
    @HZHField("long_lat")
    private String longLat;
    @HZHField("area_code")
    private String areaCode;
    /**
     * Kept through copy and the parcel but not read from HZHData, so the HZHData constructor
     * leaves it at 0.
     */
    private int relation;
    @HZHIgnore
    private transient Object reserve;

    public User() {

    }

    /**
     * super(in) must come first because BaseUser.writeToParcel writes its type before User writes
     * its fields. Every later read matches writeToParcel one for one, with id before avatar, so a
     * new field must be added at the same position in both methods.
     */
    protected User(Parcel in) {
        super(in);
        this.id = in.readString();
        this.avatar = in.readString();
        this.email = in.readString();
        this.telephone = in.readString();
        this.sex = in.readInt();
        this.birthday = in.readString();
        this.hometown = in.readString();
        this.hobby = in.readString();
        this.description = in.readString();
        this.wallpaperUrl = in.readString();
        this.loginName = in.readString();
        this.userName = in.readString();
        this.realName = in.readString();
        this.nickName = in.readString();
        this.householdId = in.readString();
        this.token = in.readString();
        this.type = in.readString();
        this.height = in.readString();
        this.weight = in.readString();
        this.jerseyNo = in.readString();
        this.position = in.readString();
        this.platform = in.readString();
        this.longLat = in.readString();
        this.areaCode = in.readString();
        this.relation = in.readInt();
    }

    /**
     * Both userId and id are checked, id second, so when both are present id wins: for userId a
     * and id b the result is b. The remaining setters run unconditionally. setType stores into
     * BaseUser's type, replacing the common default with whatever getString returns for type.
     * relation is not read.
     */
    public User(HZHData data) {
        if (data.getString("userId") != null) {
            setId(data.getString("userId"));
        }
        if (data.getString("id") != null) {
            setId(data.getString("id"));
        }
        setNickName(data.getString("nickName"));
        setAvatar(data.getString("avatar"));
        setEmail(data.getString("email"));
        setPhone(data.getString("telephone"));
        setSex(data.getInt("sex"));
        setBirthday(data.getString("birthday"));
        setHometown(data.getString("hometown"));
        setHobby(data.getString("hobby"));
        setDescription(data.getString("personalDescription"));
        setWallpaperUrl(data.getString("wallpaperUrl"));
        setLoginName(data.getString("loginName"));
        setUserName(data.getString("userName"));
        setRealName(data.getString("realName"));
        setHouseholdId(data.getString("householdId"));
        setToken(data.getString("token"));
        setWeight(data.getString("weight"));
        setHeight(data.getString("height"));
        setJerseyNo(data.getString("jersey_no"));
        setPosition(data.getString("position"));
        setPlatform(data.getString("platform"));
        setLongLat(data.getString("long_lat"));
        setAreaCode(data.getString("area_code"));
        setType(data.getString("type"));
    }

    /**
     * Sets only id, nickname and avatar; every other field keeps its default.
     */
    public User(String id, String nickName, String avatar) {
        setId(id);
        setNickName(nickName);
        setAvatar(avatar);
    }

    /**
     * Copies every field except id and reserve from the given user, so this object keeps its
     * identity. The value from user.getType comes from BaseUser's type but lands in this class's
     * own type field, so the getType result of this object is unchanged.
     */
    public void copy(User user) {
        this.avatar = user.getAvatar();
        this.email = user.getEmail();
        this.telephone = user.getPhone();
        this.sex = user.getSex();
        this.birthday = user.getBirthday();
        this.hometown = user.getHometown();
        this.hobby = user.getHobby();
        this.description = user.getDescription();
        this.wallpaperUrl = user.getWallpaperUrl();
        this.loginName = user.getLoginName();
        this.userName = user.getUserName();
        this.realName = user.getRealName();
        this.nickName = user.getNickName();
        this.householdId = user.getHouseholdId();
        this.token = user.getToken();
        this.type = user.getType();
        this.height = user.getHeight();
        this.weight = user.getWeight();
        this.jerseyNo = user.getJerseyNo();
        this.position = user.getPosition();
        this.platform = user.getPlatform();
        this.longLat = user.getLongLat();
        this.areaCode = user.getAreaCode();
        this.relation = user.getRelation();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAreaCode() {
        return areaCode;
    }

    /**
     * Get user avatar.
     *
     * @return the user avatar.
     */
    @Override
    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getHeight() {
        return height;
    }

    public String getHobby() {
        return hobby;
    }

    public String getHometown() {
        return hometown;
    }

    public String getHouseholdId() {
        return householdId;
    }

    /**
     * Get User ID.
     *
     * @return the user id.
     */
    @Override
    public String getId() {
        // BaseUser.equals and hashCode use this value together with the type. Changing the id
        // while the user is a key in a HashMap or an element of a HashSet leaves it unreachable
        // there.
        return id;
    }

    public String getJerseyNo() {
        return jerseyNo;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLongLat() {
        return longLat;
    }

    /**
     * @return the nick name.
     */
    @Override
    public String getNickName() {
        return nickName;
    }

    /**
     * Returns the telephone field; the getter and setter use the name phone.
     */
    public String getPhone() {
        return telephone;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPosition() {
        return position;
    }

    public String getRealName() {
        return realName;
    }

    public int getRelation() {
        return relation;
    }

    public Object getReserve() {
        return reserve;
    }

    public int getSex() {
        return sex;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getWallpaperUrl() {
        return wallpaperUrl;
    }

    public String getWeight() {
        return weight;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * Set user avatar.
     *
     * @param avatar the user avatar.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public void setHouseholdId(String householdId) {
        this.householdId = householdId;
    }

    /**
     * Returns this for chaining, as in the Visitor initializer where setNickName follows.
     */
    public User setId(String id) {
        this.id = id;
        return this;
    }

    public void setJerseyNo(String jerseyNo) {
        this.jerseyNo = jerseyNo;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    /**
     * @param nickName the nick name.
     */
    public User setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public void setPhone(String telephone) {
        this.telephone = telephone;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    /**
     * Holds any object alongside the user; within this class it is read only by getReserve and
     * toString.
     */
    public void setReserve(Object reserve) {
        this.reserve = reserve;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWallpaperUrl(String wallpaperUrl) {
        this.wallpaperUrl = wallpaperUrl;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Omits areaCode and both type fields, while including reserve.
        return "User{" +
                "avatar='" + avatar + '\'' +
                ", id='" + id + '\'' +
                ", email='" + email + '\'' +
                ", telephone='" + telephone + '\'' +
                ", sex=" + sex +
                ", birthday='" + birthday + '\'' +
                ", hometown='" + hometown + '\'' +
                ", hobby='" + hobby + '\'' +
                ", description='" + description + '\'' +
                ", wallpaperUrl='" + wallpaperUrl + '\'' +
                ", loginName='" + loginName + '\'' +
                ", userName='" + userName + '\'' +
                ", realName='" + realName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", householdId='" + householdId + '\'' +
                ", token='" + token + '\'' +
                ", height='" + height + '\'' +
                ", weight='" + weight + '\'' +
                ", jerseyNo='" + jerseyNo + '\'' +
                ", position='" + position + '\'' +
                ", platform='" + platform + '\'' +
                ", longLat='" + longLat + '\'' +
                ", relation=" + relation +
                ", reserve=" + reserve +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must run first so that BaseUser's type is written before User's fields, matching the
        // read order in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.avatar);
        dest.writeString(this.email);
        dest.writeString(this.telephone);
        // sex and relation are written as ints, the only non-string values in the parcel.
        dest.writeInt(this.sex);
        dest.writeString(this.birthday);
        dest.writeString(this.hometown);
        dest.writeString(this.hobby);
        dest.writeString(this.description);
        dest.writeString(this.wallpaperUrl);
        dest.writeString(this.loginName);
        dest.writeString(this.userName);
        dest.writeString(this.realName);
        dest.writeString(this.nickName);
        dest.writeString(this.householdId);
        dest.writeString(this.token);
        // Writes this class's own type field; BaseUser's type was already written by the super
        // call.
        dest.writeString(this.type);
        dest.writeString(this.height);
        dest.writeString(this.weight);
        dest.writeString(this.jerseyNo);
        dest.writeString(this.position);
        dest.writeString(this.platform);
        dest.writeString(this.longLat);
        dest.writeString(this.areaCode);
        dest.writeInt(this.relation);
    }
}
