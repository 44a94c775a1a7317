/*
 * Shows photos in a RecyclerView through AbstractRecyclerAdapter, with one image per item loaded
 * from the PhotoInfo path. Click handling is fixed for each holder when the holder is created.
 * With mClickable set, the holder listens and reports the position it was last bound to; otherwise
 * the item view is made non-clickable. setClickable therefore affects only holders created after
 * it is called.
 */
package com.pelvovio.presentation.view.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.pelvovio.R;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractRecyclerAdapter;
import com.widget.adapterview.viewholder.BaseRecyclerViewHolder;

public class PosterAdapter extends AbstractRecyclerAdapter<PhotoInfo, PosterAdapter.PosterViewHolder> {
    private boolean mClickable = true;

    @Override
    public PosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater(parent.getContext()).inflate(R.layout.item_poster, parent, false);
        return new PosterViewHolder(view);
    }

    public PosterAdapter setClickable(boolean clickable) {
        mClickable = clickable;
        return this;
    }

    class PosterViewHolder extends BaseRecyclerViewHolder<PhotoInfo> implements View.OnClickListener {
        int mPosition;
        ImageView mPosterView;

        public PosterViewHolder(View view) {
            super(view);
            // Read once at construction, so holders that already exist keep their click setting.
            if (mClickable) {
                view.setOnClickListener(this);
            } else {
                view.setClickable(false);
            }
            mPosterView = (ImageView) findViewById(R.id.PosterView);
        }

        @Override
        public void bindData(PhotoInfo data, int position) {
            mPosition = position;
            // An empty path clears the image so a recycled holder does not keep showing the
            // previous photo.
            if (!TextUtils.isEmpty(data.getPhotoPath())) {
                GlideUtil.displayImage(data.getPhotoPath(), mPosterView);
            } else {
                mPosterView.setImageDrawable(null);
            }
        }

        @Override
        public void unbindData() {
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // mPosition is the position given at the last bindData.
                mListener.handleItemClick(view, mPosition, mPosition);
            }
        }
    }
}
