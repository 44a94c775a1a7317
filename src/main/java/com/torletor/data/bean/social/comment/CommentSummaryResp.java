/*
 * Paged response carrying CommentSummary entries, which callers look up by their type.
 */
package com.torletor.data.bean.social.comment;

import com.torletor.data.bean.http.resp.BasePageResp;

public class CommentSummaryResp extends BasePageResp<CommentSummary> {
    CommentSummary[] result;

    @Override
    public CommentSummary[] getResult() {
        return new CommentSummary[0];
    }

    /**
     * Linear scan that returns the first entry whose getType equals type. It returns null when
     * result is null, empty or has no match. For example, type 1 with entries of types 0 and 1
     * returns the second entry.
     */
    public CommentSummary getSummary(int type) {
        if (result != null && result.length > 0) {
            for (CommentSummary summary : result) {
                if (type == summary.getType()) {
                    return summary;
                }
            }
        }
        return null;
    }

    public void setResult(CommentSummary[] result) {
        this.result = result;
    }
}
