package com.pelvovio.consts;

/**
 * 程序的配置文件保存的key值
 *
 */
public interface PBSPKeys {

    /**
     * 保存用户ID
     */
    public static final String LAST_ID = "last_id";

    /**
     * 保存设置默认的球场信息
     */
    public static final String LOCUS_FILES = "locus_files";

    /**
     * 保存默认的地区
     */
    public static final String AREA_FILES = "area_files";

    /**
     * 保存新用户首登
     */
    public static final String IS_FIRST = "first";

    /**
     * 保存进入首页是否需要询问新用户注册
     */
    public static final String NEW_FAN_HOME = "new_fan_in_home";

    /**
     * 保存进入球迷中心是否需要询问新用户注册
     */
    public static final String NEW_FAN_CENTER = "new_fan_in_center";

    /**
     * 保存进入个人首页是否需要询问新用户注册
     */
    public static final String NEW_FAN_ME_FRAG = "new_fan_in_meFrag";

    /**
     * 系统通知，点击跳转URL界面，进行用户绑定所保存的参数
     */
    public static final String USER_BIND_INFO = "bind_info";

    /**
     * 保存用户的历史球场信息
     */
    public static final String HISTORY_SITE = "site_history";

    /**
     * 保存球队的历史信息
     */
    public static final String KEY_HISTORY_TEAM = "history_team";

    /**
     * 保存我的球队
     */
    public static final String KEY_MY_TEAM = "my_team";

    /**
     * 保存地区
     */
    public static final String REGION = "region";

}
