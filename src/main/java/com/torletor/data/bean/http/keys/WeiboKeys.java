/*
 * Key names for posts and their comments. They cover comment, like and share counters, the comment
 * author, status and type, the owner, creation time, like and delete flags, a limitStart to
 * limitEnd paging window, and location fields.
 */
package com.torletor.data.bean.http.keys;

public interface WeiboKeys {

    public static final String COMMENT_COUNT = "commonCount";
    public static final String LIKE_COUNT = "likeCount";
    public static final String SHARE_COUNT = "shareCount";


    public static final String COMMENT = "comment";
    public static final String COMMENT_USER_AVATAR = "commentUserAvatar";
    public static final String COMMENT_USER_ID = "commentUserId";
    public static final String COMMENT_USER_NICNAME = "commentUserNickName";

    public static final String IS = "is";

    public static final String STATUS = "status";
    public static final String TYPE = "type";
    public static final String DESCRIPTION = "description";

    public static final String OWNER_AVATAR = "ownerAvatar";
    public static final String OWNER_NAME = "ownerName";

    public static final String CREATE_TIME = "createTime";
    public static final String IS_LIKED = "isLiked";

    public static final String IS_DEL = "isDel";

    /**
     * Paging here uses a start and end bound, unlike the limit and offset in BasePageParam.
     */
    public static final String LIMIT_END = "limitEnd";
    public static final String LIMIT_START = "limitStart";

    public static final String POSITION_NAME = "positionName";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String PUBLISH_WEIBO_ID = "publish_weiBo";

    /**
     * These last keys are plain names, not fields of a post record.
     */
    public static final String AUTH = "auth";
    public static final String WEIBO_POSITION = "weibo_position";
}
