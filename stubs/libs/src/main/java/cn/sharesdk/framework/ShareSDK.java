// Plain stand-in for ShareSDK (Mob; not served): no platform is available in this build, so
// authorize and share report an error through the PlatformActionListener. No key or token is made.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> PLATFORMS = new HashMap<>();

    static {
        Platform[] all = {new QQ(), new QZone(), new Wechat(), new WechatMoments(), new SinaWeibo()};
        for (Platform p : all) {
            PLATFORMS.put(p.getName(), p);
        }
    }

    public static void initSDK(Context context) {
    }

    public static void stopSDK() {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return PLATFORMS.get(name);
    }

    public static Platform getPlatform(Context context, String name) {
        return PLATFORMS.get(name);
    }
}
