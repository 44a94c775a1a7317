/*
 * Collects the fields of a new match posting on one form screen and submits it. onCreate first
 * requires a last team, then seeds one CreateEditMatchParam with defaults and the current user and
 * region, and wires the rows to click handlers. Pickers and the site and remark screens write
 * their results into that param through the update methods, which also refresh the matching label.
 * commit copies the remaining text inputs into the same param, validates it and hands it to
 * CreateMatchModel. The model reports progress back through the observer callbacks, which show
 * loading, open the detail page or show a failure toast.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.utils.ParamChecker;
import com.pelvovio.presentation.utils.PickerProvider;
import com.pelvovio.presentation.view.widget.ContactInputView;
import com.pelvovio.presentation.view.widget.GameTimePicker;
import com.pelvovio.presentation.viewmodel.match.CreateMatchModel;
import com.branebex.bean.FullRegion;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.location.DLocation;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.widget.texteditor.UnitEditText;
import com.widget.utils.ViewUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the model observer for task callbacks and the checked listener for the verify
 * checkbox.
 */
public class CreateScatterAppointActivity extends ActionBarActivityBase implements CreateMatchModel.IObserver,
		CompoundButton.OnCheckedChangeListener {

	private TextView mStartTimeView;
	private TextView mEndTimeView;
	private TextView mSiteView;
	private UnitEditText mBudgetView;
	private PickerProvider mPickerProvider;
	private CheckBox mApplyCheckView;
	protected TimePickerView mPickerView;
	private ContactInputView mContactView;
	private TextView mRemarkView;
	private UnitEditText mWantCountView;
	private TextView mGameRuleView;
	private TextView mFeeTypeView;

	/**
	 * Single param instance that every update method and commit write into; commit submits this
	 * same object.
	 */
	private CreateEditMatchParam mCreateParam;
	private CreateMatchModel mModel;

	/**
	 * Request codes that onActivityResult uses to tell the site result from the remark result.
	 */
	private static final int REQUEST_SITE = 100;
	private static final int REQUEST_REMARK = 101;

	/**
	 * Opens with the current fee type preselected; a pick goes through updateFeeType, which also
	 * shows or hides the fee row, and a failure is ignored.
	 */
	private void showFeeTypePicker() {
		ensurePickerProvider();
		mPickerProvider.showSelectFeeType(this, mCreateParam.getFeeType(), new ICallback<Integer>() {
			@Override
			public void onSuccess(Integer integer) {
				updateFeeType(integer);
			}

			@Override
			public void onFail(Throwable throwable) {

			}
		});
	}

	/**
	 * Opens with the current rule preselected; a pick goes through updateGameRule, and a failure
	 * is ignored.
	 */
	private void showRulePicker() {
		ensurePickerProvider();
		mPickerProvider.showSelectGameRule(this, mCreateParam.getGameRule(), new ICallback<Integer>() {
			@Override
			public void onSuccess(Integer integer) {
				updateGameRule(integer);
			}

			@Override
			public void onFail(Throwable throwable) {

			}
		});
	}

	/**
	 * The time pickers pass false, so a single pick is not checked; commit passes true, so both
	 * times must be set and the end must follow the start.
	 */
	protected boolean checkTime(long startTime, long endTime, boolean isRegisterType) {
		return ParamChecker.checkMatchTime(
				this,
				startTime,
				endTime,
				isRegisterType);
	}

	/**
	 * Fields are copied into mCreateParam before the site and time checks, so a later failure
	 * leaves them written; the next commit overwrites them. For example, "3" passes, while "0" and
	 * "-2" fail the positive check.
	 */
	protected void commit() {
		String wantCount = mWantCountView.getText().toString();
		if (TextUtils.isEmpty(wantCount)) {
			showToast("请输入正确的人数");
			return;
		}

		// Integer.parseInt throws on input that is not a whole number or that overflows int. Such
		// input gets the same toast as an empty field.
		int wantCountVal;
		try {
			wantCountVal = Integer.parseInt(wantCount);
		} catch (NumberFormatException e) {
			showToast("请输入正确的人数");
			return;
		}
		if (wantCountVal <= 0) {
			showToast("请输入正确的人数");
			return;
		}

		CreateEditMatchParam param = mCreateParam;
		param.setApplyLimit(wantCountVal);
		try {
			fillFee();
		} catch (NumberFormatException e) {
			showToast("金额格式无效");
			return;
		}
		fillContact();
		param.setRemark(String.valueOf(mRemarkView.getText()));

		// The site name is set only by updateSite, so an empty name means no site was chosen yet.
		if (TextUtils.isEmpty(param.getSiteName())) {
			showToast("请选择地点");
			return;
		}

		if (!checkTime(param.getPlanStartTime(), param.getPlanEndTime(), true)) {
			return;
		}

		mModel.createMatch(param);
	}

	/**
	 * Created lazily and shared by the fee type and rule pickers.
	 */
	protected void ensurePickerProvider() {
		if (mPickerProvider == null) {
			mPickerProvider = new PickerProvider();
		}
	}

	/**
	 * Slots 0, 1 and 2 map to the admin phone and the two other contact fields; SparseArray.get
	 * returns null for a missing key, so an unset slot clears its field.
	 */
	protected void fillContact() {
		CreateEditMatchParam param = mCreateParam;
		SparseArray<String> contacts = mContactView.getValueSet();
		param.setHomeAdminPhone(contacts.get(0));
		param.setWeiXin(contacts.get(1));
		param.setQQ(contacts.get(2));
	}

	/**
	 * The fee is stored in hundredths. For example, "12.5" becomes 1250, and any further fraction
	 * is truncated, so "0.129" becomes 12. An empty field gives 0, and text that is not a number
	 * throws. Fee type 0 clears the fee to null, since the fee row is hidden then.
	 */
	protected void fillFee() {
		// Returns without touching the fee when the budget view was never bound.
		if (mBudgetView == null) return;

		CreateEditMatchParam param = mCreateParam;
		if (param.getFeeType() == 0) {
			param.setFee(null);
		} else {
			String budget = mBudgetView.getText().toString();
			// Parsing to double and back gives BigDecimal the double's decimal form, so "1e2" is
			// read as 100.0 and stored as 10000.
			param.setFee(!TextUtils.isEmpty(budget)? new BigDecimal(Double.toString(Double.parseDouble(budget))).movePointRight(2).intValue() : 0);
		}
	}

	@Override
	protected IViewModel getViewModel() {
		return mModel;
	}

	@Override
	protected void onActionBarViewClicked(View view) {
		switch (view.getId()) {
		// TV_Right is the right-hand action bar text, which onCreate labels as publish.
		case R.id.TV_Right:
			commit();
			break;
		default:
			super.onActionBarViewClicked(view);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than RESULT_CANCELED is handled.
		if (resultCode != RESULT_CANCELED) switch (requestCode) {
		case REQUEST_SITE:
			// The extra holds either a Site or a DLocation; anything that is not a Site is cast to
			// DLocation.
			Parcelable parcelable = data.getParcelableExtra("data");
			Site site;
			if (parcelable instanceof Site) {
				site = (Site) parcelable;
			} else {
				// a picked location that is not a known site
				DLocation location = (DLocation) parcelable;
				site = new Site(location.getAddress());
				// Id 0 marks a site built from a bare location rather than from a known site.
				site.setId(0L);
				site.setAddress(location.getAddress());
				site.setLongLat(DataUtils.getLongLat(location.getLongitude(), location.getLatitude()));
			}
			updateSite(site);
			break;
		case REQUEST_REMARK:
			updateRemark(data.getStringExtra("data"));
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checkbox mirrors needVerify directly.
		mCreateParam.setNeedVerify(isChecked);
	}

	@Override
	public void onClick(View v) {
		boolean needHideKeyboard = true;
		switch (v.getId()) {
		case R.id.Item_StartTime:
			needHideKeyboard = false;
			// A start time of zero or less means none was picked, so the picker opens at the
			// current time.
			long time = mCreateParam.getPlanStartTime() <=0 ? Calendar.getInstance().getTimeInMillis() : mCreateParam.getPlanStartTime();
			showTimePicker(time, new TimePickerView.OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
					long time = date.getTime();
					updateStartTime(time);
				}
			});
			break;
		case R.id.Item_EndTime:
			needHideKeyboard = false;
			long millis = mCreateParam.getPlanEndTime() <= 0 ? Calendar.getInstance().getTimeInMillis() : mCreateParam.getPlanEndTime();
			showTimePicker(millis, new TimePickerView.OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
					long time = date.getTime();
					updateEndTime(time);
				}
			});
			break;
		case R.id.Item_Site:
			needHideKeyboard = false;
			// The pick returns to onActivityResult under REQUEST_SITE.
			PBNavigator.getInstance().goPickSite(this, true, 0, REQUEST_SITE);
			break;
		case R.id.Item_GameRule:
			needHideKeyboard = false;
			showRulePicker();
			break;
		case R.id.Item_FeeType:
			needHideKeyboard = false;
			showFeeTypePicker();
			break;
		// Leaves needHideKeyboard true, so only this row reaches the focus toggle below.
		case R.id.Item_Fee:
			break;
		default:
			// Unknown views fall through to the base class handler.
			needHideKeyboard = false;
			super.onClick(v);
		}

		// clicking the fee item toggles focus on the budget input; others just drop its focus
		if (needHideKeyboard) {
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

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_scatter_appoint);
		mActionBar.setTitle(R.string.Title_CreateScatter);
		mActionBar.setRightText(R.string.Publish);

		// Runs before any view or field is set up; finishing here leaves them all null.
		if (TeamMatchHelper.getLastTeam() == null) {
			showToast("请先加入或创建球队");
			finish();
			return;
		}

		mStartTimeView = (TextView) findViewById(R.id.StartTimeView);
		mEndTimeView = (TextView) findViewById(R.id.EndTimeView);
		mSiteView = (TextView) findViewById(R.id.SiteView);
		mFeeTypeView = (TextView) findViewById(R.id.FeeTypeView);
		mBudgetView = (UnitEditText) findViewById(R.id.FeeView);
		mWantCountView = (UnitEditText) findViewById(R.id.WantCountView);
		mApplyCheckView = (CheckBox) findViewById(R.id.ApplyCheckView);
		mContactView = (ContactInputView)findViewById(R.id.ContactInputView);
		mRemarkView = (TextView) findViewById(R.id.RemarkView);
		mGameRuleView = (TextView) findViewById(R.id.GameRuleView);

		findViewById(R.id.Item_StartTime).setOnClickListener(this);
		findViewById(R.id.Item_EndTime).setOnClickListener(this);
		findViewById(R.id.Item_Site).setOnClickListener(this);
		findViewById(R.id.Item_FeeType).setOnClickListener(this);
		findViewById(R.id.Item_Fee).setOnClickListener(this);
		findViewById(R.id.Item_GameRule).setOnClickListener(this);

		// Unchecked before the listener is registered, so this does not call onCheckedChanged.
		mApplyCheckView.setChecked(false);
		mApplyCheckView.setOnCheckedChangeListener(this);

		// Seed values; fee type 0 keeps the fee row hidden and the fee null until another type is
		// picked.
		mCreateParam = new CreateEditMatchParam();
		mCreateParam.setSubjectType("person");
		mCreateParam.setGameType(1);
		mCreateParam.setType("challenge_activity");
		mCreateParam.setNeedVerify(false);
		mCreateParam.setGameRule(2);
		mCreateParam.setFeeType(0);
		User user = SocialContext.getInstance().getCurrentUser();
		// The current user fills both the home and admin ids, and the phone seeds contact slot 0
		// through updateContact.
		mCreateParam.setHomeId(user.getId());
		mCreateParam.setHomeAdmin(user.getId());
		mCreateParam.setHomeAdminPhone(user.getPhone());
		mCreateParam.setHomeName(user.getNickName());
		mCreateParam.set_sys(true);
		FullRegion region = RuntimeContext.getInstance().getRegion();
		// With no region the area code and coordinates stay unset until a site supplies
		// coordinates.
		if (region != null) {
			mCreateParam.setAreaCode(region.cityCode);
			mCreateParam.setLongLat(region.getLongLat());
		}
		mCreateParam.setHomeGameFlag(1);

		mModel = new CreateMatchModel(this);

		// Pushes the seeded values into their labels; updateFeeType also hides the fee row for
		// type 0.
		updateGameRule(mCreateParam.getGameRule());
		updateFeeType(mCreateParam.getFeeType());
		updateContact();
	}

	@Override
	public void onExecuteFail(int actionId, Throwable error) {
		switch (actionId) {
		// Both create tasks share the failure toast and the loading teardown.
		case TASK_CREATE_MATCH:
		case TASK_CREATE_APPOINT:
			showToast("创建失败");
			if (error != null) {
				error.printStackTrace();
			}
			hideLoading();
			break;
		default:
			super.onExecuteFail(actionId, error);
		}
	}

	@Override
	public void onExecuteSuccess(int actionId, Object... tag) {
		// Only TASK_CREATE_MATCH leads to the detail page and closes the screen.
		switch (actionId) {
		case TASK_CREATE_MATCH:
			hideLoading();
			if (tag.length > 0) {
				TeamMatch match = (TeamMatch) tag[0];
				PBNavigator.getInstance().goAppointDetail(this, match);
			}
			// The screen closes even when no match is returned in the tag.
			finish();
			break;
		}
	}

	@Override
	public void onStartExecuting(int actionId) {
		switch (actionId) {
		// Both create tasks show loading; other tasks go to the base class.
		case TASK_CREATE_MATCH:
		case TASK_CREATE_APPOINT:
			showLoading();
			break;
		default:
			super.onStartExecuting(actionId);
		}
	}

	protected void showTimePicker(long millis, TimePickerView.OnTimeSelectListener listener) {
		// One picker is created and reused; each call replaces the listener, so only the row that
		// opened it receives the pick.
		if (mPickerView == null) {
			mPickerView = new GameTimePicker(this, TimePickerView.Type.ALL);
			mPickerView.setCyclic(true);
		}
		mPickerView.setOnTimeSelectListener(listener);
		mPickerView.setTime(new Date(millis));
		mPickerView.show();
	}

	protected void updateContact() {
		mContactView.updateValue(0, mCreateParam.getHomeAdminPhone());
		mContactView.setValue(1, mCreateParam.getWeiXin());
		mContactView.setValue(2, mCreateParam.getQQ());
	}

	/**
	 * The pick is checked against the stored start; a rejected pick leaves both label and param
	 * unchanged.
	 */
	protected void updateEndTime(long time) {
		if (checkTime(mCreateParam.getPlanStartTime(), time, false)) {
			mEndTimeView.setText(ConvertUtil.convertFullTime(time));
			mCreateParam.setPlanEndTime(time);
		}
	}

	protected void updateFeeType(int type) {
		mCreateParam.setFeeType(type);
		mFeeTypeView.setText(ConvertUtil.getFeeType(this, type));
		// Hidden for type 0, which matches fillFee clearing the fee for that type.
		findViewById(R.id.Item_Fee).setVisibility(type == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Label and param are updated together, so the label always shows the stored rule.
	 */
	protected void updateGameRule(Integer which) {
		mGameRuleView.setText(ConvertUtil.getGameRule(this, which));
		mCreateParam.setGameRule(which);
	}

	protected void updateRemark(String remark) {
		mRemarkView.setText(remark);
		mCreateParam.setRemark(remark);
	}

	/**
	 * A null site changes nothing; otherwise the site's coordinates replace any set from the
	 * region in onCreate.
	 */
	protected void updateSite(Site site) {
		if (site != null) {
			mSiteView.setText(site.getName());
		}

		if (site != null) {
			CreateEditMatchParam param = mCreateParam;
			param.setSiteId(site.getId());
			param.setSiteName(site.getName());
			param.setLongLat(site.getLongLat());
		}
	}

	/**
	 * The pick is checked against the stored end; a rejected pick leaves both label and param
	 * unchanged.
	 */
	protected void updateStartTime(long time) {
		if (checkTime(time, mCreateParam.getPlanEndTime(), false)) {
			mStartTimeView.setText(ConvertUtil.convertFullTime(time));
			mCreateParam.setPlanStartTime(time);
		}
	}
}
