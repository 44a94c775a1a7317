/*
 * Carries one competition session's descriptive data, such as dates, area, organizers, poster,
 * counts and round progress, and moves it across an Android Parcel. The Parcel constructor and
 * writeToParcel handle all 28 fields in declaration order, and the two must stay aligned field by
 * field. Type tells league from cup through isLeague and isCup, and getPosterArray derives an
 * array from the poster string on each call. Fields with an HZHField annotation pair each
 * camelCase field with a snake_case name.
 */
package com.pelvovio.data.bean.competition;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.utils.HZHField;
import com.torletor.utils.DataUtils;

public class Session implements Parcelable {

    /**
     * Named codes for status; the finished code is 4, not 3. Section keeps its own status numbers,
     * where 1 means busy and 2 finished, so the two classes do not share these values.
     */
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_BUSY = 2;
    public static final int STATUS_FINISHED = 4;
    /**
     * Rebuilds a Session through the Parcel constructor; newArray only allocates, leaving each
     * slot null.
     */
    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
    /**
     * This class defines no equals or hashCode, so unlike Section two copies with the same id are
     * distinct objects to collections.
     */
    private long id;
    @HZHField("league_id")
    private long leagueId;
    private String name;
    @HZHField("start_date")
    private String startDate;
    @HZHField("end_date")
    private String endDate;
    /**
     * areaLevel is an int code while areaCode and area are free strings; nothing here checks that
     * they agree.
     */
    @HZHField("area_level")
    private int areaLevel;
    @HZHField("area_code")
    private String areaCode;
    /**
     * level, rank, rule and hot are plain ints with no named codes in this class.
     */
    private int level;
    private int rank;
    private int rule;
    private int type;
    private int status;
    @HZHField("team_count")
    private int teamCount;
    @HZHField("cyclic_count")
    private int cyclicCount;
    private String description;
    private String area;
    private String website;
    private String hosts;
    private String organizers;
    private String sponsors;
    /**
     * Raw poster string; getPosterArray splits it through DataUtils, and no derived value is
     * cached, so setPoster needs no extra step.
     */
    private String poster;
    @HZHField("stage_count")
    private int stageCount;
    @HZHField("banner_id")
    private String bannerId;
    private int hot;
    @HZHField("round_count")
    private int roundCount;
    @HZHField("current_round")
    private int currentRound;
    private String tag;
    private String remark;

    public Session() {
    }

    /**
     * Must read in the very order writeToParcel writes; inserting, removing or reordering one line
     * shifts every later read, e.g. moving rank before level would swap those two ints silently.
     */
    protected Session(Parcel in) {
        this.id = in.readLong();
        this.leagueId = in.readLong();
        this.name = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.areaLevel = in.readInt();
        this.areaCode = in.readString();
        this.level = in.readInt();
        this.rank = in.readInt();
        this.rule = in.readInt();
        this.type = in.readInt();
        this.status = in.readInt();
        this.teamCount = in.readInt();
        this.cyclicCount = in.readInt();
        this.description = in.readString();
        this.area = in.readString();
        this.website = in.readString();
        this.hosts = in.readString();
        this.organizers = in.readString();
        this.sponsors = in.readString();
        this.poster = in.readString();
        this.stageCount = in.readInt();
        this.bannerId = in.readString();
        this.hot = in.readInt();
        this.roundCount = in.readInt();
        this.currentRound = in.readInt();
        this.tag = in.readString();
        this.remark = in.readString();
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getArea() {
        return area;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public int getAreaLevel() {
        return areaLevel;
    }

    public String getBannerId() {
        return bannerId;
    }

    public int getCurrentRound() {
        return currentRound;
    }

    public int getCyclicCount() {
        return cyclicCount;
    }

    public String getDescription() {
        return description;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getHosts() {
        return hosts;
    }

    public int getHot() {
        return hot;
    }

    public long getId() {
        return id;
    }

    public long getLeagueId() {
        return leagueId;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getOrganizers() {
        return organizers;
    }

    public String getPoster() {
        return poster;
    }

    /**
     * Computed on every call from poster rather than stored, so it always reflects the latest
     * setPoster.
     */
    public String[] getPosterArray() {
        return DataUtils.splitPoster(poster);
    }

    public int getRank() {
        return rank;
    }

    public String getRemark() {
        return remark;
    }

    public int getRoundCount() {
        return roundCount;
    }

    public int getRule() {
        return rule;
    }

    public String getSponsors() {
        return sponsors;
    }

    public int getStageCount() {
        return stageCount;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public int getTeamCount() {
        return teamCount;
    }

    public int getType() {
        return type;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * Type 2 means cup and 1 means league; any other value makes both checks false.
     */
    public boolean isCup() {
        return 2 == type;
    }

    public boolean isLeague() {
        return 1 == type;
    }

    /**
     * Setters store values unchecked: strings may be null and ints may fall outside any code
     * listed above.
     */
    public void setArea(String area) {
        this.area = area;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setAreaLevel(int areaLevel) {
        this.areaLevel = areaLevel;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    /**
     * currentRound and roundCount are stored independently; nothing keeps currentRound within
     * roundCount.
     */
    public void setCurrentRound(int currentRound) {
        this.currentRound = currentRound;
    }

    public void setCyclicCount(int cyclicCount) {
        this.cyclicCount = cyclicCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setHosts(String hosts) {
        this.hosts = hosts;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLeagueId(long leagueId) {
        this.leagueId = leagueId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrganizers(String organizers) {
        this.organizers = organizers;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoundCount(int roundCount) {
        this.roundCount = roundCount;
    }

    public void setRule(int rule) {
        this.rule = rule;
    }

    public void setSponsors(String sponsors) {
        this.sponsors = sponsors;
    }

    public void setStageCount(int stageCount) {
        this.stageCount = stageCount;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTeamCount(int teamCount) {
        this.teamCount = teamCount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Strings go through writeString, which carries null as well as text, so null fields survive
     * the trip; the order here is the contract the Parcel constructor reads by.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.leagueId);
        dest.writeString(this.name);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeInt(this.areaLevel);
        dest.writeString(this.areaCode);
        dest.writeInt(this.level);
        dest.writeInt(this.rank);
        dest.writeInt(this.rule);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeInt(this.teamCount);
        dest.writeInt(this.cyclicCount);
        dest.writeString(this.description);
        dest.writeString(this.area);
        dest.writeString(this.website);
        dest.writeString(this.hosts);
        dest.writeString(this.organizers);
        dest.writeString(this.sponsors);
        dest.writeString(this.poster);
        dest.writeInt(this.stageCount);
        dest.writeString(this.bannerId);
        dest.writeInt(this.hot);
        dest.writeInt(this.roundCount);
        dest.writeInt(this.currentRound);
        dest.writeString(this.tag);
        dest.writeString(this.remark);
    }
}
