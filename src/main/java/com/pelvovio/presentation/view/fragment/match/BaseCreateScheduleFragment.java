/*
 * Base fragment for a schedule-creation form that gathers home team, tag, planned and sign-up
 * times, sign-up limit, site, fee type, fee and remark into the CreateEditMatchParam held in
 * mCreateParam. Row clicks open pickers or start other screens, and picker callbacks and
 * onActivityResult feed the update methods, which write both the label and the param. A
 * ParamProvider set through setParamProvider holds a shared param, home team and site: updateUI
 * pulls shared values into the local param via getMergedParam, and shareParam pushes local values
 * back. onViewCreated must create or restore mCreateParam before initView and updateUI run.
 * Subclasses supply the activity type and the tag picker.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.pelvovio.R;
import com.pelvovio.data.bean.config.FeeType;
import com.pelvovio.data.bean.config.GameType;
import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.utils.ParamChecker;
import com.pelvovio.presentation.utils.PickerProvider;
import com.pelvovio.presentation.view.activity.team.TeamListActivity;
import com.pelvovio.presentation.view.widget.GameTimePicker;
import com.torletor.SocialContext;
import com.torletor.data.http.ICallback;
import com.torletor.location.DLocation;
import com.torletor.presentation.view.activity.TextInputActivity;
import com.torletor.presentation.view.fragment.FragmentBase;
import com.torletor.utils.DataUtils;
import com.widget.texteditor.UnitEditText;
import com.widget.utils.ViewUtil;

import java.util.Calendar;
import java.util.Date;

public abstract class BaseCreateScheduleFragment extends FragmentBase implements View.OnClickListener {

    /**
     * Request codes used when starting the team list, the site picker and the sign-up count input;
     * onActivityResult dispatches on them.
     */
    private static final int REQUEST_HOME_TEAM = 101;
    private static final int REQUEST_SITE = 102;
    private static final int REQUEST_APPLY_COUNT = 103;

    /**
     * Protected so subclasses can launch the remark input with it; the result arrives as the
     * "data" string extra.
     */
    protected static final int REQUEST_REMARK = 100;

    /**
     * Local form state; it is saved and restored under the "createParam" bundle key, and every
     * update method writes into it.
     */
    protected CreateEditMatchParam mCreateParam;

    /**
     * Created lazily by showTimePicker and reused for all four time rows.
     */
    protected TimePickerView mPickerView;
    /**
     * Created lazily by ensurePickerProvider before fee-type or tag picking.
     */
    protected PickerProvider mPickerProvider;

    private TextView mHomeTeamView, mTagView, mStartTimeView, mEndTimeView;
    private TextView mApplyStartTimeView, mApplyEndTimeView, mApplyCountView;
    private TextView mSiteView;
    private TextView mFeeTypeView;
    private UnitEditText mBudgetView;
    private TextView mRemarkView;

    /**
     * Stored as the param type in initView, and compared with "game" and "drill" in onClick and
     * checkParam.
     */
    public abstract String getActivityType();

    /**
     * Subclasses show a tag picker that starts at the given tag and report the chosen tag through
     * the callback.
     */
    protected abstract void showTagPicker(String tag, ICallback<String> callback);

    /**
     * Returns null while no provider is set; updateUI passes the result to updateHomeTeam.
     */
    public Team getHomeTeam() {
        return mProvider != null ? mProvider.getHomeTeam() : null;
    }

    /**
     * Copies the shared param's game type, home team, site, times, sign-up limit, fee type, fee
     * and remark into mCreateParam, and returns that same object rather than a copy. Tag, type and
     * opponent fields keep their local values. Returns null when mCreateParam has not been created
     * yet.
     */
    protected CreateEditMatchParam getMergedParam() {
        CreateEditMatchParam target = mCreateParam;
        if (mCreateParam == null) return null;
        CreateEditMatchParam source = getShareParam();

        target.setGameType(source.getGameType());
        target.setHomeId(source.getHomeId());
        target.setHomeName(source.getHomeName());
        target.setHomeBadge(source.getHomeBadge());
        target.setHomeAdmin(source.getHomeAdmin());

        target.setSiteId(source.getSiteId());
        target.setSiteName(source.getSiteName());
        target.setLongLat(source.getLongLat());

        target.setPlanStartTime(source.getPlanStartTime());
        target.setPlanEndTime(source.getPlanEndTime());
        target.setApplyStartTime(source.getApplyStartTime());
        target.setApplyEndTime(source.getApplyEndTime());

        target.setApplyLimit(source.getApplyLimit());
        target.setFeeType(source.getFeeType());
        target.setFee(source.getFee());
        target.setRemark(source.getRemark());
        return target;
    }

    /**
     * Reads the fee and the remark from their views into mCreateParam first, so callers get what
     * is on screen even if no update method has run since the last edit.
     */
    public CreateEditMatchParam getParam() {
        fillFee();
        mCreateParam.setRemark(String.valueOf(mRemarkView.getText()));
        return mCreateParam;
    }

    /**
     * Null when no provider is set.
     */
    protected CreateEditMatchParam getShareParam() {
        return mProvider != null ? mProvider.getParam(): null;
    }

    public Site getSite() {
        return mProvider != null ? mProvider.getSite() : null;
    }

    /**
     * Needs mCreateParam to exist, which onViewCreated ensures by creating it before this call.
     * Each registered row routes to onClick; the remark row is not registered here.
     */
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        mHomeTeamView = (TextView) findViewById(R.id.HomeTeamView);
        mTagView = (TextView) findViewById(R.id.TagView);
        mStartTimeView = (TextView) findViewById(R.id.StartTimeView);
        mEndTimeView = (TextView) findViewById(R.id.EndTimeView);
        mApplyStartTimeView = (TextView) findViewById(R.id.ApplyStartTimeView);
        mApplyEndTimeView = (TextView) findViewById(R.id.ApplyEndTimeView);
        mApplyCountView = (TextView) findViewById(R.id.ApplyCountView);
        mSiteView = (TextView) findViewById(R.id.SiteView);
        mFeeTypeView = (TextView) findViewById(R.id.FeeTypeView);
        mBudgetView = (UnitEditText) findViewById(R.id.FeeView);
        mRemarkView = (TextView) findViewById(R.id.RemarkView);

        mCreateParam.setType(getActivityType());

        findViewById(R.id.Item_HomeTeam).setOnClickListener(this);
        findViewById(R.id.Item_Tag).setOnClickListener(this);
        findViewById(R.id.Item_StartTime).setOnClickListener(this);
        findViewById(R.id.Item_EndTime).setOnClickListener(this);
        findViewById(R.id.Item_ApplyStartTime).setOnClickListener(this);
        findViewById(R.id.Item_ApplyEndTime).setOnClickListener(this);
        findViewById(R.id.Item_ApplyCount).setOnClickListener(this);
        findViewById(R.id.Item_Site).setOnClickListener(this);
        findViewById(R.id.Item_FeeType).setOnClickListener(this);
        findViewById(R.id.Item_Fee).setOnClickListener(this);
    }

    /**
     * Checks the sign-up times against the planned start and end currently stored in mCreateParam,
     * so the planned times should be set first.
     */
    protected boolean checkApplyTime(long applyStart, long applyEnd, boolean showToast) {
        return ParamChecker.checkApplyTime(getActivity(), mCreateParam.getPlanStartTime(), mCreateParam.getPlanEndTime(), applyStart, applyEnd, showToast);
    }

    protected boolean checkTime(long startTime, long endTime, boolean showToast) {
        return ParamChecker.checkMatchTime(getActivity(), startTime, endTime, showToast);
    }

    /**
     * Works on the values from getParam, so it sees the fee and remark as typed. Checks run in
     * order and stop at the first failure with a toast: a home team is always required; an
     * opponent name is required for type "game" unless the game type is APPOINT; sign-up times are
     * checked with toasts on; a site name is required only when the game type is COMMON.
     */
    public boolean checkParam() {
        CreateEditMatchParam param = getParam();

        if (TextUtils.isEmpty(param.getHomeId())) {
            if (TextUtils.equals(param.getType(), "game")) {
                showToast("请选择本队");
            } else {
                showToast("请选择球队");
            }
            return false;
        }
        if (param.getGameType() != GameType.APPOINT) {
            if (TextUtils.equals(param.getType(), "game") && TextUtils.isEmpty(param.getAwayName())) {
                showToast("请选择对手");
                return false;
            }
        }
        if (!ParamChecker.checkApplyTime(getActivity(), param.getPlanStartTime(), param.getPlanEndTime(), param.getApplyStartTime(), param.getApplyEndTime(), true)) {
            return false;
        }
        if (TextUtils.isEmpty(param.getSiteName()) && param.getGameType() == GameType.COMMON) {
            showToast("请选择地点");
            return false;
        }
        return true;
    }
	
	protected void ensurePickerProvider() {
        if (mPickerProvider == null) {
            mPickerProvider = new PickerProvider();
        }
    }

    /**
     * Does nothing until initView has found the fee view. A FREE fee type sets the fee to null.
     * Otherwise the typed amount is multiplied by 100 and rounded, e.g. "12.5" becomes 1250 and
     * "3.456" becomes 346. Empty text or text that does not parse leaves the fee at 0.
     */
    protected void fillFee() {
        if (mBudgetView == null) return;
        CreateEditMatchParam param = mCreateParam;
        if (param.getFeeType() == FeeType.FREE) {
            param.setFee(null);
        } else {
            String content = mBudgetView.getText().toString();
            int fee = 0;
            try {
                if (!TextUtils.isEmpty(content)) fee = (int) Math.round(Double.parseDouble(content) * 100);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            param.setFee(fee);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result other than RESULT_CANCELED is processed, and each case reads its extra from
        // data.
        if (resultCode == Activity.RESULT_CANCELED) return;

        switch (requestCode) {
            case REQUEST_REMARK :
                updateRemark(data.getStringExtra("data"));
                break;

            case REQUEST_HOME_TEAM :
                updateHomeTeam((Team) data.getParcelableExtra("team_home"));
                break;

            case REQUEST_SITE :
                // The site picker may return either a Site or a DLocation. A location is turned
                // into a new Site built from its address, with id 0, the address set, and
                // coordinates packed by DataUtils.getLongLat from longitude then latitude.
                Parcelable obj = data.getParcelableExtra("data");
                Site site;
                if (obj instanceof Site) {
                    site = (Site) obj;
                } else {
                    DLocation location = (DLocation) obj;
                    site = new Site(location.getAddress());
                    site.setId(0L);
                    site.setAddress(location.getAddress());
                    site.setLongLat(DataUtils.getLongLat(location.getLongitude(), location.getLatitude()));
                }
                updateSite(site);
                break;

            case REQUEST_APPLY_COUNT :
                // A missing or non-integer string becomes 0, which updateApplyCount shows as no
                // limit.
                String count = data.getStringExtra("data");
                int applyCount = 0;
                try {
                    applyCount = Integer.parseInt(count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateApplyCount(applyCount);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the fee row sets this flag; after the switch it decides how the fee field's focus
        // and keyboard are handled.
        boolean isShowBudgetKeyboard = false;
        switch (v.getId()) {
            case R.id.Item_HomeTeam :
                TeamListActivity.startActivityForResult(getActivity(), 2, REQUEST_HOME_TEAM);
                break;
            case R.id.Item_Tag :
                showTagPicker();
                break;
            case R.id.Item_StartTime :
                // When no planned start is stored yet (0 or less), the picker opens at the current
                // time. The other three time rows use the same rule.
                long start = mCreateParam.getPlanStartTime();
                if (start <= 0) start = Calendar.getInstance().getTimeInMillis();
                showTimePicker(start, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        long time = date.getTime();
                        // Goes through updateStartTime, which keeps the pick only if it passes the
                        // time check.
                        updateStartTime(time);
                    }
                });
                break;
            case R.id.Item_EndTime :
                long end = mCreateParam.getPlanEndTime();
                if (end <= 0) end = Calendar.getInstance().getTimeInMillis();
                showTimePicker(end, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        long time = date.getTime();
                        updateEndTime(time);
                    }
                });
                break;
            case R.id.Item_ApplyStartTime :
                long applyStart = mCreateParam.getApplyStartTime();
                if (applyStart <= 0) applyStart = Calendar.getInstance().getTimeInMillis();
                showTimePicker(applyStart, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        long time = date.getTime();
                        updateApplyStartTime(time);
                    }
                });
                break;
            case R.id.Item_ApplyEndTime :
                long applyEnd = mCreateParam.getApplyEndTime();
                if (applyEnd <= 0) applyEnd = Calendar.getInstance().getTimeInMillis();
                showTimePicker(applyEnd, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        long time = date.getTime();
                        updateApplyEndTime(time);
                    }
                });
                break;
            case R.id.Item_ApplyCount:
                // Opens a text input seeded with the current sign-up limit; its result string
                // comes back to the REQUEST_APPLY_COUNT case.
                TextInputActivity.startActivity(getActivity(), "报名人数限制", String.valueOf(mCreateParam.getApplyLimit()), null, true, 0, true, 2, REQUEST_APPLY_COUNT);
                break;
            case R.id.Item_Site :
                // compatible is 0 for the "game" and "drill" types and 1 for others, and it is
                // passed to the site picker as is.
                int compatible = 1;
                if (TextUtils.equals(getActivityType(), "game") || TextUtils.equals(getActivityType(), "drill")) {
                    compatible = 0;
                }
                PBNavigator.getInstance().goPickSite(getActivity(), true, compatible, REQUEST_SITE);
                break;
            case R.id.Item_FeeType :
                showFeeTypePicker();
                break;
            case R.id.Item_Fee :
                isShowBudgetKeyboard = true;
                break;
        }
        // Tapping the fee row toggles: if the fee field has focus, the keyboard is hidden and
        // focus moves to FocusHolder; otherwise the fee field takes focus. Any other row only
        // takes focus away from the fee field and hides its keyboard.
        if (isShowBudgetKeyboard) {
            if (mBudgetView.hasFocus()) {
                ViewUtil.hideKeyboard(mBudgetView);
                findViewById(R.id.FocusHolder).requestFocus();
            } else {
                mBudgetView.requestFocus();
            }
        } else {
            if (mBudgetView.hasFocus()) {
                ViewUtil.hideKeyboard(mBudgetView);
                findViewById(R.id.FocusHolder).requestFocus();
            }
        }
    }

    /**
     * The label and the param change only when ParamChecker accepts the new start together with
     * the stored end. Toasts are off, so a rejected pick is dropped silently. The other three time
     * updaters follow the same pattern.
     */
    protected void updateStartTime(long startTime) {
        if (checkTime(startTime, mCreateParam.getPlanEndTime(), false)) {
            mStartTimeView.setText(ConvertUtil.convertFullTime(startTime));
            mCreateParam.setPlanStartTime(startTime);
        }
    }

    protected void updateEndTime(long endTime) {
        if (checkTime(mCreateParam.getPlanStartTime(), endTime, false)) {
            mEndTimeView.setText(ConvertUtil.convertFullTime(endTime));
            mCreateParam.setPlanEndTime(endTime);
        }
    }

    protected void updateApplyStartTime(long applyStartTime) {
        if (checkApplyTime(applyStartTime, mCreateParam.getApplyEndTime(), false)) {
            mApplyStartTimeView.setText(ConvertUtil.convertFullTime(applyStartTime));
            mCreateParam.setApplyStartTime(applyStartTime);
        }
    }

    protected void updateApplyEndTime(long applyEndTime) {
        if (checkApplyTime(mCreateParam.getApplyStartTime(), applyEndTime, false)) {
            mApplyEndTimeView.setText(ConvertUtil.convertFullTime(applyEndTime));
            mCreateParam.setApplyEndTime(applyEndTime);
        }
    }

    /**
     * Zero or negative counts, such as a failed parse, are stored as 0 and shown as the no-limit
     * text; positive counts are stored and shown as they are.
     */
    protected void updateApplyCount(int applyCount) {
        if (applyCount <= 0) {
            mApplyCountView.setText("不限制");
            mCreateParam.setApplyLimit(0);
        } else {
            mApplyCountView.setText(String.valueOf(applyCount));
            mCreateParam.setApplyLimit(applyCount);
        }
    }

    protected void updateRemark(String tag) {
        mRemarkView.setText(tag);
        mCreateParam.setRemark(tag);
    }

    protected void updateTag(String tag) {
        mTagView.setText(tag);
        mCreateParam.setTag(tag);
    }

    /**
     * A null team clears the label and is still passed to the provider, but it leaves the home
     * fields of mCreateParam unchanged. The home admin is set to the current user id from
     * SocialContext.
     */
    protected void updateHomeTeam(Team team) {
        mHomeTeamView.setText(team == null ? "" : team.getName());
        setHomeTeam(team);
        if (team != null) {
            mCreateParam.setHomeId(team.getId());
            mCreateParam.setHomeName(team.getName());
            mCreateParam.setHomeBadge(team.getBadge());
            mCreateParam.setHomeAdmin(SocialContext.getInstance().getCurrentUserId());
        }
    }

    public void setHomeTeam(Team team) {
        if (mProvider != null) mProvider.setHomeTeam(team);
    }

    public void setSite(Site site) {
        if (mProvider != null) mProvider.setSite(site);
    }

    /**
     * Sites follow the same rule: null is passed to the provider, but the label and the param's
     * site fields keep their old values.
     */
    protected void updateSite(Site site) {
        if (site != null) {
            mSiteView.setText(site.getName());
        }
        setSite(site);
        if (site != null) {
            mCreateParam.setSiteId(site.getId());
            mCreateParam.setSiteName(site.getName());
            mCreateParam.setLongLat(site.getLongLat());
        }
    }

    /**
     * Hides the fee row for FREE; fillFee then sets the fee to null.
     */
    protected void updateFeeType(int feeType) {
        mCreateParam.setFeeType(feeType);
        mFeeTypeView.setText(ConvertUtil.getFeeType(getContext(), feeType));
        findViewById(R.id.Item_Fee).setVisibility(feeType == FeeType.FREE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated under the same key.
        outState.putSerializable("createParam", mCreateParam);
    }

    /**
     * Restores the param before initView, so that setType there writes into the restored object; a
     * fresh param is created when nothing was saved.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            mCreateParam = (CreateEditMatchParam) savedInstanceState.getSerializable("createParam");
            Log.i("App", getClass().getSimpleName() + "Restore param: " + mCreateParam);
        }
        if (mCreateParam == null) {
            mCreateParam = new CreateEditMatchParam();
        }

        initView(view, savedInstanceState);
        updateUI();
    }

    /**
     * Needs a provider whose param is non-null, because target is written directly. Copies the
     * same fields as getMergedParam in the reverse direction, except the game type, which only
     * flows from the shared param to the local one.
     */
    public void shareParam() {
        fillFee();
        CreateEditMatchParam target = getShareParam();
        CreateEditMatchParam source = mCreateParam;

        target.setHomeId(source.getHomeId());
        target.setHomeName(source.getHomeName());
        target.setHomeBadge(source.getHomeBadge());
        target.setHomeAdmin(source.getHomeAdmin());

        target.setSiteId(source.getSiteId());
        target.setSiteName(source.getSiteName());
        target.setLongLat(source.getLongLat());

        target.setPlanStartTime(source.getPlanStartTime());
        target.setPlanEndTime(source.getPlanEndTime());
        target.setApplyStartTime(source.getApplyStartTime());
        target.setApplyEndTime(source.getApplyEndTime());

        target.setApplyLimit(source.getApplyLimit());
        target.setFeeType(source.getFeeType());
        target.setFee(source.getFee());
        target.setRemark(source.getRemark());
    }

    /**
     * One picker is reused; each call replaces its listener, so only the most recently opened
     * row's callback receives the pick.
     */
    protected void showTimePicker(long time, TimePickerView.OnTimeSelectListener listener) {
        if (mPickerView == null) {
            mPickerView = new GameTimePicker(getActivity(), TimePickerView.Type.ALL);
            mPickerView.setCyclic(true);
        }
        mPickerView.setOnTimeSelectListener(listener);
        mPickerView.setTime(new Date(time));
        mPickerView.show();
    }

    /**
     * Makes sure the picker provider exists before the subclass picker runs; onFail does nothing,
     * so the tag stays as it was.
     */
    protected void showTagPicker() {
        ensurePickerProvider();
        showTagPicker(mCreateParam.getTag(), new ICallback<String>() {
            @Override
            public void onSuccess(String tag) {
                updateTag(tag);
            }

            @Override
            public void onFail(Throwable throwable) {

            }
        });
    }

    private void showFeeTypePicker() {
        ensurePickerProvider();
        // Offers fee types starting at the current one; success goes through updateFeeType, so the
        // fee row's visibility follows the choice.
        mPickerProvider.showSelectFeeType(getActivity(), mCreateParam.getFeeType(), new ICallback<Integer>() {
            @Override
            public void onSuccess(Integer feeType) {
                updateFeeType(feeType);
            }

            @Override
            public void onFail(Throwable throwable) {
            }
        });
    }

    /**
     * Returns early before initView has run or when mCreateParam is missing. Because
     * getMergedParam returns mCreateParam itself, the merged values are already in the param when
     * each update method runs, so a time that fails its check keeps its merged value and only its
     * label is left unset. Home team and site come from the provider, not from the param.
     */
    public void updateUI() {
        if (mHomeTeamView == null) return;

        CreateEditMatchParam param = getMergedParam();
        if (param == null) return;

        updateHomeTeam(getHomeTeam());
        updateStartTime(param.getPlanStartTime());
        updateEndTime(param.getPlanEndTime());
        updateApplyStartTime(param.getApplyStartTime());
        updateApplyEndTime(param.getApplyEndTime());
        updateApplyCount(param.getApplyLimit());
        updateSite(getSite());
        updateFeeType(param.getFeeType());
        mBudgetView.setText(ConvertUtil.convertFee(getContext(), mCreateParam.getFee(), false));
        // move the cursor to the end of text
        mBudgetView.setSelection(mBudgetView.getText().length());
        mRemarkView.setText(param.getRemark());
    }

    /**
     * Supplies the shared param, home team and site; the setters let the fragment push picks back
     * to the holder.
     */
    public interface ParamProvider {
        CreateEditMatchParam getParam();
        Site getSite();
        Team getHomeTeam();

        void setHomeTeam(Team team);
        void setSite(Site site);
    }

    /**
     * Null until setParamProvider is called; until then the provider getters return null and the
     * setters do nothing.
     */
    protected BaseCreateScheduleFragment.ParamProvider mProvider;


    /**
     * Returns this so the call can be chained after construction.
     */
    public BaseCreateScheduleFragment setParamProvider(BaseCreateScheduleFragment.ParamProvider provider) {
        this.mProvider = provider;
        return this;
    }

}
