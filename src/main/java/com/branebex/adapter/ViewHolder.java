/*
 * Row holders for the region list. The county-selection row and the current-city row each hold one
 * name TextView. The recent-city row and the hot-city row fill a container with one TextView per
 * name through fillNames. The city row pairs a name with a letter header that can be hidden.
 * fillNames rebuilds its container from nothing on each call, so a holder may refill itself
 * whenever its names or listener change.
 */
package com.branebex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovio.R;

import java.util.List;

/**
 * Holders of the region list: four header rows and the city rows.
 */
public class ViewHolder {
    /**
     * Each HotCityViewHolder copies these names into its own list, so inserting "全国" there leaves
     * this array unchanged.
     */
    private static final String[] HOT_CITIES = {"北京", "上海", "广州", "深圳", "成都", "杭州"};

    /**
     * Fills the container with one TextView per name, each using the given click listener.
     */
    private static void fillNames(ViewGroup container, List<String> names, View.OnClickListener l) {
        // Clearing first keeps repeated calls from piling up duplicate TextViews. A null list
        // leaves the container empty.
        container.removeAllViews();
        if (names == null) {
            return;
        }
        for (String name : names) {
            TextView text = new TextView(container.getContext());
            text.setText(name);
            text.setOnClickListener(l);
            container.addView(text);
        }
    }

    public static class SelectCountyViewHolder extends RecyclerView.ViewHolder {
        private final TextView mCity;
        private OnCountyClickListener mCountyListener;

        public interface OnCountyClickListener {
            void displayCounty();

            void onCountyClick(String county);
        }

        public SelectCountyViewHolder(Context context, View itemView) {
            super(itemView);
            mCity = (TextView) itemView.findViewById(R.id.region_name);
        }

        public void setOnCountyClickListener(OnCountyClickListener listener) {
            mCountyListener = listener;
        }

        public SelectCountyViewHolder setCurrentCity(String city) {
            mCity.setText(city);
            return this;
        }

        public SelectCountyViewHolder setClickListener(View.OnClickListener l) {
            mCity.setOnClickListener(l);
            return this;
        }
    }

    public static class CurrentCityViewHolder extends RecyclerView.ViewHolder {
        private final TextView mCity;

        public CurrentCityViewHolder(View itemView) {
            super(itemView);
            mCity = (TextView) itemView.findViewById(R.id.region_name);
        }

        public CurrentCityViewHolder setCurrentCity(String city) {
            mCity.setText(city);
            return this;
        }

        public CurrentCityViewHolder setClickListener(View.OnClickListener l) {
            mCity.setOnClickListener(l);
            return this;
        }
    }

    public static class LatelyCityViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup mContainer;
        private final boolean mFully;
        /**
         * The names and the listener are both kept so that whichever setter runs second rebuilds
         * the row with both values.
         */
        private List<String> mCities;
        private View.OnClickListener mListener;

        public LatelyCityViewHolder(View itemView, boolean fully) {
            super(itemView);
            mContainer = (ViewGroup) itemView.findViewById(R.id.region_container);
            mFully = fully;
        }

        /**
         * When fully, "全国" comes first.
         */
        public LatelyCityViewHolder setRecentCities(List<String> cities) {
            // "全国" is inserted at index 0 of the caller's own list, and only when it is absent, so
            // binding the same list again does not add it twice. For example, a list holding two
            // names becomes three entries with "全国" first.
            if (mFully && cities != null && !cities.contains("全国")) {
                cities.add(0, "全国");
            }
            mCities = cities;
            fillNames(mContainer, mCities, mListener);
            return this;
        }

        public LatelyCityViewHolder setClickListener(View.OnClickListener l) {
            mListener = l;
            fillNames(mContainer, mCities, mListener);
            return this;
        }
    }

    public static class HotCityViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup mContainer;
        private final List<String> mCities;
        private OnItemClickListener mListener;

        public interface OnItemClickListener {
            void onItemListener(String city);
        }

        public HotCityViewHolder(Context context, View itemView, boolean fully) {
            super(itemView);
            mContainer = (ViewGroup) itemView.findViewById(R.id.region_container);
            // The copy goes into an ArrayList because the fixed-size list from Arrays.asList would
            // throw on add(0, ...).
            mCities = new java.util.ArrayList<>(java.util.Arrays.asList(HOT_CITIES));
            if (fully) {
                mCities.add(0, "全国");
            }
            // The names are filled once, at construction. The one click listener reads mListener
            // only when a tap happens, so setOnItemClickListener may be called later. It reports
            // the tapped TextView's text, which can be "全国".
            fillNames(mContainer, mCities, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemListener(((TextView) v).getText().toString());
                    }
                }
            });
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mListener = listener;
        }
    }

    public static class CityListViewHolder extends RecyclerView.ViewHolder {
        private final TextView mLetter;
        private final TextView mName;
        private OnCityClickListener mListener;

        public interface OnCityClickListener {
            void onCityClick(String city);
        }

        public CityListViewHolder(View itemView) {
            super(itemView);
            mLetter = (TextView) itemView.findViewById(R.id.region_letter);
            mName = (TextView) itemView.findViewById(R.id.region_name);
            // The listener is attached once and reads the name text at click time, so after
            // setCityName rebinds the row it reports the new name.
            mName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onCityClick(mName.getText().toString());
                    }
                }
            });
        }

        public void setCityName(String name) {
            mName.setText(name);
        }

        public void showLetter(String letter) {
            // The letter must not be null; it is shown in upper case.
            mLetter.setText(letter.toUpperCase());
            mLetter.setVisibility(View.VISIBLE);
        }

        public void hideLetter() {
            // GONE rather than INVISIBLE, so a row without a header takes no space for it.
            mLetter.setVisibility(View.GONE);
        }

        public void setOnCityClickListener(OnCityClickListener listener) {
            mListener = listener;
        }
    }
}
