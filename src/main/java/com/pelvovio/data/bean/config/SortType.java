package com.pelvovio.data.bean.config;

/**
 * 排序的正序、倒序
 *
 */
public interface SortType {
    /**
     * 正序
     */
    public static final int ASC = 1;
    /**
     * 倒序
     */
    public static final int DESC = -1;
}
