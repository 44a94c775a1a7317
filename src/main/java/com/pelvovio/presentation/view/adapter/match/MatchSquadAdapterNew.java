/*
 * Binds each match record to a recycled row showing its name, a captain badge and a creator badge,
 * then fills in the avatar, nickname and dial button from a User. The User is taken first from the
 * record's extra slot, then from a cache shared by all rows, and last from an asynchronous
 * UserCenter lookup. The lookup's result is cached and applied only if the row still shows the
 * same user. setMatch must be called before rows bind, because bindData and bindUser both read the
 * match. Taps on the row or the dial button report the bound position to the adapter listener.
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
import com.torletor.data.UserCache;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractRecyclerAdapter;
import com.widget.adapterview.viewholder.BaseRecyclerViewHolder;

public class MatchSquadAdapterNew extends AbstractRecyclerAdapter<TeamMatchRecord, MatchSquadAdapterNew.SquadHolder> {
	private TeamMatch mMatch;
	private String mCaptainId;

	/**
	 * Shared by every holder, so a user fetched for one row is reused when another row, or the
	 * same row after recycling, shows that id.
	 */
	private UserCache mUserCache = new UserCache(10);

	public void setCaptainId(String captainId) {
		mCaptainId = captainId;
	}

	@Override
	public SquadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = getInflater(parent.getContext()).inflate(R.layout.item_match_squad_new, parent, false);
		return new SquadHolder(view);
	}

	public class SquadHolder extends BaseRecyclerViewHolder<TeamMatchRecord> implements View.OnClickListener {
		ImageView mAvatarView;
		TextView mNameView;
		View mCaptainView;
		View mCreatorView;
		View mDialView;
		int mPosition;

		public SquadHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			mAvatarView = (ImageView) findViewById(R.id.AvatarView);
			mNameView = (TextView) findViewById(R.id.NameView);
			mCaptainView = findViewById(R.id.CaptainView);
			mCreatorView = findViewById(R.id.CreatorView);
			mDialView = findViewById(R.id.DialToBTN);
			mDialView.setOnClickListener(this);
		}

		@Override
		public void bindData(final TeamMatchRecord record, int position) {
			mPosition = position;

			// bind record's data
			mNameView.setText(record.getName());
			final String userId = record.getUserId();
			// TextUtils.equals treats two nulls as equal, so a record with no user id shows the
			// captain badge when no captain id has been set.
			boolean isCaptain = TextUtils.equals(userId, mCaptainId);
			mCaptainView.setVisibility(isCaptain ? View.VISIBLE : View.GONE);
			mCreatorView.setVisibility(TextUtils.equals(userId, mMatch.getCreator()) ? View.VISIBLE : View.GONE);

			// try to load user from cache
			User user = (User) record.getExtra();
			if (user == null) {
				user = mUserCache.get(userId);
			}

			if (user != null) {
				mAvatarView.setTag(userId);
				bindUser(record, user);
			} else {
				// The tag records which user this row is waiting for; the callback compares
				// against it because by then the holder may have been recycled to another record.
				mAvatarView.setTag(userId);

				UserCenter.getInstance().getUser(userId, false, new ICallback<User>() {
					@Override
					public void onSuccess(User user) {
						if (user != null) {
							// The cache key is the returned user's id, not the requested userId,
							// so the two must agree for later cache hits.
							mUserCache.put(user.getId(), user);

							// check if this view has recycled
							if (TextUtils.equals(userId, String.valueOf(mAvatarView.getTag()))) {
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

		/**
		 * Attaches the user to the record first so later binds find it, then posts the view
		 * updates through executeOnUI so they run on the UI thread whichever thread calls this.
		 */
		private void bindUser(final TeamMatchRecord record, final User user) {
			record.setExtra(user);
			ThreadExecutor.getInstance().executeOnUI(new Runnable() {
				@Override
				public void run() {
					TeamMatch match = mMatch;
					// 电话不为空，且是管理员或代表人的时候显示电话icon
					boolean isPhoneNeedShow = !TextUtils.isEmpty(user.getPhone())
							&& (TextUtils.equals(match.getHomeAdmin(), user.getId())
							|| TextUtils.equals(match.getAwayAdmin(), user.getId())
							|| TextUtils.equals(user.getId(), mCaptainId));
					mDialView.setVisibility(isPhoneNeedShow ? View.VISIBLE : View.GONE);

					// Overwrites the record name set in bindData with the user's nickname.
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
			// The bound position is passed as both arguments of handleItemClick.
			if (mListener != null) {
				mListener.handleItemClick(v, mPosition, mPosition);
			}
		}

	}

	public void setMatch(TeamMatch match) {
		mMatch = match;
	}
}
