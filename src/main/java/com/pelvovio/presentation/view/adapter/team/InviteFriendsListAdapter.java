/*
 * Lists friends ordered by pinyin, with a checkbox on each row to invite or cancel, plus avatar,
 * nickname and position labels. A letter header appears only where the first pinyin letter differs
 * from the previous row's. The box shows checked when the user's reserve flag is false, and
 * unchecked when it is true or the entry has no user. Toggling the box flips that flag and reports
 * invite or cancel to the listener. updateInviteStatus sets a matching user's flag to true, which
 * shows that row unchecked after the redraw.
 */
package com.pelvovio.presentation.view.adapter.team;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.presentation.utils.SetPlayerLabelUtil;
import com.torletor.data.bean.user.PinYinUser;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

public class InviteFriendsListAdapter extends AbstractAdapter<PinYinUser> {

    private InviteListener inviteListener;

    private class ViewHolder {
        ImageView mAvatar;
        TextView mNickTv;
        CheckBox mInvite;
        LinearLayout mLocation;//用于显示场上所在位置
        TextView mTvPinyin;

        public ViewHolder(View view) {
            this.mAvatar = (ImageView) view.findViewById(R.id.avatar);
            this.mNickTv = (TextView) view.findViewById(R.id.nicName);
            this.mInvite = (CheckBox) view.findViewById(R.id.invite_check_box);
            this.mLocation = (LinearLayout) view.findViewById(R.id.label_ll);
            this.mTvPinyin = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_invite_friend_checkbox, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Old labels are cleared and the old checkbox listener is detached before setChecked
        // below. Otherwise restoring a recycled row's state would fire invite or cancel for the
        // wrong position.
        holder.mLocation.removeAllViews();
        holder.mInvite.setOnCheckedChangeListener(null);

        final PinYinUser user = mList.get(position);
        if (user.getUser() != null) {
            GlideUtil.displayImageSize(user.getUser().getAvatar(), holder.mAvatar);
            if (user.getUser().getNickName() != null) {
                holder.mNickTv.setText(user.getUser().getNickName());
            } else {
                holder.mNickTv.setText("");
            }
            if (!TextUtils.isEmpty(user.getUser().getPosition())) {
                // Positions are stored as one comma-separated string, and each part becomes one
                // label view.
                String[] labes = user.getUser().getPosition().split(",");
                if (labes.length > 0) {
                    for (String label : labes) {
                        SetPlayerLabelUtil.setLabel(parent, label, holder.mLocation);
                    }
                }
            }

            // The header letter is the first char of the pinyin, so pinyin must be non-empty. Row
            // 0 uses "-" as the previous letter, so its header shows. For example, with "li" then
            // "liu", both start with "l" and the second row hides its header.
            String current = String.valueOf(user.getPinyin().charAt(0));
            String last;
            if (position == 0) {
                last = "-";
            } else {
                last = String.valueOf(mList.get(position - 1).getPinyin().charAt(0));
            }

            holder.mTvPinyin.setVisibility(TextUtils.equals(current, last) ? View.GONE : View.VISIBLE);
            holder.mTvPinyin.setText(String.valueOf(user.getPinyin().charAt(0)));
        }

        // getReserve is cast to Boolean here, so for any entry with a user it must hold a non-null
        // Boolean.
        if (user.getUser() == null || (Boolean) user.getUser().getReserve()) {
            holder.mInvite.setChecked(false);
        } else {
            holder.mInvite.setChecked(true);
        }

        // Reserve is updated only when a listener is set and the entry holds a user. Otherwise
        // toggling the box leaves the data unchanged.
        holder.mInvite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                if (inviteListener != null && user.getUser() != null) {
                    if (checked) {
                        user.getUser().setReserve(false);
                        inviteListener.invite(b, position);
                    } else {
                        user.getUser().setReserve(true);
                        inviteListener.cancel(b, position);
                    }
                }
            }
        });

        return convertView;
    }

    public void setInviteListener(InviteListener listener) {
        this.inviteListener = listener;
    }

    public interface InviteListener {
        void invite(View v, int positoion);

        void cancel(View v, int positon);
    }

    public void updateInviteStatus(PinYinUser searchUser) {
        // The entry is found through PinYinUser equality; when none matches, nothing changes and
        // no redraw happens. The matched entry must hold a user.
        int index = mList.indexOf(searchUser);
        if (index >= 0) {
            mList.get(index).getUser().setReserve(true);
            this.notifyDataSetInvalidated();
        }
    }
}
