/*
 * Shows a three-column grid of icon-and-name entries and reports taps on them to one listener.
 * EntryPoint holds each entry's id, icon, name and tag. EntryAdapter inflates an item layout for
 * each EntryViewHolder and gives it a click listener, and the holder fills in the icon and name
 * when bound. When an EntryAdapter is set, the grid hands it an inner listener that forwards
 * clicks to whatever listener setItemClickListener last stored, so that listener may be set or
 * replaced before or after the adapter. An item decoration draws a one-pixel divider under every
 * row of attached children except the last.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.widget.adapterview.adapter.AbstractRecyclerAdapter;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.adapterview.viewholder.BaseRecyclerViewHolder;

public class HomeEntryGrid extends RecyclerView {
    private ItemClickListener mItemClickListener;

    /**
     * This object stays the same for the grid's whole life, so an adapter can keep it while
     * mItemClickListener changes underneath. While that field is null, clicks are dropped.
     */
    private ItemClickListener mInnerListener = new ItemClickListener() {
        @Override
        public void handleItemClick(View itemView, int pos, int id) {
            if (mItemClickListener != null) {
                mItemClickListener.handleItemClick(itemView, pos, id);
            }
        }
    };

    public HomeEntryGrid(Context context) {
        super(context);
        init(context, null, 0);
    }

    public HomeEntryGrid(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HomeEntryGrid(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        // Three spans. The same count is passed to the decoration below, which assumes rows of
        // exactly this many attached children.
        setLayoutManager(new GridLayoutManager(context, 3));

        // Index 0 makes this the first decoration asked for offsets and the first one drawn.
        addItemDecoration(new EntryDecoration(context, 3), 0);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);

        // Only an EntryAdapter receives the inner listener; any other adapter is shown without
        // click forwarding.
        if (EntryAdapter.class.isInstance(adapter)) {
            ((EntryAdapter) adapter).setClickListener(mInnerListener);
        }
    }


    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    private class EntryDecoration extends ItemDecoration {
        private Drawable mHorizonDivider;

        private int mRowCount;

        public EntryDecoration(Context ctx, int rowCount) {
            // Loaded once per decoration. Only its bounds change from draw to draw.
            mHorizonDivider = ctx.getResources().getDrawable(R.drawable.divider_horizontal);

            mRowCount = rowCount;
        }


        private void drawHorizontal(Canvas c, RecyclerView parent) {
            if (mHorizonDivider == null) {
                return;
            }

            final int rowCount = mRowCount;

            final int left = parent.getPaddingLeft();
            final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();

            // Children are in layout order with rowCount per row, and the children of the last row
            // are left out. With 7 children, 7 % 3 = 1, so the first 6 get a line. With 6 children
            // the remainder is 0, so a whole row of 3 is dropped and only the first 3 get a line.
            // With 0 children the count is -3 and nothing is drawn.
            final int overflowChildCount = childCount % rowCount;
            final int effectChildCount = childCount - (overflowChildCount > 0 ? overflowChildCount : rowCount);
            for (int i = 0; i < effectChildCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Each qualifying child draws across the full padded width, so all children in a
                // row paint the same line.
                final int top = child.getBottom() + params.bottomMargin;
                // The line is always 1 pixel high, whatever the drawable's own height, matching
                // the 1 pixel reserved in getItemOffsets.
                final int bottom = top + 1;
                mHorizonDivider.setBounds(left, top, right, bottom);
                mHorizonDivider.draw(c);
            }
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final int rowCount = mRowCount;
            final int childCount = parent.getChildCount();

            final int overflowChildCount = childCount % rowCount;
            final int effectChildCount = childCount - (overflowChildCount > 0 ? overflowChildCount : rowCount);

            // This is the view's index among the attached children, not its adapter position. It
            // goes through the same cut-off as drawHorizontal, so the reserved space and the drawn
            // lines line up.
            final int adapterPos = parent.indexOfChild(view);

            outRect.set(0, 0, 0, adapterPos < effectChildCount ? 1 : 0);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            drawHorizontal(c, parent);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
        }

    }

    // ----------------------------- declaration for data ---------------------------------
    public static class EntryPoint {
        /**
         * Id is fixed at construction and is what a click reports. Icon, name and tag can be
         * replaced later.
         */
        public final int Id;

        private Drawable mIcon;
        private CharSequence mName;
        private Object mTag;

        public EntryPoint(int id, Drawable iconDrawable, CharSequence name, Object tag) {
            Id = id;

            mIcon = iconDrawable;
            mName = name;
            mTag = tag;
        }

        /**
         * Both resources are resolved at once through the application context, so the entry holds
         * the drawable and the string, not the ids.
         */
        public EntryPoint(int id, @DrawableRes int iconResId, @StringRes int nameResId, Object tag) {
            this(id, RuntimeContext.getAppContext().getResources().getDrawable(iconResId),
                    RuntimeContext.getAppContext().getString(nameResId), tag);
        }


        public Drawable getIcon() {
            return mIcon;
        }

        public CharSequence getName() {
            return mName;
        }

        public Object getTag() {
            return mTag;
        }

        public void setIcon(Drawable iconDrawable) {
            mIcon = iconDrawable;
        }

        public void setName(CharSequence name) {
            mName = name;
        }

        public void setTag(Object tag) {
            mTag = tag;
        }
    }

    private static class EntryViewHolder extends BaseRecyclerViewHolder<EntryPoint> implements View.OnClickListener {
        private ItemClickListener mItemClickListener;

        private EntryPoint mEntry;
        private int mPosition;

        private ImageView mIconView;
        private TextView mNameView;


        public EntryViewHolder(View parent) {
            super(parent);

            // The whole item view is the click target.
            parent.setOnClickListener(this);

            mIconView = (ImageView) findViewById(R.id.IconView);
            mNameView = (TextView) findViewById(R.id.NameView);
        }

        @Override
        public void bindData(EntryPoint entry, int position) {
            mEntry = entry;
            // The position given at bind time is what onClick reports, unchanged.
            mPosition = position;

            mIconView.setImageDrawable(entry.getIcon());
            mNameView.setText(entry.getName());
        }

        @Override
        public void unbindData() {
        }


        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // A holder that was never bound reports id -1 and position 0, the int default.
                mItemClickListener.handleItemClick(v, mPosition, mEntry == null ? -1 : mEntry.Id);
            }
        }

        public EntryViewHolder setClickListener(ItemClickListener listener) {
            mItemClickListener = listener;
            return this;
        }
    }

    public static class EntryAdapter extends AbstractRecyclerAdapter<EntryPoint, EntryViewHolder> {
        private ItemClickListener mItemClickListener;

        public EntryAdapter() {
        }


        @Override
        public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_entry, parent, false);

            // The adapter's current listener is copied into each holder at creation. A later
            // setClickListener on the adapter does not reach holders that already exist.
            return new EntryViewHolder(itemView).setClickListener(mItemClickListener);
        }

        public void setClickListener(ItemClickListener listener) {
            mItemClickListener = listener;
        }
    }
}
