/*
 * Renders MatchDataItem statistics as rows with a name, home and away texts, and a pair of
 * progress bars comparing the two sides. The share flag chosen at construction picks a brief or a
 * full row layout for every row. Each bind computes a bar scale and floor values so even a small
 * or zero value keeps a visible bar, and paints the larger side red.
 */
package com.pelvovio.presentation.view.adapter.match;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.viewmodel.match.MatchDataItem;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;

public class MatchDataItemAdapter extends AbstractAdapter<MatchDataItem>
{
	private final String EMPTY_VALUE;

	private boolean mShare = false;

	public MatchDataItemAdapter()
	{
		this(false);
	}

	public MatchDataItemAdapter(boolean share)
	{
		mShare = share;

		EMPTY_VALUE = RuntimeContext.getAppContext().getString(R.string.EmptyValue);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemHolder holder;
		if (convertView == null)
		{
			// The layout is fixed per adapter by the share flag, so every recycled row holds the
			// same ItemHolder type.
			convertView = getInflater(parent.getContext()).inflate(mShare ? R.layout.item_match_data_brief : R.layout.item_match_data_item, parent, false);
			holder = new ItemHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ItemHolder) convertView.getTag();
		}

		MatchDataItem entity = get(position);

		holder.bindData(entity, position);

		return convertView;
	}

	private class ItemHolder extends BaseViewHolder<MatchDataItem>
	{
		private TextView mNameView;
		private TextView mHomeValueView;
		private TextView mAwayValueView;
		private ProgressBar mHomeProgressbar;
		private ProgressBar mAwayProgressbar;

		public ItemHolder(View view)
		{
			super(view);
			mNameView = (TextView) findViewById(R.id.NameView);
			mHomeValueView = (TextView) findViewById(R.id.HomeValueView);
			mAwayValueView = (TextView) findViewById(R.id.AwayValueView);
			mHomeProgressbar = (ProgressBar) findViewById(R.id.HomeProgressbar);
			mAwayProgressbar = (ProgressBar) findViewById(R.id.AwayProgressbar);
		}

		@Override
		public void bindData(MatchDataItem entity, int position)
		{
			mNameView.setText(entity.Name);

			long maxValue = 100;

			// Runs before the texts and values are read, so they reflect whatever it adjusts.
			entity.checkValues();
			mHomeValueView.setText(entity.HomeText);
			mAwayValueView.setText(entity.AwayText);

			long homeValue = entity.HomeValue;
			long awayValue = entity.AwayValue;
			// Total mode scales both bars to home plus away, using 100 when both are zero, and
			// raises each side to at least 5 percent of that total with integer division. E.g.
			// home 1, away 99 gives max 100 and floor 5, so the bars show 5 and 99.
			if (entity.CalcByTotal)
			{
				maxValue = homeValue + awayValue;
				if (maxValue == 0)
				{
					maxValue = 100;
				}
				int min = (int)(maxValue * 5 / 100);
				if(homeValue < min)
				{
					homeValue = min;
				}
				if(awayValue < min)
				{
					awayValue = min;
				}
			}
			else
			{
				// Here the scale stays 100 and a zero or negative value becomes 5; values above
				// 100 are clamped by ProgressBar to the max.
				homeValue = entity.HomeValue > 0 ? entity.HomeValue : 5;
				awayValue = entity.AwayValue > 0 ? entity.AwayValue : 5;
			}

			Resources res = mHomeProgressbar.getResources();
			// Compared after the floors are applied; a tie gives the home bar the red drawable.
			if (homeValue >= awayValue)
			{
				mHomeProgressbar.setProgressDrawable(res.getDrawable(R.drawable.bg_red_progress));
				mAwayProgressbar.setProgressDrawable(res.getDrawable(R.drawable.bg_gray_progress));
			}
			else
			{
				mHomeProgressbar.setProgressDrawable(res.getDrawable(R.drawable.bg_gray_progress));
				mAwayProgressbar.setProgressDrawable(res.getDrawable(R.drawable.bg_red_progress));
			}

			mHomeProgressbar.setMax((int) maxValue);
			mAwayProgressbar.setMax((int) maxValue);

			mHomeProgressbar.setProgress((int) homeValue);
			mAwayProgressbar.setProgress((int) awayValue);
		}

		@Override
		public void unbindData()
		{
		}
	}
}
