/*
 * Integer states of a match record: 0 to 2 in entry order, and -1 for canceled.
 */
package com.pelvovio.data.bean.config;

/**
 * 比赛状态
 *
 */
public interface GameStatus {
    //创建
    public final static int CREATING = 0;

    //录入中
    public final static int COMMITTING = 1;

    //录入完成，待审核
    public final static int COMMITTED = 2;

    public final static int CANCELED = -1;

}
