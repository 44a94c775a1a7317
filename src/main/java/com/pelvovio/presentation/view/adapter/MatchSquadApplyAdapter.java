/*
 * Lists user records of two kinds, told apart by getRecordType. Type 1 records are TeamMatchRecord
 * entries whose user is looked up by id; any other type is treated as an OperateRecord that
 * carries its own avatar, nickname and status. Match records render through requestRenderUser,
 * which checks a UserCache created with the argument 10 and otherwise fetches from UserCenter,
 * caching the result. The holder drops results for records it no longer shows. Operate records
 * show an action label chosen by status, visible only while mEditable is set, and clicks on the
 * row or on that label reach the listener with the row index.
 */
package com.pelvovio.presentation.view.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.IUserRecord;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.operate.OperateRecord;
import com.torletor.data.UserCache;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;

public class MatchSquadApplyAdapter extends AbstractAdapter<IUserRecord> {
    private boolean mEditable = true;

    @Override
    public int getItemViewType(int position) {
        // The record's own type is used as the view type, the same value bindData branches on.
        return get(position).getRecordType();
    }

    private UserCache mMap = new UserCache(10);
    private String mCaptainId;
    private TeamMatch mMatch;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_match_apply, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        IUserRecord record = get(position);
        vh.bindData(record, position);
        return convertView;
    }

    protected void requestRenderUser(final IUserRecord record, final ViewHolder vh) {
        // With an empty id nothing is rendered, so the name and avatar stay as bindMatchRecord
        // cleared them.
        String userId = record.getRecordUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        User user = mMap.get(userId);
        if (user != null) {
            vh.renderUser(record, user);
        } else {
            UserCenter.getInstance().getUser(userId, false, new ICallback<User>() {
                @Override
                public void onFail(Throwable throwable) {
                    if (null != throwable) {
                        throwable.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(User user) {
                    if (null != user) {
                        // Cached under the returned user's id, so later binds of the same id skip
                        // the fetch.
                        mMap.put(user.getId(), user);
                        vh.renderUser(record, user);
                    }
                }
            });
        }
    }

    public void setCaptainId(String captainId) {
        mCaptainId = captainId;
    }

    /**
     * Returns this for chaining; a holder reads the flag when it is created and again on each
     * operate-record bind.
     */
    public MatchSquadApplyAdapter setEditable(boolean editable) {
        mEditable = editable;
        return this;
    }

    public void setMatch(TeamMatch match) {
        mMatch = match;
    }

    private class ViewHolder extends BaseViewHolder<IUserRecord> implements View.OnClickListener {
        IUserRecord mData;
        ImageView mAvatarView;
        TextView mNameView;
        TextView mActionView;
        int mPosition;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            mAvatarView = (ImageView) findViewById(R.id.AvatarView);
            mNameView = (TextView) findViewById(R.id.NameView);
            mActionView = (TextView) findViewById(R.id.ActionView);
            mActionView.setOnClickListener(this);
            // This sets the initial visibility only; bindData sets it again for both record kinds.
            mActionView.setVisibility(mEditable ? View.VISIBLE : View.GONE);
        }

        @Override
        public void bindData(IUserRecord data, int position) {
            mPosition = position;
            mData = data;
            // Any type other than 1 is cast to OperateRecord, so the list may hold only these two
            // record classes.
            if (data.getRecordType() == 1) {
                TeamMatchRecord record = (TeamMatchRecord) data;
                bindMatchRecord(record);
            } else {
                OperateRecord record = (OperateRecord) data;
                bindOperateRecord(record);
            }
        }

        public void bindMatchRecord(TeamMatchRecord record) {
            // Name and avatar are cleared before the lookup so a recycled row does not show the
            // previous user while the fetch runs; match records never show the action label.
            mNameView.setText("");
            mAvatarView.setImageDrawable(null);
            requestRenderUser(record, this);
            mActionView.setVisibility(View.GONE);
        }

        public void bindOperateRecord(OperateRecord record) {
            mActionView.setVisibility(mEditable ? View.VISIBLE : View.GONE);
            String avatar = record.getAvatar();
            // A record without an avatar leaves the image view untouched.
            if (!TextUtils.isEmpty(avatar)) {
                GlideUtil.displayAvatar(avatar, mAvatarView);
            }
            mNameView.setText(record.getNickname());
            // Statuses 1 and 2 get their own labels, and any other status shows the default action
            // label.
            switch (record.getStatus()) {
                case 1:
                    mActionView.setText("已拒绝");
                    break;
                case 2:
                    mActionView.setText("已同意");
                    break;
                default:
                    mActionView.setText("同意");
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // Row clicks and action-label clicks both arrive here with the clicked view, so
                // the listener can tell them apart by that view.
                mListener.handleItemClick(view, mPosition, mPosition);
            }
        }

        @Override
        public void unbindData() {
        }

        /**
         * Compares by reference with the bound record, so a late callback for a row that has since
         * been rebound is dropped.
         */
        public void renderUser(IUserRecord ir, User user) {
            // the holder may have been rebound to another item in the meantime
            if (mData != ir) {
                return;
            }
            if (!TextUtils.isEmpty(user.getAvatar())) {
                GlideUtil.displayAvatar(user.getAvatar(), mAvatarView);
            }
            mNameView.setText(user.getNickName());
        }
    }
}
