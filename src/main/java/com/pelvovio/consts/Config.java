package com.pelvovio.consts;

/**
 *
 * 系统参数配置
 *
 **/
public interface Config {

    /**
     * 不调试：false, 调试：true
     */
    public static final boolean DEBUG = com.torletor.constant.Config.DEBUG;

}
