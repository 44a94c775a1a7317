/*
 * Describes one member's row in a ranking: user id, nickname and avatar, plus match count and
 * total duration and range. Fields with @HZHField pair with the snake_case name in the annotation,
 * while avatar and nickname carry none. Unlike MatchSummary it is not Serializable, and it is the
 * element type of MemberRankingArrayResp's result array.
 */
package com.pelvovio.data.bean.others;

import com.telnevan.model.utils.HZHField;

public class MemberRankingInfo {

    private String avatar;
    @HZHField("match_count")
    private int matchCount;
    private String nickname;
    @HZHField("total_duration")
    private long totalDuration;
    @HZHField("total_range")
    private long totalRange;
    /**
     * The user id is kept as a String, not a number, so it is never parsed here.
     */
    @HZHField("user_id")
    private String userId;

    public String getAvatar() {
        return avatar;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public String getNickname() {
        return nickname;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public long getTotalRange() {
        return totalRange;
    }

    public String getUserId() {
        return userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setTotalRange(long totalRange) {
        this.totalRange = totalRange;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Every field appears in the text, though in a different order from the declarations.
     */
    @Override
    public String toString() {
        return "MemberRankingInfo{" +
                "avatar='" + avatar + '\'' +
                ", totalRange=" + totalRange +
                ", totalDuration=" + totalDuration +
                ", matchCount=" + matchCount +
                ", userId='" + userId + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
