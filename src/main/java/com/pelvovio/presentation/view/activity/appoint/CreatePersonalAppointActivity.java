/*
 * Builds a form for a personal match appointment and collects every field into one
 * AddAppointParam, which finishCreate submits through CreatePersonalAppointModel when the action
 * bar's right button is pressed. Time, rule and fee type are edited with in-place pickers whose
 * callbacks write both the param and the matching TextView. Position, site, region and remark come
 * back from other activities through onActivityResult, keyed by request code. A site can also
 * arrive as a TYPE_SELECT_GROUND event from AppEventHub, which is registered in onCreate and
 * unregistered in onDestroy. The create task's outcome returns through onExecuteSuccess and
 * onExecuteFail under the cookie TASK_CREATE_APPOINT.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.bean.appoint.AddAppointParam;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.utils.ParamChecker;
import com.pelvovio.presentation.utils.PickerProvider;
import com.pelvovio.presentation.view.activity.login.SelectGamePositionActivity;
import com.pelvovio.presentation.view.widget.GameTimePicker;
import com.pelvovio.presentation.view.widget.PopupWindowHint;
import com.pelvovio.presentation.viewmodel.appoint.CreatePersonalAppointModel;
import com.pelvovio.presentation.viewmodel.appoint.CreatePersonalAppointObserver;
import com.branebex.SelectRegionActivity;
import com.branebex.bean.City;
import com.branebex.bean.FullRegion;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;
import com.torletor.location.DLocation;
import com.torletor.location.LocationService;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.activity.TextInputActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class CreatePersonalAppointActivity extends ActionBarActivityBase implements CreatePersonalAppointObserver, EventHandler {

    private CreatePersonalAppointModel mModel;
    /**
     * The single piece of form state: every picker callback and activity result writes into this
     * object, and finishCreate submits this same instance.
     */
    private AddAppointParam mCreateParam = new AddAppointParam();
    private TextView mSiteView;
    private TextView mGameRuleView;
    private TextView mFeeTypeView;
    private TextView mRegionView;
    private TextView mRemarkView;
    private TextView mPositionView;
    private TextView mStartTimeView;
    private TextView mEndTimeView;
    /**
     * Pickers are built lazily on first use and then reused; their selection listeners are
     * replaced on every show.
     */
    private TimePickerView mPickerView;
    private OptionsPickerView<String> mRulePicker;
    private OptionsPickerView<String> mFeeTypePicker;
    private PickerProvider mPickerProvider;
    /**
     * The last region set through updateRegion, passed back to the region screen as the current
     * selection.
     */
    private FullRegion mRegion;

    // 取消创建个人约战时的确认弹窗
    private PopupWindowHint mHint;

    /**
     * The position screen uses the literal request code 2000 in both onClick and onActivityResult,
     * so those two must change together.
     */
    private static final int REQUEST_SITE = 100;
    private static final int REQUEST_REGION = 101;
    private static final int REQUEST_REMARK = 102;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_personal_appoint);
        mActionBar.setTitle("发起个人约战");
        mActionBar.setRightText("完成");
        mStartTimeView = (TextView)findViewById(R.id.StartTimeView);
        mEndTimeView = (TextView)findViewById(R.id.EndTimeView);
        mPositionView = (TextView)findViewById(R.id.GameLocView);
        mSiteView = (TextView)findViewById(R.id.SiteView);
        mGameRuleView = (TextView)findViewById(R.id.GameRuleView);
        mFeeTypeView = (TextView)findViewById(R.id.FeeTypeView);
        mRegionView = (TextView)findViewById(R.id.RegionView);
        mRemarkView = (TextView)findViewById(R.id.RemarkView);

        // 511 is also what the rule picker returns for its "all" entry, and 15 is the position
        // that onClick and onActivityResult treat as no position limit. -1 lies outside the fee
        // range 0..3, so the fee picker opens on its "all" entry.
        mCreateParam.setGameRule(511);
        mCreateParam.setPosition(15);
        mCreateParam.setType(3);
        mCreateParam.setFeeType(-1);

        mStartTimeView.setText(null);
        mEndTimeView.setText(null);
        mPositionView.setText(ConvertUtil.convertGamePositionText(this, mCreateParam.getPosition()));
        mSiteView.setText(R.string.AllSite);
        mGameRuleView.setText(ConvertUtil.getGameRule(this, mCreateParam.getGameRule()));
        mFeeTypeView.setText(ConvertUtil.getFeeType(this, mCreateParam.getFeeType()));
        mRegionView.setText(null);

        // Contact id and phone are taken from SocialContext's current user and are never edited on
        // this screen.
        User user = SocialContext.getInstance().getCurrentUser();
        mCreateParam.setContactId(user.getId());
        mCreateParam.setPhone(user.getPhone());
        // Only when a last location exists are the region and coordinates prefilled. Otherwise
        // areaCode stays null and finishCreate refuses until a region is chosen.
        DLocation location = LocationService.getInstance().getLastLocation();
        if (location != null){
            updateRegion(ConvertUtil.getLocatedRegion(location));
            mCreateParam.setLongLat(DataUtils.getLongLat(location));
        }

        mModel = new CreatePersonalAppointModel(this);
        // Paired with the unregister in onDestroy, so events stop reaching a destroyed activity.
        AppEventHub.getInstance().register(this, PBEvent.TYPE_SELECT_GROUND);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppEventHub.getInstance().unregister(this);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result returns before data is read, since the intent may be absent then.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 2000:{
                // Values above 0 are shown by name. Both 0 and a missing extra (read as -1) fall
                // back to 15 and the "不限位置" text. For example, 4 stores 4, while 0 stores 15.
                int position = data.getIntExtra("data", -1);
                if(position>0){
                    String name = ConvertUtil.convertGamePositionText(this, position);
                    mPositionView.setText(name);
                    mCreateParam.setPosition(position);
                }else {
                    mPositionView.setText("不限位置");
                    mCreateParam.setPosition(15);
                }
                break;
            }
            case REQUEST_SITE: {
                // Unlike the event path in handle, a picked site also overwrites longLat,
                // replacing any coordinates taken from the last location in onCreate.
                Site site = data.getParcelableExtra("data");
                mSiteView.setText(site.getName());
                mCreateParam.setSiteId(site.getId());
                mCreateParam.setSiteName(site.getName());
                mCreateParam.setLongLat(site.getLongLat());
                break;
            }
            case REQUEST_REGION: {
                City city = data.getParcelableExtra("city");
                // Only the city is kept; the other two parts of FullRegion are null, and
                // updateRegion takes the area code from cityCode.
                updateRegion(new FullRegion(null, city, null));
                break;
            }

            case REQUEST_REMARK:{
                String remark = data.getStringExtra("data");
                mRemarkView.setText(remark);
                mCreateParam.setRemark(remark);
                break;
            }
        }

    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public void onExecuteFail(int cookie, Throwable error) {
        switch (cookie){
            // Any cookie other than the create request is passed on to the base class.
            case TASK_CREATE_APPOINT:
                // On failure the activity stays open with mCreateParam intact, so pressing the
                // right button again resubmits the same values.
                showToast("发起个人约战失败，请稍后重试");
                break;
            default:
                super.onExecuteFail(cookie, error);
        }
    }

    @Override
    public void onExecuteSuccess(int cookie, Object... extras) {
        switch (cookie){
            case TASK_CREATE_APPOINT:
                showToast("发起个人约战成功,请到约战广场中查看");
                finish();
                break;
            default:
                super.onExecuteSuccess(cookie, extras);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Item_StartTime:
                // The picker opens on the stored start time, or on the current time while no start
                // is set (a value of 0 or less).
                showTimePicker(mCreateParam.getStartTime() <= 0 ? Calendar.getInstance().getTimeInMillis() : mCreateParam.getStartTime(),
					new TimePickerView.OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							long time = date.getTime();
							updateStartTime(time);
						}
					});
                break;

            case R.id.Item_EndTime:
                // Same rule as for the start time, using the stored end time.
                showTimePicker(mCreateParam.getEndTime() <= 0 ? Calendar.getInstance().getTimeInMillis() : mCreateParam.getEndTime(),
					new TimePickerView.OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							long time = date.getTime();
							updateEndTime(time);
						}
					});
                break;

            case R.id.Item_GamePosition:
        		// A null position is sent as 0, and 15 (no limit) is also sent as 0. For example,
        		// 15 goes out as 0, while 4 goes out as 4. The answer returns under request code
        		// 2000.
        		int position = mCreateParam.getPosition() == null?0:mCreateParam.getPosition();
        		position = position==15?0:position;
                PBNavigator.getInstance().goSelectGamePosition(this, SelectGamePositionActivity.CHOOSE_LOCATION, position, 2000);
                break;

            case R.id.Item_Site:
                PBNavigator.getInstance().goPickSite(CreatePersonalAppointActivity.this, true, REQUEST_SITE);
                break;

            case R.id.Item_GameRule: {
		        showRulePicker();
                break;
            }

            case R.id.Item_FeeType: {
                // Exceptions thrown while opening the fee-type or region picker are caught and
                // printed, so they do not propagate out of the click handler.
                try {
	        		showFeeTypePicker();
				} catch (Exception e) {
					e.printStackTrace();
				}
                break;
            }

            case R.id.Item_Region: {
                try {
	        		showRegionPicker();
				} catch (Exception e) {
					e.printStackTrace();
				}
                break;
            }

            case R.id.Item_Remark: {
                // The current remark is passed in as the initial text, and the edited text comes
                // back under REQUEST_REMARK.
                TextInputActivity.startActivity(this, getString(R.string.Remark), mCreateParam.getRemark(), "请输入球赛说明", false, 100, REQUEST_REMARK);
                break;
            }

            default:
                super.onClick(view);
                break;
        }
    }

    private void showFeeTypePicker(){
        ensurePickerProvider();
        // Choosing the "all" entry delivers null, and updateFeeType stores that null as the fee
        // type.
        showSelectFeeType(this, mCreateParam.getFeeType(), new ICallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                updateFeeType(data);
            }

            @Override
            public void onFail(Throwable error) {
            }
        });
    }

    public void showRegionPicker(){
        // Passes the current region string and the string of the located region as the two region
        // arguments.
        SelectRegionActivity.start(this, REQUEST_REGION, ConvertUtil.getRegionString(mRegion),
                ConvertUtil.getRegionString(ConvertUtil.getLocatedRegion()), false);
    }

    private void showRulePicker(){
        showSelectGameRule(this, mCreateParam.getGameRule(), new ICallback<Integer>(){
            @Override
            public void onSuccess(Integer data) {
                mCreateParam.setGameRule(data);
                mGameRuleView.setText(ConvertUtil.getGameRule(CreatePersonalAppointActivity.this, data));
            }
            @Override
            public void onFail(Throwable error) {
            }
        });
    }

    public void showSelectFeeType(Context context, Integer feeType, final ICallback<Integer> callback){
        // Entry 0 is "all", so fee types 0..3 map to entries 1..4. Anything else, including null
        // and the default -1, selects entry 0. For example, fee type 2 preselects entry 3.
        int selected = 0;
        if(mFeeTypePicker == null){
            ArrayList<String> items = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.FeeType)));
            // 第一项为“全部”
            items.add(0, context.getString(R.string.AllFeeType));
            mFeeTypePicker = new OptionsPickerView<>(context);
            mFeeTypePicker.setTitle(context.getString(R.string.Title_FeeType));
            mFeeTypePicker.setPicker(items);
            mFeeTypePicker.setCyclic(false);
        }
        if(feeType != null && feeType >= 0 && feeType <= 3){
            selected = feeType + 1;
        }
        mFeeTypePicker.setSelectOptions(selected);
        // The listener is set again on every call, so the cached picker always reports to the
        // callback from this call. Entry 0 yields null, and entry n yields n-1.
        mFeeTypePicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                callback.onSuccess(option1 == 0 ? null : Integer.valueOf(option1 - 1));
                mFeeTypePicker.dismiss();
            }
        });
        mFeeTypePicker.show();
    }

    public void showSelectGameRule(Context context, Integer gameRule, final ICallback<Integer> callback){
        int selected = 0;
        if(mRulePicker == null){
            ArrayList<String> items = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.GameRule)));
            // 第一项为“全部”
            items.add(0, context.getString(R.string.AllGameRule));
            mRulePicker = new OptionsPickerView<>(context);
            mRulePicker.setTitle(context.getString(R.string.Title_GameRule));
            mRulePicker.setPicker(items);
            mRulePicker.setCyclic(false);
        }
        // Rule codes 2, 8, 16, 32 and 64 map to entries 1..5. Any other value, including the
        // default 511, preselects entry 0 ("all").
        if(gameRule != null){
            switch (gameRule){
                case 2:
                    selected = 1;
                    break;
                case 8:
                    selected = 2;
                    break;
                case 16:
                    selected = 3;
                    break;
                case 32:
                    selected = 4;
                    break;
                case 64:
                    selected = 5;
                    break;
                default:
                    break;
            }
        }
        mRulePicker.setSelectOptions(selected);
        mRulePicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                Integer rule;
                // Reverse of the preselection mapping. Entry 0 and any unexpected index give 511,
                // so a round trip keeps its value: 16 selects entry 3, and entry 3 returns 16.
                switch (option1){
                    case 1:
                        rule = 2;
                        break;
                    case 2:
                        rule = 8;
                        break;
                    case 3:
                        rule = 16;
                        break;
                    case 4:
                        rule = 32;
                        break;
                    case 5:
                        rule = 64;
                        break;
                    default:
                        rule = 511;
                        break;
                }
                callback.onSuccess(rule);
                mRulePicker.dismiss();
            }
        });
        mRulePicker.show();
    }

    /**
     * mRegion is assigned even when the region is null, but the view and areaCode are then left as
     * they were.
     */
    private void updateRegion(FullRegion region){
        mRegion = region;
        if(region != null){
            mRegionView.setText(ConvertUtil.getRegionString(region));
            mCreateParam.setAreaCode(region.cityCode);
        }
    }

    private void updateFeeType(Integer fee){
        mCreateParam.setFeeType(fee);
        mFeeTypeView.setText(ConvertUtil.getFeeType(this, fee));
    }

    protected void updateEndTime(long time){
        // The new end time is checked against the stored start time with the hint flag false. Only
        // a time that passes is shown and stored; otherwise the old value stays.
        if(checkTime(mCreateParam.getStartTime(), time, false)){
            mEndTimeView.setText(ConvertUtil.convertFullTime(time));
            mCreateParam.setEndTime(time);
        }
    }

    protected void updateStartTime(long time){
        // Mirror of updateEndTime: the new start time is checked against the stored end time
        // before it is stored.
        if(checkTime(time, mCreateParam.getEndTime(), false)){
            mStartTimeView.setText(ConvertUtil.convertFullTime(time));
            mCreateParam.setStartTime(time);
        }
    }

    protected void ensurePickerProvider(){
        if(mPickerProvider==null){
            mPickerProvider = new PickerProvider();
        }
    }

    /**
     * All time validation goes through ParamChecker.checkMatchTime, which both the pickers and
     * finishCreate use.
     */
    protected boolean checkTime(long start, long end, boolean isShowHint) {
        return ParamChecker.checkMatchTime(this, start, end, isShowHint);
    }

    @Override
    protected void onActionBarViewClicked(View view) {
        switch (view.getId()) {
            case R.id.TV_Right:
                finishCreate();
                break;
            default:
                super.onActionBarViewClicked(view);
        }
    }

    private void finishCreate(){

        AddAppointParam param = mCreateParam;

        // 检查开始时间和结束时间
        long startTime = param.getStartTime();
        long endTime = param.getEndTime();

        // The final check passes true for the hint flag, unlike the picker updates. A missing area
        // code then stops the request before mModel.createAppoint is called.
        if(! checkTime(startTime, endTime, true)){
            return;
        }

        if(param.getAreaCode()==null){
            showToast("请设置区域");
            return;
        }
        mModel.createAppoint(param);
    }

    private void showCancelDialog(){
        // The popup and its callback are created once, and the popup is anchored to the TV_Left
        // view each time it is shown.
        if(mHint==null){
            mHint = new PopupWindowHint(this);
            mHint.setOnCliclCallBack(mHintCallBack);
        }
        mHint.showPopupWindow(findViewById(R.id.TV_Left), "确定要取消创建个人约战？", getString(R.string.upload_badge_cancel_operate), getString(R.string.upload_badge_sure_operate));

    }

    private PopupWindowHint.PopHintCallback mHintCallBack = new PopupWindowHint.PopHintCallback() {
        @Override
        public void cancelClick() {
            // Confirming first dismisses the popup, then schedules finish through ThreadExecutor
            // 50 ms later instead of calling it directly.
            if (mHint != null) mHint.popDismiss();
        }

        @Override
        public void sureClick() {
            mHint.popDismiss();
            ThreadExecutor.getInstance().executeDelay(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 50);
        }
    };
    /**
     * TYPE_SELECT_GROUND carries a site in the "data" extra. Unlike the site picker result, it
     * updates only the site id and name and leaves the coordinates untouched. Every event returns
     * 0.
     */
    @Override
    public int handle(Event event) {
        switch (event.Type){
            case PBEvent.TYPE_SELECT_GROUND:
                Bundle bundle = event.getExtra();
                Site site = bundle.getParcelable("data");
                mSiteView.setText(site.getName());
                mCreateParam.setSiteId(site.getId());
                mCreateParam.setSiteName(site.getName());
                break;
        }
        return 0;
    }

    protected void showTimePicker(long selectedTime, final TimePickerView.OnTimeSelectListener listener){
        if(mPickerView==null){
            // One GameTimePicker is shared by the start and end rows. Its listener and time are
            // reset before each show, so the last row clicked decides which field is updated.
            mPickerView = new GameTimePicker(this, TimePickerView.Type.ALL);
            mPickerView.setCyclic(true);
        }
        mPickerView.setOnTimeSelectListener(listener);
        mPickerView.setTime(new Date(selectedTime));
        mPickerView.show();
    }

}
