// Plain stand-in for ShareSDK (Mob; not served): no platform is available in this build, so
// authorize and share report an error through the PlatformActionListener. No key or token is made.
package cn.sharesdk.wechat.utils;

import cn.sharesdk.framework.Platform;

public class WechatHelper {
    /** WeChat's share content, set through public fields as well as the setters. */
    public static class ShareParams extends Platform.ShareParams {
        public String title;
        public String text;
        public String url;
        public String musicUrl;
    }
}
