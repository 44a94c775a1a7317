/*
 * Integer codes for appointment kinds, 1 to 6, plus two category codes whose values 1 and 2
 * overlap TEAM and RECRUIT.
 */
package com.pelvovio.data.bean.config;

/**
 * 约球种类
 *
 */
public interface AppointType {

    public static final int TEAM = 1;

    public static final int RECRUIT = 2;

    public static final int PERSONAL = 3;

    public static final int WANT_PLAYER = 4;

    public static final int WANT_TEAM = 5;

    //散客约球
    public static final int SCATTER = 6;

    public static final int CATEGORY_APPOINT = 1;
    public static final int CATEGORY_WANT = 2;
}
