/*
 * Builds a composite view by inflating one layout into this FrameLayout and exposing its title
 * text, list and "more" text as public fields that callers fill directly. Every constructor runs
 * init, so all three fields are set before either visibility setter can be called.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvovio.R;

/**
 * 拥有标题 + 列表的视图
 */
public class RichListView extends FrameLayout {

    public TextView TitleView;
    public ListView ListView;
    public TextView MoreView;

    public RichListView(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public RichListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RichListView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RichListView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    /**
     * attrs and defStyleAttr are accepted but not read here, and defStyleRes reaches only the
     * superclass. Inflating with this as the root attaches the layout's views as children, which
     * is why findViewById on this view finds them.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.lt_rich_listview, this);

        TitleView = (TextView) findViewById(R.id.TitleView);
        ListView = (ListView) findViewById(R.id.ListView);
        MoreView = (TextView) findViewById(R.id.MoreBTN);

    }

    public void setShowMoreView(boolean show) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        int vis = show ? View.VISIBLE : View.GONE;
        MoreView.setVisibility(vis);
    }

    public void setShowTitleView(boolean show) {
        int vis = show ? View.VISIBLE : View.GONE;
        TitleView.setVisibility(vis);
    }
}
