/*
 * Contract for one match record as a Parcelable: identity, owner, team and ground, start time and
 * duration, distance, calories, speed and rush figures, and device data and chart URLs.
 */
package com.pelvovio.data.bean.match;

import android.os.Parcelable;

/**
 * 一场比赛的接口
 */
public interface IMatchRecord extends Parcelable {

    public long getId();

    public String getUserId();

    public long getStartTime();

    public int getDuration();

    public long getDistance();

    public int getCalories();//消耗卡路里

    public int getAverageVelocity();

    public int getMaxVelocity();

    public int getMaxRush();

    public String getDataUrl(); // 设备数据

    public String getRangeChartUrl();

    public String getVelocityChartUrl();

    public long getGroundId();

    public String getTeamId();

    public String getGameId();

    public String getJerseyNumber();
}
