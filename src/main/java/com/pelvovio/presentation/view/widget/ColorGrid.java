/*
 * A RecyclerView preset with a five-column grid for showing color swatches. ColorAdapter inflates
 * item_color_grid for each holder and gives the holder whatever listener is set at that moment.
 * ColorHolder tints its own swatch drawable with the bound color integer and, when clicked,
 * reports that color and its position. The caller must attach the adapter and supply the colors.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvovio.R;
import com.widget.adapterview.adapter.AbstractRecyclerAdapter;
import com.widget.adapterview.viewholder.BaseRecyclerViewHolder;

public class ColorGrid extends RecyclerView {

    public ColorGrid(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ColorGrid(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ColorGrid(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The span count is fixed at 5, and GridLayoutManager scrolls vertically by default.
        setLayoutManager(new GridLayoutManager(context, 5));
    }


    private static class ColorHolder extends BaseRecyclerViewHolder<Integer>
            implements View.OnClickListener {

        private GradientDrawable mDrawable;
        private OnColorSelectListener mListener;
        /**
         * These hold the last bound color and position, so a click on a recycled holder reports
         * the item it currently shows.
         */
        private int mData, mPosition;

        public ColorHolder(View itemView, OnColorSelectListener listener) {
            super(itemView);
            ImageView imageView = (ImageView) findViewById(R.id.ColorView);
            imageView.setOnClickListener(this);
            // The ColorView drawable in item_color_grid must be a GradientDrawable, or this cast
            // fails. It is mutated, so each swatch keeps its own color.
            mDrawable = (GradientDrawable) imageView.getDrawable().mutate();
            mListener = listener;
        }

        @Override
        public void bindData(Integer data, int position) {
            mData = data;
            mPosition = position;
            // The integer is applied as a color value to this holder's own mutated drawable.
            mDrawable.setColor(data);
        }

        @Override
        public void unbindData() {
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The listener was captured when the holder was created and stays null if none had
                // been set by then.
                mListener.onSelect(mData, mPosition);
            }
        }
    }

    /**
     * 颜色选择
     */
    public static class ColorAdapter extends
            AbstractRecyclerAdapter<Integer, ColorHolder> {

        private OnColorSelectListener mListener;

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.item_color_grid, parent,
                    false);
            // The listener is passed only at creation, so setOnColorSelectListener reaches only
            // holders created after it is called.
            return new ColorHolder(itemView, mListener);
        }

        public void setOnColorSelectListener(OnColorSelectListener listener) {
            mListener = listener;
        }
    }

    public interface OnColorSelectListener {

        /**
         * color is the bound integer, and position is the adapter position at the last bind.
         */
        void onSelect(int color, int position);
    }
}
