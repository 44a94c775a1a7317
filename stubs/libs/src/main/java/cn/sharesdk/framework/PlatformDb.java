// Plain stand-in for ShareSDK (Mob; not served): no platform is available in this build, so
// authorize and share report an error through the PlatformActionListener. No key or token is made.
// Nothing is ever authorized, so the stored user data is empty.
package cn.sharesdk.framework;

public class PlatformDb {
    public String getToken() {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public String getUserGender() {
        return null;
    }
}
