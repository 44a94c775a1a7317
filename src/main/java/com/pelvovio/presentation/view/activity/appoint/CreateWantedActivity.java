/*
 * Builds a recruitment request (an AddAppointParam) for one team of an existing match and submits
 * it. onCreate reads the match and the team id from the intent and prefills the parameter from the
 * match and the current user. It picks the home or away side by comparing the team id with the
 * match's home id. Remark, position and region are edited in child activities, and
 * onActivityResult writes their results into both the views and mParam. The wanted count comes
 * from an inline picker. The action bar's right button submits; on success an APPOINT_CREATED
 * event is dispatched, this team's match flag is updated in a second request, and the screen
 * closes.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dortera.transo.event.Event;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.bean.appoint.AddAppointParam;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.view.activity.login.SelectBallParkPositionActivity;
import com.branebex.SelectRegionActivity;
import com.branebex.bean.City;
import com.branebex.bean.FullRegion;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.activity.TextInputActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.glide.GlideUtil;

import java.util.ArrayList;

public class CreateWantedActivity extends ActionBarActivityBase {

    /**
     * Request codes that tell onActivityResult which child activity returned; the three values
     * must stay distinct.
     */
    private static final int REQUEST_REMARK = 100;
    private static final int REQUEST_LOCATION = 101;
    private static final int REQUEST_REGION = 102;

    /**
     * Last region passed to updateRegion, possibly null; its cityName preselects the city in the
     * region chooser.
     */
    private FullRegion mRegion;
    /**
     * The single request object built in onCreate; every edit on this screen mutates it, and
     * createWanted submits it as it stands.
     */
    private AddAppointParam mParam;
    private TeamMatch mMatch;
    /**
     * True when the team id from the intent equals the match's home id; it selects the home or
     * away badge, name and game flag.
     */
    private boolean mIsHome;

    private TextView mLocView;
    private TextView mWantedCountView;
    private TextView mRegionView;
    private TextView mRemarkView;

    /**
     * Created on the first showWantCountPicker call and reused after that.
     */
    private OptionsPickerView<String> mWantCountPicker;

    @Override
    protected void onActionBarViewClicked(View view) {
        // TV_Right is the right-hand action bar text, set to the finish label in onCreate, which
        // triggers submission.
        switch (view.getId()) {
            case R.id.TV_Right:
                createWanted(mParam);
                break;
            default:
                super.onActionBarViewClicked(view);
                break;
        }
    }

    private void createWanted(AddAppointParam param) {
        // An area code is required; without one the user gets a toast and no request is sent.
        if(param.getAreaCode()==null) {
            showToast("请选择城市");
            return;
        }

        // Null (no position ticked in the picker) or -1 (the onCreate default) becomes 15, the
        // union of the four position flags 1, 2, 4 and 8 that SelectBallParkPositionActivity tags
        // its boxes with.
        if(param.getPosition()==null || param.getPosition()==-1) param.setPosition(15);

        // The request is asynchronous, so the screen stays open until one of the callbacks runs.
        PBHttpGate.getInstance().addAppoint(param, new ICallback<Appointment>() {
            @Override
            public void onFail(Throwable e) {
                showToast("招募令创建失败");
                if(e!=null) e.printStackTrace();
            }

            @Override
            public void onSuccess(Appointment result) {
                showToast("招募令创建成功，请到约战广场查看");
                Bundle data = new Bundle();
                data.putParcelable("data", result);
                AppEventHub.getInstance().dispatch(new Event(PBEvent.APPOINT_CREATED, data));

                // 更新比赛中本队的标记位
                CreateEditMatchParam editParam = new CreateEditMatchParam();
                // Only this team's side of the match is edited. OR-ing with 1 sets the lowest bit
                // and keeps the others; for example, an away flag of 4 becomes 5, and a flag of 5
                // stays 5.
                editParam.setGameId(mMatch.getId());
                if(mIsHome) {
                    editParam.setHomeGameFlag(mMatch.getHomeFlag()|1);
                }
                else {
                    editParam.setAwayGameFlag(mMatch.getAwayFlag()|1);
                }
                // The result is ignored, and a failure only prints a stack trace; the appointment
                // has already been created at this point.
                PBHttpGate.getInstance().editMatch(editParam,new ICallback() {
                    @Override
                    public void onFail(Throwable e) {
                        if(e!=null) e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(Object result) {

                    }
                });

                // The activity finishes right after starting editMatch, without waiting for that
                // request.
                finish();
            }
        });
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only cancellation returns early; every other result code is handled as if data carries
        // the expected extras.
        if (resultCode == RESULT_CANCELED) return;

        switch (requestCode) {
            case REQUEST_REMARK:{
                String remark = data.getStringExtra("data");
                mRemarkView.setText(remark);
                mParam.setRemark(remark);
                break;
            }
            case REQUEST_LOCATION:{
                // The picker returns the OR of the ticked flags, or -1 if the extra is absent. A
                // value of 0 or less is stored as null, so createWanted later substitutes 15.
                int posi = data.getIntExtra("data", -1);
                String pstr = ConvertUtil.convertGamePositionText(this, posi);
                mLocView.setText(pstr);
                if (posi > 0) {
                    mParam.setPosition(posi);
                } else {
                    mParam.setPosition(null);
                }
                break;
            }
            case REQUEST_REGION: {
                City city = data.getParcelableExtra("city");
                if(city!=null) {
                    // The region chooser returns only a city, so the other two region parts are
                    // passed as null.
                    FullRegion fullRegion = new FullRegion(null, city, null);
                    updateRegion(fullRegion);
                }
                break;
            }
        }
    }

    /**
     * Passing null clears mRegion but leaves the region text and the area code unchanged.
     */
    private void updateRegion(FullRegion region) {
        mRegion = region;
        if(region!=null) {
            mRegionView.setText(ConvertUtil.getRegionString(region));
            // The area code is the city code, so once a city has been chosen, the null check in
            // createWanted passes.
            mParam.setAreaCode(mRegion.cityCode);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Item_Remark: {
                // The current remark prefills the text input, which returns its text as the "data"
                // extra handled under REQUEST_REMARK.
                TextInputActivity.startActivity(this, getString(R.string.Remark), mParam.getRemark(), "请输入备注", true, 50, REQUEST_REMARK);
                break;
            }
            case R.id.Item_GamePosition: {
                Intent intent = new Intent(this, SelectBallParkPositionActivity.class);
                // CHOOSE_LOCATION makes the picker return the flag value as a result instead of
                // saving it to the user profile. The current position is sent as "data"; its
                // initial value of -1 is clamped to 0 there.
                intent.putExtra(SelectBallParkPositionActivity.LOCATION_TYPE, SelectBallParkPositionActivity.CHOOSE_LOCATION);
                intent.putExtra("data", mParam.getPosition());
                startActivityForResult(intent, REQUEST_LOCATION);
                break;
            }
            case R.id.Item_Region:{
                FullRegion locatedRegion = ConvertUtil.getLocatedRegion();
                // Sends the current city name and the located city name, either of which may be
                // null.
                SelectRegionActivity.start(this, REQUEST_REGION, mRegion==null?null:mRegion.cityName, locatedRegion==null?null:locatedRegion.cityName, false);
                break;
            }
            case R.id.Item_WantCount:{
                showWantCountPicker();
                break;
            }
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_wanted);
        setTitle(R.string.Title_CreateWanted);
        mActionBar.setRightText("完成");

        ImageView badgeView = (ImageView) findViewById(R.id.BadgeView);
        TextView teamNameView = (TextView) findViewById(R.id.TeamNameView);
        mLocView = (TextView) findViewById(R.id.GameLocView);
        mWantedCountView = (TextView) findViewById(R.id.WantCountView);
        mRegionView = (TextView) findViewById(R.id.RegionView);
        mRemarkView = (TextView) findViewById(R.id.RemarkView);

        Intent intent = getIntent();
        mMatch = intent.getParcelableExtra("data");
        String teamId = intent.getStringExtra("id");
        // Without a team id the screen cannot tell which side of the match it recruits for, so it
        // closes.
        if(teamId==null){
            showToast("缺少球队信息");
            finish();
            return;
        }

        // TextUtils.equals treats two nulls as equal and never throws on null.
        mIsHome = TextUtils.equals(mMatch.getHomeId(), teamId);
        mParam = new AddAppointParam();
        User user = SocialContext.getInstance().getCurrentUser();
        mParam.setContactId(user.getId());
        mParam.setPhone(user.getPhone());
        mParam.setStartTime(mMatch.getPlanStartTime());
        mParam.setEndTime(mMatch.getPlanEndTime());
        mParam.setFee(mMatch.getFee());
        mParam.setFeeType(mMatch.getFeeType());
        mParam.setGameRule(mMatch.getGameRule());
        mParam.setReferenceId(teamId);
        mParam.setGameId(mMatch.getId());
        mParam.setSiteId(mMatch.getSiteId());
        mParam.setSiteName(mMatch.getSiteName());
        mParam.setType(2);
        // Defaults are a count of 1 and a position of -1 (nothing chosen); createWanted turns -1
        // into 15.
        mParam.setWantedCount(1);
        mParam.setPosition(-1);
        mParam.setAreaCode(mMatch.getAreaCode());
        mParam.setLongLat(mMatch.getLongLat());
        mParam.setRemark(mMatch.getRemark());

        // The region is rebuilt from the match's area code, so a match that has an area code can
        // be submitted without opening the region chooser.
        FullRegion fullRegion = ConvertUtil.createRegion(mMatch.getAreaCode());
        updateRegion(fullRegion);

        mRemarkView.setText(mParam.getRemark());
        String badge,name;
        if(mIsHome){
            badge = mMatch.getHomeBadge();
            name = mMatch.getHomeName();
        }
        else {
            badge = mMatch.getAwayBadge();
            name = mMatch.getAwayName();
        }
        mParam.setTeamBadge(badge);
        mParam.setTeamName(name);

        // Loading the badge image is skipped when the badge is null; the team name is shown either
        // way.
        if(badge!=null) {
            GlideUtil.displayImage(badge, badgeView);
        }
        teamNameView.setText(name);
        mLocView.setText(ConvertUtil.convertGamePositionText(this, mParam.getPosition()));
        mWantedCountView.setText(""+mParam.getWantedCount());
    }

    /**
     * Offers the counts "1" to "5" and preselects the current count; for example, a count of 3
     * selects index 2. An index below 0 is clamped to 0. The select listener is set again on every
     * call, replacing the previous one.
     */
    public void showWantCountPicker(){
        if(mWantCountPicker==null) {
            ArrayList<String> counts = new ArrayList<String>(5);
            for(int i=0;i<5;i++){
                counts.add(""+(i+1));
            }
            mWantCountPicker = new OptionsPickerView<String>(this);
            mWantCountPicker.setPicker(counts);
            mWantCountPicker.setCyclic(false);
            mWantCountPicker.setTitle("选择招募人数");
        }

        int count = mParam.getWantedCount();
        int index = count-1;
        if(index<0) index = 0;
        mWantCountPicker.setSelectOptions(index);
        mWantCountPicker.show();
        mWantCountPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is a zero-based index into "1".."5", so adding 1 gives the count.
                int count = options1+1;
                mParam.setWantedCount(count);
                mWantedCountView.setText(""+count);
            }
        });
    }

}
