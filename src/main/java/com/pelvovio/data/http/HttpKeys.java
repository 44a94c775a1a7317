/*
 * String constants used as HTTP parameter keys, scope values, action names, sort codes and
 * platform identifier values across the data layer; interface fields are implicitly public static
 * final. Several names share one value: COUNT and TEAM_COUNT, CREATE_TIME and
 * OPERATION_CREATE_TIME, REMARK and MATCH_REMARK, TEAM_IDS and IDS. Any one of these names
 * therefore produces the same key on the wire.
 */
package com.pelvovio.data.http;

public interface HttpKeys {
    String COUNT = "count";
    String OFFSET = "offset";
    String LIMIT = "limit";
    String SCOPE = "scope";
    String TEAM_ID = "team_id";
    String USER_ID = "user_id";
    String GAME_ID = "game_id";
    String AWAY_ADMIN_PHONE = "away_admin_phone";
    String HOME_ADMIN_PHONE = "home_admin_phone";
    String RESOURCE_ID = "resource_id";
    String CREATE_TIME = "create_time";
    String REMARK = "remark";
    String LAST_ID = "last_id";
    String NICNAME = "nickname";
    String MEMBER_PLAYER_ID = "player_id";
    String MEMBER_RANKING_TOTAL = "total";
    String MEMBER_RANKING_DISTANCE = "distance";
    String TEAM_BADGE = "badge";
    String TEAM_IDS = "ids";
    String TEAM_NO = "team_no";

    String TEAM_HOME = "home";
    String TEAM_ADMIN = "string";
    String TEAM_POSITION = "team_position";
    String TEAM_INTRODUCTION = "introduction";
    String TEAM_NAME = "name";
    String TEAM_COUNT = "count";
    String TEAM_CREATE_START_TIME = "create_start_time";
    String TEAM_CREATE_END_TIME = "create_end_time";
    /**
     * These three hold scope values ("user", "team", "site") rather than key names.
     */
    String ADDRESS_SCOPE_USER = "user";
    String ADDRESS_SCOPE_TEAM = "team";
    String ADDRESS_SCOP_SITE = "site";
    String DEVICE_ID = "device_id";
    String DEVICE_NAME = "device_name";
    String DEVICE_TYPE = "device_type";
    String OWNER_TYPE = "owner_type";
    String OWNER_ID = "owner_id";
    String STATUS = "status";
    String OPERATION_ID = "operation_id";
    String OPERATION_TYEP = "type";
    String OPERATION_SCOPE_TYPE = "scope_type";
    String OPERATION_SCOPE_ID = "scope_id";
    String OPERATION_TEVIEW = "review";
    String OPERATION_TARGET_ID = "target_id";
    String OPERATION_TIME_START = "time_start";
    String OPERATION_TIME_END = "time_end";
    String OPERATION_CREATE_TIME = "create_time";

    String MATCH_ID = "match_id";
    String MATCH_HOME_ID = "home_id";
    String MATCH_HOME_AWAY = "away_id";
    String MATCH_GROUND_ID = "ground_id";
    String MATCH_SITE_ID = "site_id";
    String MATCH_SCORE = "score";
    String MATCH_REMARK = "remark";
    String MATCH_CONFIRM = "confirm_score";
    String MATCH_CONFIRM_ID = "confirm_score_id";
    String MATCH_CREATOR = "creator";
    String MATCH_TEAM_A = "team_a";
    String MATCH_TEAM_B = "team_b";
    String MATCH_TEAM_ADMIN = "admin";
    String MATCH_HOME_ADMIN = "home_admin";
    String MATCH_AWAY_ADMIN = "away_admin";
    String MATCH_HOME_NAME = "home_name";
    String MATCH_AWAY_NAME = "away_name";
    String MATCH_SITE_NAME = "site_name";
    /**
     * MATCH_STATE_NAME holds "start_time" and MATCH_END_NAME holds "end_time"; map server fields
     * by these values, not by the constant names.
     */
    String MATCH_STATE_NAME = "start_time";
    String MATCH_END_NAME = "end_time";
    String MATCH_PLAN_START_TIME = "plan_start_time";
    String MATCH_PLAN_END_TIME = "plan_end_time";

    /**
     * Action names are camel case, unlike the snake_case field keys above.
     */
    String BIND_DEVICE_NAME = "bindDevice";
    String GET_DEVICE_NAME = "getDevice";
    String UN_BIND_DEVICE_NAME = "unbindDevice";
    String UPLOAD_MATCH_DATA_NAME = "uploadMatchData";
    String FETCH_MATCH_LIST_NAME = "fetchMatchList";
    String GET_SOCIAL_SUMMARY_NAME = "getSocialSummary";
    String GET_SUMMARY_INFO_NAME = "getSummaryInfo";
    String GET_ACHIEVMENT_NAME = "getAchievements";
    /**
     * "long_lat" is a single key that carries both coordinates.
     */
    String LONG_LAT = "long_lat";
    String TRACKING_DATA_FILE = "tracking_data_file";

    /**
     * The sort codes are boxed Integer constants: 1 means ascending and -1 means descending.
     * Compare them with equals or after unboxing, not with ==.
     */
    Integer SORT_ASC = 1;
    Integer SORT_DESC = -1;
    String IS_DESC = "is_desc";

    String IDS = "ids";
    /**
     * These platform identifiers are value strings, not parameter keys.
     */
    String PLATFROM_QQ = "qq";
    String PLATFROM_WEI_BO = "weibo";
    String PLATFROM_WE_CAHT = "wecat";
    String PLAYER_COUNT = "player_count";
    /**
     * FOOTBALL_EVENT is an int, unlike the string keys around it.
     */
    int FOOTBALL_EVENT = 53477377;
}
