/*
 * Finishes a match and records its result. onCreate seeds the screen from the TeamMatch extra,
 * copying positive planned times into the actual start and end so they become the committed
 * defaults, and hides the score row for non-game activities. Clicks adjust the scores, open a
 * shared time picker whose accepted picks are written straight into mMatch, or move focus to the
 * fee field. commitGame validates the times, parses the fee into hundredths and fills both the
 * match and a CommitTeamMatchParam before calling confirmGame. On success createBill issues zero,
 * one or two bill requests, depending on the fee type, before the result is returned.
 */
package com.pelvovio.presentation.view.activity.match;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dortera.transo.event.Event;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.bean.bill.Bill;
import com.pelvovio.data.bean.bill.CreateBillParam;
import com.pelvovio.data.bean.match.CommitTeamMatchParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.ParamChecker;
import com.pelvovio.presentation.utils.UIUtils;
import com.pelvovio.presentation.view.widget.GameTimePicker;
import com.pelvovio.share.MatchContentProvider;
import com.torletor.SocialContext;
import com.torletor.data.bean.ShareContext;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.glide.GlideUtil;
import com.widget.texteditor.UnitEditText;
import com.widget.utils.ViewUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Records the final score, actual times and fee for the TeamMatch passed under "data". After the
 * server confirms, it marks the match status 2, returns it with RESULT_OK, dispatches
 * ACTIVITY_FINISHED and creates bills.
 */
public class EndGameActivity extends ActionBarActivityBase {
    private TextView mHomeScoreView;
    private TextView mAwayScoreView;
    
    private TextView mStartTimeView;
    private TextView mEndTimeView;
    
    private TextView mFeeTypeView;
    private UnitEditText mBudgetView;

    /**
     * The match being finished. The time pickers, commitGame and the bill code all read and write
     * this one instance, and it is the object the result carries.
     */
    private TeamMatch mMatch;
    /**
     * Created on first use and then reused, with its listener swapped for each field.
     */
    private TimePickerView mTimePickerView;

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_game);
        mMatch = getIntent().getParcelableExtra("data");
        // Nothing on this screen can work without a match extra, so the activity closes at once.
        if (mMatch == null) {
            finish();
            return;
        }

        setTitle("结束" + ConvertUtil.getActivityTypeName(this, mMatch));
        
        mHomeScoreView = (TextView) findViewById(R.id.home_score);
        mAwayScoreView = (TextView) findViewById(R.id.away_score);

        mStartTimeView = (TextView) findViewById(R.id.StartTimeView);
        mEndTimeView = (TextView) findViewById(R.id.EndTimeView);

        mFeeTypeView = (TextView) findViewById(R.id.FeeTypeView);
        mBudgetView = (UnitEditText) findViewById(R.id.FeeView);

        if (mMatch.isGame()) {
            GlideUtil.displayRoundImage(mMatch.getHomeBadge(), 6, (ImageView) findViewById(R.id.homeBadge_iv));
            GlideUtil.displayRoundImage(mMatch.getAwayBadge(), 6, (ImageView) findViewById(R.id.awayBadge_iv));
            ((TextView) findViewById(R.id.homeName_tv)).setText(mMatch.getHomeName());
            ((TextView) findViewById(R.id.awayName_tv)).setText(mMatch.getAwayName());
        } else {
            showView(R.id.Item_Score, false);
        }

        mStartTimeView.setText(null);
        mEndTimeView.setText(null);
        // Only positive planned times are shown and copied. Otherwise the time row stays empty and
        // the actual time keeps whatever value the match already had.
        if (mMatch.getPlanStartTime() > 0) {
            mStartTimeView.setText(ConvertUtil.convertFullTime(mMatch.getPlanStartTime()));
            mMatch.setStartTime(mMatch.getPlanStartTime());
        }

        if (mMatch.getPlanEndTime() > 0) {
            mEndTimeView.setText(ConvertUtil.convertFullTime(mMatch.getPlanEndTime()));
            mMatch.setEndTime(mMatch.getPlanEndTime());
        }

        // Shows the stored fee in display units through ConvertUtil and moves the cursor to the
        // end of the text, so typing appends.
        mBudgetView.setText(ConvertUtil.convertFee(this, Integer.valueOf(mMatch.getFee()), false));
        mBudgetView.setSelection(mBudgetView.getText().length());
        updateFeeType(mMatch.getFeeType());
    }

    @Override
    public void onClick(View view) {
        boolean focusFee = false;
        switch (view.getId()) {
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

            case R.id.Item_StartTime:
                // Opens the picker at the current actual start, or at the current time if none is
                // set. A pick is stored only when checkMatchTime accepts it against the current
                // end.
                showTimePicker(mMatch.getStartTime() > 0 ? mMatch.getStartTime() : Calendar.getInstance().getTimeInMillis(), new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        long startTime = date.getTime();
                        if (!ParamChecker.checkMatchTime(EndGameActivity.this, startTime, mMatch.getEndTime(), true)) {
                            return;
                        }
                        mMatch.setStartTime(startTime);
                        mStartTimeView.setText(ConvertUtil.convertFullTime(startTime));
                    }
                });
                break;

            case R.id.Item_EndTime:
                // Works like the start row: a picked end is checked against the current start
                // before it is stored and shown.
                showTimePicker(mMatch.getEndTime() > 0 ? mMatch.getEndTime() : Calendar.getInstance().getTimeInMillis(), new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        long endTime = date.getTime();
                        if (!ParamChecker.checkMatchTime(EndGameActivity.this, mMatch.getStartTime(), endTime, true)) {
                            return;
                        }
                        mMatch.setEndTime(endTime);
                        mEndTimeView.setText(ConvertUtil.convertFullTime(mMatch.getEndTime()));
                    }
                });
                break;
                
            case R.id.Item_Fee:
                // Only records the request here; the block after the switch decides whether focus
                // is given or taken away.
                focusFee = true;
                break;

            case R.id.CommitBTN:
                commitGame();
                break;

            default:
                super.onClick(view);
                break;
        }

        // the fee item toggles the fee input focus; any other click releases it
        if (mBudgetView.hasFocus()) {
            ViewUtil.hideKeyboard(mBudgetView);
            findViewById(R.id.FocusHolder).requestFocus();
        } else if (focusFee) {
            mBudgetView.requestFocus();
        }
    }

    private void commitGame() {
        // The local name points at the same object as mMatch, so every edit below changes the
        // match that is later returned.
        final TeamMatch match = mMatch;
        final String myId = SocialContext.getInstance().getCurrentUserId();

        // The times are checked again at commit because planned times the user never touched have
        // not passed the picker checks.
        if (!ParamChecker.checkMatchTime(this, match.getStartTime(), match.getEndTime(), true)) {
            return;
        }
        
        final CommitTeamMatchParam param = new CommitTeamMatchParam();
        param.setGameId(match.getId());
        String feeStr = mBudgetView.getText().toString();
        int fee = 0;

        // An empty field means a fee of 0. The text is read as a decimal amount and converted to a
        // rounded whole number of hundredths: "12.5" becomes 1250 and "3.456" becomes 346. Text
        // that does not parse shows a toast and stops before any request is sent.
        if (!TextUtils.isEmpty(feeStr)) {
            try {
                fee = (int) Math.round(Double.parseDouble(feeStr) * 100);
            } catch (NumberFormatException e) {
                showToast("费用格式不正确");
                return;
            }
        }

        match.setFee(fee);
        // Only games carry a score. It is stored as "home:away" from the two counters, for example
        // "3:1", and the current user is recorded as the one confirming it.
        if (match.isGame()) {
            String score = String.format("%s:%s", mHomeScoreView.getText().toString(), mAwayScoreView.getText().toString());
            match.setScore(score);
            match.setConfirmScoreId(myId);
            if (match.getAwayId() == null) { // 非约赛
                match.setConfirmScore(1);
            }
            param.setScore(score);
        }
        param.setStartTime(match.getStartTime());
        param.setEndTime(match.getEndTime());
        param.setTeamId(match.getHomeId());
        // A fee of 0 is sent as null rather than as 0.
        param.setFee(fee > 0? fee: null);
        
        showLoading();
        PBHttpGate.getInstance().confirmGame(param, new ICallback() {
            @Override
            public void onSuccess(Object bean) {
                // The bill requests are started before the status below is set, so the share
                // content each bill builds from mMatch reflects the match as it is at this point.
                createBill();

                hideLoading();
                // Status 2 is set locally only after the server accepted the commit. The result
                // intent and ACTIVITY_FINISHED carry the same bundle.
                mMatch.setStatus(2);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", mMatch);
                intent.putExtras(bundle);

                setResult(RESULT_OK, intent);
                AppEventHub.getInstance().dispatch(new Event(PBEvent.ACTIVITY_FINISHED, bundle));
                // finish runs here without waiting for the bill requests, whose callbacks may
                // still dispatch BILL_CREATED afterwards.
                finish();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                if (e != null) {
                    e.printStackTrace();
                }
                // On failure the screen stays open and the edited values remain in mMatch, so the
                // user can commit again.
                showToast("结束"+ ConvertUtil.getActivityTypeName(EndGameActivity.this, mMatch) +"出错");

            }
        });
    }

    /**
     * Bills are created only for games with a positive fee and a fee type other than 0. A fee type
     * outside 1 to 3 creates nothing.
     */
    protected void createBill() {
        TeamMatch match = mMatch;

        if (!match.isGame()) {
            return;
        }

        int feeType = match.getFeeType();
        int totalFee = match.getFee();
        if (totalFee <= 0 || feeType == 0) {
            return;
        }

        switch (feeType) {
            case 3: // away team pays
                createAwayBill(match, totalFee);
                break;

            case 2: // home team pays
                createHomeBill(match, totalFee);
                break;

            case 1: // split between both teams
                // The split uses integer division, so an odd total loses one unit: a total of 1001
                // bills each team 500.
                int perFee = totalFee / 2;
                createHomeBill(match, perFee);
                createAwayBill(match, perFee);
                break;
        }
    }

    private void createAwayBill(TeamMatch match, int fee) {
        // A side with no team id gets no bill, so a game without an away team bills at most the
        // home team.
        if (TextUtils.isEmpty(match.getAwayId())) {
            return;
        }
        doCreateBill(match.getAwayId(), match.getId(), fee);
    }

    private void createHomeBill(TeamMatch match, int fee) {
        if (TextUtils.isEmpty(match.getHomeId())) {
            return;
        }
        doCreateBill(match.getHomeId(), match.getId(), fee);
    }

    /**
     * Builds one bill for the given account, in the "game" scope of this match and with type 1.
     * The fee is sent as a negative amount, so a fee of 500 becomes -500.
     */
    protected void doCreateBill(String accountId, String matchId, int fee) {
        CreateBillParam param = new CreateBillParam();
        param.setAccount(accountId);
        param.setScope("game");
        param.setScopeId(matchId);
        param.setType(1);
        param.setTime(Calendar.getInstance().getTimeInMillis());
        param.setAmount(-fee);
        param.setCategory(getString(R.string.FeeOutSite));

        // The bill's link and description are taken from the match's share content.
        ShareContext context = new MatchContentProvider(mMatch).getShareContent();
        param.setUrl(context.getUrl());
        param.setDescription(context.getText());

        PBHttpGate.getInstance().createBill(param, new ICallback<Bill>() {
            @Override
            public void onSuccess(Bill bean) {
                Bundle data = new Bundle();
                data.putParcelable("data", bean);
                // Each created bill is broadcast with BILL_CREATED before finish is called.
                AppEventHub.getInstance().dispatch(new Event(PBEvent.BILL_CREATED, data));
                finish();
            }

            @Override
            public void onFail(Throwable e) {
                // A failed bill only shows a toast; the match commit that came before it is not
                // undone.
                showToast("创建账单失败");
            }
        });
    }

    private void showTimePicker(long initTime, TimePickerView.OnTimeSelectListener listener) {
        if (mTimePickerView == null) {
            mTimePickerView = new GameTimePicker(this, TimePickerView.Type.ALL);
            mTimePickerView.setCyclic(true);
        }

        // The listener is replaced on each call, so a selection reaches only the field whose row
        // opened the picker last.
        mTimePickerView.setOnTimeSelectListener(listener);
        mTimePickerView.setTime(new Date(initTime));
        mTimePickerView.show();
    }

    private void updateFeeType(int feeType) {
        // Writes the fee type into the match as well as into the label, because createBill later
        // reads it from the match.
        mMatch.setFeeType(feeType);
        mFeeTypeView.setText(ConvertUtil.getFeeType(this, feeType));
    }
    
}
