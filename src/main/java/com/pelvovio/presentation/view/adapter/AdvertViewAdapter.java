/*
 * Pager adapter for adverts that, with cycling on and at least one advert, reports
 * Integer.MAX_VALUE pages and maps each page to position modulo the real count, so the pager can
 * scroll round endlessly. Each page shows the advert's title and, for "img" adverts, its image,
 * and a click opens the advert's link. The pager's observer is not registered with the base class
 * directly. One outer observer is kept, and an inner observer registered with the base class
 * forwards change notices with cycling switched off for the duration. setSource only stores the
 * array and its count and sends no change notice itself.
 */
package com.pelvovio.presentation.view.adapter;

import android.database.DataSetObserver;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.advert.Advert;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.glide.GlideUtil;

public class AdvertViewAdapter extends PagerAdapter {
    private LayoutInflater mLayoutInflater;
    private Advert[] mData;

    private MyDataSetObserver mInnerObserver;
    private DataSetObserver mObserver;
    private boolean mShowTextBackground;
    private int mRealCount = 0;
    private boolean mCycleEnable = true;

    /**
     * A single listener serves every page: instantiateItem stores each page's Advert as the view
     * tag. Empty links are ignored, and failures while parsing or navigating are only printed.
     */
    private View.OnClickListener mADClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Advert data = (Advert) v.getTag();
            String action = data.getLink();
            if (!TextUtils.isEmpty(action)) {
                try {
                    SocialNavigator.getInstance().goActionUri(v.getContext(), Uri.parse(action));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public AdvertViewAdapter() {
        this(false);
    }

    public AdvertViewAdapter(boolean withTextBackground) {
        mShowTextBackground = withTextBackground;
    }

    /**
     * Synchronized and null-checked so the inner observer is registered with the base class at
     * most once, however often registerDataSetObserver is called.
     */
    private synchronized void registerInnerObserver() {
        if (mInnerObserver == null) {
            mInnerObserver = new MyDataSetObserver();
            super.registerDataSetObserver(mInnerObserver);
        }
    }

    private synchronized void unregisterInnerObserver() {
        if (mInnerObserver != null) {
            // The field is cleared after unregistering so a later registration creates and
            // registers a new inner observer.
            super.unregisterDataSetObserver(mInnerObserver);
            mInnerObserver = null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (View.class.isInstance(object)) {
            container.removeView((View) object);
        }
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public AdvertViewAdapter enableCycle(boolean enable) {
        mCycleEnable = enable;
        return this;
    }

    @Override
    public int getCount() {
        // Example: with 3 adverts and cycling on, the pager sees Integer.MAX_VALUE pages; with
        // cycling off it sees 3, and with no source it sees 0.
        if (!mCycleEnable || mRealCount <= 0) {
            return mRealCount;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Expects a real index in 0..count-1, not a pager position. Returns null for an empty source
     * or an index outside that range.
     */
    public Advert getItem(int position) {
        int count = mRealCount;
        if (count == 0 || position < 0 || position >= count) {
            return null;
        }

        return mData[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pager positions wrap round the real count. For example, position 7 with 3 adverts gives
        // advert 1.
        Advert item = getItem(mRealCount > 0 ? position % mRealCount : position);
        return item != null ? item.getTitle() : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Same wrap as in getPageTitle. If no advert exists at that index, null is returned and no
        // view is added.
        int realPos = position % mRealCount;
        Advert data = getItem(realPos);
        if (data == null) {
            return null;
        }

        // The inflater is created lazily from the first container's context and then reused for
        // every page.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(container.getContext());
        }
        View v = mLayoutInflater.inflate(R.layout.item_advert, container, false);
        v.findViewById(R.id.BackgroundView).setVisibility(mShowTextBackground ? View.VISIBLE : View.GONE);
        v.setTag(data);
        v.setOnClickListener(mADClickListener);
        ImageView iv = (ImageView) v.findViewById(R.id.ImageView);
        // Only adverts of type "img" have their content loaded into the ImageView; other types
        // leave it as inflated.
        if ("img".equals(data.getType())) {
            GlideUtil.displayImage(data.getContent(), iv);
        }
        TextView tv = (TextView) v.findViewById(R.id.TitleView);
        tv.setText(data.getTitle());
        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // The key returned by instantiateItem is the page view itself, so identity is enough.
        return v == o;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Only one outer observer is kept, so a second registration replaces the first, which then
        // receives no notices.
        mObserver = observer;
        registerInnerObserver();
    }

    public void setSource(Advert[] data) {
        mData = data;
        mRealCount = (mData == null ? 0 : mData.length);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Ignores null and any observer other than the stored one, so unrelated unregister calls
        // cannot detach the inner observer.
        if (mObserver == observer && observer != null) {
            mObserver = null;
            unregisterInnerObserver();
        }
    }

    /**
     * Receives base-class notices and passes them to the single outer observer.
     */
    private class MyDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            if (mObserver == null) {
                return;
            }

            // Cycling is turned off around the forward so getCount returns the real count while
            // the observer reacts, then it is restored. Without this, the observer would see
            // Integer.MAX_VALUE during the change.
            if (mCycleEnable) {
                enableCycle(false);
                mObserver.onChanged();
                enableCycle(true);
            } else {
                mObserver.onChanged();
            }
        }

        @Override
        public void onInvalidated() {
            if (mObserver == null) {
                return;
            }

            if (mCycleEnable) {
                enableCycle(false);
                mObserver.onInvalidated();
                enableCycle(true);
            } else {
                mObserver.onInvalidated();
            }
        }
    }

}
