package com.torletor.data.bean.social.comment;

/**
 * Count and first entries of one type of comment (comments or likes) on an object.
 */
public class CommentSummary {
    private int type;
    private int total;
    private Comment[] comments;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Comment[] getComments() {
        return comments;
    }

    public void setComments(Comment[] comments) {
        this.comments = comments;
    }
}
