/*
 * Shows team members in a grid with avatar, nickname, shirt-number and position labels, and a flag
 * on the member whose user id equals the stored captain id. The avatar comes from an asynchronous
 * user lookup. Its result is applied on the UI thread only if the image view still belongs to the
 * same member, since a recycled view may have been rebound meanwhile. A setCaptain call shows up
 * only in rows bound after it.
 */
package com.pelvovio.presentation.view.adapter.team;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortera.transo.ThreadExecutor;
import com.pelvovio.R;
import com.pelvovio.data.bean.team.TeamMember;
import com.pelvovio.presentation.utils.SetPlayerLabelUtil;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.widget.CircleImageView;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

public class TeamMemberGridAdapter extends AbstractAdapter<TeamMember> {

    /**
     * Changing it does not refresh the grid by itself; it takes effect at the next bind.
     */
    private String captain;

    private class ViewHolder {
        CircleImageView mAvatar;
        TextView mTeamName;
        LinearLayout mLabelLL;
        ImageView mCaptainFlag;

        public ViewHolder(View view) {
            mAvatar = (CircleImageView) view.findViewById(R.id.avatar);
            mTeamName = (TextView) view.findViewById(R.id.nicName);
            mLabelLL = (LinearLayout) view.findViewById(R.id.label_ll);
            mCaptainFlag = (ImageView) view.findViewById(R.id.captain_flag);
        }
    }

    public void setCaptain(String id) {
        captain = id;
    }

    public String getCaptain() {
        return captain;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_team_detail_member, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        holder.mCaptainFlag.setVisibility(View.GONE);

        TeamMember teamMember = mList.get(position);
        // TextUtils.equals treats two nulls as equal, so a null captain id flags any member whose
        // user id is also null.
        if (TextUtils.equals(captain, teamMember.getUserId())) {
            holder.mCaptainFlag.setVisibility(View.VISIBLE);
        } else {
            holder.mCaptainFlag.setVisibility(View.GONE);
        }

        setAvatar(teamMember, holder.mAvatar);

        holder.mTeamName.setText(teamMember.getNickName());

        // Labels from the previous binding are removed first. The shirt number is added before the
        // position labels, so it comes first; for example, shirt 10 shows as "10号".
        holder.mLabelLL.removeAllViews();

        if (teamMember.getShirtNumber() != null) {//显示号码标签
            SetPlayerLabelUtil.setShirtNumber(parent, teamMember.getShirtNumber() + "号", holder.mLabelLL);
        }

        if (!TextUtils.isEmpty(teamMember.getTeamPosition())) {
            // Empty parts are skipped, so "a,,b" yields two labels.
            String[] labes = teamMember.getTeamPosition().split(",");
            if (labes.length > 0) {
                for (String label : labes) {
                    if (!TextUtils.isEmpty(label)) {
                        SetPlayerLabelUtil.setLabel(parent, label, holder.mLabelLL);
                    }
                }
            }
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.handleItemClick(v, position, v.getId());
                }
            }
        });

        return convertView;
    }

    public void setAvatar(final TeamMember memberInfo, final ImageView view) {
        // The member is stored under the avatar id as the view's tag. The callbacks compare it by
        // identity (!=), so only the same object instance counts as still bound.
        view.setTag(R.id.avatar, memberInfo);
        // Both outcomes pass their work to executeOnUI before touching the view.
        UserCenter.getInstance().getUser(memberInfo.getUserId(), false, new ICallback<User>() {
            @Override
            public void onSuccess(final User user) {
                ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getTag(R.id.avatar) != memberInfo) {
                            return;
                        }
                        // A null user on success falls back to the member's own avatar, just as a
                        // failed lookup does.
                        if (user != null) {
                            GlideUtil.displayAvatar(user.getAvatar(), view);
                        } else {
                            GlideUtil.displayAvatar(memberInfo.getAvatar(), view);
                        }
                    }
                });
            }

            @Override
            public void onFail(Throwable error) {
                ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getTag(R.id.avatar) != memberInfo) {
                            return;
                        }
                        GlideUtil.displayAvatar(memberInfo.getAvatar(), view);
                    }
                });
            }
        });
    }
}
