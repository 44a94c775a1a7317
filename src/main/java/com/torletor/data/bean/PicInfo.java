/*
 * Wraps gallery PhotoInfo objects as PicInfo, which adds a display name and treats two pictures as
 * equal when their photo paths match. The static valueOf methods convert single objects and
 * collections to PicInfo, and valueOfPicInfo and valueOfPicList go the other way by plain
 * upcasting.
 */
package com.torletor.data.bean;

import android.text.TextUtils;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.torletor.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Collection;

public class PicInfo extends PhotoInfo {

    public static PicInfo valueOf(PhotoInfo info) {
        return GsonUtil.copyCreate(info, PicInfo.class);
    }

    /**
     * Returns a new ArrayList whose elements are turned into PicInfo, or null for a null collection.
     */
    public static ArrayList<PicInfo> valueOf(Collection<PhotoInfo> collection) {
        if (collection == null) {
            return null;
        }
        // Sized to the input. Null elements stay null and existing PicInfo elements are reused, so
        // [PicInfo a, null, PhotoInfo b] becomes [a, null, copy of b].
        ArrayList<PicInfo> list = new ArrayList<PicInfo>(collection.size());
        for (PhotoInfo info : collection) {
            list.add(info == null || info instanceof PicInfo ? (PicInfo) info : valueOf(info));
        }
        return list;
    }

    public static PhotoInfo valueOfPicInfo(PicInfo info) {
        return info;
    }

    public static ArrayList<PhotoInfo> valueOfPicList(Collection<PicInfo> collection) {
        // Only a new list is built; its elements are the same PicInfo instances, viewed as
        // PhotoInfo.
        return collection == null ? null : new ArrayList<PhotoInfo>(collection);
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
    /**
     * Photo id keeps its default and name stays null.
     */
    public PicInfo(String photoPath) {
        super();
        setPhotoPath(photoPath);
    }

    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        if (o instanceof PhotoInfo) {

            PhotoInfo info = (PhotoInfo)o;

            // TextUtils.equals treats two null paths as equal, so two pictures without paths
            // match.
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
