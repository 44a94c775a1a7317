/*
 * Builds a recruitment post for one side of an existing team match. It prefills an AddAppointParam
 * from the match in the intent and the current user, then lets the user change position, wanted
 * count, region, remark and contacts. Each picker and child activity writes its result into both
 * the visible views and mParam. The right action bar button checks the area code, fills defaults
 * and submits. On success it broadcasts an event, marks that side's game flag through a separate
 * match edit, opens the detail screen and closes.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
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
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.login.SelectGamePositionActivity;
import com.pelvovio.presentation.view.widget.ContactInputView;
import com.branebex.SelectRegionActivity;
import com.branebex.bean.City;
import com.branebex.bean.FullRegion;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.glide.GlideUtil;

import java.util.ArrayList;

public class CreateRecruitActivity extends ActionBarActivityBase {

    /**
     * Request codes that tell apart the child activity results handled in onActivityResult.
     */
    private static final int REQUEST_REMARK = 100;
    private static final int REQUEST_LOCATION = 101;
    private static final int REQUEST_REGION = 102;

    private TextView mLocView;
    private TextView mWantedCountView;
    private TextView mRegionView;
    private ContactInputView mContactView;
    private TextView mRemarkView;

    private AddAppointParam mParam;
    private TeamMatch mMatch;

    /**
     * Created on the first call to showWantCountPicker and reused afterwards.
     */
    private OptionsPickerView<String> mWantCountPicker;
    /**
     * True when the team id passed in the intent matches the match's home id. It selects which
     * badge and name are shown and which side's game flag is edited after creation.
     */
    private boolean mIsHome;
    /**
     * Last region applied by updateRegion; its city name is handed to the region selector as the
     * current choice.
     */
    private FullRegion mRegion;

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_recruit);
        setTitle(R.string.Title_CreateWanted);
        mActionBar.setRightText("完成");

        ImageView iconView = (ImageView) findViewById(R.id.BadgeView);
        TextView nameView = (TextView) findViewById(R.id.TeamNameView);
        mLocView = (TextView) findViewById(R.id.GameLocView);
        mWantedCountView = (TextView) findViewById(R.id.WantCountView);
        mRegionView = (TextView) findViewById(R.id.RegionView);
        mContactView = (ContactInputView) findViewById(R.id.ContactInputView);
        mRemarkView = (TextView) findViewById(R.id.RemarkView);

        Intent intent = getIntent();
        mMatch = intent.getParcelableExtra("data");
        String teamId = intent.getStringExtra("id");

        // Without a team id the screen closes at once; the return keeps the setup below from
        // running.
        if (teamId == null) {
            showToast("缺少球队信息");
            finish();
            return;
        }

        // TextUtils.equals tolerates nulls, so any mismatch, including a null home id, treats the
        // poster as the away side.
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
        mParam.setWantedCount(1);
        // -1 means no position chosen; createWanted replaces it with 15 at submit.
        mParam.setPosition(-1);
        mParam.setAreaCode(mMatch.getAreaCode());
        mParam.setLongLat(mMatch.getLongLat());
        mParam.setRemark(mMatch.getRemark());
        mParam.setPhone(SocialContext.getInstance().getCurrentUser().getPhone());

        // Only overwrites the area code copied above if createRegion returns a non-null region.
        updateRegion(ConvertUtil.createRegion(mMatch.getAreaCode()));
        mRemarkView.setText(mParam.getRemark());

        String badge;
        String name;
        if (mIsHome) {
            badge = mMatch.getHomeBadge();
            name = mMatch.getHomeName();
        } else {
            badge = mMatch.getAwayBadge();
            name = mMatch.getAwayName();
        }
        mParam.setTeamBadge(badge);
        mParam.setTeamName(name);
        // The badge image is loaded only when present, while the name is always set.
        if (badge != null) {
            GlideUtil.displayImage(badge, iconView);
        }
        nameView.setText(name);
        mLocView.setText(ConvertUtil.convertGamePositionText(this, mParam.getPosition()));
        mWantedCountView.setText("" + mParam.getWantedCount());

        updateContact();
    }

    /**
     * Pushes mParam's contacts into the input view; fillContact reads the same indices back before
     * submit.
     */
    protected void updateContact() {
        // 0: phone, 1: WeiXin, 2: QQ
        mContactView.updateValue(0, mParam.getPhone());
        mContactView.setValue(1, mParam.getWeiXin());
        mContactView.setValue(2, mParam.getQQ());
    }

    @Override
    public void onClick(View v) {
        // Each handled case returns, so only unhandled ids fall through to super.onClick.
        switch (v.getId()) {
            case R.id.Item_WantCount:
                showWantCountPicker();
                return;

            case R.id.Item_GamePosition:
                // The current position is passed so the selector can start from it.
                PBNavigator.getInstance().goSelectGamePosition(this, SelectGamePositionActivity.CHOOSE_LOCATION, mParam.getPosition(), REQUEST_LOCATION);
                return;

            case R.id.Item_Region: {
                // The selector gets the current city as the selection and the device-located city
                // as a default, each null when unavailable.
                FullRegion defaultRegion = ConvertUtil.getLocatedRegion();
                SelectRegionActivity
                        .start(this, REQUEST_REGION,
                                mRegion == null ? null : mRegion.cityName,
                                defaultRegion == null ? null : defaultRegion.cityName,
                                false);
            }
            return;
        }
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED is processed, and the data intent is read on that
        // basis.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_REMARK:
                    String text = data.getStringExtra("data");
                    mRemarkView.setText(text);
                    mParam.setRemark(text);
                    break;

                case REQUEST_LOCATION:
                    int position = data.getIntExtra("data", -1);
                    String value = ConvertUtil.convertGamePositionText(this, position);
                    mLocView.setText(value);
                    // Only positive positions are stored. For example, a missing extra gives -1,
                    // so the label shows the text for -1, mParam stores null, and submit then
                    // turns it into 15.
                    if (position > 0) {
                        mParam.setPosition(position);
                    } else {
                        mParam.setPosition(null);
                    }
                    break;

                case REQUEST_REGION:
                    City city = data.getParcelableExtra("city");
                    if (city != null) {
                        // Only the city is known here, so the region is built with its other parts
                        // null.
                        updateRegion(new FullRegion(null, city, null));
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActionBarViewClicked(View v) {
        switch (v.getId()) {
            case R.id.TV_Right: {
                createWanted(mParam);
            }
            break;
            default:
                super.onActionBarViewClicked(v);
        }
    }

    private void createWanted(AddAppointParam param) {
        // The area code comes from the match or a chosen city; without one the request is not
        // sent.
        if (param.getAreaCode() == null) {
            showToast("请选择城市");
            return;
        }
        // Covers both the initial -1 and the null stored after a non-positive selection.
        if (param.getPosition() == null || param.getPosition() == -1) {
            param.setPosition(15);
        }

        // The remark view's text wins over whatever was stored earlier.
        param.setRemark(String.valueOf(mRemarkView.getText()));
        fillContact();
        PBHttpGate.getInstance().addAppoint(param, new ICallback<Appointment>() {
            @Override
            public void onSuccess(Appointment result) {
                showToast("招募令创建成功，请到约战广场查看");
                Bundle data = new Bundle();
                data.putParcelable("data", result);
                // Other listeners receive the created Appointment under the "data" key.
                AppEventHub.getInstance().dispatch(new Event(PBEvent.APPOINT_CREATED, data));

                // This local shadows the outer param and only carries the game id plus one side's
                // flag.
                CreateEditMatchParam param = new CreateEditMatchParam();
                param.setGameId(mMatch.getId());
                if (mIsHome) {
                    // OR with 1 sets the lowest bit and keeps the others; a home flag of 4 becomes
                    // 5. Only the poster's side is edited.
                    param.setHomeGameFlag(mMatch.getHomeFlag() | 1);
                } else {
                    param.setAwayGameFlag(mMatch.getAwayFlag() | 1);
                }

                // The result of the match edit is not awaited; navigation below happens
                // regardless.
                PBHttpGate.getInstance().editMatch(param, new ICallback() {
                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        if (throwable != null) {
                            throwable.printStackTrace();
                        }
                    }
                });

                PBNavigator.getInstance().goAppointDetail(CreateRecruitActivity.this, result);
                finish();
            }

            @Override
            public void onFail(Throwable throwable) {
                // On failure the screen stays open with the entered data, so the user can retry.
                showToast("招募令创建失败");
                if (throwable != null) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    public void showWantCountPicker() {
        if (mWantCountPicker == null) {
            // Options are the strings "1" to "5", so option index i stands for i + 1 people.
            ArrayList<String> headList = new ArrayList<String>(5);
            for (int i = 0; i < 5; i++) {
                headList.add("" + (i + 1));
            }

            mWantCountPicker = new OptionsPickerView<String>(this);
            mWantCountPicker.setPicker(headList);
            mWantCountPicker.setCyclic(false);
            mWantCountPicker.setTitle("选择招募人数");
        }

        // The stored count maps to index count - 1. A count of 0 or less is clamped to the first
        // option.
        int selIdx = mParam.getWantedCount() - 1;
        if (selIdx < 0) {
            selIdx = 0;
        }
        mWantCountPicker.setSelectOptions(selIdx);
        mWantCountPicker.show();
        // The listener is set again on each call, replacing the previous one.
        mWantCountPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Converts the zero-based index back to a count, so index 0 gives 1.
                int count = options1 + 1;
                mParam.setWantedCount(count);
                mWantedCountView.setText("" + count);
            }
        });
    }

    protected void fillContact() {
        AddAppointParam param = mParam;

        // SparseArray.get returns null for missing keys, so an absent entry clears that contact
        // field in mParam.
        SparseArray<String> infos = mContactView.getValueSet();

        param.setPhone(infos.get(0));
        param.setWeiXin(infos.get(1));
        param.setQQ(infos.get(2));
    }

    /**
     * A null region clears mRegion but leaves the shown text and the stored area code unchanged.
     */
    private void updateRegion(FullRegion region) {
        mRegion = region;
        if (region != null) {
            mRegionView.setText(ConvertUtil.getRegionString(region));
            mParam.setAreaCode(region.cityCode);
        }
    }
}
