/*
 * Keys and mode codes for team search: the key the result is saved under, and the code for
 * searching versus selecting.
 */
package com.pelvovio.consts;

public interface FindKey {

    /**
     * 查找球队时的结果key，保存结果到该值
     */
    public static final String SEARCH_TYPE_KEY = "key";

    /**
     * 查找球队
     */
    public static final int TYPE_SEARCH_TEAM = 1;

    /**
     * 选择球队
     */
    public static final int TYPE_SELECT_TEAM = 2;

}
