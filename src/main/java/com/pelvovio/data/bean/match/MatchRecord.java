/*
 * Holds one recorded match's figures (distance, timing, velocities, calories, rush and chart and
 * data URLs) and exposes them through the IMatchRecord getters. An instance can be built empty,
 * from an id alone, from every field at once, by copying a TeamMatchRecord in valueOf, or rebuilt
 * from a Parcel through CREATOR. The Parcel constructor and writeToParcel must stay in the same
 * field order, since the parcel carries no field names. The user id lives outside that set: it is
 * filled only by setUserId, and none of the constructors, valueOf or the parcel carry it.
 */
package com.pelvovio.data.bean.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.utils.HZHField;

public class MatchRecord implements IMatchRecord {
    private long id;
    private String name;
    private long distance;
    @HZHField("upload_time")
    private long uploadTime;
    @HZHField("start_time")
    private long startTime;
    private int duration;
    @HZHField("average_velocity")
    private int averageVelocity;
    @HZHField("max_velocity")
    private int maxVelocity;
    private int calories;
    @HZHField("max_rush")
    private int maxRush;
    @HZHField("velocity_chart_url")
    private String velocityChartUrl;
    @HZHField("range_chart_url")
    private String rangeChartUrl;
    @HZHField("data_url")
    private String dataUrl;
    @HZHField("ground_id")
    private long groundId;
    @HZHField("game_id")
    private String gameId;
    /**
     * Null until setUserId is called; it is not written to or read from the parcel, so a record
     * passed through a Parcel comes back with a null user id.
     */
    private String mUserId;

    public MatchRecord() {
    }

    public MatchRecord(long id) {
        this.id = id;
    }

    /**
     * Sets every field except mUserId, which stays null.
     */
    public MatchRecord(long id, String name, long distance, long uploadTime, long startTime, int duration, int averageVelocity,
                       int maxVelocity, int calories, int maxRush, String velocityChartUrl, String rangeChartUrl, String dataUrl,
                       long groundId, String gameId) {
        this.id = id;
        this.name = name;
        this.distance = distance;
        this.uploadTime = uploadTime;
        this.startTime = startTime;
        this.duration = duration;
        this.averageVelocity = averageVelocity;
        this.maxVelocity = maxVelocity;
        this.calories = calories;
        this.maxRush = maxRush;
        this.velocityChartUrl = velocityChartUrl;
        this.rangeChartUrl = rangeChartUrl;
        this.dataUrl = dataUrl;
        this.groundId = groundId;
        this.gameId = gameId;
    }

    /**
     * Copies all fifteen parcelled fields from the team record one setter at a time; the user id
     * is not copied, so the result has a null mUserId until setUserId is called.
     */
    public static MatchRecord valueOf(TeamMatchRecord record) {
        MatchRecord matchRecord = new MatchRecord();

        matchRecord.setAverageVelocity(record.getAverageVelocity());
        matchRecord.setCalories(record.getCalories());
        matchRecord.setDataUrl(record.getDataUrl());
        matchRecord.setDistance(record.getDistance());
        matchRecord.setDuration(record.getDuration());
        matchRecord.setGameId(record.getGameId());
        matchRecord.setGroundId(record.getGroundId());
        matchRecord.setId(record.getId());
        matchRecord.setMaxRush(record.getMaxRush());
        matchRecord.setMaxVelocity(record.getMaxVelocity());
        matchRecord.setName(record.getName());
        matchRecord.setRangeChartUrl(record.getRangeChartUrl());
        matchRecord.setStartTime(record.getStartTime());
        matchRecord.setUploadTime(record.getUploadTime());
        matchRecord.setVelocityChartUrl(record.getVelocityChartUrl());

        return matchRecord;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (long, string, three longs, five
     * ints, three strings, long, string); reordering either side shifts every later value into the
     * wrong field.
     */
    protected MatchRecord(Parcel in) {
        id = in.readLong();
        name = in.readString();
        distance = in.readLong();
        uploadTime = in.readLong();
        startTime = in.readLong();
        duration = in.readInt();
        averageVelocity = in.readInt();
        maxVelocity = in.readInt();
        calories = in.readInt();
        maxRush = in.readInt();
        velocityChartUrl = in.readString();
        rangeChartUrl = in.readString();
        dataUrl = in.readString();
        groundId = in.readLong();
        gameId = in.readString();
    }

    /**
     * Lets Android rebuild MatchRecord instances, and arrays of them, from a Parcel by delegating
     * to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<MatchRecord> CREATOR = new Parcelable.Creator<MatchRecord>() {
        @Override
        public MatchRecord createFromParcel(Parcel in) {
            return new MatchRecord(in);
        }

        @Override
        public MatchRecord[] newArray(int size) {
            return new MatchRecord[size];
        }
    };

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

    @Override
    public long getDistance() {
        return distance;
    }

    @Override
    public int getDuration() {
        return duration;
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

    /**
     * This record type has no jersey number, so the interface method always returns null.
     */
    @Override
    public String getJerseyNumber() {
        return null;
    }

    @Override
    public int getMaxRush() {
        return maxRush;
    }

    @Override
    public int getMaxVelocity() {
        return maxVelocity;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getRangeChartUrl() {
        return rangeChartUrl;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    /**
     * Always null here; no team id is stored on this record.
     */
    @Override
    public String getTeamId() {
        return null;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    @Override
    public String getUserId() {
        return mUserId;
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

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    public void setMaxRush(int maxRush) {
        this.maxRush = maxRush;
    }

    public void setMaxVelocity(int maxVelocity) {
        this.maxVelocity = maxVelocity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRangeChartUrl(String rangeChartUrl) {
        this.rangeChartUrl = rangeChartUrl;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public void setVelocityChartUrl(String velocityChartUrl) {
        this.velocityChartUrl = velocityChartUrl;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fifteen fields in the order the Parcel constructor reads them; mUserId is left out,
     * and any field added here must be read back at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(distance);
        dest.writeLong(uploadTime);
        dest.writeLong(startTime);
        dest.writeInt(duration);
        dest.writeInt(averageVelocity);
        dest.writeInt(maxVelocity);
        dest.writeInt(calories);
        dest.writeInt(maxRush);
        dest.writeString(velocityChartUrl);
        dest.writeString(rangeChartUrl);
        dest.writeString(dataUrl);
        dest.writeLong(groundId);
        dest.writeString(gameId);
    }
}
