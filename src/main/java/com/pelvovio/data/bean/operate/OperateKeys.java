package com.pelvovio.data.bean.operate;

/**
 * 通用常量定义
 */
public interface OperateKeys {

    /**
     * 待审核
     */
    int STATUS_VERIFYING = 0;
    /**
     * 已拒绝
     */
    int STATUS_REFUSED = 1;
    /**
     * 已通过
     */
    int STATUS_PASSED = 2;

    /**
     * <p>
     * 邀请我
     */
    String TYPE_INVITE = "invitation";
    /**
     * <p>
     * 申请 加入
     */
    String TYPE_APPLY = "apply";

    /**
     * <p>
     * 比赛
     */
    String SCOPE_GAME = "game";

    /**
     * <p>
     * 球队
     */
    String SCOPE_TEAM = "team";

    /**
     * <p>
     * 约战
     */
    String SCOPE_APPOINT = "challenge";
}
