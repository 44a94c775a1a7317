/*
 * Carries one set of aggregate playing statistics as plain fields with getters and setters, and is
 * Serializable so it can be passed whole. Fields that carry @HZHField are paired with the
 * snake_case name in the annotation, while assists and goals carry none and go by their field
 * names. Counts are int, and the two running totals are long.
 */
package com.pelvovio.data.bean.others;

import com.telnevan.model.utils.HZHField;

import java.io.Serializable;

public class MatchSummary implements Serializable {

    @HZHField("activity_count")
    private int activityCount;
    private int assists;
    @HZHField("drill_count")
    private int drillCount;
    private int goals;
    @HZHField("match_count")
    private int matchCount;
    @HZHField("max_velocity")
    private int maxVelocity;
    /**
     * Duration and range are summed totals, so they are long rather than int like the counts
     * beside them.
     */
    @HZHField("total_duration")
    private long totalDuration;
    @HZHField("total_range")
    private long totalRange;

    public int getActivityCount() {
        return activityCount;
    }

    public int getAssists() {
        return assists;
    }

    public int getDrillCount() {
        return drillCount;
    }

    public int getGoals() {
        return goals;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public int getMaxVelocity() {
        return maxVelocity;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public long getTotalRange() {
        return totalRange;
    }

    public void setActivityCount(int activityCount) {
        this.activityCount = activityCount;
    }

    public void setAssists(int assists) {
        this.assists = assists;
    }

    public void setDrillCount(int drillCount) {
        this.drillCount = drillCount;
    }

    public void setGoals(int goals) {
        this.goals = goals;
    }

    public void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
    }

    public void setMaxVelocity(int maxVelocity) {
        this.maxVelocity = maxVelocity;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setTotalRange(long totalRange) {
        this.totalRange = totalRange;
    }

    /**
     * Only matchCount, totalRange and totalDuration appear in the text, so the other five fields
     * never show up in log output.
     */
    @Override
    public String toString() {
        return "MatchSummary{" +
                "matchCount=" + matchCount +
                ", totalRange=" + totalRange +
                ", totalDuration=" + totalDuration +
                '}';
    }
}
