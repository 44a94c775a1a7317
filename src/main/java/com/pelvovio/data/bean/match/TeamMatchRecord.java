/*
 * Holds one user's record from a team match: who it belongs to (id, user, team, shirt number,
 * game), when it started and was uploaded, movement figures such as distance, speeds, calories and
 * max surging run, and links to charts and data. Callers read it through the IMatchRecord and
 * IUserRecord getters and fill it through the setters or the all-field constructor. Android
 * components pass it between each other as a Parcelable. writeToParcel and the Parcel constructor
 * handle the same 22 fields in the same order, so the two must always change together. Fields with
 * HZHField annotations are tagged with snake_case names such as start_time and team_no.
 */
package com.pelvovio.data.bean.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.utils.HZHField;
import com.telnevan.model.utils.HZHIgnore;
import com.pelvovio.data.bean.IUserRecord;

public class TeamMatchRecord implements IMatchRecord, IUserRecord {
    /**
     * Rebuilds records from a Parcel through the protected Parcel constructor; newArray only
     * allocates an array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<TeamMatchRecord> CREATOR = new Parcelable.Creator<TeamMatchRecord>() {
        @Override
        public TeamMatchRecord createFromParcel(Parcel parcel) {
            return new TeamMatchRecord(parcel);
        }

        @Override
        public TeamMatchRecord[] newArray(int size) {
            return new TeamMatchRecord[size];
        }
    };
    /**
     * Free-form attachment for callers; it is transient and writeToParcel never writes it, so a
     * record rebuilt from a Parcel has extra set to null.
     */
    @HZHIgnore
    private transient Object extra;
    protected String name;//用户名字
    protected String nickname;//用户昵称
    @HZHField("start_time")
    protected long startTime;//开始时间
    @HZHField("upload_time")
    protected long uploadTime;//成绩上传时间
    protected long distance;//跑动总距离
    @HZHField("average_velocity")
    protected int averageVelocity;//平均速度
    @HZHField("max_velocity")
    protected int maxVelocity;//最大速度
    protected int calories;//消耗卡路里
    @HZHField("max_surging_run")
    protected int maxSurgingRun;//最大冲刺跑
    @HZHField("velocity_chart_url")
    protected String velocityChartUrl;//速度图
    @HZHField("range_chart_url")
    protected String rangeChartUrl;//热区图
    @HZHField("data_url")
    protected String dataUrl;//数据
    @HZHField("device_id")
    protected long deviceId;//物理设备ID
    @HZHField("ground_id")
    protected long groundId;//物理场地ID
    protected long id;

    @HZHField("user_id")
    protected String userId;
    protected int status;//状态
    @HZHField("team_id")
    protected String teamId;
    @HZHField("team_position")
    protected String teamPosition;
    /**
     * Shirt number tagged team_no; getJerseyNumber and getShirtNum both read it, and setJerseyNum
     * and setShirtNum both write it.
     */
    @HZHField("team_no")
    protected String shirtNum;
    @HZHField("game_id")
    protected String gameId;
    protected int duration;//时长

    /**
     * Leaves every field at its Java default (0 or null), for callers that fill the record through
     * the setters.
     */
    public TeamMatchRecord() {
    }

    /**
     * Sets every field except extra; the parameter order (id, name, nickname, distance, startTime,
     * uploadTime, ...) follows the Parcel order, not the order the fields are declared in.
     */
    public TeamMatchRecord(long id, String name, String nickname, long distance, long startTime, long uploadTime, int averageVelocity, int maxVelocity, int calories, int maxSurgingRun, String velocityChartUrl, String rangeChartUrl, String dataUrl, long deviceId, long groundId, String userId, int status, String teamId, String teamPosition, String shirtNum, String gameId, int duration) {
        this.id = id;
        this.name = name;
        this.nickname = nickname;
        this.distance = distance;
        this.startTime = startTime;
        this.uploadTime = uploadTime;
        this.averageVelocity = averageVelocity;
        this.maxVelocity = maxVelocity;
        this.calories = calories;
        this.maxSurgingRun = maxSurgingRun;
        this.velocityChartUrl = velocityChartUrl;
        this.rangeChartUrl = rangeChartUrl;
        this.dataUrl = dataUrl;
        this.deviceId = deviceId;
        this.groundId = groundId;
        this.userId = userId;
        this.status = status;
        this.teamId = teamId;
        this.teamPosition = teamPosition;
        this.shirtNum = shirtNum;
        this.gameId = gameId;
        this.duration = duration;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so reading one out of step would shift every later value, for example a long read
     * where an int was written.
     */
    protected TeamMatchRecord(Parcel in) {
        id = in.readLong();
        name = in.readString();
        nickname = in.readString();
        distance = in.readLong();
        startTime = in.readLong();
        uploadTime = in.readLong();
        averageVelocity = in.readInt();
        maxVelocity = in.readInt();
        calories = in.readInt();
        maxSurgingRun = in.readInt();
        velocityChartUrl = in.readString();
        rangeChartUrl = in.readString();
        dataUrl = in.readString();
        deviceId = in.readLong();
        groundId = in.readLong();
        userId = in.readString();
        status = in.readInt();
        teamId = in.readString();
        teamPosition = in.readString();
        shirtNum = in.readString();
        gameId = in.readString();
        duration = in.readInt();
    }

    /**
     * Returns 0 because no field is a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getAverageVelocity() {
        return averageVelocity;
    }

    @Override
    public int getCalories() {
        return calories;
    }

    @Override
    public String getDataUrl() {
        return dataUrl;
    }


    public long getDeviceId() {
        return deviceId;
    }

    @Override
    public long getDistance() {
        return distance;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    public Object getExtra() {
        return extra;
    }

    @Override
    public String getGameId() {
        return gameId;
    }

    @Override
    public long getGroundId() {
        return groundId;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getJerseyNumber() {
        return shirtNum;
    }

    /**
     * Delegates to getMaxSurgingRun rather than reading the field, so a subclass that overrides
     * getMaxSurgingRun changes both results.
     */
    @Override
    public int getMaxRush() {
        return getMaxSurgingRun();
    }

    public int getMaxSurgingRun() {
        return maxSurgingRun;
    }

    @Override
    public int getMaxVelocity() {
        return maxVelocity;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public String getRangeChartUrl() {
        return rangeChartUrl;
    }

    /**
     * 记录类型
     */
    @Override
    public int getRecordType() {
        // Returns the same constant for every instance, whatever the field values are.
        return 1;
    }

    /**
     * Reports the owner through getUserId, so it follows whatever userId holds, including null.
     */
    @Override
    public String getRecordUserId() {
        return getUserId();
    }

    public String getShirtNum() {
        return shirtNum;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String getTeamId() {
        return teamId;
    }

    public String getTeamPosition() {
        return teamPosition;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getVelocityChartUrl() {
        return velocityChartUrl;
    }

    public void setAverageVelocity(int averageVelocity) {
        this.averageVelocity = averageVelocity;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGroundId(long groundId) {
        this.groundId = groundId;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Writes the same shirtNum field as setShirtNum, so either setter has the same effect.
     */
    public void setJerseyNum(String shirtNum) {
        this.shirtNum = shirtNum;
    }

    public void setMaxSurgingRun(int maxSurgingRun) {
        this.maxSurgingRun = maxSurgingRun;
    }

    public void setMaxVelocity(int maxVelocity) {
        this.maxVelocity = maxVelocity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRangeChartUrl(String rangeChartUrl) {
        this.rangeChartUrl = rangeChartUrl;
    }

    public void setShirtNum(String shirtNum) {
        this.shirtNum = shirtNum;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTeamPosition(String teamPosition) {
        this.teamPosition = teamPosition;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVelocityChartUrl(String velocityChartUrl) {
        this.velocityChartUrl = velocityChartUrl;
    }

    /**
     * Joins field values into one line for logging; strings are wrapped in single quotes, and null
     * strings print as null.
     */
    @Override
    public String toString() {
        return "MatchRecordDetailInfo{" +
                "averageVelocity=" + averageVelocity +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                ", distance=" + distance +
                ", startTime=" + startTime +
                ", uploadTime=" + uploadTime +
                ", maxVelocity=" + maxVelocity +
                ", calories=" + calories +
                ", maxSurgingRun=" + maxSurgingRun +
                ", velocityChartUrl='" + velocityChartUrl + '\'' +
                ", rangeChartUrl='" + rangeChartUrl + '\'' +
                ", dataUrl='" + dataUrl + '\'' +
                ", deviceId=" + deviceId +
                ", groundId=" + groundId +
                ", userId='" + userId + '\'' +
                ", status=" + status +
                ", teamId='" + teamId + '\'' +
                ", teamPosition='" + teamPosition + '\'' +
                ", shirtNum='" + shirtNum + '\'' +
                ", gameId='" + gameId + '\'' +
                '}';
    }

    /**
     * Writes the 22 fields in the order the Parcel constructor reads them; extra and flags are not
     * used, and a new field must go at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeString(nickname);
        parcel.writeLong(distance);
        parcel.writeLong(startTime);
        parcel.writeLong(uploadTime);
        parcel.writeInt(averageVelocity);
        parcel.writeInt(maxVelocity);
        parcel.writeInt(calories);
        parcel.writeInt(maxSurgingRun);
        parcel.writeString(velocityChartUrl);
        parcel.writeString(rangeChartUrl);
        parcel.writeString(dataUrl);
        parcel.writeLong(deviceId);
        parcel.writeLong(groundId);
        parcel.writeString(userId);
        parcel.writeInt(status);
        parcel.writeString(teamId);
        parcel.writeString(teamPosition);
        parcel.writeString(shirtNum);
        parcel.writeString(gameId);
        parcel.writeInt(duration);
    }


}
