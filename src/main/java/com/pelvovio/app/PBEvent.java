/*
 * Defines integer event codes, implicitly public static final, grouped by range: the 10000s for
 * selection results, the 20000s for team, match and personal refresh requests with their success
 * and failure replies, 30000 for a city switch, and the 50000s for activities, appointments, bills
 * and Bluetooth scan results.
 */
package com.pelvovio.app;

public interface PBEvent
{
    public int CITY_SWITCHED = 30000; // 切换城市成功

    /**
     * The four refresh requests take 20000 to 20003, and the success and failure replies follow in
     * pairs from 20004, team then match then personal match.
     */
    public int TYPE_REFRESH_TEAM = 20000; // 更新团队信息

    public int TYPE_GLOBAL_REFRESH_TEAM_SUCCESS = 20004; // 刷新球队信息成功

    public int TYPE_GLOBAL_REFRESH_TEAM_FAIL = 20005; // 刷新球队信息失败

    public int TYPE_REFRESH_MATCH = 20001; // 更新比赛信息

    public int TYPE_GLOBAL_REFRESH_MATCH_SUCCESS = 20006; // 通知全局刷新比赛成功

    public int TYPE_GLOBAL_REFRESH_MATCH_FAIL = 20007; // 通知全局刷新比赛失败

    public int TYPE_REFRESH_PERSONAL_MATCH = 20002; // 更新个人比赛信息

    public int TYPE_GLOBAL_REFRESH_PERSONAL_MATCH_SUCCESS = 20008; // 通知全局刷新个人比赛成功

    public int TYPE_GLOBAL_REFRESH_PERSONAL_MATCH_FAIL = 20009; // 通知全局刷新个人比赛失败

    public int TYPE_REFRESH_PERSONAL_SUMMARY = 20003; // 更新个人数据信息

    /**
     * 约战、活动相关
     */
    public int ACTIVITY_CREATED = 50000; // 约战创建

    public int ACTIVITY_FINISHED = 50001; // 已结束

    public int ACTIVITY_CANCELED = 50002; // 约战取消

    public int ACTIVITY_NUM_MAYBE_CHANGE = 50003; // 约战报名人数可能发生变化

    public int ACTIVITY_INFO_CHANGED = 50004; // 活动信息被更改

    public int GAME_SCORE_COMMITTED = 50005; // 约球或比赛比分确认

    public int APPOINT_CREATED = 50100; // 预约被约

    public int APPOINT_CANCELED = 50101; // 预约被取消

    public int BILL_CREATED = 50300; // 账单创建

    /**
     * 蓝牙设备扫描事件
     */
    public int TYPE_SCAN_CAN_BIND_DEVICE = 50301; // 可绑定设备

    public int TYPE_SCAN_NOT_BIND_DEVICE = 50302; // 无法绑定设备

    /**
     * Values must stay unique across the interface, since two events sharing a code could not be
     * told apart.
     */
    public int TYPE_SELECT_GROUND = 10001; // 选择场地

    public int TYPE_MATCH_SELECT_AWAY = 10000; // 比赛选择客队

}
