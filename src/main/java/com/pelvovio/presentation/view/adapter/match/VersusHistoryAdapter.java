/*
 * Lists past matches with alternating row backgrounds, a date, and home and away scores. Both
 * background drawables are loaded once in the constructor from the app context and shared by all
 * rows. Each call inflates a new row and fills it directly from the match at that position.
 */
package com.pelvovio.presentation.view.adapter.match;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.torletor.SocialContext;
import com.torletor.utils.TimeUtils;
import com.widget.adapterview.adapter.AbstractAdapter;

public class VersusHistoryAdapter extends AbstractAdapter<TeamMatch> {
	private Drawable mOddDrawable;
	private Drawable mEvenDrawable;

	public VersusHistoryAdapter() {
		mOddDrawable = SocialContext.getInstance().getAppContext().getResources().getDrawable(R.color.main_gray_bg);
		mEvenDrawable = SocialContext.getInstance().getAppContext().getResources().getDrawable(R.color.main_white_bg);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = getInflater(parent.getContext()).inflate(R.layout.item_versus_history, parent, false);
		// The row number is one-based: position 0 gives 1, which is odd, so it gets mOddDrawable;
		// position 1 gives 2 and gets mEvenDrawable.
		int posIndex = position + 1;
		if (posIndex % 2 == 0) {
			if (convertView.getBackground() != mEvenDrawable) {
				convertView.setBackgroundDrawable(mEvenDrawable);
			}
		} else {
			if (convertView.getBackground() != mOddDrawable) {
				convertView.setBackgroundDrawable(mOddDrawable);
			}
		}
		TextView homeScoreView = obtainView(convertView, R.id.homeScore_tv);
		TextView awayScoreView = obtainView(convertView, R.id.awayScore_tv);
		TextView matchTimeView = obtainView(convertView, R.id.matchTime_tv);
		TeamMatch match = getItem(position);
		// Status 2 shows the actual start time; every other status shows the planned start time,
		// formatted as yyyy-MM-dd.
		long matchTime = match.getStatus() == 2 ? match.getStartTime() : match
				.getPlanStartTime();
		matchTimeView.setText(TimeUtils.convertToFormat(matchTime, "yyyy-MM-dd"));
		// Scores are blanked for any status other than 2.
		if (match.getStatus() != 2) {
			homeScoreView.setText("");
			awayScoreView.setText("");
		} else {
			if (!TextUtils.isEmpty(match.getScore())) {
				// A score of "3:1" shows 3 for home and 1 for away; a score without a colon yields
				// one part and leaves both views as inflated.
				String[] score = match.getScore().split(":");
				if (score.length >= 2) {
					homeScoreView.setText(score[0]);
					awayScoreView.setText(score[1]);
				}
			}
		}
		return convertView;
	}
}
