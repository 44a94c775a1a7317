/*
 * Lists team members in the shared invite-row layout, restyled with a custom height and
 * background, showing shirt number, position labels, nickname and avatar. getView rebinds recycled
 * rows. setAvatar fetches the member's user record and posts the result to the UI thread, painting
 * it only if the view still belongs to that member. Row clicks go to the inherited item listener.
 */
package com.pelvovio.presentation.view.adapter.team;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortera.transo.ThreadExecutor;
import com.pelvovio.R;
import com.pelvovio.data.bean.team.TeamMember;
import com.pelvovio.presentation.utils.SetPlayerLabelUtil;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

public class TransferCaptainAdapter extends AbstractAdapter<TeamMember> {

	/**
	 * Kept for ViewHolder, which reads the row height dimension from its resources.
	 */
	private Context mContext;

	public TransferCaptainAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = getInflater(parent.getContext()).inflate(R.layout.item_invite_friend_list, parent, false);
			viewHolder = new ViewHolder(convertView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Labels are cleared first because a recycled row still holds the previous member's shirt
		// number and positions.
		viewHolder.mLocation.removeAllViews();

		TeamMember memberInfo = mList.get(position);
		if (memberInfo.getShirtNumber() != null) {
			SetPlayerLabelUtil.setShirtNumber(parent, memberInfo.getShirtNumber() + "号", viewHolder.mLocation);
		}
		setAvatar(memberInfo, viewHolder.mAvatar);
		viewHolder.mNickTv.setText(memberInfo.getNickName());

		if (!TextUtils.isEmpty(memberInfo.getTeamPosition())) {
			// Each comma-separated position becomes its own label.
			String[] positions = memberInfo.getTeamPosition().split(",");
			for (String pos : positions) {
				SetPlayerLabelUtil.setLabel(parent, pos, viewHolder.mLocation);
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
		// The member object tagged on the view marks which bind a reply belongs to; the check
		// compares by identity, so once the row is rebound to another member the late reply is
		// discarded.
		view.setTag(R.id.avatar, memberInfo);
		UserCenter.getInstance().getUser(memberInfo.getUserId(), false, new ICallback<User>() {

			@Override
			public void onSuccess(final User user) {
				ThreadExecutor.getInstance().executeOnUI(new Runnable() {

					@Override
					public void run() {
						if (view.getTag(R.id.avatar) != memberInfo) {
							return;
						}
						// When the lookup returns no user, or fails, the member's own avatar is
						// used instead.
						if (user != null) {
							GlideUtil.displayAvatar(user.getAvatar(), view);
						} else {
							GlideUtil.displayAvatar(memberInfo.getAvatar(), view);
						}
					}
				});
			}

			@Override
			public void onFail(Throwable arg0) {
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

	private class ViewHolder {
		RelativeLayout mRL;
		ImageView mAvatar;
		TextView mNickTv;
		LinearLayout mLocation;
		TextView mInvite;

		public ViewHolder(View v) {
			mRL = (RelativeLayout) v.findViewById(R.id.content_rl);
			// The cast requires content_rl to sit inside a LinearLayout; its height is replaced by
			// the item_transfer_member_h dimension.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRL.getLayoutParams();
			params.height = (int) mContext.getResources().getDimension(R.dimen.item_transfer_member_h);
			mRL.setLayoutParams(params);
			mRL.setBackgroundResource(R.drawable.bg_transfer_captain_item);
			mAvatar = (ImageView) v.findViewById(R.id.avatar);
			mNickTv = (TextView) v.findViewById(R.id.nicName);
			mLocation = (LinearLayout) v.findViewById(R.id.label_ll);
			mInvite = (TextView) v.findViewById(R.id.invite_tv);
			// The invite button of the shared layout is never shown in this list.
			mInvite.setVisibility(View.GONE);
		}
	}
}
