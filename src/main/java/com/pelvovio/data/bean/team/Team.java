/*
 * Holds a team's profile, administrators, home site, uniform values and win, draw and lose values,
 * and moves them between Android components as a Parcelable. Static helpers turn a team id into a
 * group id, and check one, in a single fixed scope through BaseUser. isAdmin searches the one
 * admin string for a user id as a whole token. The full constructor, the Parcel constructor and
 * writeToParcel all list the same twenty-five fields in the same order.
 */
package com.pelvovio.data.bean.team;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.user.BaseUser;

/**
 * A team; also the entity of table TEAM (TeamDao), keyed by id.
 */
public class Team implements Parcelable {

    /**
     * createGroupId and isGroupId both pass this one scope string to BaseUser, so they always
     * agree on it.
     */
    private static final String GROUP_SCOPE = "team";

    private String id;
    private String name;
    private String badge;
    private String creator;
    @HZHField("create_time")
    private long createTime;
    /**
     * One string holds every administrator id, and isAdmin scans it as-is without splitting it.
     */
    private String admin;
    private String captain;
    @HZHField("captain_name")
    private String captainName;
    @HZHField("area_code")
    private String areaCode;
    /**
     * The location is kept as a single string annotated long_lat and is not split into parts here.
     */
    @HZHField("long_lat")
    private String longLat;
    @HZHField("site_id")
    private long siteId;
    @HZHField("site_name")
    private String siteName;
    @HZHField("home_uniform")
    private int homeUniform;
    @HZHField("away_uniform")
    private int awayUniform;
    @HZHField("establishment_time")
    private long establishmentTime;
    private String introduction;
    /**
     * Named teamNumber here, but annotated as member_count.
     */
    @HZHField("member_count")
    private int teamNumber;
    @HZHField("team_type")
    private int teamType;
    private String tag;
    @HZHField("invitation_code")
    private String invitationCode;
    /**
     * win, draw and lose are strings, while count is an int.
     */
    private String win;
    private String draw;
    private String lose;
    private int count;
    private String home;

    public Team() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getCaptain() {
        return captain;
    }

    public void setCaptain(String captain) {
        this.captain = captain;
    }

    public String getCaptainName() {
        return captainName;
    }

    public void setCaptainName(String captainName) {
        this.captainName = captainName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getLongLat() {
        return longLat;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public int getHomeUniform() {
        return homeUniform;
    }

    public void setHomeUniform(int homeUniform) {
        this.homeUniform = homeUniform;
    }

    public int getAwayUniform() {
        return awayUniform;
    }

    public void setAwayUniform(int awayUniform) {
        this.awayUniform = awayUniform;
    }

    public long getEstablishmentTime() {
        return establishmentTime;
    }

    public void setEstablishmentTime(long establishmentTime) {
        this.establishmentTime = establishmentTime;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getTeamNumber() {
        return teamNumber;
    }

    public void setTeamNumber(int teamNumber) {
        this.teamNumber = teamNumber;
    }

    public int getTeamType() {
        return teamType;
    }

    public void setTeamType(int teamType) {
        this.teamType = teamType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public String getWin() {
        return win;
    }

    public void setWin(String win) {
        this.win = win;
    }

    public String getDraw() {
        return draw;
    }

    public void setDraw(String draw) {
        this.draw = draw;
    }

    public String getLose() {
        return lose;
    }

    public void setLose(String lose) {
        this.lose = lose;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    /**
     * The chat group (and feed owner) of a team is the team id in the "team" scope, e.g. "team_12".
     */
    public static String createGroupId(String teamId) {
        return BaseUser.createGroupId(teamId, GROUP_SCOPE);
    }

    public static boolean isGroupId(String id) {
        // Checks an id against the same scope constant that createGroupId uses.
        return BaseUser.isGroup(id, GROUP_SCOPE);
    }

    public String getGroupId() {
        // The group id is built from the current id on every call, so setId changes what this
        // returns.
        return createGroupId(id);
    }

    /**
     * admin holds the id of each administrator of the team.
     */
    public boolean isAdmin(String userId) {
        // A null or empty userId, or a null admin, returns false at once. The admin check must
        // come here because containsId calls indexOf on the list.
        return !TextUtils.isEmpty(userId) && admin != null && containsId(admin, userId);
    }

    /**
     * Finds id as a whole token: a hit counts only if the characters on both sides are not letters
     * or digits. For example, in the list "12,345" the id "345" matches but "34" does not, because
     * a '5' follows it.
     */
    private static boolean containsId(String list, String id) {
        int from = 0;
        int i;
        // indexOf returns -1 once no occurrence remains at or after from, and that ends the loop.
        while ((i = list.indexOf(id, from)) >= 0) {
            int end = i + id.length();
            boolean startOk = i == 0 || !Character.isLetterOrDigit(list.charAt(i - 1));
            // A hit that ends at the end of the list needs nothing after it.
            boolean endOk = end == list.length() || !Character.isLetterOrDigit(list.charAt(end));
            if (startOk && endOk) {
                return true;
            }
            // The search resumes one past the hit, not past its end, so overlapping text is
            // checked again. For example, searching "12,1212,12" wait
            from = i + 1;
        }
        // Returns false when no whole-token hit was found, including when id never appears at all.
        return false;
    }

    /**
     * Sets all twenty-five fields in the same order the Parcel uses. Several neighbouring
     * parameters share a type, so swapped arguments would still compile.
     */
    public Team(String id, String name, String badge, String creator, long createTime, String admin, String captain, String captainName, String areaCode, String longLat, long siteId, String siteName, int homeUniform, int awayUniform, long establishmentTime, String introduction, int teamNumber, int teamType, String tag, String invitationCode, String win, String draw, String lose, int count, String home) {
        this.id = id;
        this.name = name;
        this.badge = badge;
        this.creator = creator;
        this.createTime = createTime;
        this.admin = admin;
        this.captain = captain;
        this.captainName = captainName;
        this.areaCode = areaCode;
        this.longLat = longLat;
        this.siteId = siteId;
        this.siteName = siteName;
        this.homeUniform = homeUniform;
        this.awayUniform = awayUniform;
        this.establishmentTime = establishmentTime;
        this.introduction = introduction;
        this.teamNumber = teamNumber;
        this.teamType = teamType;
        this.tag = tag;
        this.invitationCode = invitationCode;
        this.win = win;
        this.draw = draw;
        this.lose = lose;
        this.count = count;
        this.home = home;
    }

    /**
     * Reads in exactly writeToParcel's order. The three longs are createTime, siteId and
     * establishmentTime, and the five ints are the two uniforms, teamNumber, teamType and count.
     */
    protected Team(Parcel in) {
        id = in.readString();
        name = in.readString();
        badge = in.readString();
        creator = in.readString();
        createTime = in.readLong();
        admin = in.readString();
        captain = in.readString();
        captainName = in.readString();
        areaCode = in.readString();
        longLat = in.readString();
        siteId = in.readLong();
        siteName = in.readString();
        homeUniform = in.readInt();
        awayUniform = in.readInt();
        establishmentTime = in.readLong();
        introduction = in.readString();
        teamNumber = in.readInt();
        teamType = in.readInt();
        tag = in.readString();
        invitationCode = in.readString();
        win = in.readString();
        draw = in.readString();
        lose = in.readString();
        count = in.readInt();
        home = in.readString();
    }

    /**
     * Returning 0 means no file descriptors are among the written values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be written here and read at the matching place in Team(Parcel); otherwise
     * every later field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(badge);
        dest.writeString(creator);
        dest.writeLong(createTime);
        dest.writeString(admin);
        dest.writeString(captain);
        dest.writeString(captainName);
        dest.writeString(areaCode);
        dest.writeString(longLat);
        dest.writeLong(siteId);
        dest.writeString(siteName);
        dest.writeInt(homeUniform);
        dest.writeInt(awayUniform);
        dest.writeLong(establishmentTime);
        dest.writeString(introduction);
        dest.writeInt(teamNumber);
        dest.writeInt(teamType);
        dest.writeString(tag);
        dest.writeString(invitationCode);
        dest.writeString(win);
        dest.writeString(draw);
        dest.writeString(lose);
        dest.writeInt(count);
        dest.writeString(home);
    }

    /**
     * Android uses CREATOR to rebuild a Team, or an array of Teams, from a Parcel.
     */
    public static final Creator<Team> CREATOR = new Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel source) {
            return new Team(source);
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };

}
