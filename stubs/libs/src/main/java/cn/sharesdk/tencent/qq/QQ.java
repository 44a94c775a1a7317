// Plain stand-in for ShareSDK (Mob; not served): no platform is available in this build, so
// authorize and share report an error through the PlatformActionListener. No key or token is made.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public static class ShareParams extends Platform.ShareParams {
    }

    public QQ() {
        super(NAME);
    }
}
