/*
 * Lists teams, showing each one's badge as a rounded image and its name; getView reuses the holder
 * stored in the row's tag and hands the item to bindData.
 */
package com.pelvovio.presentation.view.adapter.team;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;

public class TeamMenuAdapter extends AbstractAdapter<Team> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_team, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.bindData(get(position), position);
		return convertView;
	}

	private class ViewHolder extends BaseViewHolder<Team> {

		ImageView mBadgeView;
		TextView mTeamName;

		public ViewHolder(View convertView) {
			super(convertView);
			mBadgeView = (ImageView) findViewById(R.id.BadgeView);
			mTeamName = (TextView) findViewById(R.id.TeamName);
		}

		/**
		 * Nothing is released on unbind; each bind overwrites both views.
		 */
		@Override
		public void unbindData() {

		}

		@Override
		public void bindData(Team data, int position) {
			// The value 6 is passed as the rounding argument for the badge corners.
			GlideUtil.displayRoundImage(data.getBadge(), 6, mBadgeView);
			mTeamName.setText(data.getName());
		}

	}
}
