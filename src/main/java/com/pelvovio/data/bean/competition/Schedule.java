/*
 * Data bean for one scheduled match: its session, home and away teams, score summary, start time,
 * venue, status and round. The class is Parcelable, so writeToParcel and the Parcel constructor
 * must handle the same twenty fields, with matching types, in the same order. compareTo orders
 * schedules by round, so a list of them can be sorted directly. isFinished and isInitialized test
 * status against the STATUS_ constants.
 */
package com.pelvovio.data.bean.competition;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.telnevan.model.utils.HZHField;

public class Schedule implements Parcelable, Comparable<Schedule> {
    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
    /**
     * A new instance starts with status 0, equal to STATUS_IDLE, so neither isFinished nor
     * isInitialized is true until status is set.
     */
    public static final int STATUS_IDLE = 0;// 未初始化
    public static final int STATUS_INITIALIZED = 1;// 已初始化, 未结束
    public static final int STATUS_FINISHED = 2;// 已结束

    private long id;  // 比赛id
    @HZHField("session_id")
    private long sessionId; // 赛季id
    @HZHField("target_id")
    private long targetId;
    @HZHField("home_id")
    private String homeId; // 主队id
    @HZHField("home_name")
    private String homeName; // 主队名称
    @HZHField("home_badge")
    private String homeBadge; // 主队logo
    @HZHField("away_id")
    private String awayId; // 客队id
    @HZHField("away_name")
    private String awayName; // 客队名称
    @HZHField("away_badge")
    private String awayBadge; // 客队logo
    private String score; // 比分摘要
    @HZHField("start_time")
    private long startTime; // 比赛时间
    private String location; // 比赛地点名称
    @HZHField("site_id")
    private long siteId; // 比赛地点id
    @HZHField("game_id")
    private String gameId; // 比赛编号
    private int status; // 赛程状态
    private int result; // 结果
    private int round; // 赛程轮次
    /**
     * index is an int kept apart from the String gameId; compareTo looks at neither.
     */
    private int index; // 比赛编号
    private String tag; // 特殊标记
    private String remark; // 备注

    public Schedule() {
    }

    /**
     * Reads each field with the same type and in the same order used by writeToParcel; swapping
     * two reads, or reading a long where an int was written, misaligns every later field.
     * readString returns null where a null String was written.
     */
    protected Schedule(Parcel in) {
        id = in.readLong();
        sessionId = in.readLong();
        targetId = in.readLong();
        homeId = in.readString();
        homeName = in.readString();
        homeBadge = in.readString();
        awayId = in.readString();
        awayName = in.readString();
        awayBadge = in.readString();
        score = in.readString();
        startTime = in.readLong();
        location = in.readString();
        siteId = in.readLong();
        gameId = in.readString();
        status = in.readInt();
        result = in.readInt();
        round = in.readInt();
        index = in.readInt();
        tag = in.readString();
        remark = in.readString();
    }

    /**
     * 按轮次从小到大排列
     */
    @Override
    public int compareTo(@NonNull Schedule another) {
        // Subtracts the rounds: round 3 against round 5 gives -2, so the round 3 match comes
        // first. Equal rounds give 0, and index is not used to break the tie.
        return getRound() - another.getRound();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAwayBadge() {
        return awayBadge;
    }

    public String getAwayId() {
        return awayId;
    }

    public String getAwayName() {
        return awayName;
    }

    public String getGameId() {
        return gameId;
    }

    public String getHomeBadge() {
        return homeBadge;
    }

    public String getHomeId() {
        return homeId;
    }

    public String getHomeName() {
        return homeName;
    }

    public long getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getLocation() {
        return location;
    }

    public String getRemark() {
        return remark;
    }

    public int getResult() {
        return result;
    }

    public int getRound() {
        return round;
    }

    public String getScore() {
        return score;
    }

    public long getSessionId() {
        return sessionId;
    }

    public long getSiteId() {
        return siteId;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public long getTargetId() {
        return targetId;
    }

    public boolean isFinished() {
        // Only STATUS_FINISHED gives true; STATUS_IDLE, STATUS_INITIALIZED and any other value
        // give false.
        return status == STATUS_FINISHED;
    }

    public boolean isInitialized() {
        // True only for STATUS_INITIALIZED, so a finished schedule is not reported as initialized.
        return status == STATUS_INITIALIZED;
    }

    public void setAwayBadge(String awayBadge) {
        this.awayBadge = awayBadge;
    }

    public void setAwayId(String awayId) {
        this.awayId = awayId;
    }

    public void setAwayName(String awayName) {
        this.awayName = awayName;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setHomeBadge(String homeBadge) {
        this.homeBadge = homeBadge;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout read back by the Parcel constructor; a new field
        // has to be added at the same position in both.
        dest.writeLong(id);
        dest.writeLong(sessionId);
        dest.writeLong(targetId);
        dest.writeString(homeId);
        dest.writeString(homeName);
        dest.writeString(homeBadge);
        dest.writeString(awayId);
        dest.writeString(awayName);
        dest.writeString(awayBadge);
        dest.writeString(score);
        dest.writeLong(startTime);
        dest.writeString(location);
        dest.writeLong(siteId);
        dest.writeString(gameId);
        dest.writeInt(status);
        dest.writeInt(result);
        dest.writeInt(round);
        dest.writeInt(index);
        dest.writeString(tag);
        dest.writeString(remark);
    }
}
