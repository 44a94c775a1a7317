/*
 * Shows one match in tabbed pages and lets its admins edit it, cancel it, share it or propose a
 * score. onCreate sets up the action bar and views. It then calls initDataContext, which finds the
 * match or its id in the intent, a navigation URI or saved state and asks MatchDetailModel to load
 * the match info. The model reports back through the observer callbacks, and each callback is
 * passed on to every page fragment. A finished TASK_GET_MATCH_INFO, whether it succeeds or fails,
 * runs init, which rebuilds the pages for the match's state. The menu and share icons stay hidden
 * until updateMenuBTN runs, and canEditMatch and canEditScore choose the menu entries.
 */
package com.pelvovio.presentation.view.activity.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.utils.UIUtils;
import com.pelvovio.presentation.view.fragment.match.BaseMatchInfoFragment;
import com.pelvovio.presentation.view.fragment.match.MatchDataFragment;
import com.pelvovio.presentation.view.fragment.match.MatchInfoFragmentNew;
import com.pelvovio.presentation.view.fragment.match.SquadsFragment;
import com.pelvovio.presentation.viewmodel.match.MatchDetailModel;
import com.pelvovio.presentation.viewmodel.match.MatchDetailObserver;
import com.pelvovio.share.MatchContentProvider;
import com.torletor.SocialContext;
import com.torletor.data.share.ShareService;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.widget.ActionBar;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.FragmentUtils;
import com.torletor.utils.ToastUtils;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.CommonFragPagerAdapter;

public class MatchDetailActivity extends ActionBarActivityBase implements BaseMatchInfoFragment.MatchProvider, MatchDetailObserver {
    /**
     * Request code for the edit screen; onActivityResult matches it to take the edited match from
     * the result's "data" extra.
     */
    private static final int REQUEST_EDIT_MATCH = 200;
    private TabLayout mTab;
    private ViewPager mViewPager;
    private TextView mHomeScoreView;
    private TextView mAwayScoreView;
    private PopupWindow mPopActionDialog;
    private CommonDialog mEditScoreDialog;
    /**
     * Match the cached score dialog was built for, compared by reference to decide whether the
     * dialog must be rebuilt.
     */
    private TeamMatch mEditScoreMatch;
    /**
     * Kept so init can remove the previous listener before adding a new one, so listeners do not
     * pile up over repeated rebuilds.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    /**
     * Pager pages in tab order; null until init first runs, which is why each forwarding loop
     * checks it.
     */
    private BaseMatchInfoFragment[] mFragments;
    /**
     * Page on screen; set to the first page by init, then by the page-change listener, and the
     * only page that receives onActivityResult.
     */
    private BaseMatchInfoFragment mCurrentFragment;

    private MatchDetailModel mModel;

    /**
     * Resolves which match to show, in this order: a parcelable TeamMatch in the "data" extra;
     * else "game_id" from the checked navigation URI; else the "match_id" extra; else the saved
     * bundle. For example, a link whose URI has game_id=42 and no data extra gives match null and
     * matchId "42". With neither a match nor a non-empty id it shows a toast and finishes. It runs
     * from onCreate and onNewIntent, and each run creates a new model.
     */
    protected void initDataContext(Intent intent, Bundle bundle) {
        TeamMatch match = intent.getParcelableExtra("data");
        Uri navigateUri = DataUtils.checkNavigateUri(intent.getData());
        // The URI's operation_id is read whatever the match source and is handed to the model as
        // the accept id.
        String acceptId = navigateUri != null ? navigateUri.getQueryParameter("operation_id") : null;
        String matchId = match != null ? match.getId() : null;

        if (match == null) {
            if (navigateUri != null) {
                matchId = navigateUri.getQueryParameter("game_id");
            }
            if (TextUtils.isEmpty(matchId)) {
                matchId = intent.getStringExtra("match_id");
            }
        }

        // The bundle is used only when the intent and URI gave nothing; onSaveInstanceState writes
        // these same two keys.
        if (match == null && TextUtils.isEmpty(matchId) && bundle != null) {
            match = bundle.getParcelable("data");
            matchId = bundle.getString("match_id");
        }

        if (match == null && TextUtils.isEmpty(matchId)) {
            showToast("缺少" + ConvertUtil.getActivityTypeName(this, null) + "信息");
            Log.i("Match", "match: " + match + "   id: " + matchId + "  uri: " + navigateUri);
            finish();
            return;
        }

        // Replaces any earlier model. The info request started here ends in onExecuteSuccess or
        // onExecuteFail, and both of those build the pages.
        mModel = new MatchDetailModel(this, match, matchId);
        mModel.setAcceptId(acceptId);
        mModel.getMatchInfo(matchId);
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public MatchDetailModel getModel() {
        return mModel;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initDataContext(intent, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mModel stays null if initDataContext returned early; the resulting exception is only
        // printed and the state is saved without these keys.
        try {
            outState.putString("match_id", mModel.getMatchId());
            outState.putParcelable("data", mModel.getMatch());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Passes null instead of the saved state to the superclass; the saved bundle reaches only
        // initDataContext below.
        super.onCreate(null);
        setContentView(R.layout.activity_match_detail);

        ActionBar config = mActionBar;
        config.setTheme(1);
        setTitle("详情");

        config.setRightImage(R.drawable.ic_menu_dot);
        // Both icons start hidden; updateMenuBTN shows them once records arrive or the match
        // changes.
        config.setShowRightImage(false);
        config.setSubRightImage(R.drawable.ic_share);
        config.setShowSubRightImage(false);
        // The action bar's own image views, when present, are tinted and given dp_10 padding on
        // every side.
        ImageView rightImage = (ImageView) config.findViewById(R.id.IV_Right);
        if (rightImage != null) {
            rightImage.setColorFilter(getResources().getColor(R.color.main_black_bg));
            int padding = getResources().getDimensionPixelSize(R.dimen.dp_10);
            rightImage.setPadding(padding, padding, padding, padding);
        }
        ImageView subRightImage = (ImageView) config.findViewById(R.id.IV_SubRight);
        if (subRightImage != null) {
            subRightImage.setColorFilter(getResources().getColor(R.color.main_black_bg));
            int padding = getResources().getDimensionPixelSize(R.dimen.dp_10);
            subRightImage.setPadding(padding, padding, padding, padding);
        }

        TabLayout tab = (TabLayout) findViewById(R.id.TabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.ViewPager);
        mTab = tab;
        mViewPager = viewPager;

        // mTab and mViewPager must be set first, because the model's callback leads to init, which
        // uses them.
        initDataContext(getIntent(), savedInstanceState);
    }

    /**
     * Builds the tab pages for the given match; it runs again each time the match info loads or a
     * game becomes finished. The old pages are stopped and removed before new ones are made. Then
     * records and teams are requested and the page listener is replaced.
     */
    private void init(TeamMatch match) {
        TabLayout tab = mTab;
        ViewPager viewPager = mViewPager;

        // A null type counts as "game". Finished matches get the records title and others the
        // detail title, and the drill or activity types override both; e.g. a finished drill gets
        // Title_DrillDetail.
        String activityType = match.getType() == null ? "game" : match.getType();
        int titleId = match.isFinished() ? R.string.Title_TeamMatchRecords : R.string.Title_MatchDetail;
        if (activityType.equals("drill")) {
            titleId = R.string.Title_DrillDetail;
        } else if (activityType.equals("activity")) {
            titleId = R.string.Title_ActivityDetail;
        }
        setTitle(titleId);

        // Tear down the fragments of a previous setup
        if (mFragments != null) {
            try {
                // Lifecycle calls are made by hand on each old page; any exception stops the loop
                // and is only printed.
                for (BaseMatchInfoFragment fragment : mFragments) {
                    fragment.setProvider(this);
                    fragment.onPause();
                    fragment.onStop();
                    fragment.onDestroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        viewPager.setAdapter(null);
        // The old pages also leave the FragmentManager; else the new adapter finds them by their
        // page tags and shows them in place of the new fragments, which then never get a view.
        if (mFragments != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (BaseMatchInfoFragment fragment : mFragments) {
                transaction.remove(fragment);
            }
            // commitNowAllowingStateLoss completes the removal synchronously, before the new
            // adapter is attached, and does not throw if the state was already saved.
            transaction.commitNowAllowingStateLoss();
        }
        // The tabs are cleared and unlinked from the pager before being linked to the new adapter.
        tab.removeAllTabs();
        tab.setupWithViewPager(null);
        String[] titles;
        FragmentManager fm = getSupportFragmentManager();
        // Status 2 with a game gives three pages (data, squads and detail); every other match gets
        // the detail page only.
        if (match.getStatus() == 2 && match.isGame()) {
            // Looks up fragments of these classes already held by the FragmentManager; when found,
            // they are reused in the same order instead of new ones.
            Fragment[] fragments = FragmentUtils.getSavedFragments(fm, MatchDataFragment.class, SquadsFragment.class, MatchInfoFragmentNew.class);
            if (fragments == null) {
                mFragments = new BaseMatchInfoFragment[]{
                        new MatchDataFragment().setProvider(this),
                        new SquadsFragment().setProvider(this),
                        new MatchInfoFragmentNew().setProvider(this)
                };
            } else {
                mFragments[0] = (MatchDataFragment) fragments[0];
                mFragments[1] = (SquadsFragment) fragments[1];
                mFragments[2] = (MatchInfoFragmentNew) fragments[2];
            }
            titles = new String[]{"数据", "阵容", "详情"};

        } else {
            BaseMatchInfoFragment savedFragment = FragmentUtils.getSavedFragment(fm, MatchInfoFragmentNew.class);
            if (savedFragment == null) {
                mFragments = new BaseMatchInfoFragment[]{new MatchInfoFragmentNew()};
            } else {
                mFragments[0] = savedFragment;
            }
            titles = new String[]{"详情"};
            // For a game still being created, if the user is admin of the away team and there is
            // no accept id yet, the model is asked to obtain one; a failure of that task is
            // ignored in onExecuteFail.
            if (match.isCreating() && match.isGame() && mModel.isAwayTeamAdmin() && mModel.getAcceptId() == null) {
                mModel.obtainAcceptId();
            }
        }
        // Every page gets this activity as provider, including reused ones.
        for (BaseMatchInfoFragment fragment : mFragments) {
            fragment.setProvider(this);
        }
        mCurrentFragment = mFragments[0];
        CommonFragPagerAdapter adapter = new CommonFragPagerAdapter(fm, mFragments, titles);
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, so no page is destroyed when swiped away.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        tab.setupWithViewPager(viewPager);
        // The tab strip is hidden when there is only one page.
        tab.setVisibility(mFragments.length > 1 ? View.VISIBLE : View.GONE);

        // The records result is what triggers updateMenuBTN in onExecuteSuccess.
        mModel.getRecords();
        mModel.getMatchTeams();

        if (mPageChangeListener != null) {
            viewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        viewPager.addOnPageChangeListener(mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mCurrentFragment in step with the shown page, for onActivityResult.
                mCurrentFragment = mFragments[position];
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onStartExecuting(int action) {
        super.onStartExecuting(action);
        showLoading();
        if (mFragments != null) {
            for (BaseMatchInfoFragment fragment : mFragments) {
                fragment.onStartExecuting(action);
            }
        }
    }

    @Override
    public void onExecuteSuccess(int action, Object... extra) {
        if (mFragments != null) {
            for (BaseMatchInfoFragment fragment : mFragments) {
                fragment.onExecuteSuccess(action, extra);
            }
        }
        switch (action) {
            case TASK_GET_RECORDS:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateMenuBTN();
                    }
                });
                break;
            case TASK_GET_MATCH_INFO:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the model's match when the runnable runs, not when it was posted.
                        init(mModel.getMatch());
                    }
                });
                break;
            default:
                super.onExecuteSuccess(action, extra);
                break;
        }
        hideLoading();
    }

    @Override
    public void onExecuteFail(int action, Throwable ex) {
        if (mFragments != null) {
            for (BaseMatchInfoFragment fragment : mFragments) {
                fragment.onExecuteFail(action, ex);
            }
        }
        hideLoading();
        if (ex != null) {
            ex.printStackTrace();
        }
        switch (action) {
            case TASK_GET_MATCH_INFO:
                // On a TASK_GET_MATCH_INFO failure the model gets a match carrying only the id. The
                // tabs are still built, so the screen is not left empty behind the error.
                TeamMatch match = new TeamMatch();
                match.setId(mModel.getMatchId());
                mModel.setMatch(match, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        init(mModel.getMatch());
                    }
                });
                showError(ex);
                break;
            case TASK_CANCEL_MATCH:
                showToast("取消" + ConvertUtil.getActivityTypeName(this, mModel.getMatch()) + "出错: " + ToastUtils.getErrorReason(ex));
                break;

            case TASK_ACCEPT_MATCH:
                showToast("接受比赛出错: " + ToastUtils.getErrorReason(ex));
                break;
            case TASK_APPLY_CONFIRM_SCORE:
                showToast("编辑比分出错: " + ToastUtils.getErrorReason(ex));
                break;
            case TASK_CONFIRM_SCORE:
                showToast("确认比分出错: " + ToastUtils.getErrorReason(ex));
                break;
            // Failing to obtain an accept id shows nothing to the user.
            case TASK_GET_ACCEPT_ID:

                break;

            default:
                super.onExecuteFail(action, ex);
                break;
        }
    }

    @Override
    public void onMatchChanged(TeamMatch match) {
        if (mFragments != null) {
            for (BaseMatchInfoFragment fragment : mFragments) {
                fragment.onMatchChanged(match);
            }
        }
        updateMenuBTN();
    }

    /**
     * Takes the match returned by the edit screen. It clears the popup reference, replaces the
     * model's match, refreshes the menu and tells each page; the pages themselves are not rebuilt.
     */
    protected void onMatchEdited(TeamMatch match) {
        mPopActionDialog = null;
        mModel.setMatch(match, false);
        updateMenuBTN();
        if (mFragments != null) {
            for (BaseMatchInfoFragment fragment : mFragments) {
                fragment.onMatchEdited();
            }
        }
    }

    @Override
    public void onMatchStatusChange() {
        mPopActionDialog = null;
        TeamMatch match = mModel.getMatch();
        if (match.isFinished() && match.isGame()) {
            init(mModel.getMatch());
        }
        updateMenuBTN();
    }

    @Override
    protected void onActionBarViewClicked(View view) {
        switch (view.getId()) {
            case R.id.IV_SubRight:
                share();
                break;
            case R.id.IV_Right:
                showActionDialog(view);
                break;

            default:
                super.onActionBarViewClicked(view);
                break;
        }
    }

    /**
     * Shares the model's match through ShareService, or shows a wait toast while no match is
     * loaded.
     */
    private void share() {
        if (mModel.getMatch() != null) {
            MatchContentProvider provider = new MatchContentProvider(mModel.getMatch());
            ShareService.getInstance().share(this, provider);
        } else {
            showToast("数据准备中，请稍后...");
        }
    }

    /**
     * Inflates a bubble popup of the three actions, each with this activity as click listener, and
     * shows only those the current rules allow. The popup is placed at the anchor's window
     * position, shifted left by one anchor width and down by 92% of its height. E.g. an anchor 48
     * px wide and 50 px tall at (300, 20) puts the popup at (252, 66).
     */
    private void showActionDialog(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(this);
        BubbleLayout layout = (BubbleLayout) inflater.inflate(R.layout.lt_match_detail_action_dialog_new, null);
        // set view
        View editBTN = layout.findViewById(R.id.EditMatchBTN);
        View cancelBTN = layout.findViewById(R.id.CancelMatchBTN);
        View editScoreBTN = layout.findViewById(R.id.EditScoreBTN);

        editBTN.setOnClickListener(MatchDetailActivity.this);
        cancelBTN.setOnClickListener(MatchDetailActivity.this);
        editScoreBTN.setOnClickListener(MatchDetailActivity.this);

        TeamMatch match = mModel.getMatch();
        editBTN.setVisibility(canEditMatch(match) ? View.VISIBLE : View.GONE);
        cancelBTN.setVisibility(canEditMatch(match) ? View.VISIBLE : View.GONE);
        editScoreBTN.setVisibility(canEditScore(match) ? View.VISIBLE : View.GONE);


        // Kept so onClick can dismiss it.
        mPopActionDialog = BubblePopupHelper.create(this, layout);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int yOffset = (int) (anchor.getHeight() * 0.92f);
        mPopActionDialog.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - anchor.getWidth() * 1, location[1] + yOffset);
    }

    /**
     * True when the popup would have at least one entry: the match can be edited, or failing that
     * its score can; false while no match is loaded.
     */
    protected boolean canShowActionDialog() {
        TeamMatch match = mModel.getMatch();
        if (match != null) {
            if (!canEditMatch(match)) {
                return canEditScore(match);
            }
            return true;
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCurrentFragment != null) {
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode != Activity.RESULT_CANCELED) {

            switch (requestCode) {
                case REQUEST_EDIT_MATCH:
                    TeamMatch match = data.getParcelableExtra("data");
                    if (match != null) {
                        onMatchEdited(match);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        TeamMatch match = mModel.getMatch();

        if (mPopActionDialog != null) {
            mPopActionDialog.dismiss();
            mPopActionDialog = null;
        }
        switch (v.getId()) {
            case R.id.EditMatchBTN: // Edit
                PBNavigator.getInstance().goEditMatch(MatchDetailActivity.this, match, REQUEST_EDIT_MATCH);
                break;
            case R.id.CancelMatchBTN: // Cancel
                showCancelCommitDialog();
                break;
            case R.id.EditScoreBTN: // Score
                showEditScoreDialog();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Edit and cancel need a match neither cancelled nor finished, a home admin, and a current
     * user with a phone number.
     */
    protected boolean canEditMatch(TeamMatch match) {
        return !match.isCanceled()
                && !match.isFinished()
                && mModel.isHomeAdmin() && (SocialContext.getInstance().getCurrentUser().getPhone() != null);
    }

    /**
     * Score edits need a game with status 2 whose score is not marked SCORE_COMMITED, and a home
     * or away admin.
     */
    protected boolean canEditScore(TeamMatch match) {
        return match.isGame()
                && match.getStatus() == 2
                && match.getConfirmScore() != TeamMatch.SCORE_COMMITED
                && (mModel.isHomeAdmin() || mModel.isAwayAdmin());
    }

    /**
     * The share icon is shown on every call; the menu icon only when the action popup would have
     * an entry.
     */
    protected void updateMenuBTN() {
        mActionBar.setShowRightImage(canShowActionDialog());
        mActionBar.setShowSubRightImage(true);
    }

    /**
     * Asks for confirmation. Only the confirm layout starts cancelMatch, and any click closes the
     * dialog.
     */
    public void showCancelCommitDialog() {
        CommonDialog dialog = new CommonDialog(this, new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View v, Dialog dialog) {
                switch (v.getId()) {
                    case R.id.confirmLayout:
                        mModel.cancelMatch();
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(R.layout.dialog_common_confirm);
        dialog.setTitle(R.id.title_tv, "确定要取消" + ConvertUtil.getActivityTypeName(this, mModel.getMatch()) + "吗?");
        dialog.setText(R.id.confirm_tv, "确认");
        dialog.setText(R.id.cancel_tv, "取消");
        dialog.show();
    }

    @Override
    public void showEditScoreDialog() {
        // The dialog is built once per match and reused. The match and user id are captured at that
        // build, and the score views keep their values between openings.
        if (mEditScoreDialog == null || mEditScoreMatch != mModel.getMatch()) {
            final TeamMatch match = mModel.getMatch();
            final String myId = SocialContext.getInstance().getCurrentUserId();
            // Without a match or a signed-in user id, nothing is shown and no dialog is built.
            if (match == null || myId == null) {
                return;
            }
            mEditScoreDialog = new CommonDialog(this, new CommonDialog.OnClickListener() {
                @Override
                public void onDialogClick(View v, Dialog dialog) {
                    // The plus and minus buttons change the score views in place; only
                    // editScore_tv closes the dialog and submits.
                    switch (v.getId()) {
                        case R.id.home_add_score:
                            UIUtils.addScore(mHomeScoreView);
                            break;
                        case R.id.home_minus_score:
                            UIUtils.minusScore(mHomeScoreView);
                            break;
                        case R.id.away_add_score:
                            UIUtils.addScore(mAwayScoreView);
                            break;
                        case R.id.away_minus_score:
                            UIUtils.minusScore(mAwayScoreView);
                            break;
                        case R.id.editScore_tv:
                            dialog.dismiss();
                            // The score is sent as home:away, e.g. "3:1" for home 3 and away 1.
                            String score = String.format("%s:%s", mHomeScoreView.getText().toString(), mAwayScoreView.getText().toString());
                            // The away admin submits for the away team; any other user submits for
                            // the home team.
                            if (TextUtils.equals(myId, match.getAwayAdmin())) {
                                mModel.applyConfirmScore(match.getId(), match.getAwayId(), score);
                            } else {
                                mModel.applyConfirmScore(match.getId(), match.getHomeId(), score);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            mEditScoreDialog.setContentView(R.layout.dialog_match_edit_score)
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setBackgroundDrawableResource(android.R.color.transparent);
            View contentView = mEditScoreDialog.getContentView();
            mHomeScoreView = (TextView) contentView.findViewById(R.id.home_score);
            mAwayScoreView = (TextView) contentView.findViewById(R.id.away_score);
            GlideUtil.displayRoundImage(match.getHomeBadge(), 6, ((ImageView) contentView.findViewById(R.id.homeBadge_iv)));
            GlideUtil.displayRoundImage(match.getAwayBadge(), 6, ((ImageView) contentView.findViewById(R.id.awayBadge_iv)));
            ((TextView) contentView.findViewById(R.id.homeName_tv)).setText(match.getHomeName());
            ((TextView) contentView.findViewById(R.id.awayName_tv)).setText(match.getAwayName());
            // Recorded last, so the dialog counts as built for this match only once all its views
            // are set.
            mEditScoreMatch = match;
        }
        mEditScoreDialog.show();
    }
}
