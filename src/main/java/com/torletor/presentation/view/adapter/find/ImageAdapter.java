/*
 * Supplies fixed-size image cells for a photo grid; each cell loads its photo path and is wired to
 * a gallery preview over the whole photo list.
 */
package com.torletor.presentation.view.adapter.find;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.torletor.R;
import com.torletor.utils.GalleryFinalUtils;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

import java.util.ArrayList;

/**
 * 朋友圈照片适配器
 */
public class ImageAdapter extends AbstractAdapter<PhotoInfo> {
    private int mItemWidth;
    private int mItemHeight;
    private boolean isCanLongClick = false;

    public ImageAdapter(int itemWidth, int itemHeight, boolean canLongClick) {
        mItemWidth = itemWidth;
        mItemHeight = itemHeight;
        isCanLongClick = canLongClick;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call and convertView is ignored, so each cell gets
        // fresh layout params sized from the constructor's width and height.
        ImageView view = new ImageView(parent.getContext());
        view.setBackgroundResource(R.color.main_gray_bg);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mItemWidth, mItemHeight);
        view.setLayoutParams(params);
        GlideUtil.displayImage(get(position).getPhotoPath(), view);
        // getItems is cast to ArrayList and passed along with this position, so the preview is
        // tied to this cell's index; long-click is allowed only when the constructor flag was
        // true.
        GalleryFinalUtils.setGalleryPreview((ArrayList<PhotoInfo>) getItems(), view, position, isCanLongClick);
        return view;
    }
}
