/*
 * Mutable holder for the target of a follow or unfollow action, carrying the target user's
 * nickname and id through plain getters and setters.
 */
package com.torletor.data.bean.social;

/**
 * 关注或取消关注
 */
public class Attention
{
    private String targetNickName;  // 昵称
    private String targetUserId;    // 用户 id


    public String getTargetNickName()
    {
        return targetNickName;
    }


    public String getTargetUserId()
    {
        return targetUserId;
    }


    public void setTargetNickName(String targetNickName)
    {
        this.targetNickName = targetNickName;
    }


    public void setTargetUserId(String targetUserId)
    {
        this.targetUserId = targetUserId;
    }


    @Override
    public String toString()
    {
        // Only the nickname is wrapped in quotes, so the id prints bare and a null id shows as
        // null.
        return "Attention{" + "targetNickName='" + targetNickName + '\''
                + ", targetUserId=" + targetUserId + '}';
    }
}
