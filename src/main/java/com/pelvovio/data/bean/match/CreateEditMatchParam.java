/*
 * Gathers the attributes of a match being created or edited, with one getter and setter per field.
 * Most fields carry an HZHField key; fee, extra, creator, remark, type, tag, name, poster and _sys
 * carry none, and the two badge fields are marked HZHIgnore. Contact values have no fields of
 * their own: the qq, weixin, phone and contact accessors read and write named keys inside the
 * single extra string through DataUtils. Getters for the optional times, ground ID and apply limit
 * turn null into 0, while other boxed fields come back as they are, null included.
 */
package com.pelvovio.data.bean.match;

import android.text.TextUtils;

import com.telnevan.model.utils.HZHField;
import com.telnevan.model.utils.HZHIgnore;
import com.torletor.data.bean.http.param.BaseParam;
import com.torletor.utils.DataUtils;

import java.io.Serializable;

/**
 * 约球编辑参数
 *
 */
public class CreateEditMatchParam extends BaseParam implements Serializable {

    //球队约球参数
    @HZHField("game_id")
    protected String gameId;//比赛ID

    @HZHField("team_id")
    protected String teamId;//球队ID

    /**
     * Boxed so an unset ID stays null; getGroundId reports that as 0, and setGroundId takes a
     * primitive, so once a value is stored the setter cannot put null back.
     */
    @HZHField("ground_id")
    protected Long groundId;//场地ID

    /**
     * Null until set; getPlanStartTime maps null to 0, so a caller cannot tell an unset start time
     * from a stored 0. planEndTime behaves the same way.
     */
    @HZHField("plan_start_time")
    protected Long planStartTime;//开场时间

    @HZHField("plan_end_time")
    protected Long planEndTime;//结束时间

    @HZHField("home_id")
    protected String homeId;//主队ID

    @HZHField("away_id")
    protected String awayId;//客队ID

    @HZHField("home_name")
    protected String homeName;//主队名称

    @HZHField("away_name")
    protected String awayName;//客队名称

    @HZHField("site_name")
    protected String siteName;//场地名称

    @HZHField("subject_type")
    protected String subjectType;//主题，对方要求

    /**
     * Unlike groundId, getSiteId returns the boxed value, so callers must handle null themselves.
     */
    @HZHField("site_id")
    protected Long siteId;//场地ID

    @HZHField("admin")
    protected String admin;//负责人ID

    @HZHField("home_admin")
    protected String homeAdmin;//主队负责人ID

    @HZHField("away_admin")
    protected String awayAdmin;//客队负责人ID

    /**
     * Stored exactly as given; nothing here checks it against the FeeType codes.
     */
    @HZHField("fee_type")
    private Integer feeType;//费用方式

    /**
     * Boxed, so an unset fee is null, and getFee passes that null through.
     */
    private Integer fee;//费用

    @HZHField("home_uniform")
    private Integer homeUniform;//主队球衣颜色

    @HZHField("away_uniform")
    private Integer awayUniform;//客队球衣颜色

    /**
     * Tag-encoded store for the contact values. Each contact setter replaces this string with the
     * result of DataUtils.putIntoTag, and each contact getter casts the DataUtils.getFromTag
     * result to String. setExtra overwrites the whole string, so contact values written earlier
     * are lost.
     */
    private String extra;// 包含qq,微信等信息

    private String creator;//创建者ID(球队队员ID)

    protected String remark;//说明/留言(可选)

    /**
     * Kept as a field of its own, apart from the away phone that setAwayPhone stores inside extra.
     */
    @HZHField("away_admin_phone")
    private String awayAdminPhone;//客队负责人手机号

    @HZHField("home_admin_phone")
    private String homeAdminPhone;//主队负责人手机号

    @HZHField("long_lat")
    private String longLat; // 经纬度

    @HZHField("area_code")
    private String areaCode;//对应AreaLevel里面的具体的一级（省）、二级（市）、三级（区）

    /**
     * GameRule also defines FOURS = 128 and TENS = 256 on the same bit scheme; combining FIVES and
     * ELEVENS, for example, gives 2 | 64 = 66.
     */
    @HZHField("game_rule")
    private Integer gameRule;//球赛赛制，1=三人制，2=五人制，4=六人制，8=七人制，16=八人制，32=九人制，64=十一人制，可以组合,如1|8=11表示三人和八人制

    @HZHField("game_type")
    private Integer gameType;//见GameType

    /**
     * setNeedVerify changes the 2 flag here through DataUtils.enableFlag, first replacing a null
     * value with 0; awayGameFlag has no such helper and is only set directly.
     */
    @HZHField("home_game_flag")
    private Integer homeGameFlag; //主队标志位, 2表示需要验证

    @HZHField("away_game_flag")
    private Integer awayGameFlag; //客队标志位

    /**
     * Defaults to "game"; isScatter returns true only when this equals "challenge_activity".
     */
    private String type = "game";// game为球赛, challenge_activity为挑战活动

    /**
     * Space-joined list; addTag appends to it and setTag replaces it.
     */
    private String tag;//标签(用空格连接)

    private String name;//名称

    private String poster;//海报

    /**
     * Its HZHField key says enrollment where the accessors say apply; the same holds for
     * applyEndTime and applyLimit.
     */
    @HZHField("enrollment_start_time")
    private Long applyStartTime;

    @HZHField("enrollment_end_time")
    private Long applyEndTime;

    @HZHField("enrollment_limit")
    private Integer applyLimit;

    // 主队LOGO
    @HZHIgnore
    private String homeBadge;
    // 客队LOGO
    @HZHIgnore
    private String awayBadge;

    private boolean _sys = false; // 是否为系统创建

    public boolean is_sys() {
        return _sys;
    }

    public void set_sys(boolean sys) {
        _sys = sys;
    }

    /**
     * Compares from the literal side, so a null type gives false instead of throwing.
     */
    public boolean isScatter() {
        if ("challenge_activity".equals(this.getType())) {
            return true;
        }
        return false;
    }

    /**
     * Returns this so calls chain. Null or empty tags are skipped, the first kept tag becomes tag
     * as is, and later ones follow a single space: addTag("a").addTag("").addTag("b") leaves "a
     * b". Duplicates are not filtered.
     */
    public CreateEditMatchParam addTag(String tag) {
        if (TextUtils.isEmpty(tag)) return this;

        if (TextUtils.isEmpty(this.tag)) {
            this.tag = tag;
        } else {
            this.tag += " " + tag;
        }
        return this;
    }

    public String getAdmin() {
        return admin;
    }

    /**
     * Unboxes with null read as 0, as do the apply limit, apply start, ground ID and plan time
     * getters.
     */
    public long getApplyEndTime() {
        return applyEndTime == null ? 0 : applyEndTime;
    }

    public int getApplyLimit() {
        return applyLimit == null ? 0 : applyLimit;
    }

    public long getApplyStartTime() {
        return applyStartTime == null ? 0 : applyStartTime;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getAwayAdmin() {
        return awayAdmin;
    }

    public String getAwayAdminPhone() {
        return awayAdminPhone;
    }

    public String getAwayBadge() {
        return awayBadge;
    }

    /**
     * Casts whatever sits under away_contact_id in extra to String, so a value of another type
     * stored under that key would throw ClassCastException. The other contact getters work the
     * same way with their own keys.
     */
    public String getAwayContactId() {
        return (String) DataUtils.getFromTag(extra, "away_contact_id");
    }

    public Integer getAwayGameFlag() {
        return awayGameFlag;
    }

    public String getAwayId() {
        return awayId;
    }

    public String getAwayName() {
        return awayName;
    }

    public String getAwayPhone() {
        return (String) DataUtils.getFromTag(extra, "away_phone");
    }

    public String getAwayQQ() {
        return (String) DataUtils.getFromTag(extra, "away_qq");
    }

    public Integer getAwayUniform() {
        return awayUniform;
    }

    public String getAwayWeiXin() {
        return (String) DataUtils.getFromTag(extra, "away_weixin");
    }

    public String getCreator() {
        return creator;
    }

    public String getExtra() {
        return extra;
    }

    public Integer getFee() {
        return fee;
    }

    public Integer getFeeType() {
        return feeType;
    }

    public String getGameId() {
        return gameId;
    }

    public Integer getGameRule() {
        return gameRule;
    }

    public Integer getGameType() {
        return gameType;
    }

    public long getGroundId() {
        return groundId == null ? 0 : groundId;
    }

    public String getHomeAdmin() {
        return homeAdmin;
    }

    public String getHomeAdminPhone() {
        return homeAdminPhone;
    }

    public String getHomeBadge() {
        return homeBadge;
    }

    public Integer getHomeGameFlag() {
        return homeGameFlag;
    }

    public String getHomeId() {
        return homeId;
    }

    public String getHomeName() {
        return homeName;
    }

    public Integer getHomeUniform() {
        return homeUniform;
    }

    public String getLongLat() {
        return longLat;
    }

    public String getName() {
        return name;
    }

    public long getPlanEndTime() {
        return planEndTime == null ? 0 : planEndTime;
    }

    public long getPlanStartTime() {
        return planStartTime == null ? 0 : planStartTime;
    }

    public String getPoster() {
        return poster;
    }

    public String getQQ() {
        return (String) DataUtils.getFromTag(extra, "qq");
    }

    public String getRemark() {
        return remark;
    }

    public Long getSiteId() {
        return siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public String getTag() {
        return tag;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getType() {
        return type;
    }

    public String getWeiXin() {
        return (String) DataUtils.getFromTag(extra, "weixin");
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public void setApplyEndTime(Long applyEndTime) {
        this.applyEndTime = applyEndTime;
    }

    public void setApplyLimit(Integer applyLimit) {
        this.applyLimit = applyLimit;
    }

    public void setApplyStartTime(Long applyStartTime) {
        this.applyStartTime = applyStartTime;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setAwayAdmin(String awayAdmin) {
        this.awayAdmin = awayAdmin;
    }

    public void setAwayAdminPhone(String awayAdminPhone) {
        this.awayAdminPhone = awayAdminPhone;
    }

    public void setAwayBadge(String awayBadge) {
        this.awayBadge = awayBadge;
    }

    /**
     * Assigns extra the string returned by putIntoTag, so call it after any setExtra whose content
     * should be kept; a later setExtra would discard it.
     */
    public void setAwayContactId(String contactId) {
        extra = DataUtils.putIntoTag(extra, "away_contact_id", contactId);
    }

    public void setAwayGameFlag(Integer awayGameFlag) {
        this.awayGameFlag = awayGameFlag;
    }

    public void setAwayId(String awayId) {
        this.awayId = awayId;
    }

    public void setAwayName(String awayName) {
        this.awayName = awayName;
    }

    public void setAwayPhone(String phone) {
        extra = DataUtils.putIntoTag(extra, "away_phone", phone);
    }

    public void setAwayQQ(String qq) {
        extra = DataUtils.putIntoTag(extra, "away_qq", qq);
    }

    public void setAwayUniform(Integer awayUniform) {
        this.awayUniform = awayUniform;
    }

    public void setAwayWeiXin(String weixin) {
        extra = DataUtils.putIntoTag(extra, "away_weixin", weixin);
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFee(Integer fee) {
        this.fee = fee;
    }

    public void setFeeType(Integer feeType) {
        this.feeType = feeType;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameRule(Integer gameRule) {
        this.gameRule = gameRule;
    }

    /**
     * Takes a primitive, so gameType cannot be reset to null through this setter, unlike
     * setGameRule and setFeeType, which accept Integer.
     */
    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public void setGroundId(long groundId) {
        this.groundId = groundId;
    }

    public void setHomeAdmin(String homeAdmin) {
        this.homeAdmin = homeAdmin;
    }

    public void setHomeAdminPhone(String homeAdminPhone) {
        this.homeAdminPhone = homeAdminPhone;
    }

    public void setHomeBadge(String homeBadge) {
        this.homeBadge = homeBadge;
    }

    public void setHomeGameFlag(Integer homeGameFlag) {
        this.homeGameFlag = homeGameFlag;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public void setHomeUniform(Integer homeUniform) {
        this.homeUniform = homeUniform;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces a null flag with 0 before calling DataUtils.enableFlag, so the call always receives
     * a number, with needVerify passed as the on or off argument for the 2 flag.
     */
    public void setNeedVerify(boolean needVerify) {
        if (this.homeGameFlag == null) {
            this.homeGameFlag = 0;
        }
        // 2: 需要验证
        this.homeGameFlag = DataUtils.enableFlag(this.homeGameFlag, 2, needVerify);
    }

    public void setPlanEndTime(long planEndTime) {
        this.planEndTime = planEndTime;
    }

    public void setPlanStartTime(long planStartTime) {
        this.planStartTime = planStartTime;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    /**
     * Uses the plain "qq" key, separate from the "away_qq" key of setAwayQQ, so both values can
     * sit in extra together; setWeiXin likewise differs from setAwayWeiXin.
     */
    public void setQQ(String qq) {
        extra = DataUtils.putIntoTag(extra, "qq", qq);
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    /**
     * Replaces the whole space-joined string that addTag builds; after setTag(null) the next
     * addTag starts a fresh list.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeiXin(String weixin) {
        extra = DataUtils.putIntoTag(extra, "weixin", weixin);
    }

    /**
     * Lists most fields; creator, extra, subjectType and _sys are left out, so contact values kept
     * in extra never appear in the output.
     */
    @Override
    public String toString() {
        String s = "CreateEditMatchParam{" +
                "homeId='" + homeId + '\'' +
                ", awayId='" + awayId + '\'' +
                ", planStartTime=" + planStartTime +
                ", planEndTime=" + planEndTime +
                ", homeAdmin='" + homeAdmin + '\'' +
                ", awayAdmin='" + awayAdmin + '\'' +
                ", fee=" + fee +
                ", feeType=" + feeType +
                ", homeUniform=" + homeUniform +
                ", awayUniform=" + awayUniform +
                ", gameRule=" + gameRule +
                ", gameType=" + gameType +
                ", siteId=" + siteId +
                ", groundId=" + groundId +
                ", areaCode='" + areaCode + '\'' +
                ", longLat='" + longLat + '\'' +
                ", homeName='" + homeName + '\'' +
                ", awayName='" + awayName + '\'' +
                ", siteName='" + siteName + '\'' +
                ", remark='" + remark + '\'' +
                ", gameId='" + gameId + '\'' +
                ", admin='" + admin + '\'' +
                ", teamId='" + teamId + '\'' +
                ", homeBadge='" + homeBadge + '\'' +
                ", awayBadge='" + awayBadge + '\'' +
                ", homeGameFlag=" + homeGameFlag +
                ", awayGameFlag=" + awayGameFlag +
                ", type='" + type + '\'' +
                ", tag='" + tag + '\'' +
                ", name='" + name + '\'' +
                ", poster='" + poster + '\'' +
                ", applyStartTime=" + applyStartTime +
                ", applyEndTime=" + applyEndTime +
                ", applyLimit=" + applyLimit +
                ", homeAdminPhone='" + homeAdminPhone + '\'' +
                ", awayAdminPhone='" + awayAdminPhone + '\'' +
                '}';
        return s;
    }

}
