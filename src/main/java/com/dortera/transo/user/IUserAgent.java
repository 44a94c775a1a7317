package com.dortera.transo.user;

import com.telnevan.task.IFuture;
import com.dortera.transo.Response;
import com.dortera.transo.cache.IObjectAgent;
import com.dortera.transo.model.HZHData;

/**
 * 对用户对象的操作
 */
public interface IUserAgent extends IObjectAgent<String, HZHData> {
    /**
     * 缓存至黑名单缓存表
     */
    String CACHE_TYPE_BLACKLIST = "blacklist";
    /**
     * 缓存至粉丝缓存表
     */
    String CACHE_TYPE_FANS = "fans";

    /**
     * 缓存至关注缓存表
     */
    String CACHE_TYPE_FOLLOWS = "follows";
    /**
     * 缓存至好友缓存表
     */
    String CACHE_TYPE_FRIENDS = "friends";

    /**
     * 加入黑名单
     *
     * @param data
     * @return
     */
    IFuture<Response> addBlacklist(HZHData data);

    /**
     * 关注对方
     *
     * @param data
     * @return
     */
    IFuture<Response> followUser(HZHData data);

    /**
     * 查询我的黑名单列表
     *
     * @param data
     * @param forceRefresh
     * @return
     */
    IFuture<Response> getBlacklist(HZHData data, boolean forceRefresh);

    /**
     * 查询我的粉丝列表
     *
     * @param data
     * @param forceRefresh
     * @return
     */
    IFuture<Response> getFans(HZHData data, boolean forceRefresh);

    /**
     * 查询我所关注的对象
     *
     * @param data
     * @param forceRefresh
     * @return
     */
    IFuture<Response> getFollows(HZHData data, boolean forceRefresh);

    /**
     * 查询我的好友列表
     *
     * @param data
     * @param forceRefresh
     * @return
     */
    IFuture<Response> getFriends(HZHData data, boolean forceRefresh);

    /**
     * 获取指定类型的用户数据
     *
     * @param cacheType 只能为CACHE_TYPE...开头的常量值
     * @param userId
     * @return
     */
    HZHData getUserDataCache(String cacheType, String userId);

    /**
     * 根据缓存的类型和用户id放入缓存，如果key存在覆盖
     *
     * @param cacheType
     * @param userId
     * @param data
     */
    void putUserDataToCache(String cacheType, String userId, HZHData data);

    /**
     * 删除指定的类型的缓存
     *
     * @param cacheType
     * @param userId
     * @return
     */
    HZHData removeUserDataCache(String cacheType, String userId);

    /**
     * 根据聊天号查询用户详细信息
     *
     * @param data
     * @return
     */
    IFuture<Response> searchUser(HZHData data);

    /**
     * 修改用户详细信息
     *
     * @param data
     * @return
     */
    IFuture<Response> updateUser(HZHData data);

    /**
     * 更新好友摘要信息
     *
     * @return
     */
    IFuture<Response> updateUserMark(HZHData data);
}
