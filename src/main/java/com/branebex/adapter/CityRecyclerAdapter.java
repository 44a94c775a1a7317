/*
 * Shows a region list in a RecyclerView, with four fixed header rows in front of it. Positions 0–3
 * get view types 0–3 and every later position gets type 4, so list item i sits at position i + 4.
 * onCreateViewHolder inflates the matching layout and holder, then passes each new holder to the
 * subclass's initHolderData to attach listeners. onBindViewHolder fills only list rows: it sets
 * the city name and shows a letter heading where the first pinyin letter changes.
 */
package com.branebex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvovio.R;
import com.branebex.bean.Region;

import java.util.List;

public abstract class CityRecyclerAdapter extends RecyclerView.Adapter {

    private List<? extends Region> mRegionList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Used only when creating the recent and hot header holders.
     */
    private boolean mFully;

    public CityRecyclerAdapter(Context ctx, List<? extends Region> list, boolean fully) {
        mContext = ctx;
        mLayoutInflater = LayoutInflater.from(mContext);
        mRegionList = list;
        mFully = fully;
    }

    /**
     * A heading shows on item 0 and wherever the first pinyin letter differs from the previous
     * item's, ignoring case. For example, "beijing" after "anshan" shows "b", and a second "b…"
     * item hides it. Every pinyin must be non-empty for substring(0, 1).
     */
    private void setHolderData(ViewHolder.CityListViewHolder holder, int pos) {
        Region item = getItem(pos);
        holder.setCityName(item.name);
        String firstLetter = item.pinyin.substring(0, 1);
        if (pos != 0) {
            Region previous = getItem(pos - 1);
            String previousLetter = previous.pinyin.substring(0, 1);
            if (!firstLetter.equalsIgnoreCase(previousLetter)) {
                holder.showLetter(firstLetter);
            } else {
                holder.hideLetter();
            }
        } else {
            holder.showLetter(firstLetter);
        }

    }

    public Region getItem(int pos) {
        return mRegionList.get(pos);
    }

    @Override
    public int getItemCount() {
        // The + 4 counts the header rows, so an empty list still yields four rows.
        return mRegionList.size() + 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else if (position == 2) {
            return 2;
        } else if (position == 3) {
            return 3;
        } else if (position > 3) {
            return 4;
        }
        // Only negative positions reach this fallback.
        return 0;
    }

    /**
     * Called once for each newly created holder, before it is returned, so the subclass attaches
     * its listeners here rather than on each bind.
     */
    public abstract void initHolderData(RecyclerView.ViewHolder holder);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows are not filled on bind; their content comes from their holders and from
        // initHolderData.
        if (position > 3) {
            ViewHolder.CityListViewHolder h = (ViewHolder.CityListViewHolder) holder;
            setHolderData(h, (position - 4));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) { // SelectCounty
            View v = mLayoutInflater.inflate(R.layout.litem_select_county, parent, false);
            viewHolder = new ViewHolder.SelectCountyViewHolder(mContext, v);
        } else if (viewType == 1) { // CurrentCity
            View v = mLayoutInflater.inflate(R.layout.item_current_city, parent, false);
            viewHolder = new ViewHolder.CurrentCityViewHolder(v);
        } else if (viewType == 2) { // LatelyCity
            View v = mLayoutInflater.inflate(R.layout.item_lately_city, parent, false);
            viewHolder = new ViewHolder.LatelyCityViewHolder(v, mFully);
        } else if (viewType == 3) { // HotCity
            View v = mLayoutInflater.inflate(R.layout.item_hot_city, parent, false);
            viewHolder = new ViewHolder.HotCityViewHolder(mContext, v, mFully);
        } else if (viewType == 4) { // CityList
            View v = mLayoutInflater.inflate(R.layout.item_city_list, parent, false);
            viewHolder = new ViewHolder.CityListViewHolder(v);
        }
        initHolderData(viewHolder);

        return viewHolder;
    }

}
