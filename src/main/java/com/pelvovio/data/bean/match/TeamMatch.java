/*
 * Models one scheduled game, activity, drill or challenge-activity event between a home and an
 * away side, as a Parcelable that can be passed between Android components. Each field carries an
 * HZHField annotation giving its snake_case name. Raw ints for status, the per-side flags and
 * feature, and the type string, are meant to be read through the predicates rather than compared
 * directly. Contact details such as qq, weixin and the away side's phone are not fields; they are
 * key-value entries inside the single extra string, read and rewritten through DataUtils.
 * Enrollment checks compare the enrollment times with DateUtil.getServerClock, and the IAppoint
 * methods near the end turn the status and planned start into an appointment view.
 */
package com.pelvovio.data.bean.match;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telnevan.model.utils.HZHField;
import com.telnevan.model.utils.HZHIgnore;
import com.pelvovio.data.bean.appoint.IAppoint;
import com.pelvovio.data.bean.config.AppointType;
import com.pelvovio.data.http.HttpKeys;
import com.pelvovio.utils.DateUtil;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.utils.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeamMatch implements Parcelable, HttpKeys, IAppoint {
    private static final long serialVersionUID = 3376823890620326440L;

    @HZHIgnore
    public static final String SUBJECT_PLAYER = "person";

    @HZHIgnore
    public static final String SUBJECT_TEAM = "team";

    /**
     * The value of confirmScore that isScoreCommitted tests for.
     */
    @HZHIgnore
    public static final int SCORE_COMMITED = 1;

    /**
     * 比赛
     */
    public static final String TYPE_GAME = "game";

    /**
     * 活动
     */
    public static final String TYPE_ACTIVITY = "activity";

    /**
     * 训练
     */
    public static final String TYPE_DRILL = "drill";

    /**
     * 自由人活动
     */
    public static final String TYPE_SCATTER = "challenge_activity";

    /**
     * The only input to equals and hashCode, and the match id that getGroupId turns into a group
     * id.
     */
    protected String id;

    @HZHField("subject_type")
    protected String subjectType;

    @HZHField("home_id")
    protected String homeId;

    @HZHField("away_id")
    protected String awayId;

    @HZHField("home_name")
    protected String homeName;

    @HZHField("away_name")
    protected String awayName;

    @HZHField("home_badge")
    protected String homeBadge;

    @HZHField("away_badge")
    protected String awayBadge;

    /**
     * The planned start: getAppointTime returns it and isAppointOffline compares it with the
     * server clock. startTime and endTime are separate fields with their own setters.
     */
    @HZHField("plan_start_time")
    protected long planStartTime;

    @HZHField("plan_end_time")
    protected long planEndTime;

    @HZHField("start_time")
    protected long startTime;

    @HZHField("end_time")
    protected long endTime;

    protected String creator;

    /**
     * Held as an int, but parceled as a boxed Integer through writeValue and readValue, so its
     * slot in the parcel has a different layout from the writeInt fields.
     */
    @HZHField("home_uniform")
    private int homeUniform;
    @HZHField("away_uniform")
    private int awayUniform;

    /**
     * Starts as TYPE_GAME, but setType, the full constructor and the parcel constructor can all
     * store null. getType maps null back to TYPE_GAME, while isScatter and isAppointOffline read
     * this raw field.
     */
    private String type = TYPE_GAME;
    private String tag;

    /**
     * 为null时默认为比赛
     */
    public String getType() {
        if (type == null)
            return TYPE_GAME;
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 不持久化到db
     */
    @HZHIgnore
    public static final int FLAG_OPEN_APPLY = 1;
    /**
     * 不持久化到db
     */
    @HZHIgnore
    public static final int FLAG_NEED_VERIFY = 1 << 1;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getHomeUniform() {
        return homeUniform;
    }

    public int getAwayUniform() {
        return awayUniform;
    }

    /**
     * Leaves numbers at 0 and strings at null, except type, which keeps its TYPE_GAME initializer.
     */
    public TeamMatch() {
    }

    /**
     * Assigns each instance field from its parameter. The parameters come in the same order as
     * writeToParcel and TeamMatch(Parcel), which keeps the three easy to compare when a field is
     * added.
     */
    public TeamMatch(String id, int status, String subjectType, String score,
                     String homeId, String awayId, long planStartTime,
                     long planEndTime, long startTime, long endTime,
                     String homeAdmin, String awayAdmin, long siteId,
                     long groundId, String creator, String homeName,
                     String awayName, String siteName, String confirmScoreId,
                     int confirmScore, String remark, String homeAdminPhone,
                     String awayAdminPhone, int playerCount, String homeBadge,
                     String awayBadge, int fee, int feeType,
                     int homeUniform, int awayUniform, int gameRule,
                     int gameType, String areaCode, String longLat,
                     int homeFlag, int awayFlag, String type, String tag, String name,
                     String poster, long applyStartTime, long applyEndTime,
                     int applyLimit, int feature, String events, String extra) {
        this.id = id;
        this.status = status;
        this.subjectType = subjectType;
        this.score = score;
        this.homeId = homeId;
        this.awayId = awayId;
        this.planStartTime = planStartTime;
        this.planEndTime = planEndTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.homeAdmin = homeAdmin;
        this.awayAdmin = awayAdmin;
        this.siteId = siteId;
        this.groundId = groundId;
        this.creator = creator;
        this.homeName = homeName;
        this.awayName = awayName;
        this.siteName = siteName;
        this.confirmScoreId = confirmScoreId;
        this.confirmScore = confirmScore;
        this.remark = remark;
        this.homeAdminPhone = homeAdminPhone;
        this.awayAdminPhone = awayAdminPhone;
        this.playerCount = playerCount;
        this.homeBadge = homeBadge;
        this.awayBadge = awayBadge;
        this.fee = fee;
        this.feeType = feeType;
        this.homeUniform = homeUniform;
        this.awayUniform = awayUniform;
        this.gameRule = gameRule;
        this.gameType = gameType;
        this.areaCode = areaCode;
        this.longLat = longLat;
        this.homeFlag = homeFlag;
        this.awayFlag = awayFlag;
        this.type = type;
        this.tag = tag;
        this.name = name;
        this.poster = poster;
        this.applyStartTime = applyStartTime;
        this.applyEndTime = applyEndTime;
        this.applyLimit = applyLimit;
        this.feature = feature;
        this.events = events;
        this.extra = extra;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getAwayId() {
        return awayId;
    }

    public void setAwayId(String awayId) {
        this.awayId = awayId;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public void setAwayName(String awayName) {
        this.awayName = awayName;
    }

    public String getHomeBadge() {
        return homeBadge;
    }

    public void setHomeBadge(String homeBadge) {
        this.homeBadge = homeBadge;
    }

    public String getAwayBadge() {
        return awayBadge;
    }

    public void setAwayBadge(String awayBadge) {
        this.awayBadge = awayBadge;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * Reads the qq key from the key-value string in extra. The cast assumes DataUtils.getFromTag
     * yields a String, or null, for that key.
     */
    public String getQQ() {
        return (String) DataUtils.getFromTag(extra, "qq");
    }

    /**
     * putIntoTag returns the rewritten string, and that string replaces extra; without the
     * assignment the new value would be lost. A later setExtra call replaces the whole string, so
     * it drops this entry and all the other contact entries with it.
     */
    public void setQQ(String qq) {
        this.extra = DataUtils.putIntoTag(this.extra, "qq", qq);
    }

    public String getWeiXin() {
        return (String) DataUtils.getFromTag(extra, "weixin");
    }

    /**
     * Writes the same weixin key that getWeiXin reads, even though the two method names differ.
     */
    public void setWChat(String weixin) {
        this.extra = DataUtils.putIntoTag(this.extra, "weixin", weixin);
    }

    /**
     * The away-side contact keys use the away_ prefix and live in extra. They are separate from
     * the awayAdminPhone field.
     */
    public String getAwayPhone() {
        return (String) DataUtils.getFromTag(extra, "away_phone");
    }

    public void setAwayPhone(String phone) {
        this.extra = DataUtils.putIntoTag(this.extra, "away_phone", phone);
    }

    public String getAwayQQ() {
        return (String) DataUtils.getFromTag(extra, "away_qq");
    }

    public void setAwayQQ(String qq) {
        this.extra = DataUtils.putIntoTag(this.extra, "away_qq", qq);
    }

    public String getAwayWeiXin() {
        return (String) DataUtils.getFromTag(extra, "away_weixin");
    }

    public void setAwayWeiXin(String weixin) {
        this.extra = DataUtils.putIntoTag(this.extra, "away_weixin", weixin);
    }

    /**
     * Stored under away_contact_id in extra, apart from awayId, which is a field of its own.
     */
    public String getAwayContactId() {
        return (String) DataUtils.getFromTag(extra, "away_contact_id");
    }

    public void setAwayContactId(String id) {
        this.extra = DataUtils.putIntoTag(this.extra, "away_contact_id", id);
    }

    public long getPlanStartTime() {
        return planStartTime;
    }

    public void setPlanStartTime(long planStartTime) {
        this.planStartTime = planStartTime;
    }

    public long getPlanEndTime() {
        return planEndTime;
    }

    public void setPlanEndTime(long planEndTime) {
        this.planEndTime = planEndTime;
    }

    @HZHField("home_admin")
    protected String homeAdmin;
    @HZHField("away_admin")
    protected String awayAdmin;

    public String getHomeAdmin() {
        return homeAdmin;
    }

    public void setHomeAdmin(String homeAdmin) {
        this.homeAdmin = homeAdmin;
    }

    public String getAwayAdmin() {
        return awayAdmin;
    }

    public void setAwayAdmin(String awayAdmin) {
        this.awayAdmin = awayAdmin;
    }

    @HZHField("site_id")
    protected long siteId;
    @HZHField("ground_id")
    protected long groundId;

    @HZHField("site_name")
    protected String siteName;
    @HZHField("confirm_score_id")
    protected String confirmScoreId;

    protected String remark;
    @HZHField("home_admin_phone")
    protected String homeAdminPhone;
    @HZHField("away_admin_phone")
    protected String awayAdminPhone;

    @HZHField("player_count")
    protected int playerCount;

    public String getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public long getGroundId() {
        return groundId;
    }

    public void setGroundId(long groundId) {
        this.groundId = groundId;
    }

    /**
     * Prints only some of the fields. It leaves out, among others, subjectType, type, the flags,
     * fee, the enrollment times, events and extra.
     */
    @Override
    public String toString() {
        return "TeamMatchDetailInfo{" +
                "awayAdmin='" + awayAdmin + '\'' +
                ", id='" + id + '\'' +
                ", status=" + status +
                ", score='" + score + '\'' +
                ", homeId='" + homeId + '\'' +
                ", awayId='" + awayId + '\'' +
                ", planStartTime=" + planStartTime +
                ", planEndTime=" + planEndTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", homeAdmin='" + homeAdmin + '\'' +
                ", siteId=" + siteId +
                ", groundId=" + groundId +
                ", creator='" + creator + '\'' +
                ", homeName='" + homeName + '\'' +
                ", awayName='" + awayName + '\'' +
                ", siteName='" + siteName + '\'' +
                ", confirmScoreId='" + confirmScoreId + '\'' +
                ", remark='" + remark + '\'' +
                ", homeAdminPhone='" + homeAdminPhone + '\'' +
                ", awayAdminPhone='" + awayAdminPhone + '\'' +
                ", playerCount=" + playerCount +
                ", homeBadge='" + homeBadge + '\'' +
                ", awayBadge='" + awayBadge + '\'' +
                '}';
    }

    /**
     * The predicates below read these codes: 0 creating, 1 committing, 2 finished and -1 canceled.
     * getAppointStatus maps them onto another scale.
     */
    protected int status;

    /**
     * Bits of feature: hasVideo reads 1 and hasLocus reads 2, so a feature of 3 turns on both.
     */
    public static final int FEATURE_VIDEO = 1;
    public static final int FEATURE_DATA = 1 << 1;

    /**
     * No file descriptors are written, so the CONTENTS_FILE_DESCRIPTOR bit stays clear.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel's format. TeamMatch(Parcel) must read the same types in
        // the same positions, or every later field is read shifted into the wrong slot.
        dest.writeString(this.id);
        dest.writeInt(this.status);
        dest.writeString(this.subjectType);
        dest.writeString(this.score);
        dest.writeString(this.homeId);
        dest.writeString(this.awayId);
        dest.writeLong(this.planStartTime);
        dest.writeLong(this.planEndTime);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.homeAdmin);
        dest.writeString(this.awayAdmin);
        dest.writeLong(this.siteId);
        dest.writeLong(this.groundId);
        dest.writeString(this.creator);
        dest.writeString(this.homeName);
        dest.writeString(this.awayName);
        dest.writeString(this.siteName);
        dest.writeString(this.confirmScoreId);
        dest.writeInt(this.confirmScore);
        dest.writeString(this.remark);
        dest.writeString(this.homeAdminPhone);
        dest.writeString(this.awayAdminPhone);
        dest.writeInt(this.playerCount);
        dest.writeString(this.homeBadge);
        dest.writeString(this.awayBadge);
        dest.writeInt(this.fee);
        dest.writeInt(this.feeType);
        // writeValue boxes the int and writes a type tag ahead of it, so the reader must use
        // readValue here, not readInt.
        dest.writeValue(this.homeUniform);
        dest.writeValue(this.awayUniform);
        dest.writeInt(this.gameRule);
        dest.writeInt(this.gameType);
        dest.writeString(this.areaCode);
        dest.writeString(this.longLat);
        dest.writeInt(this.homeFlag);
        dest.writeInt(this.awayFlag);
        dest.writeString(this.type);
        dest.writeString(this.tag);
        dest.writeString(this.name);
        dest.writeString(this.poster);
        dest.writeLong(this.applyStartTime);
        dest.writeLong(this.applyEndTime);
        dest.writeInt(this.applyLimit);
        dest.writeInt(this.feature);
        dest.writeString(this.events);
        dest.writeString(this.extra);
    }

    /**
     * Mirrors writeToParcel step for step; CREATOR calls it when a match is unparceled.
     */
    protected TeamMatch(Parcel in) {
        this.id = in.readString();
        this.status = in.readInt();
        this.subjectType = in.readString();
        this.score = in.readString();
        this.homeId = in.readString();
        this.awayId = in.readString();
        this.planStartTime = in.readLong();
        this.planEndTime = in.readLong();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.homeAdmin = in.readString();
        this.awayAdmin = in.readString();
        this.siteId = in.readLong();
        this.groundId = in.readLong();
        this.creator = in.readString();
        this.homeName = in.readString();
        this.awayName = in.readString();
        this.siteName = in.readString();
        this.confirmScoreId = in.readString();
        this.confirmScore = in.readInt();
        this.remark = in.readString();
        this.homeAdminPhone = in.readString();
        this.awayAdminPhone = in.readString();
        this.playerCount = in.readInt();
        this.homeBadge = in.readString();
        this.awayBadge = in.readString();
        this.fee = in.readInt();
        this.feeType = in.readInt();
        // readValue returns the boxed Integer written above, and it is unboxed into the int field.
        // writeValue of an int always writes a non-null Integer, so the unboxing has a value to
        // work with.
        this.homeUniform = (Integer) in.readValue(Integer.class.getClassLoader());
        this.awayUniform = (Integer) in.readValue(Integer.class.getClassLoader());
        this.gameRule = in.readInt();
        this.gameType = in.readInt();
        this.areaCode = in.readString();
        this.longLat = in.readString();
        this.homeFlag = in.readInt();
        this.awayFlag = in.readInt();
        this.type = in.readString();
        this.tag = in.readString();
        this.name = in.readString();
        this.poster = in.readString();
        this.applyStartTime = in.readLong();
        this.applyEndTime = in.readLong();
        this.applyLimit = in.readInt();
        this.feature = in.readInt();
        this.events = in.readString();
        this.extra = in.readString();
    }

    private int fee;

    @HZHField("fee_type")
    private int feeType;

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    @HZHField("game_rule")
    private int gameRule;

    public int getGameRule() {
        return gameRule;
    }

    public void setGameRule(int gameRule) {
        this.gameRule = gameRule;
    }

    @HZHField("game_type")
    private int gameType;

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    @HZHField("area_code")
    private String areaCode;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    @HZHField("long_lat")
    private String longLat;

    public String getLongLat() {
        return longLat;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    /**
     * Per-side bit sets that hold FLAG_OPEN_APPLY (1) and FLAG_NEED_VERIFY (2). A side with flag 3
     * has both bits set.
     */
    @HZHField("home_game_flag")
    private int homeFlag;
    @HZHField("away_game_flag")
    private int awayFlag;

    public int getHomeFlag() {
        return homeFlag;
    }

    public void setHomeFlag(int homeFlag) {
        this.homeFlag = homeFlag;
    }

    public int getAwayFlag() {
        return awayFlag;
    }

    public void setAwayFlag(int awayFlag) {
        this.awayFlag = awayFlag;
    }

    /**
     * The Parcelable contract requires a static field with this exact name; Android uses it to
     * rebuild single matches and arrays from a Parcel.
     */
    public static final Creator<TeamMatch> CREATOR = new Creator<TeamMatch>() {
        @Override
        public TeamMatch createFromParcel(Parcel source) {
            return new TeamMatch(source);
        }

        @Override
        public TeamMatch[] newArray(int size) {
            return new TeamMatch[size];
        }
    };


    protected String score;

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * Tests status 0. The four status predicates each test one code (0, 2, -1 and 1), so any other
     * value makes all four return false.
     */
    public boolean isCreating() {
        return getStatus() == 0;
    }

    public boolean isFinished() {
        return getStatus() == 2;
    }


    public boolean isCanceled() {
        return getStatus() == -1;
    }

    public boolean isCommitting() {
        return getStatus() == 1;
    }


    /**
     * True when either side's flag has FLAG_OPEN_APPLY set. The ternary acts as ||, so awayFlag is
     * read only when homeFlag lacks the bit.
     */
    public boolean isOpenApply() {
        return isHomeOpenApply() ? true : isAwayOpenApply();
    }

    public boolean isHomeOpenApply() {
        return DataUtils.hasFlag(homeFlag, FLAG_OPEN_APPLY);
    }

    public boolean isAwayOpenApply() {
        return DataUtils.hasFlag(awayFlag, FLAG_OPEN_APPLY);
    }

    /**
     * Reads FLAG_NEED_VERIFY from homeFlag alone and does not consult awayFlag. For example,
     * homeFlag 3 makes both isHomeOpenApply and isNeedVerify true.
     */
    public boolean isNeedVerify() {
        return DataUtils.hasFlag(homeFlag, FLAG_NEED_VERIFY);
    }


    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String poster;

    public String getPoster() {
        return poster;
    }

    /**
     * DataUtils.splitPoster does the splitting; poster itself keeps the unsplit string.
     */
    public String[] getPosterArray() {
        return DataUtils.splitPoster(poster);
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    /**
     * This predicate, isDrill and isGame all compare getType(), so a null type counts as a game.
     */
    public boolean isActivity() {
        return TextUtils.equals(getType(), TYPE_ACTIVITY);
    }

    public boolean isDrill() {
        return TextUtils.equals(getType(), TYPE_DRILL);
    }


    public boolean isGame() {
        return TextUtils.equals(getType(), TYPE_GAME);
    }

    /**
     * Unlike the three predicates above, this one reads the raw field: a null type gives false
     * here and true in isGame.
     */
    public boolean isScatter() {
        return TextUtils.equals(type, TYPE_SCATTER);
    }

    /**
     * 正在比分确认
     */
    public boolean isScoreCommitted() {
        // True only when confirmScore equals SCORE_COMMITED (1); 0 or any other value gives false.
        return getConfirmScore() == SCORE_COMMITED;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public int getConfirmScore() {
        return confirmScore;
    }

    public void setConfirmScore(int confirmScore) {
        this.confirmScore = confirmScore;
    }

    @HZHField("confirm_score")
    protected int confirmScore;

    public int getPlayerCount() {
        return playerCount;
    }

    public void setPlayerCount(int playerCount) {
        this.playerCount = playerCount;
    }

    public String getHomeAdminPhone() {
        return homeAdminPhone;
    }

    public void setHomeAdminPhone(String homeAdminPhone) {
        this.homeAdminPhone = homeAdminPhone;
    }

    public String getAwayAdminPhone() {
        return awayAdminPhone;
    }

    public void setAwayAdminPhone(String awayAdminPhone) {
        this.awayAdminPhone = awayAdminPhone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getConfirmScoreId() {
        return confirmScoreId;
    }

    public void setConfirmScoreId(String confirmScoreId) {
        this.confirmScoreId = confirmScoreId;
    }

    public String getHomeName() {
        return homeName;
    }

    public String getAwayName() {
        return awayName;
    }

    public void setHomeUniform(int homeUniform) {
        this.homeUniform = homeUniform;
    }

    public void setAwayUniform(int awayUniform) {
        this.awayUniform = awayUniform;
    }

    /**
     * 报名开始时间
     */
    @HZHField("enrollment_start_time")
    private long applyStartTime;
    /**
     * 报名结束时间
     */
    @HZHField("enrollment_end_time")
    private long applyEndTime;

    /**
     * 报名人数上限
     */
    @HZHField("enrollment_limit")
    private int applyLimit;

    /**
     * 功能标识位
     */
    private int feature;

    /**
     * 比赛event列表，分号隔开
     */
    private String events;

    /**
     * 附加的key-value
     */
    private String extra;

    public long getApplyStartTime() {
        return applyStartTime;
    }

    public void setApplyStartTime(long applyStartTime) {
        this.applyStartTime = applyStartTime;
    }

    public long getApplyEndTime() {
        return applyEndTime;
    }

    public void setApplyEndTime(long applyEndTime) {
        this.applyEndTime = applyEndTime;
    }

    public int getApplyLimit() {
        return applyLimit;
    }

    public void setApplyLimit(int applyLimit) {
        this.applyLimit = applyLimit;
    }

    public String getEvents() {
        return events;
    }

    /**
     * Builds a MatchEvent from each non-empty piece of events. A null or empty string gives
     * Collections.emptyList(), which cannot be modified, while any other input gives a new
     * ArrayList.
     */
    public List<MatchEvent> getMatchEvents() {
        if (!TextUtils.isEmpty(events)) {
            // split drops trailing empty strings but keeps the inner ones, which the isEmpty check
            // below then skips. For example, "a;;b;" gives the pieces a, an empty string and b,
            // which yields two events.
            String[] eventss = events.split(";");
            ArrayList<MatchEvent> list = new ArrayList<MatchEvent>(eventss.length);
            for (String evnet : eventss) {
                if (!TextUtils.isEmpty(evnet))
                    list.add(new MatchEvent(evnet));
            }
            return list;
        }

        return Collections.emptyList();
    }

    public void setEvents(String events) {
        this.events = events;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Identity is the id alone: two matches with equal ids are equal whatever their other fields
     * hold, and two null ids also compare equal. Because getClass() is used instead of instanceof,
     * a subclass instance never equals a plain TeamMatch.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TeamMatch match1 = (TeamMatch) o;
        boolean result;
        if (id != null) {
            result = id.equals(match1.id);
        } else {
            result = match1.id == null;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes only id (0 for null) to stay consistent with equals. Changing id while the object
        // is in a HashSet, or while it is a HashMap key, leaves the entry under its old hash.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean isAppointOffline() {
        // True for a TYPE_SCATTER match whose planned start is at or before the server clock. The
        // comparison assumes getPlanStartTime and DateUtil.getServerClock use the same time unit.
        return TextUtils.equals(type, TYPE_SCATTER)
                && getPlanStartTime() <= DateUtil.getServerClock();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean hasVideo() {
        return DataUtils.hasFlag(feature, FEATURE_VIDEO);
    }

    public boolean hasLocus() {
        return DataUtils.hasFlag(feature, FEATURE_DATA);
    }

    public int getFeature() {
        return feature;
    }

    public void setFeature(int feature) {
        this.feature = feature;
    }

    /**
     * A bound of 0 or less counts as unset: a start of 0 or less means enrollment is open, and an
     * end of 0 or less means it never closes. With the clock at 100: start 50 and end 100 gives
     * true, because the end is inclusive; start 150 gives false; start 0 and end 0 gives true at
     * any time.
     */
    public boolean isInApplyTime() {
        long time = DateUtil.getServerClock();
        if (applyStartTime <= 0L || applyStartTime <= time) {//正式开始报名
            if (applyEndTime <= 0L || time <= applyEndTime) {//没结束
                return true;
            }
        }

        return false;
    }

    /**
     * As in isInApplyTime, an applyEndTime of 0 or less never ends. Equality is not ended.
     */
    public boolean isApplyEnd() {
        long time = DateUtil.getServerClock();
        return applyEndTime > 0 && applyEndTime < time;
    }

    public boolean isApplyStart() {
        long time = DateUtil.getServerClock();
        // Has no special case for an unset start, but a start of 0 or less is still at or before
        // any positive clock, so it reads as started.
        return applyStartTime <= time;
    }

    /**
     * A limit of 0 or less means there is no cap. With applyLimit 10, an applyNum of 9 gives false
     * and an applyNum of 10 gives true.
     */
    public boolean isApplyExceed(int applyNum) {
        return applyLimit > 0 && applyNum >= applyLimit;
    }

    /**
     * Combines the inclusive time window of isInApplyTime with the cap; isApplyStart and
     * isApplyEnd are not consulted.
     */
    public boolean canApply(int applyNum) {
        return isInApplyTime() && !isApplyExceed(applyNum);
    }

    /**
     * Passes this match's id through createGroupId; a null id is handed on unchanged to
     * BaseUser.createGroupId.
     */
    public String getGroupId() {
        return createGroupId(this.getId());
    }

    public static boolean isGroupId(String id) {
        // Accepts an id whose scope, as BaseUser.resolveScope reads it, equals TYPE_GAME. That is
        // the same scope that createGroupId passes to BaseUser.createGroupId.
        String scope = BaseUser.resolveScope(id);
        return TextUtils.equals(scope, TYPE_GAME);
    }

    /**
     * 群id
     */
    public static String createGroupId(String matchId) {
        return BaseUser.createGroupId(matchId, TYPE_GAME);
    }

    @Override
    public int getAppointStatus() {
        // Starts at 2, so status 0 (creating), -1 (canceled) and any code not listed all map to 2.
        // Status 1 maps to 1, and status 2 (finished) maps to 4.
        int status = 2;
        switch (this.getStatus()) {
            case 0:
                break;
            case 1:
                status = 1;
                break;
            case 2:
                status = 4;
                break;
        }
        return status;
    }

    @Override
    public long getAppointTime() {
        // The appointment time is the planned start, not startTime.
        return planStartTime;
    }

    @Override
    public int getAppointType() {
        // Returns AppointType.SCATTER for every match, whatever getType() holds.
        return AppointType.SCATTER;
    }
}
