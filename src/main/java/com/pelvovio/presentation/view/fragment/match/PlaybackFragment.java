/*
 * Shows one match record and, when its content item is tapped, opens match playback for that
 * record alone. If the record has no track data URL, a toast is shown instead. The record comes
 * from the fragment arguments under the "data" key and is read once in initView.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.text.TextUtils;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.IMatchRecord;
import com.pelvovio.presentation.utils.PBNavigator;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.ArrayList;

/**
 * 回放比赛
 * 
 */
public class PlaybackFragment extends BaseMatchFragment {

    private IMatchRecord mRecord;

    @Override
    protected int getLayoutResource() {
        return R.layout.frag_playback;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initView() {
        // The cast assumes the "data" argument holds an IMatchRecord. The click handler reads this
        // field later, so it must be set before any tap.
        mRecord = (IMatchRecord) getArguments().get("data");

        findViewById(R.id.Item_Content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(mRecord.getDataUrl())) {
                    showToast("暂无轨迹数据");
                    return;
                }
                // The navigator takes a list, so the single record is wrapped in a list of
                // capacity one.
                ArrayList<IMatchRecord> list = new ArrayList<IMatchRecord>(1);
                list.add(mRecord);
                PBNavigator.getInstance().goPlaybackMatch(getActivity(), list);
            }
        });
    }
}
