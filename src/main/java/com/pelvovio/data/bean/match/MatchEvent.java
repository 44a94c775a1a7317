/*
 * One match event: a time, a type code and an optional text parameter, built from a type alone or
 * parsed from a line.
 */
package com.pelvovio.data.bean.match;

import android.text.TextUtils;

public class MatchEvent {
    //进球事件
    public static final int EVENT_SCORE_CHANGE = 0x01 << 0;
    //比赛过程信息变化事件
    public static final int EVENT_PROGRESS = 0x01 << 1;

    public static final int PROGRESS_EVENT_GOAL = 1;
    public static final int PROGRESS_EVENT_RED_CARD = 2;
    public static final int PROGRESS_EVENT_YELLOW_CARD = 3;
    public static final int PROGRESS_EVENT_SUBSTITUTION = 4;
    //事件时间
    public long Time;
    public final int Type;
    private String mParam;

    public MatchEvent(int type) {
        this.Type = type;
    }

    // 格式: "时间 类型 [参数]"
    public MatchEvent(String s) {
        // Splits on single spaces: "90 1 7" gives Time 90, Type 1 and param "7"; parts past the
        // third are dropped, and missing or non-numeric fields throw.
        String[] parts = s.split(" ");
        Time = Long.parseLong(parts[0]);
        Type = Integer.parseInt(parts[1]);
        if (parts.length >= 3) {
            mParam = parts[2];
        }
    }

    public int getIntParam(int defaultValue) {
        // Null or empty param yields defaultValue; non-numeric text throws.
        if (TextUtils.isEmpty(mParam)) return defaultValue;
        return Integer.parseInt(mParam);
    }


    public String getStringParam() {
        return mParam;
    }
}
