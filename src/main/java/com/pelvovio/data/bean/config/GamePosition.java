/*
 * Football positions as single-bit flags that combine with OR; ALL is 8 | 4 | 2 | 1 = 15.
 */
package com.pelvovio.data.bean.config;

/**
 * 球赛位置
 * <p>
 *
 */
public interface GamePosition {

    /**
     * 守门员
     */
    int GOALKEEPER = 0x01 << 3;
    /**
     * 后卫
     */
    int BACK = 0x01 << 2;
    /**
     * 中场
     */
    int MIDFIELD = 0x01 << 1;
    /**
     * 前锋
     */
    int FORWARD = 0x01 << 0;
    int ALL = GOALKEEPER | BACK | MIDFIELD | FORWARD;
}
