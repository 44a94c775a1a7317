/*
 * Holds one team's statistics for one game (goals, shots, possession, distance, passes, tackles)
 * and carries them across a Parcel. Every value, counts included, is kept as a String exactly as
 * set, with no parsing or range checks. The Parcel constructor and writeToParcel must read and
 * write the eleven strings in the same order, because the parcel stores only the values.
 */
package com.pelvovio.data.bean.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.utils.HZHField;

public class MatchStats implements Parcelable {

    @HZHField("game_id")
    private String gameId;
    @HZHField("team_id")
    private String teamId;
    /**
     * Kept as text, so callers must convert it before doing arithmetic; a null stays null through
     * the parcel because writeString and readString both handle null.
     */
    private String goals;
    private String shoots;
    /**
     * The Java name differs from the annotated key, so a rename of the field should keep the
     * annotation value "shoots_on_target".
     */
    @HZHField("shoots_on_target")
    private String shootsSucceed;
    @HZHField("possession_time")
    private String possessionTime;
    private String distance;
    /**
     * Same pattern: the field is passSuccess but is tagged "passes_completed", while the plain
     * total is in passes.
     */
    @HZHField("passes_completed")
    private String passSuccess;
    private String passes;
    private String tackles;
    @HZHField("tackles_completed")
    private String tacklesSucceed;

    public MatchStats() {
    }

    /**
     * Reads gameId, teamId, then the nine stat strings in the order writeToParcel writes them; any
     * change to one method needs the same change in the other.
     */
    protected MatchStats(Parcel in) {
        gameId = in.readString();
        teamId = in.readString();
        goals = in.readString();
        shoots = in.readString();
        shootsSucceed = in.readString();
        possessionTime = in.readString();
        distance = in.readString();
        passSuccess = in.readString();
        passes = in.readString();
        tackles = in.readString();
        tacklesSucceed = in.readString();
    }

    /**
     * Rebuilds MatchStats objects and arrays from a Parcel through the protected constructor.
     */
    public static final Creator<MatchStats> CREATOR = new Creator<MatchStats>() {
        @Override
        public MatchStats createFromParcel(Parcel in) {
            return new MatchStats(in);
        }

        @Override
        public MatchStats[] newArray(int size) {
            return new MatchStats[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eleven strings in the order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(gameId);
        parcel.writeString(teamId);
        parcel.writeString(goals);
        parcel.writeString(shoots);
        parcel.writeString(shootsSucceed);
        parcel.writeString(possessionTime);
        parcel.writeString(distance);
        parcel.writeString(passSuccess);
        parcel.writeString(passes);
        parcel.writeString(tackles);
        parcel.writeString(tacklesSucceed);
    }

    public String getDistance() {
        return distance;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGoals() {
        return goals;
    }

    public String getPassSuccess() {
        return passSuccess;
    }

    public String getPasses() {
        return passes;
    }

    public String getPossessionTime() {
        return possessionTime;
    }

    public String getShoots() {
        return shoots;
    }

    public String getShootsSucceed() {
        return shootsSucceed;
    }

    public String getTackles() {
        return tackles;
    }

    public String getTacklesSucceed() {
        return tacklesSucceed;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGoals(String goals) {
        this.goals = goals;
    }

    public void setPassSuccess(String passSuccess) {
        this.passSuccess = passSuccess;
    }

    public void setPasses(String passes) {
        this.passes = passes;
    }

    public void setPossessionTime(String possessionTime) {
        this.possessionTime = possessionTime;
    }

    public void setShoots(String shoots) {
        this.shoots = shoots;
    }

    public void setShootsSucceed(String shootsSucceed) {
        this.shootsSucceed = shootsSucceed;
    }

    public void setTackles(String tackles) {
        this.tackles = tackles;
    }

    public void setTacklesSucceed(String tacklesSucceed) {
        this.tacklesSucceed = tacklesSucceed;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }
}
