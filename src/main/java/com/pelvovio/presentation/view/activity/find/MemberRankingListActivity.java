/*
 * Player ranking screen that switches between two MemberRankFragment instances, tagged
 * "match_count" and "total_range", in R.id.rank_member_content_rl. Tapping the title opens a popup
 * menu. Item 0 shows the count list and item 1 shows the run list, and each choice also changes
 * the title and the column label. The switch uses hide and show, so both fragments stay added once
 * created. onCreate finds fragments restored by tag and sets their type again, and onStart shows
 * the count list only when none exists.
 */
package com.pelvovio.presentation.view.activity.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.presentation.view.fragment.find.MemberRankFragment;
import com.torletor.presentation.view.activity.BaseActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.pupupmenu.PopupMenu;
import com.widget.pupupmenu.PopupMenuItem;

/**
 * @remark 球员排行榜
 */
public class MemberRankingListActivity extends BaseActivity implements View.OnClickListener
        ,PopupMenu.OnMenuItemClickListener{
    private ImageView mBack;
    private LinearLayout mTitleLL;
    private TextView mTitleTV;
    private ImageView mArrow;
    private FragmentManager mFm;

    private MemberRankFragment mCountFrag;
    private MemberRankFragment mRunFrag;
    private RelativeLayout mContentRL;
    private TextView mCountOrRunTv;
    /**
     * A new transaction is created each time a list is shown, and it replaces the one held here.
     */
    private FragmentTransaction mFt;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MemberRankingListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initViewModel() {

    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.IV_Left:
                finish();
                break;
            case R.id.member_rank_title_ll:
                if (TextUtils.equals(getString(R.string.member_rank_list_count_title),mTitleTV.getText())){
                    showMenu(v,0);
                }else{
                    showMenu(v,1);
                }
                // The arrow stays turned 180 degrees while the menu is open. The dismiss listener
                // in showMenu turns it back to 0.
                mArrow.setRotation(180);

                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_member_rank);
        initView();
        // Fetched before the tag lookups. The showCountFrag and showRunFrag methods reuse it
        // later.
        mFm = getSupportFragmentManager();
        // Fragments restored with the activity come back without their type, so it is set again
        // before their views are built.
        mCountFrag = (MemberRankFragment) mFm.findFragmentByTag("match_count");
        mRunFrag = (MemberRankFragment) mFm.findFragmentByTag("total_range");
        if (mCountFrag != null) {
            mCountFrag.setType("match_count");
        }
        if (mRunFrag != null) {
            mRunFrag.setType("total_range");
        }
    }

    /**
     * 菜单的点击事件
     * @param position 第一项 积分榜  第二项 跑动榜
     * @param item 点击的菜单项
     */
    @Override
    public void onMenuItemClick(int position, PopupMenuItem item) {
        // The positions follow the order of the addItem calls in showMenu: 0 is the count list and
        // 1 is the run list.
        switch (position) {
            case 0:
                mTitleTV.setText(getString(R.string.member_rank_list_count_title));
                mCountOrRunTv.setText(getString(R.string.team_rank_list_count));
                showCountFrag();
                break;
            case 1:
                mTitleTV.setText(getString(R.string.member_rank_list_run_title));
                mCountOrRunTv.setText(getString(R.string.member_rank_list_total_run));
                showRunFrag();

                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shows the count fragment only while none exists, so returning or a restore keeps the
        // chosen list.
        if (mCountFrag == null) {
            // On the first start, mCountFrag is null, so the count fragment is created, added and
            // shown.
            showCountFrag();
        }
    }

    /**
     * 控件初始化
     */
    private void initView() {
        mBack = (ImageView) findViewById(R.id.IV_Left);
        mTitleLL = (LinearLayout) findViewById(R.id.member_rank_title_ll);
        mTitleTV = (TextView) findViewById(R.id.TV_Title);
        mArrow = (ImageView) findViewById(R.id.arrow_iv);
        mContentRL = (RelativeLayout) findViewById(R.id.rank_member_content_rl);
        mCountOrRunTv = (TextView) findViewById(R.id.count_or_run_tv);

        mTitleLL.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }


    /**
     * 弹出菜单的创建显示  第一项 积分榜  第二项 跑动榜
     */
    public void showMenu(View v,int i) {

        // The order of the two addItem calls sets the positions that onMenuItemClick receives.
        PopupMenu popupMenu = new PopupMenu.Builder(this)
                .setTriangleWidth(20)
                .setTriangleHeight(10)
                .setCornerRadius(10)
                .setMenuBackground(Color.parseColor("#504e4e"))
                .setMenuForeground(Color.parseColor("#484848"))
                .setPadding(40, 20, 40, 20)
                .addItem(0x8f000000, getString(R.string.member_rank_list_count_title))// 积分榜
                .addItem(0x8f000000, getString(R.string.member_rank_list_run_title))// 跑动榜
                .setOnMenuItemClickListener(this).build();
        // The menu drops below the title with a vertical offset of 25.
        popupMenu.showAsDropDown(v,0,25);
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mArrow.setRotation(0);
            }
        });
    }

    /*
    *  球员排行--积分榜
    */
    private void showCountFrag() {
        mFt = mFm.beginTransaction();
        // The fragment is created and added only once. Later calls only show it.
        if (mCountFrag == null) {
            mCountFrag = new MemberRankFragment();
            mCountFrag.setType("match_count");
            mFt.add(R.id.rank_member_content_rl, mCountFrag, "match_count");
        }
        // The run fragment is hidden only if it has been created.
        if (mRunFrag != null){
            mFt.hide(mRunFrag);
        }
        mFt.show(mCountFrag);
        mFt.commit();
    }

    
    /*
     *   球员排行--跑动榜
     */
    private void showRunFrag() {
        mFt = mFm.beginTransaction();
        if (mRunFrag == null) {
            mRunFrag = new MemberRankFragment();
            mRunFrag.setType("total_range");
            mFt.add(R.id.rank_member_content_rl, mRunFrag, "total_range");
        }
        // This relies on mCountFrag being non-null. onStart or the restore in onCreate sets it
        // before the menu can be used.
        mFt.hide(mCountFrag);
        mFt.show(mRunFrag);
        mFt.commit();
    }

}
