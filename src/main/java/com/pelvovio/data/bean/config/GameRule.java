package com.pelvovio.data.bean.config;

/**
 * 球赛赛制
 * <p>
 *
 */
public interface GameRule {

    /**
     * 三人制
     */
    int THREES = 0x01 << 0;
    /**
     * 五人制
     */
    int FIVES = 0x01 << 1;
    /**
     * 六人制
     */
    int SIXS = 0x01 << 2;
    /**
     * 七人制
     */
    int SEVENS = 0x01 << 3;
    /**
     * 八人制
     */
    int EIGHTS = 0x01 << 4;
    /**
     * 九人制
     */
    int NINES = 0x01 << 5;
    /**
     * 十一人制
     */
    int ELEVENS = 0x01 << 6;
    /**
     * 四人制
     */
    int FOURS = 0x01 << 7;
    /**
     * 十人制
     */
    int TENS = 0x01 << 8;
    /**
     * 所有赛制
     */
    int ALL = THREES | FIVES | SIXS | SEVENS | EIGHTS | NINES | ELEVENS | FOURS | TENS;

}
