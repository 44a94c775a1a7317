/*
 * Lists squad members with name, jersey number, distance and avatar, and marks the admin and
 * captain by user id. Avatars load asynchronously through UserCenter; the avatar view's tag holds
 * the user id of the row's current record so a late result for a recycled row is discarded.
 * Tapping an avatar opens that user's home page.
 */
package com.pelvovio.presentation.view.adapter.match;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

public class MatchSquadAdapter extends AbstractAdapter<TeamMatchRecord>
{

	private String mCaptainId;
	private String mAdminId;

	/**
	 * The context argument is not used.
	 */
	public MatchSquadAdapter(Context context)
	{
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = getInflater(parent.getContext()).inflate(R.layout.item_match_squad, parent, false);
			holder = new ViewHolder();
			holder.avatar = obtainView(convertView, R.id.avatar_iv);
			holder.nickname = obtainView(convertView, R.id.nickname_tv);
			holder.number = obtainView(convertView, R.id.number_tv);
			holder.runNum = obtainView(convertView, R.id.runNum_tv);
			holder.adminSymbol = obtainView(convertView, R.id.symbolAdmin_iv);
			holder.captainSymbol = obtainView(convertView, R.id.symbolLeader_iv);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		final TeamMatchRecord record = getItem(position);
		holder.nickname.setText(record.getName());
		holder.number.setText(record.getJerseyNumber());
		holder.runNum.setText(ConvertUtil.convertM(record.getDistance()));
		
		// Set before the request so the callback can tell whether this view still shows the same
		// user.
		holder.avatar.setTag(record.getUserId());
		final ViewHolder h = holder;
		UserCenter.getInstance().getUser(record.getUserId(), false, new ICallback<User>() {
			@Override
			public void onSuccess(User data)
			{
				// Rows are recycled, so when the callback runs the view may already be bound to
				// another record; the avatar loads only if the tag still matches this user's id.
				// Failures are ignored.
				if(TextUtils.equals(data.getId(), String.valueOf(h.avatar.getTag())))
				GlideUtil.displayAvatar(data.getAvatar(), h.avatar);
			}

			@Override
			public void onFail(Throwable e)
			{
			}
		});
		

		// A new listener is set on each bind so it captures this row's record.
		holder.avatar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SocialNavigator.getInstance().goUserHome(h.avatar.getContext(), record.getUserId());
			}
		});

		String userId = record.getUserId();
		// A null user id hides both symbols; ids set later through the setters take effect only on
		// the next getView.
		if (userId != null && userId.equals(mAdminId))
		{
			holder.adminSymbol.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.adminSymbol.setVisibility(View.GONE);
		}
		if (userId != null && userId.equals(mCaptainId))
		{
			holder.captainSymbol.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.captainSymbol.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setAdminId(String adminId)
	{
		mAdminId = adminId;
	}

	public void setCaptainId(String captianId)
	{
		mCaptainId = captianId;
	}

	static class ViewHolder
	{
		ImageView avatar;
		TextView nickname;
		TextView number;
		TextView runNum;
		ImageView captainSymbol;
		ImageView adminSymbol;
	}
}
