/*
 * Binds each match record to a row with its nickname, jersey number and distance, then swaps in
 * the User's nickname and avatar once the User is known. The User is looked up in order from the
 * record's extra slot, from a cache shared by all rows, and from an asynchronous UserCenter fetch.
 * The fetch result is cached and applied only if the row is still waiting for that user. Row taps
 * and avatar taps both report the bound position to the adapter listener.
 */
package com.pelvovio.presentation.view.adapter.match;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.transo.ThreadExecutor;
import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.torletor.data.UserCache;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;

public class SquadsAdapter extends AbstractAdapter<TeamMatchRecord> {
	private TeamMatch mMatch;

	/**
	 * Shared by all holders, so a user fetched once is found again when any row shows the same id.
	 */
	private UserCache mUserCache = new UserCache(10);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SquadHolder holder;
		if (convertView == null) {
			convertView = getInflater(parent.getContext()).inflate(R.layout.item_squads, parent, false);
			holder = new SquadHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SquadHolder) convertView.getTag();
		}
		holder.bindData(get(position), position);
		return convertView;
	}

	private class SquadHolder extends BaseViewHolder<TeamMatchRecord> implements View.OnClickListener {
		int mPosition;
		ImageView mAvatarView;
		TextView mNameView;
		TextView mNumView;
		TextView mMileView;

		public SquadHolder(View itemView) {
			super(itemView);
			mAvatarView = (ImageView) findViewById(R.id.AvatarView);
			mNameView = (TextView) findViewById(R.id.NameView);
			mNumView = (TextView) findViewById(R.id.NumberView);
			mMileView = (TextView) findViewById(R.id.DistanceView);
			itemView.setOnClickListener(this);
			mAvatarView.setOnClickListener(this);
		}

		@Override
		public void bindData(final TeamMatchRecord record, int position) {
			mPosition = position;

			// bind record's data
			mNameView.setText(record.getNickname());
			mNumView.setText(ConvertUtil.getDisplayNumber(ContentView.getContext(), record.getJerseyNumber()));
			mMileView.setText(ConvertUtil.convertDistance(record.getDistance()));
			final String userId = record.getUserId();

			// try to load user from cache
			User user = (User) record.getExtra();
			if (user == null) {
				user = mUserCache.get(userId);
			}

			if (user != null) {
				// A keyed tag is stored apart from the view's plain tag, so this marker does not
				// clash with other uses of setTag.
				mAvatarView.setTag(R.id.AvatarView, userId);
				bindUser(record, user);
			} else {
				// The default avatar is shown at once so that a recycled row does not keep the
				// previous user's picture while the fetch runs.
				GlideUtil.displayDefaultImage(R.drawable.ic_default_avatar, mAvatarView);
				mAvatarView.setTag(R.id.AvatarView, userId);

				UserCenter.getInstance().getUser(userId, false, new ICallback<User>() {
					@Override
					public void onSuccess(User user) {
						if (user != null) {
							mUserCache.put(user.getId(), user);

							// check if this view has recycled
							if (TextUtils.equals(userId, String.valueOf(mAvatarView.getTag(R.id.AvatarView)))) {
								bindUser(record, user);
							}
						}
					}

					@Override
					public void onFail(Throwable e) {

					}
				});
			}
		}

		private void bindUser(final TeamMatchRecord record, final User user) {
			// Attaching the user to the record lets later binds of this record skip the cache and
			// the fetch; executeOnUI keeps the view changes on the UI thread.
			record.setExtra(user);
			ThreadExecutor.getInstance().executeOnUI(new Runnable() {
				@Override
				public void run() {
					// Replaces the record nickname set in bindData with the user's own nickname.
					mNameView.setText(user.getNickName());
					if (!TextUtils.isEmpty(user.getAvatar())) {
						GlideUtil.displayAvatar(user.getAvatar(), mAvatarView);
					} else {
						GlideUtil.displayDefaultImage(R.drawable.ic_default_avatar, mAvatarView);
					}
				}
			});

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

	public void setMatch(TeamMatch match) {
		mMatch = match;
	}
}
