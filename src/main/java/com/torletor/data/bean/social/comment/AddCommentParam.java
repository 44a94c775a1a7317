/*
 * Request parameters for adding a comment or a like or hate rating. Callers fill it through
 * setters, and it extends BaseParam like the other request parameter classes. The content can be
 * set as plain text, or built from a list of message elements that is turned into text first.
 * isLike compares the type with the like constant declared in Comment.
 */
package com.torletor.data.bean.social.comment;

import com.telnevan.model.utils.HZHField;
import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.Element;
import com.torletor.data.bean.http.param.BaseParam;

import java.util.List;

public class AddCommentParam extends BaseParam {
    private String category;
    private int rate;
    @HZHField("commenter_id")
    private String commenterId;
    private String content;
    /**
     * Compared against the Comment TYPE_ constants. When setType is never called, the value stays
     * 0, which equals Comment.TYPE_COMMON.
     */
    private int type;
    @HZHField("scope_id")
    private String scopeId;
    @HZHField("long_lat")
    private String longLat;
    private String scope;
    private String tag;

    public String getCategory() {
        return category;
    }

    public String getCommenterId() {
        return commenterId;
    }

    public String getContent() {
        return content;
    }

    public String getLongLat() {
        return longLat;
    }

    public int getRate() {
        return rate;
    }

    public String getScope() {
        return scope;
    }

    public String getScopeId() {
        return scopeId;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    /**
     * True only when type is 1 (Comment.TYPE_LIKE). For example, type 0 or type 2 gives false.
     */
    public boolean isLike() {
        return getType() == Comment.TYPE_LIKE;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCommenterId(String commenterId) {
        this.commenterId = commenterId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Converts the element list into a single string with Message.convertContent and stores it
     * through the String overload, so content then holds only that text and not the list.
     */
    public void setContent(List<Element> list) {
        setContent(Message.convertContent(list));
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(int type) {
        this.type = type;
    }
}
