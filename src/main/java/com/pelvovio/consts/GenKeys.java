/*
 * Shared string keys and integer codes that the team, match, home and notice screens use to pass
 * and compare data. The string constants name entries in data carried between screens, and the int
 * constants are mode and status codes. Several codes share one value: MATCH_STATUS_CREATING,
 * MATCH_STATUS_UNCONFIRMED and MATCH_NOT_ENSURE_SCORE are all 0, so a value alone does not tell
 * which constant it came from. The match status values 1 and 2 here are the same numbers that
 * TeamMatchAccess tests as literals in its queries.
 */
package com.pelvovio.consts;

public interface GenKeys {

    /**
     * 球队相关界面：保存球队id的key
     */
    public static final String TEAM_ID = "team_id";

    /**
     * 球队相关界面：保存球队名称的key
     */
    public static final String TEAM_NAME = "team_name";

    /**
     * 球队相关界面：保存球队标志的key
     */
    public static final String TEAM_BADGE = "team_badge";

    /**
     * 球队相关界面：从数据库中获取并传递数据
     */
    public static final int GROUND_SMART = 1;

    /**
     * 创建比赛界面：保存主队信息的key
     */
    public static final String TEAM_HOME_INFO = "team_home";

    /**
     * 创建比赛界面：保存客队信息的key
     */
    public static final String TEAM_AWAY_INFO = "team_away";

    /**
     * 保存用户球队信息变动的key
     */
    public static final String HOME_TEAM = "home_team";

    /**
     * 保存用户主页个人信息变动的key
     */
    public static final String HOME_PERSONAL = "home_personal";

    /**
     * 编辑比赛
     */
    public static final String MATCH_EDIT = "match_edit";

    /**
     * 创建比赛
     */
    public static final String MATCH_CREATE = "match_create";

    /**
     * 保存用户主页比赛信息变动的key
     */
    public static final String HOME_MATCH = "home_match";

    /**
     * 保存用户主页是否有队伍变动的key
     */
    public static final String HOME_HAS_TEAM = "home_has_team";

    /**
     * 保存比赛开始时间
     */
    public static final String MATCH_START_TIME = "match_start_time";

    /**
     * 保存比赛结束时间
     */
    public static final String MATCH_END_TIME = "match_end_time";

    /**
     * 保存用户比赛id
     */
    public static final String MATCH_ID = "match_id";

    /**
     * 保存比分确认的状态
     */
    public static final int MATCH_ENSURE_SCORE = 1;

    /**
     * 保存比分未确认的状态
     */
    public static final int MATCH_NOT_ENSURE_SCORE = 0;

    /**
     * 保存比赛创建中的状态
     */
    public static final int MATCH_STATUS_CREATING = 0;

    /**
     * 保存比赛未确认的状态（与创建中同值）
     */
    public static final int MATCH_STATUS_UNCONFIRMED = 0;

    /**
     * 保存比赛已确认的状态
     */
    public static final int MATCH_STATUS_CONFIRMED = 1;

    /**
     * 保存比赛已结束的状态
     */
    public static final int MATCH_STATUS_FINISHED = 2;
    /**
     * 用于WebView与native控制
     */
    public static final String HOME_SUMMARY = "home_summary";

    /**
     * 传递比赛信息的key
     */
    public static final String MATCH_INFO = "data";

    /**
     * 标识某个球队有比赛记录
     */
    public static final int MATCH_RECORD_STATUS_HAS_DATA = 3;

    /**
     * 用于标记进入通知中心的类型。“球队”：系统，“比赛”：用户
     */
    public static final String NOTICE_SCOPE_TEAM = "team";

    /**
     * Notice scope for matches; its stored text is "game", not "match", so compare against the
     * constant rather than a literal.
     */
    public static final String NOTICE_SCOPE_MATCH = "game";

    /**
     * Operation id parameter name; its text is "operation_id".
     */
    public static final String PARAM_OPERATE_ID = "operation_id";

    /**
     * Match id parameter name, spelled "game_id", which is separate from MATCH_ID ("match_id").
     */
    public static final String PARAM_MATCH_ID = "game_id";

    public static final String NOTICE_INFO = "notice_info";


}
