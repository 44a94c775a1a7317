/*
 * Shows a list of Site entries. Each row has a name, an address and a selection marker that is
 * visible only on the row whose position equals mSelection. getView reuses rows by keeping a
 * holder in the view tag, and setSelection moves the marker and asks the list to rebind its rows.
 * ViewHolder extends BaseSiteHolder: the base class handles clicks and the marker, and the
 * subclass adds the two text fields.
 */
package com.pelvovio.presentation.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;

public class SitesAdapter extends AbstractAdapter<Site> {

    /**
     * Position of the marked row. It starts at 0, so before any setSelection call the first row
     * shows the marker.
     */
    private int mSelection;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder is stored as the tag, which the else branch reads back.
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_site, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Site data = get(position);
        viewHolder.bindData(data, position);
        return convertView;
    }

    public void setSelection(int selection) {
        mSelection = selection;
        // Every row has to be rebound because the old marked row must hide its marker too; for
        // example, moving from 2 to 5 rebinds row 2 with its marker GONE.
        notifyDataSetChanged();
    }

    private class BaseSiteHolder extends BaseViewHolder<Site> implements View.OnClickListener {

        int mPosition;
        View mSelectView;

        public BaseSiteHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mSelectView = findViewById(R.id.SelectView);
        }

        @Override
        public void bindData(Site data, int position) {
            mPosition = position;
            // Example: with mSelection 3, row 3 shows the marker and rows 0, 1 and 2 have it GONE.
            mSelectView.setVisibility(mSelection != position ? View.GONE : View.VISIBLE);
        }

        @Override
        public void unbindData() {

        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.handleItemClick(v, mPosition, mPosition);
            }
        }
    }

    private class ViewHolder extends BaseSiteHolder {

        TextView mNameView;
        TextView mAddrView;

        public ViewHolder(View itemView) {
            super(itemView);

            mNameView = (TextView) findViewById(R.id.NameView);
            mAddrView = (TextView) findViewById(R.id.AddrView);
        }

        @Override
        public void bindData(Site data, int position) {
            // Calling super first updates mPosition and the marker before the text fields are
            // filled.
            super.bindData(data, position);

            Context context = mNameView.getContext();
            // Both texts pass through ConvertUtil.getDisplayText with the row's context rather
            // than being set raw.
            mNameView.setText(ConvertUtil.getDisplayText(context, data.getName()));
            mAddrView.setText(ConvertUtil.getDisplayText(context, data.getAddress()));
        }
    }
}
