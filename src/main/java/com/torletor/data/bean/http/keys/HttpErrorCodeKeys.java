/*
 * Integer result codes for network requests. 200 means success, the 5xx codes cover network,
 * timeout, token and login failures, and the higher codes mark individual business failures such
 * as SMS limits, binding, match and team-member errors.
 */
package com.torletor.data.bean.http.keys;

public interface HttpErrorCodeKeys {

    public static final int CODE_SUCCESS = 200;
    /**
     * Normal Exception Code
     */
    public static final int CODE_NOT_NETWORK = 508;
    public static final int CODE_TIMEOUT = 509;
    /**
     * Shares the value 510 with CODE_TOKEN_TIMEOUT, so a switch can't list both as case labels,
     * and a check for either one also matches the other.
     */
    public static final int CODE_TOKEN_DISABLED = 510;
    public static final int CODE_LOGIN_FAILED = 512;

    /**
     * These two values lie outside the HTTP status range.
     */
    public static final int CODE_FAIL_MSG = 10000;
    public static final int CODE_TOKEN_TIMEOUT = 510;
    public static final int CODE_NULL_ERROR = 8000;//空指针
    /**
     * account not activation
     */
    public static final int CODE_ACCOUNT_NOT = 403;
    /**
     * user privacy check failed
     */
    public static final int CODE_PRIVACY_ERROR = 404;
    /*
    * 注册失败
    * */
    public static final int CODE_SIGNED_FAILED = 406;;
    /**
     *  免费短信超过额度
     */
    public static final int CODE_NOT_SEND = 613;
    /**
     *其他错误
     */
    public static final int CODE_ERROR = 614;
    /**
     *旧密码错误
     */
    public static final int CODE_OLD_PWD_ERROR = 617;
    /**
     * 当前旧号码不可解绑
     */
    public static final  int CODE_NOT_UNBIND=619;
    /**
     * 三方已经绑定，登录失败
     */
    public static final  int CODE_THREE_BINDED=620;
    /**
     * wb 失效
     */
    public static final  int CODE_WEIBO_INVALID=621;

    /**
     * Match errors take 800 to 804, and 803 is not assigned here.
     */
    public static final  int CODE_MATCH_NOT_EXIST_CANCEL=800;
    public static final  int CODE_MATCH_FINISHED=801;
    public static final  int CODE_MATCH_JOINED=802;
    public static final  int CODE_MATCH_SAME_ADMIN=804;
    public static final int CODE_VIREFY_LIMIT = 616;
    /**
     * 已经关注或者取消
     */
    public static final int CODE_HAS_ATTENTION_OR_DISMISS = 626;

    /*
        加入球队权限错误
     */
    public static final int CODE_TEAM_MEMBER_AUTHORITY = 700;
     /*
        球队中已经存在该成员
     */
    public static final int CODE_TEAM_MEMBER_EXIST = 701;
}
