/*
 * Lists competition sessions, and each row delegates to a CompetitionCardView that renders the
 * session and receives the clicks. A single adapter-wide flag chooses brief or full rendering for
 * every card. Changing the flag through setUseBrief rebinds the visible rows. Clicks are reported
 * with the position the card holds, not one stored in the holder.
 */
package com.pelvovio.presentation.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.presentation.view.widget.CompetitionCardView;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;

public class CompetitionAdapter extends AbstractAdapter<Session> {
    private boolean mUseBrief = false;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_competition, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.bindData(get(position), position);
        return convertView;
    }

    /**
     * Returns this for chaining; notifyDataSetChanged makes cards already on screen rebind with
     * the new mode.
     */
    public CompetitionAdapter setUseBrief(boolean b) {
        mUseBrief = b;
        notifyDataSetChanged();
        return this;
    }

    private class ViewHolder extends BaseViewHolder<Session> implements View.OnClickListener {
        private CompetitionCardView mCardView;

        public ViewHolder(View view) {
            super(view);
            mCardView = (CompetitionCardView) findViewById(R.id.CardView);
            mCardView.setOnClickListener(this);
        }

        @Override
        public void bindData(Session data, int position) {
            // The mode is set on every bind because the flag can change between binds of a
            // recycled card.
            mCardView.setBrief(mUseBrief);
            mCardView.bindData(data, position);
        }

        @Override
        public void unbindData() {
            mCardView.unbindData();
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // The position comes from the card, which received it in bindData.
                int position = mCardView.getPosition();
                mListener.handleItemClick(view, position, position);
            }
        }
    }
}
