/*
 * Key names for user profile, contact, social account and login fields. Entries without modifiers,
 * HEAD_URL included, are still public static final.
 */
package com.torletor.data.bean.http.keys;

public interface UserKeys {

    static final String EMAIL = "email";// 邮箱
    static final String NICK_NAME = "nickName";// 昵称
    static final String REAL_NAME = "realName";// 真实姓名
    static final String PHONE = "telephone";// 手机号
    static final String BIRTHDAY = "birthday";// 出身
    static final String DESCRIPTION = "personalDescription";// 个人描述
    static final String HOMETOWN = "hometown";// 故乡
    static final String WALLPAPER = "wallpaperUrl";//壁纸
    static final String SHIRT_NUM = "jersey_no";//球衣号码
    static final String WEIGHT = "weight";//体重
    static final String POSITION = "position";//位置
    static final String HOUSE_HOLD_ID = "householdId";
    static final String USER_NAME = "userName";
    static final String WX = "wxKey";
    static final String WB = "wbKey";
    static final String HOBBY = "hobby";
    static final String LOGIN_NAME = "loginName";

    /**
     * Its value differs from AVATAR's, even though both are commented as the head image.
     */
    String HEAD_URL = "headUrl";//头像

    static final String SEX = "sex";//性别
    static final String AVATAR = "avatar";//头像
    public static final String HEIGHT = "height";//身高
    public static final String QQ = "qqKey";
    static final String PLATFORM = "platform";//操作平台
    static final String TOKEN = "token";//token
    /**
     * Its value is "userId", while BaseKeys.ID is "id". A class implementing both interfaces must
     * qualify ID, because an unqualified use is ambiguous and will not compile.
     */
    static final String ID = "userId";
}
