/*
 * Paged response that carries one page of Comment objects in its result array. The array stays
 * null until setResult is called.
 */
package com.torletor.data.bean.social.comment;

import com.torletor.data.bean.http.resp.BasePageResp;

public class CommentArrayResp extends BasePageResp<Comment> {
    Comment[] result;

    @Override
    public Comment[] getResult() {
        return result;
    }

    public void setResult(Comment[] result) {
        this.result = result;
    }
}
