/*
 * Pages through a list of pictures, each page an image with its title, and can cycle by reporting
 * Integer.MAX_VALUE pages and mapping each page to position modulo the picture count. setSource
 * replaces the list and the real count without notifying anyone. The pager's observer is kept in
 * mObserver. An inner observer registered with the base class forwards each change to it with
 * cycling switched off for the duration, so getCount calls made during the notification return the
 * real count. Page taps report the picture index stored in the page's tag.
 */
package com.torletor.presentation.view.adapter;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.R;
import com.torletor.data.bean.PicInfo;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.ItemClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * The one outside observer; registering another replaces it.
     */
    private DataSetObserver mObserver;
    private MyDataSetObserver mInnerObserver;
    private LayoutInflater mLayoutInflater;
    private ItemClickListener mItemClickListener;

    private ArrayList<PicInfo> mData = new ArrayList<>();
    private int mRealCount = 0;
    private boolean mCycleEnable = true;

    private class MyDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            if (mObserver != null) {
                if (!mCycleEnable) {
                    mObserver.onChanged();
                } else {
                    // Cycling is turned back on only on this branch, where it was on before the
                    // call.
                    enableCycle(false);
                    mObserver.onChanged();
                    enableCycle(true);
                }
            }
        }

        @Override
        public void onInvalidated() {
            if (mObserver != null) {
                if (!mCycleEnable) {
                    mObserver.onInvalidated();
                } else {
                    enableCycle(false);
                    mObserver.onInvalidated();
                    enableCycle(true);
                }
            }
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (View.class.isInstance(object)) {
            container.removeView((View) object);
        }
    }

    public ImagePagerAdapter enableCycle(boolean enable) {
        this.mCycleEnable = enable;
        return this;
    }

    @Override
    public int getCount() {
        // Example: three pictures give Integer.MAX_VALUE pages with cycling on and 3 with it off;
        // no pictures give 0 either way.
        return !mCycleEnable || mRealCount <= 0 ? mRealCount : Integer.MAX_VALUE;
    }

    public List<PicInfo> getData() {
        return mData;
    }

    public PicInfo getItem(int position) {
        int count = getCount();
        return count == 0 || position < 0 || position >= count ? null : mData.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with three pictures, page 7 shows picture 7 % 3 = 1.
        int realPosition = position % mRealCount;
        PicInfo data = getItem(realPosition);
        if (data == null) {
            return null;
        }
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(container.getContext());
        }

        View contentView = mLayoutInflater.inflate(R.layout.item_image, container, false);
        // The tag keeps the picture index, not the page number, so taps report an index into the
        // data.
        contentView.setTag(realPosition);
        contentView.setOnClickListener(mMyClickListener);

        ImageView imageView = (ImageView) contentView.findViewById(R.id.ImageView);
        GlideUtil.displayImage(data.getPhotoPath(), imageView);


        TextView titleView = (TextView) contentView.findViewById(R.id.TitleView);
        String title = data.getName() != null ? data.getName() : "";
        titleView.setText(title);

        // The page view itself is the returned key, which is why isViewFromObject compares by
        // identity and destroyItem removes it.
        container.addView(contentView);
        return contentView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObserver = observer;
        registerInnerObserver();
    }

    private View.OnClickListener mMyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                int position = Integer.parseInt(String.valueOf(v.getTag()));
                mItemClickListener.handleItemClick(v, position, position);
            }
        }
    };

    /**
     * Registers the inner observer at most once until it is unregistered again.
     */
    private synchronized void registerInnerObserver() {
        if (mInnerObserver == null) {
            mInnerObserver = new MyDataSetObserver();
            super.registerDataSetObserver(mInnerObserver);
        }
    }

    private synchronized void unregisterInnerObserver() {
        if (mInnerObserver != null) {
            super.unregisterDataSetObserver(mInnerObserver);
            mInnerObserver = null;
        }
    }

    public ImagePagerAdapter setItemClickListener(ItemClickListener l) {
        this.mItemClickListener = l;
        return this;
    }

    public void setSource(Collection<PicInfo> source) {
        mData.clear();
        // A null source clears the list and sets the count to 0.
        int size = source != null ? source.size() : 0;
        if (size > 0) {
            mData.addAll(source);
        }
        mRealCount = size;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Only the observer currently held is removed, and the inner observer goes with it.
        if (mObserver == observer && observer != null) {
            mObserver = null;
            unregisterInnerObserver();
        }
    }

}
