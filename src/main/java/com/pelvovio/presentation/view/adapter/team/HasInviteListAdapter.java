/*
 * Backs a RecyclerView of users already picked for invitation, showing each avatar with a delete
 * button. addItem and delItem change the list passed to the constructor in place, and each
 * refreshes the whole view. A delete tap is only reported through the callback; removing the user
 * is left to a later delItem call.
 */
package com.pelvovio.presentation.view.adapter.team;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvovio.R;
import com.torletor.data.bean.user.PinYinUser;
import com.torletor.presentation.view.widget.CircleImageView;
import com.torletor.utils.glide.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class HasInviteListAdapter extends RecyclerView.Adapter {

    private HasInviteCallBack mCallback;
    /**
     * Holds the caller's list itself, so changes made to it elsewhere appear here after the next
     * refresh.
     */
    private List<PinYinUser> mList;

    public HasInviteListAdapter(ArrayList<PinYinUser> list) {
        this.mList = list;
    }

    public void addItem(PinYinUser pinYinUser) {
        // contains decides duplicates through PinYinUser equality. A duplicate add changes nothing
        // and triggers no refresh.
        if (!mList.contains(pinYinUser)) {
            mList.add(pinYinUser);
            notifyDataSetChanged();
        }
    }

    public void delItem(PinYinUser pinYinUser) {
        // Refreshes even when the user was not in the list.
        mList.remove(pinYinUser);
        notifyDataSetChanged();
    }

    public PinYinUser getItem(int pos) {
        return mList.get(pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_has_invite_list, parent, false);
        return new HasInviteListAdapter.HasInviteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        HasInviteListAdapter.HasInviteViewHolder holder = (HasInviteListAdapter.HasInviteViewHolder) viewHolder;
        // The nested user is read without a check, so every entry must hold a user.
        GlideUtil.displayAvatar(mList.get(position).getUser().getAvatar(), holder.mAvatar);
        holder.mDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // The position is captured at bind time; the full refresh after each add or
                    // delete rebinds the rows so it matches the list again.
                    mCallback.delete(v, position, mList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setCallback(HasInviteCallBack callback) {
        this.mCallback = callback;
    }

    public interface HasInviteCallBack {
        void delete(View view, int pos, PinYinUser pinYinUser);
    }

    public class HasInviteViewHolder extends RecyclerView.ViewHolder {
        protected CircleImageView mAvatar;
        protected ImageView mDel;

        public HasInviteViewHolder(View itemView) {
            super(itemView);
            mAvatar = (CircleImageView) itemView.findViewById(R.id.avatar);
            mDel = (ImageView) itemView.findViewById(R.id.del);
        }
    }
}
