/*
 * Request parameters for user feedback: the sender's userId and nickname plus free-text content,
 * each a nullable String with a getter and setter, added to whatever BaseParam carries.
 */
package com.torletor.data;

import com.torletor.data.bean.http.param.BaseParam;

/**
 * User feedback (also used for location reports and team claims).
 */
public class FeedbackParam extends BaseParam {
    private String userId;
    private String nickname;
    private String content;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
