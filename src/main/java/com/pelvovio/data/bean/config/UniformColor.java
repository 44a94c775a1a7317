package com.pelvovio.data.bean.config;

/**
 * 球衣主客队选择颜色
 * <p>
 *
 */
public interface UniformColor {
    /**
     * 绿色
     */
    int GREEN = 0x01 << 0;
    /**
     * 红色
     */
    int RED = 0x01 << 1;
    /**
     * 橙
     */
    int ORANGE = 0x01 << 2;
    /**
     * 黄色
     */
    int YELLOW = 0x01 << 3;
    /**
     * 蓝
     */
    int BLUE = 0x01 << 4;
    /**
     * 紫
     */
    int PURPLE = 0x01 << 5;
    /**
     * 黑
     */
    int BLACK = 0x01 << 6;
    /**
     * 白
     */
    int WHITE = 0x01 << 7;
    /**
     * 灰
     */
    int GREY = 0x01 << 8;
}
