/*
 * Per-user social counts: followers, accounts followed and weibo posts, keyed by a user id. Field
 * and accessor names keep their underscores, and every member is a plain getter or setter.
 */
package com.torletor.data.bean.social;

/**
 * 用户的社交统计数据
 */
public class SocialSummary
{
    /**
     * The three counts are ints that read 0 until set, so a missing value and a real zero look
     * alike.
     */
    private int follower_count;
    private String user_id;
    private int weibo_count;
    private int following_count;

    //=================================================================


    public int getFollower_count()
    {
        return follower_count;
    }


    public int getFollowing_count()
    {
        return following_count;
    }


    public String getUser_id()
    {
        return user_id;
    }


    public int getWeibo_count()
    {
        return weibo_count;
    }


    public void setFollower_count(int follower_count)
    {
        this.follower_count = follower_count;
    }


    public void setFollowing_count(int following_count)
    {
        this.following_count = following_count;
    }


    public void setUser_id(String user_id)
    {
        this.user_id = user_id;
    }


    public void setWeibo_count(int weibo_count)
    {
        this.weibo_count = weibo_count;
    }

    //=================================================================


    @Override
    public String toString()
    {
        // Only user_id is quoted; the counts print as bare numbers.
        return "SocialSummary{" +
                "follower_count=" + follower_count +
                ", user_id='" + user_id + '\'' +
                ", weibo_count=" + weibo_count +
                ", following_count=" + following_count +
                '}';
    }
}
