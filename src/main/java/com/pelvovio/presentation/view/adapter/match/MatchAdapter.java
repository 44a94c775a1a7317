/*
 * Binds TeamMatch entries into list rows, choosing between a compact record row and a full match
 * row by view type, and fills missing team badges from a shared team map. getView inflates a
 * layout only when no recycled view is given, stores the holder in the view's tag, and then
 * rebinds that holder with the entry at the position. Both holders read mTeamMap from the outer
 * adapter, and the full row also reads mShowStatus, so setTeamMap should run before binding rows
 * whose badges are empty. Row clicks are forwarded to the adapter's listener with the row's
 * position.
 */
package com.pelvovio.presentation.view.adapter.match;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;
import com.widget.adapterview.viewholder.IViewHolder;

import java.util.Map;

public class MatchAdapter extends AbstractAdapter<TeamMatch>
{
	/**
	 * Team lookup keyed by the match's home and away ids; read only when an entry arrives without
	 * a home badge.
	 */
	private Map<String, Team> mTeamMap;

	/**
	 * Opaque value kept for callers; the adapter itself never reads it.
	 */
	private Object id;
	/**
	 * Controls only whether the full row's status label is visible; the label is still styled and
	 * filled when hidden.
	 */
	private boolean mShowStatus = true;

	public MatchAdapter()
	{

	}

	public MatchAdapter(boolean showStatus)
	{
		mShowStatus = showStatus;
	}

	/**
	 * Returns the stored id with an unchecked cast to whatever type the caller assigns it to, so a
	 * mismatched type fails with ClassCastException at the call site rather than here.
	 */
	public <T> T getId()
	{
		return (T) id;
	}

	@Override
	public int getItemViewType(int position)
	{
		TeamMatch match = get(position);
		return getItemViewType(match);
	}

	/**
	 * Per-entry hook used by both getItemViewType and getView; this base returns 0, which selects
	 * the full match layout, while a value of 1 selects the record layout.
	 */
	public int getItemViewType(TeamMatch match)
	{
		return 0;
	}

	public Map<String, Team> getTeamMap()
	{
		return mTeamMap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		IViewHolder holder;
		View itemView;
		TeamMatch entity = get(position);
		if (convertView == null)
		{
			// The entry itself picks the layout, so this choice and getItemViewType(int) stay in
			// agreement.
			switch (getItemViewType(entity))
			{
				case 1:
					itemView = getInflater(parent.getContext()).inflate(R.layout.item_match_record, parent, false);
					holder = new MatchRecordViewHolder(itemView);
					break;
				default:
					itemView = getInflater(parent.getContext()).inflate(R.layout.item_match, parent, false);
					holder = new MatchViewHolder(itemView);
					break;
			}

			// The tag lets a recycled view hand back its holder instead of repeating the view
			// lookups.
			itemView.setTag(holder);
		}
		else
		{
			itemView = convertView;
			holder = (MatchViewHolder) itemView.getTag();
		}

		// Binding runs on both new and recycled views, overwriting every field the previous entry
		// set.
		holder.bindData(entity, position);

		return itemView;
	}

	@Override
	public int getViewTypeCount()
	{
		// Reports one view type, so the list recycles rows without separating them by layout.
		return 1;
	}

	public void setId(Object id)
	{
		this.id = id;
	}

	public void setTeamMap(Map<String, Team> teamMap)
	{
		mTeamMap = teamMap;
	}

	/**
	 * Compact row showing the full start time, both badges and names, and the score.
	 */
	private class MatchRecordViewHolder extends BaseViewHolder<TeamMatch> implements View.OnClickListener
	{
		int mPosition;
		TextView mTimeView;
		ImageView mHomeBadgeView;
		TextView mHomeNameView;
		ImageView mAwayBadgeView;
		TextView mAwayNameView;
		TextView mScoreView;

		public MatchRecordViewHolder(View view)
		{
			super(view);
			view.setOnClickListener(this);

			mTimeView = (TextView) findViewById(R.id.TimeView);
			mHomeBadgeView = (ImageView) findViewById(R.id.HomeBadgeView);
			mHomeNameView = (TextView) findViewById(R.id.HomeNameView);
			mAwayBadgeView = (ImageView) findViewById(R.id.AwayBadgeView);
			mAwayNameView = (TextView) findViewById(R.id.AwayNameView);
			mScoreView = (TextView) findViewById(R.id.ScoreView);

		}

		@Override
		public void bindData(TeamMatch entity, int position)
		{
			mPosition = position;
			mTimeView.getContext();
			mTimeView.setText(ConvertUtil.convertFullTime(entity.getStartTime()));

			// Badges are looked up only when the home badge is empty; a found value is written
			// into the entry itself, so later binds of the same entry skip the map.
			if (TextUtils.isEmpty(entity.getHomeBadge()))
			{
				// A team missing from the map leaves that badge empty, which clears the image view
				// below.
				Team homeTeam = mTeamMap.get(entity.getHomeId());
				Team awayTeam = mTeamMap.get(entity.getAwayId());
				if (homeTeam != null)
				{
					entity.setHomeBadge(homeTeam.getBadge());
				}
				if (awayTeam != null)
				{
					entity.setAwayBadge(awayTeam.getBadge());
				}
			}
			// No load is started for an empty badge; the image view is cleared instead.
			if (!TextUtils.isEmpty(entity.getHomeBadge()))
			{
				GlideUtil.displayImage(entity.getHomeBadge(), mHomeBadgeView);
			}
			else
			{
				mHomeBadgeView.setImageDrawable(null);
			}
			if (!TextUtils.isEmpty(entity.getAwayBadge()))
			{
				GlideUtil.displayImage(entity.getAwayBadge(), mAwayBadgeView);
			}
			else
			{
				mAwayBadgeView.setImageDrawable(null);
			}
			mHomeNameView.setText(entity.getHomeName());
			mAwayNameView.setText(entity.getAwayName());
			mScoreView.setText(entity.getScore());
		}

		@Override
		public void onClick(View v)
		{
			if (mListener != null)
			{
				// The position is passed as both index arguments of handleItemClick.
				mListener.handleItemClick(v, mPosition, mPosition);
			}
		}

		@Override
		public void unbindData()
		{
		}
	}

	/**
	 * Full row: adds activity type, status, locus and video tags and a name line, and hides the
	 * away side for entries that are not games.
	 */
	private class MatchViewHolder extends BaseViewHolder<TeamMatch> implements View.OnClickListener
	{
		int mPosition;
		TextView mTimeView;
		ImageView mHomeBadgeView;
		TextView mHomeNameView;
		ImageView mAwayBadgeView;
		TextView mAwayNameView;
		TextView mScoreView;
		TextView mTypeView;
		View mDotView;
		View mLocusTagView;
		View mVideoTagView;
		TextView mStatusView;
		TextView mNameView;

		public MatchViewHolder(View view)
		{
			super(view);
			view.setOnClickListener(this);

			mTimeView = (TextView) findViewById(R.id.StartTimeView);
			mHomeBadgeView = (ImageView) findViewById(R.id.HomeBadgeView);
			mHomeNameView = (TextView) findViewById(R.id.HomeNameView);
			mAwayBadgeView = (ImageView) findViewById(R.id.AwayBadgeView);
			mAwayNameView = (TextView) findViewById(R.id.AwayNameView);
			mScoreView = (TextView) findViewById(R.id.ScoreView);
			mTypeView = (TextView) findViewById(R.id.TypeView);
			mDotView = findViewById(R.id.DotView);
			mLocusTagView = findViewById(R.id.LocusTagView);
			mVideoTagView = findViewById(R.id.VideoTagView);
			mStatusView = (TextView) findViewById(R.id.StatusView);
			mNameView = (TextView) findViewById(R.id.NameView);
		}

		@Override
		public void bindData(TeamMatch entity, int position)
		{
			mPosition = position;
			Context context = mTimeView.getContext();

			if (TextUtils.isEmpty(entity.getHomeBadge()))
			{
				Team homeTeam = mTeamMap.get(entity.getHomeId());
				if (homeTeam != null)
				{
					entity.setHomeBadge(homeTeam.getBadge());
				}

				// The away badge is filled only for games, since non-game rows hide the away side.
				if (entity.isGame())
				{
					Team awayTeam = mTeamMap.get(entity.getAwayId());
					if (awayTeam != null)
					{
						entity.setAwayBadge(awayTeam.getBadge());
					}
				}
			}
			if (!TextUtils.isEmpty(entity.getHomeBadge()))
			{
				GlideUtil.displayImage(entity.getHomeBadge(), mHomeBadgeView);
			}
			else
			{
				mHomeBadgeView.setImageDrawable(null);
			}
			if (!TextUtils.isEmpty(entity.getAwayBadge()))
			{
				GlideUtil.displayImage(entity.getAwayBadge(), mAwayBadgeView);
			}
			else
			{
				mAwayBadgeView.setImageDrawable(null);
			}
			mHomeNameView.setText(entity.getHomeName());
			mAwayNameView.setText(entity.getAwayName());

			// typeId falls back to the generic activity label for any type other than "game" or
			// "drill".
			int typeId = 0;
			String type = entity.getType();
			long time = 0;
			// getType() must not be null here, since equals is called on it.
			if (type.equals("game"))
			{
				mTypeView.setActivated(true);
				mTypeView.setSelected(false);
				mDotView.setVisibility(View.VISIBLE);
				mLocusTagView.setVisibility(View.VISIBLE);
				mVideoTagView.setVisibility(View.VISIBLE);

				// The tags are shown for games and activated by whether the entry has locus or
				// video data.
				mLocusTagView.setActivated(entity.hasLocus());
				mVideoTagView.setActivated(entity.hasVideo());

				mNameView.setVisibility(View.GONE);
				typeId = R.string.ActivityGame;
			}
			else if (type.equals("drill"))
			{
				mTypeView.setActivated(false);
				mTypeView.setSelected(true);
				mDotView.setVisibility(View.GONE);
				mLocusTagView.setVisibility(View.GONE);
				mVideoTagView.setVisibility(View.GONE);

				typeId = R.string.ActivityDrill;
				mNameView.setVisibility(View.VISIBLE);
				mNameView.setText(ConvertUtil.getActivityDisplayName(context, entity));
			}
			else
			{
				// "activity" and any other type
				mTypeView.setActivated(false);
				mTypeView.setSelected(false);
				mDotView.setVisibility(View.GONE);
				mLocusTagView.setVisibility(View.GONE);
				mVideoTagView.setVisibility(View.GONE);

				typeId = R.string.ActivityActivity;
				mNameView.setVisibility(View.VISIBLE);
				mNameView.setText(ConvertUtil.getActivityDisplayName(context, entity));
			}
			mTypeView.setText(typeId);

			// Status 0 and 1 style the label differently but both show the planned start time; any
			// other status shows the actual start time, so status 2 displays getStartTime().
			switch(entity.getStatus())
			{
				case 0 :
					mStatusView.setActivated(true);
					mStatusView.setSelected(false);
					time = entity.getPlanStartTime();
					break;
				case 1 :
					mStatusView.setActivated(false);
					mStatusView.setSelected(true);
					time = entity.getPlanStartTime();
					break;
				default :
					mStatusView.setActivated(false);
					mStatusView.setSelected(false);
					time = entity.getStartTime();
					break;
			}

			mStatusView.setVisibility(mShowStatus ? View.VISIBLE : View.GONE);
			mStatusView.setText(ConvertUtil.getGameStatus(context, entity.getStatus()));
			mTimeView.setText(ConvertUtil.getComposedTime(context, time));

			// These views have no holder fields, so they are looked up on each bind; both are
			// shown only for games.
			if (entity.isGame())
			{
				findViewById(R.id.Item_VS).setVisibility(View.VISIBLE);
				findViewById(R.id.AwayBadgeLayout).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.Item_VS).setVisibility(View.GONE);
				findViewById(R.id.AwayBadgeLayout).setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v)
		{
			if (mListener != null)
			{
				mListener.handleItemClick(v, mPosition, mPosition);
			}
		}

		@Override
		public void unbindData()
		{

		}
	}
}
