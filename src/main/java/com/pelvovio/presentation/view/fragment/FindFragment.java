/*
 * Shows a menu of rows that each open another screen: the SocialNavigator life circle screen, the
 * search and nearby screens in two modes each, and the team and member ranking lists. The right
 * action bar image opens recent messages. initView makes this fragment the click listener of every
 * row, and onClick picks the target by view id.
 */
package com.pelvovio.presentation.view.fragment;

import android.view.View;
import android.widget.ImageView;

import com.pelvovio.R;
import com.pelvovio.presentation.view.activity.find.MemberRankingListActivity;
import com.pelvovio.presentation.view.activity.find.NearTeamOrPlayerActivity;
import com.pelvovio.presentation.view.activity.find.SearchTeamOrPlayerActivity;
import com.pelvovio.presentation.view.activity.find.TeamRankingListActivity;
import com.torletor.presentation.view.fragment.ActionBarFragment;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.SocialNavigator;

@Deprecated
public class FindFragment extends ActionBarFragment {
    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_find;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // The title is a fixed escaped string, not a string resource.
        setTitleText("\u8db3\u7403\u5708");
        //消息按钮
        setRightImageSrc(R.drawable.btn_football_msg);
        showRightImage();
    }

    @Override
    protected void initView() {
        //球圈动态
        findViewById(R.id.football_dynamic_rl).setOnClickListener(this);
        //搜索球队
        findViewById(R.id.search_team_rl).setOnClickListener(this);
        //搜索成员
        findViewById(R.id.search_member_rl).setOnClickListener(this);
        //附近成员
        findViewById(R.id.nearby_member_rl).setOnClickListener(this);
        //附近球队
        findViewById(R.id.nearby_team_rl).setOnClickListener(this);
        //成员排行榜
        findViewById(R.id.football_member_rank_list_rl).setOnClickListener(this);
        //球队排行榜
        findViewById(R.id.football_team_rank_list_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. Ids outside the listed rows then fall through
        // the switch with no action.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.football_dynamic_rl: //球圈动态
                SocialNavigator.getInstance().goLifeCircle(getContext());
                break;
            case R.id.search_team_rl: //搜索球队
                // The int picks the mode: the team rows pass 1 and the member rows pass 2, for
                // both the search and the nearby activities.
                SearchTeamOrPlayerActivity.startActivity(getContext(), 1);
                break;
            case R.id.search_member_rl: //搜索成员
                SearchTeamOrPlayerActivity.startActivity(getContext(), 2);
                break;
            case R.id.nearby_team_rl: //附近球队
                NearTeamOrPlayerActivity.startActivity(getContext(), 1);
                break;
            case R.id.nearby_member_rl://附近成员
                NearTeamOrPlayerActivity.startActivity(getContext(), 2);
                break;
            case R.id.football_team_rank_list_rl: //球队排行榜
                TeamRankingListActivity.startActivity(getContext());
                break;
            case R.id.football_member_rank_list_rl://成员排行榜
                MemberRankingListActivity.startActivity(getContext());
                break;
        }
    }

    @Override
    public void rightImageClick(ImageView imageView) {
        // Opens recent messages with this fragment's context.
        SocialNavigator.getInstance().goRecentMessage(this.getContext());
    }
}
