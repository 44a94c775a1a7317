package com.torletor.data.bean;

import android.text.TextUtils;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.torletor.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Collection;

public class PicInfo extends PhotoInfo {

    /**
     * Builds a new PicInfo from the fields of info through GsonUtil.
     */
    public static PicInfo valueOf(PhotoInfo info) {
        return GsonUtil.copyCreate(info, PicInfo.class);
    }

    /**
     * This only casts. It needs an ArrayList or null, or it throws ClassCastException, and its
     * elements are not turned into PicInfo.
     */
    public static ArrayList<PicInfo> valueOf(Collection<PhotoInfo> collection) {
        return ArrayList.class.cast(collection);
    }

    public static PhotoInfo valueOfPicInfo(PicInfo info) {
        return info;
    }

    public static ArrayList<PhotoInfo> valueOfPicList(Collection<PicInfo> collection) {
        return ArrayList.class.cast(collection);
    }

    private String name;

    public PicInfo() {
        super();
    }

    public PicInfo(int photoId, String photoPath) {
        this(photoId, photoPath, null);
    }
    public PicInfo(int photoId, String photoPath, String name) {
        super();
        setPhotoId(photoId);
        setPhotoPath(photoPath);
        setName(name);
    }
    public PicInfo(String photoPath) {
        super();
        setPhotoPath(photoPath);
    }

    /**
     * Equal to any PhotoInfo, not only a PicInfo, whose photo path matches. Name and photo id are
     * ignored, and two null paths count as equal.
     */
    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        if (o instanceof PhotoInfo) {

            PhotoInfo info = (PhotoInfo)o;

            return info != null ? TextUtils.equals(info.getPhotoPath(), getPhotoPath()) : false;
        }

        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
