/*
 * Shows MatchRecord history rows with the start time formatted to the minute, the distance and the
 * average velocity. A plain holder caches the three text views in the row's tag, and each getView
 * call rewrites all three from the record at that position.
 */
package com.pelvovio.presentation.view.adapter.match;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.MatchRecord;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.utils.DateUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

public class MatchHistoryAdapter extends AbstractAdapter<MatchRecord>
{
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = getInflater(parent.getContext()).inflate(R.layout.item_match_history, parent, false);
			holder = new ViewHolder();
			holder.matchTime = obtainView(convertView, R.id.matchTime_tv);
			holder.distance = obtainView(convertView, R.id.distance_tv);
			holder.avgVelocity = obtainView(convertView, R.id.avgVelocity_tv);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields are rewritten on every call, so a recycled row never keeps the previous
		// record's values.
		MatchRecord matchRecord = getItem(position);
		holder.matchTime.setText(DateUtil.getSpecifyingFormat(matchRecord.getStartTime(), DateUtil.FORMAT_YYYY_MM_DD_HH_MM));
		holder.distance.setText(ConvertUtil.convertKM(matchRecord.getDistance()));
		holder.avgVelocity.setText(ConvertUtil.convertM(matchRecord.getAverageVelocity()));
		return convertView;
	}

	static class ViewHolder
	{
		TextView matchTime;
		TextView distance;
		TextView avgVelocity;
	}
}
