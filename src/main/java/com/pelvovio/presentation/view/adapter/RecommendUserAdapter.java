/*
 * Binds a recycler list of Choiceness entries to rows showing an avatar image and a title.
 * onCreateViewHolder inflates item_recommend_user and wraps it in a UserViewHolder, which looks up
 * its two views once. bindData then fills them for each position and records that position for
 * click reporting. A tap on the row goes to the adapter's mListener, if one is set.
 */
package com.pelvovio.presentation.view.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.others.Choiceness;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractRecyclerAdapter;
import com.widget.adapterview.viewholder.BaseRecyclerViewHolder;

public class RecommendUserAdapter extends AbstractRecyclerAdapter<Choiceness, RecommendUserAdapter.UserViewHolder> {

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the item layout's own layout params apply,
        // while the list itself attaches the view.
        View view = getInflater(parent.getContext()).inflate(R.layout.item_recommend_user, parent, false);
        return new UserViewHolder(view);
    }

    /**
     * The holder is the click listener for its whole row, and a click reports the position stored
     * by the latest bindData, so the reported position follows the row as it is recycled.
     */
    class UserViewHolder extends BaseRecyclerViewHolder<Choiceness> implements View.OnClickListener {

        ImageView mAvatarView;
        TextView mNameView;

        int mPosition;

        public UserViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mAvatarView = (ImageView) findViewById(R.id.AvatarView);
            mNameView = (TextView) findViewById(R.id.NameView);
        }

        @Override
        public void bindData(Choiceness data, int position) {
            mPosition = position;
            // An empty or null image URL loads the ic_default_avatar drawable instead of a URL
            // load, so every bind sets some image on the avatar view.
            if (!TextUtils.isEmpty(data.getImage())) {
                GlideUtil.displayImage(data.getImage(), mAvatarView);
            } else {
                GlideUtil.displayDefaultImage(R.drawable.ic_default_avatar, mAvatarView);
            }
            mNameView.setText(data.getTitle());
        }

        @Override
        public void unbindData() {

        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The same position is passed as both the second and the third argument.
                mListener.handleItemClick(v, mPosition, mPosition);
            }
        }
    }
}
