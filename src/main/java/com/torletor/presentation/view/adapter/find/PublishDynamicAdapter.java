/*
 * Shows up to nine picked photos as cells with a delete button, plus an add-photo cell at the end
 * while fewer than nine are shown. getItemCount and getItemViewType together place that footer,
 * and onCreateViewHolder builds a cell of mSize height for each view type. onBindViewHolder wires
 * deletion to mList and sends the footer click to the item listener with ID_ADD_PHOTO.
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

public class PublishDynamicAdapter extends AbstractRecyclerAdapter<PhotoInfo, PublishDynamicAdapter.ViewHolder> {
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Passed as the id to handleItemClick so the listener can tell an add-photo click from other
     * clicks.
     */
    public static final int ID_ADD_PHOTO = 2130706432;

    /**
     * 最多9张图片
     **/
    private static final int MAX_ITEM_COUNT = 9;

    /**
     * Cell height in pixels: one third of the screen width left after the side insets.
     */
    private int mSize;

    public PublishDynamicAdapter(Context context) {
        // Example: on a 1080px screen where 15dp is 45px and 10dp is 30px, (1080 - 90 - 60) / 3 =
        // 310.
        mSize = (DimenUtil.getScreenWidth(context)
                - (DimenUtil.dip2px(context, 15) * 2)
                - (DimenUtil.dip2px(context, 10) * 2))
                / 3;
    }

    @Override
    public int getItemCount() {
        // 未满时在末尾多出一个添加按钮
        return (super.getItemCount() >= MAX_ITEM_COUNT
                && super.getItemCount() != 0) ?
                super.getItemCount()
                : super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index size when size is under nine; with no photos every position is
        // a footer, and since the count is then 1 that is just position 0.
        return (position == super.getItemCount()
                && super.getItemCount() < MAX_ITEM_COUNT)
                || super.getItemCount() == 0 ?
                TYPE_FOOTER : TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_NORMAL:
                PhotoInfo photoInfo = getItem(position);
                GlideUtil.displayImage(photoInfo.getPhotoPath(),
                        holder.closeImage.getContentView());

                // Deletion is wired only when a listener is attached.
                if (mListener != null) {
                    holder.closeImage.setOnDelClickListener(new WithDelImageView.OnDelClickListener() {
                        @Override
                        public void onDelClick(View view, ViewGroup parent) {
                            mList.remove(position);
                            notifyItemRemoved(position);
                            // Dropping below nine brings the add button back at the end.
                            if (mList.size() == MAX_ITEM_COUNT - 1) notifyItemInserted(mList.size());
                            // Rebinds from the removed index on, so the later cells' click
                            // handlers take their new positions.
                            notifyItemRangeChanged(position, getItemCount());
                        }
                    });
                }

                break;
            case TYPE_FOOTER:
                if (mListener != null) {
                    holder.footerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Here position is the footer index, which equals the current photo
                            // count.
                            mListener.handleItemClick(v,
                                    position,
                                    ID_ADD_PHOTO);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh = null;
        switch (viewType) {
            case TYPE_NORMAL:
                // Built in code rather than inflated; its width fills the parent and its height is
                // mSize.
                WithDelImageView imageView = new WithDelImageView(parent.getContext());
                imageView.setBackgroundResource(R.color.main_black_bg);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        mSize));
                imageView.setDelBtnSrc(R.drawable.btn_delete);

                vh = new ViewHolder(imageView);
                vh.closeImage = imageView;
                break;
            case TYPE_FOOTER:
                ImageView addImage = new ImageView(parent.getContext());
                addImage.setImageResource(R.drawable.btn_write_state_andpic);
                addImage.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        mSize));

                vh = new ViewHolder(addImage);
                vh.footerImage = addImage;
                break;
        }

        return vh;
    }

    static class ViewHolder extends BaseRecyclerViewHolder {

        private ImageView footerImage;
        private WithDelImageView closeImage;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object object, int position) {

        }

        @Override
        public void unbindData() {

        }
    }

}
