/*
 * Shows one row per item, drawing team members and join-request records in the same recycled
 * layout. getItemViewType sorts each item into captain, member or request. It goes by the item's
 * class and, for members, by matching the user id against the team's captain. getView resets the
 * row and then fills it for that type. Avatars load asynchronously through setAvatar, which keeps
 * a token per view so that late replies for recycled rows are dropped. Row clicks go to the
 * inherited item listener, and the agree button on request rows goes to the callback set by
 * setmAgreeAddTeamCallBack.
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
import com.pelvovio.data.bean.operate.OperateRecord;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamMember;
import com.pelvovio.presentation.utils.SetPlayerLabelUtil;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

import java.util.Map;
import java.util.WeakHashMap;

public class TeamMemberManagerAdapter extends AbstractAdapter {

	/**
	 * Must cover every value getItemViewType returns, which ranges from 0 to 3.
	 */
	private static final int TOTAL_TYPES = 4;
	private static final int TYPE_CHECK_MEMBER = 1;
	private static final int TYPE_OPERATE = 2;
	private static final int TYPE_CAPTAIN = 3;

	private Team mTeam;
	private AgreeAddTeamCallBack mAgreeAddTeamCallBack;
	/**
	 * Holds the latest request token for each avatar view; keys are weak, so views the list has
	 * dropped are not kept alive by this map.
	 */
	private final Map<ImageView, Object> mAvatarRequests = new WeakHashMap<ImageView, Object>();

	@Override
	public int getViewTypeCount() {
		return TOTAL_TYPES;
	}

	@Override
	public int getItemViewType(int position) {
		Object obj = get(position);
		if (obj instanceof TeamMember) {
			// With no team set, no row is marked captain; the match is by user id, so only the
			// captain's member entry gets the flag.
			if (getTeam() != null && TextUtils.equals(getTeam().getCaptain(), ((TeamMember) obj).getUserId())) {
				return TYPE_CAPTAIN;
			}
			return TYPE_CHECK_MEMBER;
		} else if (obj instanceof OperateRecord) {
			return TYPE_OPERATE;
		} else {
			// Items of any other class get type 0, for which getView fills nothing and leaves the
			// reset, empty row.
			return 0;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final Context context = parent.getContext();
		if (convertView == null) {
			convertView = getInflater(context).inflate(R.layout.item_invite_friend_list, parent, false);
			viewHolder = new ViewHolder(convertView, context);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Rows are recycled, so labels, flag, button, avatar and name left from an earlier item
		// are cleared before binding; without this a request row's button could still show on a
		// member row.
		viewHolder.mLocation.removeAllViews();
		viewHolder.mCaptainFlag.setVisibility(View.GONE);
		viewHolder.mInvite.setVisibility(View.GONE);
		GlideUtil.displayAvatar(null, viewHolder.mAvatar);
		viewHolder.mNickTv.setText("");

		int type = getItemViewType(position);
		if (TYPE_CHECK_MEMBER == type || TYPE_CAPTAIN == type) {
			TeamMember memberInfo = (TeamMember) mList.get(position);
			if (memberInfo.getShirtNumber() != null) {
				SetPlayerLabelUtil.setShirtNumber(parent, memberInfo.getShirtNumber() + "号", viewHolder.mLocation);
			}
			setAvatar(memberInfo, null, viewHolder.mAvatar);
			viewHolder.mNickTv.setText(memberInfo.getNickName());
			if (TYPE_CAPTAIN == type) {
				viewHolder.mCaptainFlag.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(memberInfo.getTeamPosition())) {
				// A value such as "x,y" produces two labels, one per comma-separated part.
				String[] positions = memberInfo.getTeamPosition().split(",");
				for (String pos : positions) {
					SetPlayerLabelUtil.setLabel(parent, pos, viewHolder.mLocation);
				}
			}
		} else if (TYPE_OPERATE == type) {
			OperateRecord recordDetailInfo = (OperateRecord) mList.get(position);
			setAvatar(null, recordDetailInfo, viewHolder.mAvatar);
			viewHolder.mNickTv.setText(recordDetailInfo.getNickname());
			viewHolder.mInvite.setVisibility(View.VISIBLE);
			viewHolder.mInvite.setText(parent.getContext().getString(R.string.member_manager_agree));
			SetPlayerLabelUtil.setAddTeamHint(parent, recordDetailInfo.getNickname() + parent.getContext().getString(R.string.add_team_hint_splice), viewHolder.mLocation);

			// The listener is replaced on each bind so it carries this row's current position, not
			// the one the recycled view was first bound with.
			viewHolder.mInvite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mAgreeAddTeamCallBack != null) {
						mAgreeAddTeamCallBack.agree(v, position);
					}
				}
			});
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

	/**
	 * Looks up the user by the member's id, or by the record's creator when memberInfo is null, so
	 * one of the two must be non-null. A new token is stored for the view before the request. Each
	 * reply runs on the UI thread and is ignored if the view has since been bound again with a
	 * newer token. On success the fetched user's avatar wins; when the user is null or the lookup
	 * fails, the avatar carried by the record or member is shown instead.
	 */
	public void setAvatar(final TeamMember memberInfo, final OperateRecord recordDetailInfo, final ImageView view) {
		String userId = memberInfo != null ? memberInfo.getUserId() : recordDetailInfo.getCreator();
		final Object token = new Object();
		mAvatarRequests.put(view, token);
		UserCenter.getInstance().getUser(userId, false, new ICallback<User>() {

			@Override
			public void onSuccess(final User user) {
				ThreadExecutor.getInstance().executeOnUI(new Runnable() {

					@Override
					public void run() {
						if (mAvatarRequests.get(view) != token) {
							return;
						}
						if (user != null) {
							GlideUtil.displayAvatar(user.getAvatar(), view);
						} else {
							if (recordDetailInfo != null) {
								GlideUtil.displayAvatar(recordDetailInfo.getAvatar(), view);
							} else if (memberInfo != null) {
								GlideUtil.displayAvatar(memberInfo.getAvatar(), view);
							}
						}
					}
				});
			}

			@Override
			public void onFail(Throwable arg0) {
				ThreadExecutor.getInstance().executeOnUI(new Runnable() {

					@Override
					public void run() {
						if (mAvatarRequests.get(view) != token) {
							return;
						}
						if (recordDetailInfo != null) {
							GlideUtil.displayAvatar(recordDetailInfo.getAvatar(), view);
						} else if (memberInfo != null) {
							GlideUtil.displayAvatar(memberInfo.getAvatar(), view);
						}
					}
				});
			}
		});
	}

	/**
	 * This team's captain id decides which rows get TYPE_CAPTAIN.
	 */
	public Team getTeam() {
		return mTeam;
	}

	public void setTeam(Team team) {
		this.mTeam = team;
	}

	private class ViewHolder {
		RelativeLayout mRL;
		ImageView mAvatar;
		TextView mNickTv;
		LinearLayout mLocation;
		TextView mInvite;
		ImageView mCaptainFlag;

		public ViewHolder(View v, Context context) {
			mRL = (RelativeLayout) v.findViewById(R.id.content_rl);
			mAvatar = (ImageView) v.findViewById(R.id.avatar);
			mNickTv = (TextView) v.findViewById(R.id.nicName);
			mLocation = (LinearLayout) v.findViewById(R.id.label_ll);
			mInvite = (TextView) v.findViewById(R.id.invite_tv);
			mInvite.setVisibility(View.GONE);
			mCaptainFlag = (ImageView) v.findViewById(R.id.captain_flag);
		}
	}

	/**
	 * Receives the agree button view and the row's position for join-request rows.
	 */
	public interface AgreeAddTeamCallBack {
		public void agree(View view, int position);
	}

	public void setmAgreeAddTeamCallBack(AgreeAddTeamCallBack mAgreeAddTeamCallBack) {
		this.mAgreeAddTeamCallBack = mAgreeAddTeamCallBack;
	}
}
