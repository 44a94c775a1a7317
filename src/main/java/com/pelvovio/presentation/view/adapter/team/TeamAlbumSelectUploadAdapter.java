/*
 * Shows photos picked for an album upload as square cells of a fixed side, each with a delete
 * button. An entry with no photo path becomes an add-image cell without a delete action. Delete
 * taps go to the base adapter's listener with the cell position.
 */
package com.pelvovio.presentation.view.adapter.team;

import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.pelvovio.R;
import com.torletor.presentation.view.widget.WithDelImageView;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

public class TeamAlbumSelectUploadAdapter extends AbstractAdapter<PhotoInfo> {

    /**
     * Pixel size used for both the width and the height of every cell.
     */
    private int wid;

    public TeamAlbumSelectUploadAdapter(int wid) {
        this.wid = wid;
    }

    private class ViewHolder {
        WithDelImageView mIV;

        public ViewHolder(View view) {
            mIV = (WithDelImageView) view.findViewById(R.id.item_get_image_iv);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_album_select_upload, parent, false);

            // Inflating with a parent but without attaching gives the root layout params from that
            // parent, so vl is set here. The size is applied only at inflation, and recycled cells
            // keep it.
            ViewGroup.LayoutParams vl = convertView.getLayoutParams();
            vl.height = wid;
            vl.width = wid;
            convertView.setLayoutParams(vl);

            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        PhotoInfo imageItem = mList.get(position);
        //由于hold住，使得要先设置defalut，然后才能设置图片，否则会显示上一张的图片
        vh.mIV.setDelBtnSrc(R.color.NoColor);
        GlideUtil.displayDefaultImage(R.color.NoColor, vh.mIV.getContentView());
        vh.mIV.getContentView().setImageResource(R.color.NoColor);

        // A null path marks the add-image slot. Its delete listener is cleared so one left from a
        // recycled photo cell cannot report a delete for it.
        if (imageItem.getPhotoPath() != null) {
            GlideUtil.displayImage(imageItem.getPhotoPath(), vh.mIV.getContentView());

            vh.mIV.setDelBtnSrc(R.drawable.btn_delete);

            vh.mIV.setOnDelClickListener(new WithDelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(View v, ViewGroup viewGroup) {
                    if (mListener != null) {
                        mListener.handleItemClick(v, position, v.getId());
                    }
                }
            });
        } else {
            vh.mIV.setOnDelClickListener(null);
            GlideUtil.displayDefaultImage(R.drawable.ic_add_image, vh.mIV.getContentView());
        }

        return convertView;
    }

}
