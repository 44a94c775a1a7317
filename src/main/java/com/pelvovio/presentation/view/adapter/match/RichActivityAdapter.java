/*
 * Lists team schedules in a list adapter; each row shows a team's badge and name above an
 * ActivityCardView that binds the schedule's activity. Rows reuse their inflated view through a
 * holder stored as the view's tag. A separate team map, supplied through setTeamMap, backs
 * getTeam, which resolves a match to its home team or, failing that, its away team. Row binding
 * itself reads the team already held on each TeamSchedule. Clicks on the host area or on the card
 * go to the adapter listener.
 */
package com.pelvovio.presentation.view.adapter.match;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.view.widget.ActivityCardView;
import com.pelvovio.presentation.viewmodel.team.TeamSchedule;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;

import java.util.Map;

public class RichActivityAdapter extends AbstractAdapter<TeamSchedule> {
	private Map<String, Team> mTeamMap;

	/**
	 * Returns null when no map has been set or when neither id is found; an empty home id skips
	 * straight to the away id. Example: if the home id is missing from the map and the away id
	 * "t2" is present, the result is the map's entry for "t2".
	 */
	public Team getTeam(TeamMatch match) {
		if (mTeamMap == null) {
			return null;
		}

		Team team = null;
		String teamId = match.getHomeId();
		if (!TextUtils.isEmpty(teamId)) {
			team = mTeamMap.get(teamId);
		}

		if (team == null) {
			teamId = match.getAwayId();
			if (!TextUtils.isEmpty(teamId)) {
				team = mTeamMap.get(teamId);
			}
		}

		return team;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The holder is created only with a new view; recycled views carry their holder in the
		// tag, so the findViewById lookups run once per row.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rich_activity, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TeamSchedule item = get(position);
		holder.bindData(item, position);
		return convertView;
	}

	public void setTeamMap(Map<String, Team> teamMap) {
		mTeamMap = teamMap;
	}

	private class ViewHolder extends BaseViewHolder<TeamSchedule> implements View.OnClickListener {

		ImageView mBadgeView;
		TextView mNameView;
		ActivityCardView mCardView;
		int mPosition;

		public ViewHolder(View v) {
			super(v);
			findViewById(R.id.Item_Host).setOnClickListener(this);
			mBadgeView = (ImageView) findViewById(R.id.BadgeView);
			mNameView = (TextView) findViewById(R.id.TeamName);
			mCardView = (ActivityCardView) findViewById(R.id.ActivityCardView);
			mCardView.setOnClickListener(this);
		}

		@Override
		public void bindData(TeamSchedule item, int position) {
			mPosition = position;
			Team team = item.Team;
			if (team != null) {
				mNameView.setText(team.getName());
				if (!TextUtils.isEmpty(team.getBadge())) {
					GlideUtil.displayImage(team.getBadge(), mBadgeView);
				} else {
					GlideUtil.displayDefaultImage(R.drawable.ic_default_badge, mBadgeView);
				}
			} else {
				mNameView.setText("未知");
				GlideUtil.displayDefaultImage(R.drawable.ic_default_badge, mBadgeView);
			}
			mCardView.setTeamId(team != null ? team.getId() : null);
			mCardView.bindData(item.Activity, position);
		}

		@Override
		public void unbindData() {
			// no-op
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.handleItemClick(v, mPosition, mPosition);
			}
		}
	}
}
