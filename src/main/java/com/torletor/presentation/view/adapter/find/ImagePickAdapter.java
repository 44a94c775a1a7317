/*
 * Drives a RecyclerView of photos picked for a new post, followed by an add-photo footer cell
 * while fewer than mMaxCount photos are held. getItemCount and getItemViewType together reserve
 * one extra slot after the photos for the footer. onCreateViewHolder builds either a deletable
 * image cell or a footer image, each mSize pixels high. onBindViewHolder wires the delete and add
 * clicks, but only when mListener is set. Deleting edits mList directly and then notifies the
 * RecyclerView, so the footer can reappear.
 */
package com.torletor.presentation.view.adapter.find;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.torletor.R;
import com.torletor.presentation.view.widget.WithDelImageView;
import com.torletor.utils.DimenUtil;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractRecyclerAdapter;
import com.widget.adapterview.viewholder.BaseRecyclerViewHolder;

/**
 * 发朋友圈添加照片时的适配器
 */
public class ImagePickAdapter extends AbstractRecyclerAdapter<PhotoInfo, ImagePickAdapter.ViewHolder> {
    public static final int ID_ADD_PHOTO = 0x7F000000;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_FOOTER = 2;

    private int mMaxCount = 9;
    private int mSize;

    public ImagePickAdapter(Context context) {
        // Cell height is a third of the screen width after two 15dp and two 10dp insets; for a
        // 1080px screen at density 3 that is (1080 - 90 - 60) / 3 = 310px.
        mSize = (DimenUtil.getScreenWidth(context)
                - 2 * DimenUtil.dip2px(context, 15)
                - 2 * DimenUtil.dip2px(context, 10)) / 3;
    }

    @Override
    public int getItemCount() {
        // Below the limit, one extra item is reported for the footer. For example, with mMaxCount
        // 9, three photos give 4 items, while nine photos give 9, so the footer disappears once
        // the list is full. With a positive limit, an empty list gives 1 item: the footer alone.
        if (super.getItemCount() < mMaxCount || super.getItemCount() == 0) {
            return super.getItemCount() + 1;
        }
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the photo count is the footer slot unless the limit is reached, in
        // which case no footer exists; an empty list makes position 0 a footer, so only the add
        // button shows.
        if (position != super.getItemCount() || super.getItemCount() >= mMaxCount) {
            if (super.getItemCount() != 0) return TYPE_NORMAL;
        }
        return TYPE_FOOTER;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_NORMAL:
                GlideUtil.displayImage(getItem(position).getPhotoPath(), viewHolder.closeImage.getContentView());
                // Delete is wired only when an item listener is set, though the delete itself
                // edits mList without calling the listener.
                if (mListener != null) {
                    viewHolder.closeImage.setOnDelClickListener(new WithDelImageView.OnDelClickListener() {
                        @Override
                        public void onDelClick(View delButton, ViewGroup itemView) {
                            // The position used is the one captured at bind time; the
                            // range-changed notification below rebinds the following cells, so
                            // their captured positions shift down by one.
                            mList.remove(position);
                            notifyItemRemoved(position);
                            // Dropping below the max brings the add-photo footer back at the end.
                            if (mList.size() == mMaxCount - 1) notifyItemInserted(mList.size());
                            notifyItemRangeChanged(position, getItemCount());
                        }
                    });
                }
                break;
            case TYPE_FOOTER:
                if (mListener != null) {
                    viewHolder.footerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The footer reports its click with ID_ADD_PHOTO as the id argument,
                            // so the listener can tell an add request apart from other clicks.
                            mListener.handleItemClick(v, position, ID_ADD_PHOTO);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // holder stays null for any view type other than the two handled here.
        ViewHolder holder = null;
        switch (viewType) {
            case TYPE_NORMAL:
                WithDelImageView delImage = new WithDelImageView(viewGroup.getContext());
                delImage.setBackgroundResource(R.color.main_black_bg);
                delImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mSize));
                delImage.setDelBtnSrc(R.drawable.btn_delete);
                holder = new ViewHolder(delImage);
                holder.closeImage = delImage;
                break;
            case TYPE_FOOTER:
                ImageView footerImage = new ImageView(viewGroup.getContext());
                footerImage.setImageResource(R.drawable.btn_write_state_andpic);
                footerImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mSize));
                holder = new ViewHolder(footerImage);
                holder.footerImage = footerImage;
                break;
        }
        return holder;
    }

    /**
     * Returns this so the call can be chained after construction; a new limit changes the item
     * count and footer slot the next time getItemCount and getItemViewType are called.
     */
    public ImagePickAdapter setMaxCount(int count) {
        mMaxCount = count;
        return this;
    }

    /**
     * Only one of closeImage and footerImage is set, matching the view type the holder was created
     * for; bindData and unbindData stay empty because all binding happens in onBindViewHolder.
     */
    static class ViewHolder extends BaseRecyclerViewHolder {

        private WithDelImageView closeImage;
        private ImageView footerImage;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object data, int position) {

        }

        @Override
        public void unbindData() {

        }
    }
}
