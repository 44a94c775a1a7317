/*
 * A FrameLayout that inflates the playback share layout into itself. drawContent fills it with a
 * bitmap and a list of match statistics. The image is capped at the bitmap's own size. ConvertUtil
 * turns the MatchStats into rows, passing the home team id from TeamMatch when there is one, and a
 * MatchDataItemAdapter shows those rows in the ListView. Every constructor runs the same init, so
 * the child views exist before drawContent is called.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.MatchStats;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.view.adapter.match.MatchDataItemAdapter;

public class PlaybackShareView extends FrameLayout {
    public PlaybackShareView(@NonNull Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public PlaybackShareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public PlaybackShareView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    /**
     * Only available from API 21, where FrameLayout gained the four-argument constructor.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PlaybackShareView(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Inflates with this view as root and attached, so the layout's views become direct
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_playback_share, this);
    }

    /**
     * The bitmap must be non-null, because its height and width are read before anything else. A
     * new adapter is made on each call, replacing any earlier list contents.
     */
    public void drawContent(Bitmap bitmap, MatchStats matchStats, TeamMatch teamMatch) {
        ImageView imageView = (ImageView) findViewById(R.id.ImageView);
        imageView.setMaxHeight(bitmap.getHeight());
        imageView.setMaxWidth(bitmap.getWidth());
        imageView.setImageBitmap(bitmap);

        // A null teamMatch is allowed and passes a null home id to ConvertUtil.
        String homeId = teamMatch == null ? null : teamMatch.getHomeId();
        MatchDataItemAdapter adapter = new MatchDataItemAdapter(true);
        adapter.add(ConvertUtil.createDataItems(getContext(), matchStats, homeId));

        ListView listView = (ListView) findViewById(R.id.ListView);
        listView.setAdapter(adapter);
    }
}
