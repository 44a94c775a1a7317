/*
 * Shows the people who joined as a RecyclerView list of avatars. The admin and the captain get a
 * larger manager layout, and everyone else gets a plain avatar layout. getItemViewType picks the
 * layout by comparing each user's id with the ids in the ExtraInfo given at construction;
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. Admin and captain
 * badges, and a call button for the admin when phone display is on, appear only in manager rows,
 * and tapping an avatar opens that user's home page.
 */
package com.pelvovio.presentation.view.adapter.match;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvovio.R;
import com.torletor.data.bean.user.User;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractRecyclerAdapter;
import com.widget.adapterview.viewholder.BaseRecyclerViewHolder;

public class JoinPersonAdapter extends AbstractRecyclerAdapter<User, JoinPersonAdapter.ViewHolder> {

    private static final int TYPE_MANAGER = 1;
    private static final int TYPE_GENERIC = 2;

    /**
     * Held by reference, so changes made through its setters show up the next time each row is
     * bound.
     */
    private ExtraInfo mExtraInfo;

    public JoinPersonAdapter(ExtraInfo extraInfo) {
        mExtraInfo = extraInfo;
    }

    @Override
    public int getItemViewType(int position) {
        User info = getItem(position);
        String uid = info.getId();
        // The user id must be non-null; a null adminId or captainId simply matches no one. A user
        // who is both admin and captain still gets a single manager row.
        if (uid.equals(mExtraInfo.adminId) || uid.equals(mExtraInfo.captainId)) {
            return TYPE_MANAGER;
        } else {
            return TYPE_GENERIC;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Only manager holders have the admin, leader and call views, so those views are touched
        // only in the manager case. Generic rows need nothing beyond the avatar.
        switch (getItemViewType(position)) {
            case TYPE_MANAGER:
                String uid = getItem(position).getId();
                if (uid.equals(mExtraInfo.captainId)) {
                    holder.leader.setVisibility(View.VISIBLE);

                } else {
                    holder.leader.setVisibility(View.GONE);
                }

                if (uid.equals(mExtraInfo.adminId)) {
                    holder.admin.setVisibility(View.VISIBLE);
                    boolean bShowPhone = mExtraInfo.showPhone;
                    if (bShowPhone) {
                        holder.call.setVisibility(View.VISIBLE);
                        // The listener receives the call view and its id together with the row
                        // position.
                        holder.call.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mListener != null) {
                                    mListener.handleItemClick(v, position, v.getId());
                                }
                            }
                        });
                    } else {
                        holder.call.setVisibility(View.GONE);
                    }
                } else {
                    holder.admin.setVisibility(View.GONE);
                    holder.call.setVisibility(View.GONE);
                }

                break;
            case TYPE_GENERIC:
                break;
        }

        String avatar = getItem(position).getAvatar();
        GlideUtil.displayAvatar(avatar, holder.avatar);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is looked up only when the avatar is tapped,
                // so the item read is whatever sits at that index at that moment.
                SocialNavigator.getInstance().goUserHome(holder.avatar.getContext(), getItem(position).getId());
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder result = null;
        switch (viewType) {
            case TYPE_MANAGER:
                View view = getInflater(parent.getContext()).inflate(R.layout.item_join_person_manager, parent, false);
                result = new ViewHolder(view);
                result.avatar = obtainView(view, R.id.avatar_iv);
                result.call = obtainView(view, R.id.call_iv);
                result.admin = obtainView(view, R.id.symbolAdmin_iv);
                result.leader = obtainView(view, R.id.symbolLeader_iv);
                break;
            case TYPE_GENERIC:
                View view2 = getInflater(parent.getContext()).inflate(R.layout.item_join_person_generic, parent, false);
                result = new ViewHolder(view2);
                result.avatar = obtainView(view2, R.id.avatar_iv);
                break;
            default:
                break;
        }
        // Null only for a view type other than the two that getItemViewType returns.
        return result;
    }

    static class ViewHolder extends BaseRecyclerViewHolder {

        private ImageView avatar;
        private ImageView admin;
        private ImageView leader;
        private ImageView call;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Binding is done in onBindViewHolder, so these overrides are left empty.
         */
        @Override
        public void bindData(Object data, int position) {

        }

        @Override
        public void unbindData() {

        }
    }

    /**
     * Carries the admin id, the captain id and the phone flag. The fields are written through the
     * setters and read directly by the enclosing adapter.
     */
    public static class ExtraInfo {
        private String adminId;
        private String captainId;
        private boolean showPhone;

        public void setAdminId(String adminId) {
            this.adminId = adminId;
        }

        public void setCaptainId(String captainId) {
            this.captainId = captainId;
        }

        public void setShowPhone(boolean showPhone) {
            this.showPhone = showPhone;
        }
    }

}
