/*
 * Integer codes that tell an ordinary match from an appointment match.
 */
package com.pelvovio.data.bean.config;

public interface GameType {
    //普通约赛
    public static final int COMMON = 0;
    //约球
    public static final int APPOINT = 1;
}
