package com.pelvovio.data.bean.competition;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BaseParam;

/**
 * Request parameters for a team standings query within a session, with an order key, a sort value
 * and a target id. The ORDER_BY_ constants are the order keys this class defines, covering win,
 * draw and loss counts, goal counts, points and round.
 */
public class GetTeamRanksParam extends BaseParam {
    public static final String ORDER_BY_WIN = "win"; // 胜
    public static final String ORDER_BY_DRAW = "draw"; // 平
    public static final String ORDER_BY_LOSE = "lose"; // 负

    public static final String ORDER_BY_GF_COUNT = "gf_count"; // 进球数
    public static final String ORDER_BY_GA_COUNT = "ga_count"; // 失球数
    public static final String ORDER_BY_GD_COUNT = "gd_count"; // 净胜球数

    public static final String ORDER_BY_POINTS = "points";// 积分
    public static final String ORDER_BY_ROUND = "round";// 轮次

    /**
     * order is a free String; setOrder does not check it against the ORDER_BY_ constants, so any
     * key is passed on as given.
     */
    private String order;

    @HZHField("session_id")
    private Long sessionId;

    /**
     * sort is separate from order and, being an Integer, stays null when not set.
     */
    private Integer sort;

    @HZHField("target_id")
    private Long targetId;

    public String getOrder() {
        return order;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public Integer getSort() {
        return sort;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }
}
