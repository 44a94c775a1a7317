package com.torletor.event;

/**
 *
 * <pre>
 * 事件类型
 * 构成：groupName-typeName
 * 1xxx-user
 * 2xxx-chat
 * 3xxx-feed
 * 4xxx-relationship
 * 5xxx-system
 * 6xxx-login
 * </pre>
 */
public interface AppEvent {
    //用户信息
    int TYPE_USER_INFO_CHANGED = 1000;
    /**
     * Each constant identifies one event type, so no two may share a value across groups.
     */
    int TYPE_USER_INFO_REFRESH_FAILED = 1001;
    //聊天
    int TYPE_CHAT_NEW = 2000;//数据库新增聊天记录
    int TYPE_CHAT_LOCAL = 2001;//单一会话某条消息状态改变(不影响会话，只改聊天记录)
    int TYPE_CHAT_READ = 2002;//消息已读

    //微博
    int TYPE_DELETE_WEIBO = 3002;// 删除微博
    int TYPE_WEIBO_CHANGE = 3007;// 微博数据改变


    /**
     * 501 does not follow the four-digit group prefix scheme described above.
     */
    int TYPE_ENTER_HOME = 501;// 进入界面

    //好友关系
    int TYPE_BEI_FOLLOW = 4001; //被关注
    int TYPE_BEI_DISFOLLOW = 4002; //被取消关注
    int TYPE_FOLLOW = 4003; //添加关注成功
    int TYPE_DISFOLLOW = 4004; //取消关注成功
    int TYPE_REFLASH = 4005; //刷新我的关注/粉丝
    int TYPE_KNOW_MSG = 4006; //粉丝红点
    int TYPE_BECOME_FRIENDS = 4007; //变为好友

    //组
    int GROUP_JOIN_ACCEPTED = 4500;// 申请加入群被接受
    /**
     * Group events use 45xx, inside the 4xxx relationship range. They must not collide with the
     * 40xx relationship values.
     */
    int GROUP_KICKOUT = 4501;// 用户被踢出群
    int GROUP_BECOME_OWNER = 4502;// 用户变为群主
    int GROUP_EXIT = 4503;// 用户已经离开群
    int GROUP_INFO_CHANGED = 4504; //群资料发生变化
    int GROUP_CREATED = 4505;// 群创建
    int GROUP_DISMISSED = 4506;// 群解散
    int GROUP_TRANSFER_OWNER = 4507;//群主变更
    int GROUP_MEMBER_ADDED = 4508;//被邀请加群控制事件
    int GROUP_MEMBER_REDUCED = 4509;//组成员减少
    int GROUP_MEMBER_INFO_CHANGED = 4510;// 群成员资料变化


    //系统
    int TYPE_BACK_DOWN = 5001;// 最小化
    int TYPE_KICK_OUT = 5002;// 被踢
    int TYPE_LOGOUT = 5003;// 退出

    //登录
    int TYPE_LOGIN = 6001;//登陆
    int TYPE_FAILED_LOGIN = 6002;//登录失败

    //微博
    int PUBLISH_WEIBO_ENQUEUE = 8000;//微博进入发布队列
}
