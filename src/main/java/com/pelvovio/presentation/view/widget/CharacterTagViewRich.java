/*
 * Builds selectable tags as child views in rows. Each row is an inflated container holding one
 * inflated TextView per column. setTags clears the selection, then renderTags removes all
 * children. In fixed-column mode, renderFix then adds one row per mColumnCount tags and pads the
 * last row with hidden cells, so every row has the same number of cells. One shared click listener
 * toggles each tag's selected state and keeps mSelectedTags in step with it, and it refuses new
 * selections once mMaxSelection is reached. MODE_ADJUST builds no views. The spacing setters only
 * store their values.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.ArraySet;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovio.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 渲染一组可选择的字符串标签。
 *
 */
public class CharacterTagViewRich extends LinearLayout {

    public static final int MODE_FIX_COLUMN = 0;
    public static final int MODE_ADJUST = 1;
    private String[] mTags;
    private LayoutInflater mInflater;
    private int mRenderMode = MODE_FIX_COLUMN;
    private float mMaxGap = 20;
    private float mHorizontalSpace = 0;
    private float mVerticalSpace = 0;
    private int mColumnCount = 4;
    private Set<String> mSelectedTags;
    /**
     * The click listener reads this limit each time a tag is clicked.
     */
    private int mMaxSelection = 3;

    public CharacterTagViewRich(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public CharacterTagViewRich(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public CharacterTagViewRich(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CharacterTagViewRich(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /*** 创建TAG视图层 */
    private View createTagView(LayoutInflater inflater, ViewGroup container, String tag,
            boolean visible) {
        View contentView = inflater.inflate(R.layout.lt_character_tag, container, false);
        TextView textView = (TextView) contentView.findViewById(R.id.TagView);
        textView.setText(tag);
        // The tag string is also stored as the view's tag, and the click listener reads it back to
        // update the selected set.
        textView.setTag(tag);
        if (visible) {
            textView.setOnClickListener(mTagClickListener);
        } else {
            // Padding cells are GONE and get no click listener, so they can never be selected.
            textView.setVisibility(View.GONE);
        }
        return contentView;
    }

    /**
     * 点击监听
     */
    private OnClickListener mTagClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // At the limit only deselection gets through. For example, with a limit of 3 and three
            // tags selected, tapping a fourth tag does nothing, while tapping a selected tag
            // unselects it and frees a slot.
            if (mSelectedTags.size() >= mMaxSelection && !v.isSelected()) {
                return;
            }
            v.setSelected(!v.isSelected());
            String tag = (String) v.getTag();
            editTag(tag, v.isSelected());
        }
    };

    /**
     * Because mSelectedTags is a set, two views with the same text share one entry in it.
     */
    private void editTag(String tag, boolean select) {
        if (select) {
            mSelectedTags.add(tag);
        } else {
            mSelectedTags.remove(tag);
        }
    }

    private ViewGroup inflateRowContainer(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the row is not attached yet; renderFixRow adds it with addView
        // once its cells are in place.
        return (LinearLayout) inflater.inflate(R.layout.lt_charactertag_container, container, false);
    }

    /***
     * 初始化
     *
     * @param context
     * @param attrs
     * @param defStyle
     * @param defStyleRes
     */
    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        mInflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // android.util.ArraySet needs API 23 or higher, so older devices use a HashSet. Both start
        // with a capacity equal to mMaxSelection at construction time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mSelectedTags = new ArraySet<>(mMaxSelection);
        } else {
            mSelectedTags = new HashSet<>(mMaxSelection);
        }
    }

    /***
     * 先确定行数，再确定列数
     *
     * @param tags 渲染的标签
     */
    private void renderFix(String[] tags) {
        int count = tags.length;
        // Ceiling division again: for example, 5 tags in 4 columns give 2 rows.
        int rowCount = count / mColumnCount;
        if (count % mColumnCount != 0) {
            rowCount++;
        }
        for (int i = 0; i < rowCount; i++) {
            int index = i * mColumnCount;
            // end can pass the end of the array. For 5 tags in 4 columns, the second row covers
            // indices 4 to 7; tag 4 is shown and cells 5 to 7 are hidden.
            renderFixRow(tags, index, index + mColumnCount);
        }
    }

    /***
     * 绘制一行数据
     *
     * @param tags 要显示的标签
     * @param start 从哪里开始
     * @param end 到哪里结束
     */
    private void renderFixRow(String[] tags, int start, int end) {
        LayoutInflater inflater = mInflater;
        ViewGroup container = inflateRowContainer(inflater, this);
        boolean visible;
        int count = tags.length;
        while (start < end) {
            visible = start < count;
            String tag = visible ? tags[start] : "";
            View tagContent = createTagView(inflater, container, tag, visible);
            container.addView(tagContent);
            start++;
        }
        // Each row is added after its cells, in order, so the rows stack vertically in this
        // layout.
        addView(container);
    }

    public void clearSelectedTags() {
        // Rebuilding through setTags is what returns the tag views themselves to the unselected
        // state.
        mSelectedTags.clear();
        setTags(mTags);
    }

    public ArrayList<String> getSelectedTags() {
        // Returns a new list, so changes made by the caller do not affect the selection. Its order
        // is the set's iteration order, not the order of the tags.
        return new ArrayList<>(mSelectedTags);
    }

    protected void renderTags(String[] tags) {
        // The views are removed before the null check, so null or empty tags leave this view with
        // no children.
        removeAllViews(); // 移除掉所有View
        if (tags == null || tags.length <= 0) {
            return;
        }
        switch (mRenderMode) {
            case MODE_ADJUST:
                break;
            case MODE_FIX_COLUMN:
            default:
                renderFix(tags);
                break;
        }
    }

    /***
     * 设置要显示的列数
     *
     * @param count
     */
    public CharacterTagViewRich setColumnCount(int count) {
        // Rows are built only in renderTags, so the new count shapes the rows on the next setTags
        // call.
        if (count > 0 && count != mColumnCount) {
            mColumnCount = count;
            invalidate();
        }
        return this;
    }

    public CharacterTagViewRich setHorizontalSpace(float horizontalSpace) {
        mHorizontalSpace = horizontalSpace;
        postInvalidate();
        return this;
    }

    /**
     * 设置渲染模式
     *
     * @param mode int 渲染模式
     */
    public CharacterTagViewRich setRenderMode(int mode) {
        if (mRenderMode != mode) {
            mRenderMode = mode;
            invalidate();
        }
        return this;
    }

    /***
     * 设置要显示的标签并重新生成标签视图
     *
     * @param tags
     */
    public void setTags(String[] tags) {
        // mSelectedTags is cleared here, since the newly built views all start unselected.
        mSelectedTags.clear();
        mTags = tags;
        renderTags(tags);
    }

    public CharacterTagViewRich setMaxHorizontalSpace(float space) {
        mMaxGap = space;
        return this;
    }

    public CharacterTagViewRich setVerticalSpace(float verticalSpace) {
        mVerticalSpace = verticalSpace;
        postInvalidate();
        return this;
    }

    public CharacterTagViewRich setMaxSelection(int maxSelection) {
        // The limit is checked on each click. Lowering it below the number of tags already
        // selected blocks new selections until enough tags are cleared.
        mMaxSelection = maxSelection;
        return this;
    }
}
