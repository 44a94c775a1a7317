package com.pelvovio.data.bean.config;

/**
 * recording bean标签中的key
 *
 */
public interface PBTagKeys {

    // Team Game, Scatter Game bean fields
    String HOME_TAGS = "home_tags";//球队标签
    String AWAY_ID = "away_id";//客队ID
    String HOME_PHOTOS = "home_photos";//球队照片
    String HOME_ID = "home_id";//主队ID
    String HOME_NAME = "home_name";//主队名称
    String HOME_OTHER_NAME = "home_other_name";//散客比赛的名字
    String HOME_ADMIN = "home_admin";//主队负责人
    String HOME_BADGE = "home_badge";//主队队徽
    String AWAY_NAME = "away_name";//客队名称
    String AWAY_UNIFORM = "away_uniform";//客队球衣颜色
    String HOME_UNIFORM = "home_uniform";//主队球衣颜色
    String AWAY_BADGE = "away_badge";//客队队标
    String AWAY_PHONE = "away_phone";//客队电话
    String AWAY_QQ = "away_qq";//客队QQ
    String AWAY_WECHAT = "away_weixin";//客队微信
    String AWAY_CONTACT_ID = "away_contact_id";//客队联系人ID

    // Contact Bean fields
    String NICKNAME = "nick_name";//用户昵称
    String AVATAR = "avatar";//头像

    // 球队约球
    String FEE = "fee";//约球费用
    String SITE_NAME = "site_name";//场地名称

    String UNIFORM = "uniform"; //球衣颜色
    String TEAM_ID = "team_id";
    String GAME_ID = "game_id";
    String TEAM_BADGE = "team_badge";
    String TEAM_NAME = "team_name";

    String CONTACT_ID = "contact_id";
    /**
     * The stored key is "weixin" even though the constant is named WECHAT; code that reads the
     * data must use this key.
     */
    String WECHAT = "weixin";
    String PHONE = "phone";
    String QQ = "qq";

    //求人求队
    String WANTED_COUNT = "recruit_count";
    /**
     * WANTED_COUNT and RECRUIT_COUNT use the same key "recruit_count", so they read and write the
     * same entry.
     */
    String RECRUIT_COUNT = "recruit_count";
}
