/*
 * A reply to a weibo comment that is also a Message, so it can be shown through the parent's
 * content list. The plain comment text is held apart from the parent's content. It is passed to
 * setContent the first time getContentList finds no content, so a reply filled only through its
 * setters can still yield content elements. The other fields are plain values with getters and
 * setters.
 */
package com.torletor.data.bean.social;

import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.Element;

import java.util.List;

/**
 * 微博评论的回复
 */
public class Reply extends Message
{
    private String comment;
    private String commentNickName;
    private String commentUserAvatar;
    private String commentUserId;
    private String createTime;
    private String id;
    /**
     * Primitive, so it reads 0 rather than null until it is set.
     */
    private long weiboId;

    //=================================================================


    public String getComment()
    {
        return comment;
    }


    public String getCommentNickName()
    {
        return commentNickName;
    }


    public String getCommentUserAvatar()
    {
        return commentUserAvatar;
    }


    public String getCommentUserId()
    {
        return commentUserId;
    }


    @Override
    public List<Element> getContentList()
    {
        // Content is built from the comment only when the parent list is null and comment is not
        // null. Otherwise the parent's list is returned untouched, and it may still be null.
        if (super.getContentList() == null && comment != null)
        {
            setContent(comment);
        }

        return super.getContentList();
    }


    public String getCreateTime()
    {
        return createTime;
    }


    public String getId()
    {
        return id;
    }


    public long getWeiboId()
    {
        return weiboId;
    }


    public void setComment(String comment)
    {
        this.comment = comment;
    }


    public void setCommentNickName(String commentNickName)
    {
        this.commentNickName = commentNickName;
    }


    public void setCommentUserAvatar(String commentUserAvatar)
    {
        this.commentUserAvatar = commentUserAvatar;
    }


    public void setCommentUserId(String commentUserId)
    {
        this.commentUserId = commentUserId;
    }


    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }


    public void setId(String id)
    {
        this.id = id;
    }


    public void setWeiboId(long weiboId)
    {
        this.weiboId = weiboId;
    }

    //=================================================================


    @Override
    public String toString()
    {
        // Lists only this class's own fields; nothing from the parent Message is printed.
        return "Replay{" +
                "comment='" + comment + '\'' +
                ", id='" + id + '\'' +
                ", weiboId=" + weiboId +
                ", commentUserId='" + commentUserId + '\'' +
                ", commentNickName='" + commentNickName + '\'' +
                ", commentUserAvatar='" + commentUserAvatar + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
