package com.pelvovio.data.bean.config;

/**
 * 费用相关配置
 *
 */
public interface FeeType {
    //免费
    public static final int FREE = 0;

    //AA制
    public static final int AA = 1;

    //主队请客
    public static final int HOME_AFFORD = 2;

    //客队请客
    public static final int AWAY_AFFORD = 3;
}
