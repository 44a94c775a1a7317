/*
 * Holds the content of one share action: a type taken from ShareSDK's Platform constants (web page
 * by default), a platform name, text fields, a URL and optional image, video and music. Setting
 * non-null media also raises the matching public flag, which callers can read to decide what to
 * share.
 */
package com.torletor.data.bean;

import cn.sharesdk.framework.Platform;

public class ShareContext {

    private Object image;
    private String media;
    private String music;
    private String platform;
    private String text;
    private String title;
    private int type;
    private String url;
    /**
     * These flags are public, so they can also be set directly, apart from the media fields.
     */
    public boolean ifMusic;// 是否分享音乐
    public boolean ifMedia;// 是否分享视频
    public boolean ifImage;// 是否分享图片

    /**
     * A default-built context has the web page type and no platform.
     */
    public ShareContext() {
        this(Platform.SHARE_WEBPAGE);
    }
    public ShareContext(int type) {
        this(type, null);
    }
    public ShareContext(int type, String platform) {
        setType(type);
        setPlatform(platform);
    }

    public Object getImage() {
        return image;
    }

    public String getMedia() {
        return media;
    }

    public String getMusic() {
        return music;
    }

    public String getPlatform() {
        return platform;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The audio accessors read and write the ifMusic field.
     */
    public boolean isIfAudio() {
        return ifMusic;
    }

    public boolean isIfImage() {
        return ifImage;
    }

    public boolean isIfMedia() {
        return ifMedia;
    }

    public void setIfAudio(boolean ifAudio) {
        this.ifMusic = ifAudio;
    }

    public void setIfImage(boolean ifImage) {
        this.ifImage = ifImage;
    }

    public void setIfMedia(boolean ifMedia) {
        this.ifMedia = ifMedia;
    }

    public void setImage(Object image) {
        // Passing null leaves the flag as it was, so setImage(x) followed by setImage(null) keeps
        // ifImage true.
        if (image != null) {
            setIfImage(true);
        }
        this.image = image;
    }

    public void setMedia(String media) {
        if (media != null) {
            setIfMedia(true);
        }
        this.media = media;
    }

    public void setMusic(String music) {
        if (music != null) {
            setIfAudio(true);
        }
        this.music = music;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
