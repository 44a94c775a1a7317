/*
 * Reach levels as ints, from 1 for national down to 4 for district.
 */
package com.pelvovio.data.bean.config;

/**
 * 影响级别
 *
 */
public interface AreaLevel {

    public static final int NATIONAL = 1;

    public static final int PROVINCE = 2;

    public static final int CITY = 3;

    public static final int DISTRICT = 4;
}
