/*
 * Collects the remaining team details and creates the team through TeamViewModel. The
 * CreateEditTeamParam and upload flag come from CreateTeamOneActivity. onCreate fills defaults for
 * type, region and both uniform colours; the pickers, the site event and activity results then
 * write each choice into the view and the shared mParam together. On finish, a local badge file is
 * first decoded and uploaded, and the returned string replaces it before createTeam runs. The view
 * model reports back through onStartExecuting, onExecuteSuccess and onExecuteFail for
 * TASK_CREATE_TEAM. On success the screen opens the invite screen and dispatches GROUP_CREATED.
 */
package com.pelvovio.presentation.view.activity.team;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.config.TeamType;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.data.bean.team.CreateEditTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.utils.PickerProvider;
import com.pelvovio.presentation.view.widget.ColorGrid;
import com.pelvovio.presentation.view.widget.ColorPicker;
import com.pelvovio.presentation.view.widget.GameTimePicker;
import com.pelvovio.presentation.viewmodel.team.TeamViewModel;
import com.pelvovio.utils.UploadImageUtil;
import com.branebex.SelectRegionActivity;
import com.branebex.bean.City;
import com.branebex.bean.FullRegion;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.activity.TextInputActivity;
import com.torletor.presentation.viewmodel.IViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CreateTeamTwoActivity extends ActionBarActivityBase implements TeamViewModel.TeamViewObserver, EventHandler {

    private TextView mTypeView;

    private TextView mTimeView;
    private TextView mHomeView;
    private TextView mSiteView;
    private TextView mBriefView;
    private ImageView mHomeColorView;
    private ImageView mAwayColorView;

    private TimePickerView mTimePicker;
    private CreateEditTeamParam mParam;
    private TeamViewModel mModel;
    /**
     * True while mParam's badge is still a local file path. It is cleared after a successful
     * upload, so if team creation then fails, pressing finish again goes straight to createTeam
     * with the uploaded badge.
     */
    private boolean mNeedUploadBadge = false;


    /**
     * Request codes that onActivityResult uses to tell site, brief and region results apart.
     */
    private static final int REQUEST_SITE = 100;
    private static final int REQUEST_BRIEF = 101;
    private static final int REQUEST_REGION = 102;
    /**
     * The last region applied through updateRegion. Its city name is passed as the current choice
     * when the home picker opens.
     */
    private FullRegion mHomeRegion;
    private PickerProvider mPickerProvider;

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public int handle(Event event) {
        switch (event.Type) {
            // TYPE_SELECT_GROUND carries a Site under "data" and is applied like a picked site.
            case PBEvent.TYPE_SELECT_GROUND: {
                updateSite((Site) event.getExtra().getParcelable("data"));
            }
            break;
        }
        return 0;
    }

    /**
     * Loading is shown before branching, and every failure path shown here hides it again: bitmap
     * decode, upload, empty success args and onExecuteFail.
     */
    private void finishCreate() {

        showLoading();

        if (!mNeedUploadBadge) {
            createTeam();
            return;
        }
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Decodes on a worker thread because the path points to an image file chosen on
                // the first screen.
                final Bitmap bitmap = BitmapFactory.decodeFile(mParam.getBadge());
                if (bitmap != null) {
                    uploadImage(bitmap);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("图片资源出错");
                            hideLoading();
                        }
                    });
                }
            }
        });

    }

    /**
     * Only the failure branch is posted to the UI thread. On success, args[0] is cast to String
     * and replaces the badge path in mParam before creation starts.
     */
    public void uploadImage(Bitmap bitmap) {
        UploadImageUtil.uploadBadge(bitmap, new UploadImageUtil.UploadImageCallBack() {
            @Override
            public void failed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.upload_badge_failed));
                        hideLoading();
                    }
                });
            }

            @Override
            public void success(Object... args) {
                mNeedUploadBadge = false;
                mParam.setBadge((String) args[0]);
                createTeam();
            }
        });
    }

    /**
     * Fills longLat only when mParam has none, taking the city coordinates from RuntimeContext's
     * region. If that region or its longLat is null, the field stays empty.
     */
    private void createTeam() {
        String longLat = null;
        CreateEditTeamParam param = mParam;
        if (TextUtils.isEmpty(param.getLongLat())) {
            FullRegion region = RuntimeContext.getInstance().getRegion();
            if (region != null)
                longLat = region.getCityLongLat();
            if (longLat != null)
                param.setLongLat(longLat);
        }
        mModel.createTeam(param);
    }

    private void showColorPicker(final boolean isHome) {
        final ColorPicker picker = new ColorPicker(this);
        picker.setColorSelectListener(new ColorGrid.OnColorSelectListener() {
            @Override
            public void onSelect(int pen, int color) {
                // The grid reports a colour index, which is stored as the bit value 2^index. For
                // example, index 3 becomes 8 and index 0 becomes 1.
                color = (int) Math.pow(2, color);
                if (isHome) {
                    updateHomeColor(color);
                } else {
                    updateAwayColor(color);
                }
                picker.dismiss();
            }
        });
        picker.show();
    }

    /**
     * Creates the PickerProvider lazily on the first type-picker use and reuses it afterwards.
     */
    private void ensurePickerProvider() {
        if (mPickerProvider == null) {
            mPickerProvider = new PickerProvider();
        }
    }

    @Override
    protected void onActionBarViewClicked(View v) {
        switch (v.getId()) {
            case R.id.TV_Right:
                finishCreate(); // 此次数据来自 上一个界面, 还需要再邀请队友
                break;

            default:
                super.onActionBarViewClicked(v);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED is handled, and request codes not listed are
        // ignored.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_SITE: {
                    Site site = data.getParcelableExtra("data");
                    updateSite(site);
                }
                break;
                case REQUEST_BRIEF: {
                    String brief = data.getStringExtra("data");
                    mBriefView.setText(brief);
                    mParam.setIntroduction(brief);
                }
                break;
                case REQUEST_REGION: {
                    City city = data.getParcelableExtra("city");
                    // The region picker returns only a city, so it is wrapped in a FullRegion with
                    // the other parts null. updateRegion reads the city name, code and coordinates
                    // from it.
                    updateRegion(new FullRegion(null, city, null));
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Item_Site: {
                PBNavigator.getInstance().goPickSite(this, true, REQUEST_SITE);
            }

            break;
            case R.id.Item_Type: {
                showTypePicker();

            }
            break;
            case R.id.Item_EstablishTime: {
                showTimePicker();
            }
            break;
            case R.id.Item_HomeColor: {

                showColorPicker(true);
            }
            break;
            case R.id.Item_AwayColor: {

                showColorPicker(false);
            }
            break;
            case R.id.Item_Home: {
                showHomePicker();
            }
            break;
            case R.id.Item_Brief: {
                // Opens a text input seeded with the current introduction; the entered text comes
                // back under "data" with REQUEST_BRIEF.
                TextInputActivity.startActivity(this,
                        getString(R.string.Title_TeamBrief),
                        mParam.getIntroduction(),
                        "请输入球队简介",
                        false,
                        50,
                        REQUEST_BRIEF
                );
            }
            break;

            default:
                super.onClick(v);
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team2);
        setTitle(R.string.upload_team_name_title);
        mActionBar.setRightText(R.string.Finish);

        mTypeView = (TextView) findViewById(R.id.TypeView);
        mTimeView = (TextView) findViewById(R.id.EstablishTimeView);
        mHomeView = (TextView) findViewById(R.id.HomeView);
        mSiteView = (TextView) findViewById(R.id.SiteView);
        mBriefView = (TextView) findViewById(R.id.BriefView);
        mHomeColorView = (ImageView) findViewById(R.id.HomeColorView);
        mAwayColorView = (ImageView) findViewById(R.id.AwayColorView);

        // Clears any layout text so fields the user has not set start blank.
        mTimeView.setText(null);
        mHomeView.setText(null);
        mSiteView.setText(null);
        mBriefView.setText(null);

        Intent intent = getIntent();
        // Holds the badge and name from the first screen; every update method on this screen
        // writes into this same object.
        mParam = intent.getParcelableExtra("data");


        // Defaults applied before user input. Colours 1 and 8 equal 2^0 and 2^3, the form the
        // colour picker produces.
        updateTeamType(TeamType.WORKMATES);
        updateRegion(ConvertUtil.getLocatedRegion());
        updateHomeColor(1);
        updateAwayColor(8);


        // Defaults to true when the extra is missing, so the badge is then treated as a file to
        // upload.
        mNeedUploadBadge = getIntent().getBooleanExtra("bool", true);

        // getViewModel returns this model; it is created after mParam and the defaults are in
        // place.
        mModel = new TeamViewModel(this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onExecuteFail(int code, Throwable cause) {
        switch (code) {
            case TASK_CREATE_TEAM: {
                hideLoading();
                showError(cause);
            }
            break;
            default:
                super.onExecuteFail(code, cause);
                break;
        }

    }

    @Override
    public void onExecuteSuccess(int code, Object... args) {
        switch (code) {
            case TASK_CREATE_TEAM: {

                // A success with no result is treated as a failure: loading is hidden and an error
                // toast is shown.
                if (args == null || args.length == 0) {
                    hideLoading();
                    showToast("创建球队失败");
                    return;
                }

                hideLoading();

                RuntimeContext.getInstance().finishActivityStack(2);

                // args[0] is cast to Team and used both to start the invite screen and as the
                // "data" payload of the event.
                Team team = (Team) args[0];
                InviteTeamMemberActivity.startActivity(CreateTeamTwoActivity.this, team, 0, new ArrayList<String>(), InviteTeamMemberActivity.CREATE_TEAM_INVITE);
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", team);
                // CreateTeamOneActivity listens for GROUP_CREATED and finishes on it.
                AppEventHub.getInstance().dispatch(new Event(AppEvent.GROUP_CREATED, bundle));
            }
            break;
            default:
                super.onExecuteSuccess(code, args);
                break;
        }
    }

    @Override
    public void onStartExecuting(int code) {
        switch (code) {
            case TASK_CREATE_TEAM:
                showLoading();
                break;
            default:
                super.onStartExecuting(code);
                break;
        }
    }

    private void showTimePicker() {
        TimePickerView picker = mTimePicker;
        if (picker == null) {
            picker = new GameTimePicker(this, TimePickerView.Type.ALL);
            picker.setCyclic(true);
            mTimePicker = picker;
        }

        // A null create time starts the picker at the current date. The chosen date is shown as
        // yyyy-MM-dd but stored as epoch milliseconds.
        Long time = mParam.getCreateTime();
        picker.setTime(time == null ? new Date() : new Date(time.longValue()));

        // The listener is set again on every call while the picker object is reused, so each
        // selection updates the current mParam.
        picker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                mTimeView.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
                mParam.setCreateTime(date.getTime());
            }
        });
        picker.show();


    }

    public void showHomePicker() {

        // Passes both the current home city and the located city to SelectRegionActivity; either
        // may be null.
        String name = mHomeRegion == null ? null : mHomeRegion.cityName;

        FullRegion region = ConvertUtil.getLocatedRegion();
        String location = region != null ? region.cityName : null;

        SelectRegionActivity.start(this, REQUEST_REGION, name, location, false);
    }

    private void showTypePicker() {
        ensurePickerProvider();
        mPickerProvider.showTeamTypePicker(
                this,
                mParam.getTeamType(),
                new ICallback<TeamType>() {
                    @Override
                    public void onSuccess(TeamType result) {
                        updateTeamType(result);
                    }

                    @Override
                    public void onFail(Throwable cause) {

                    }
                }
        );
    }

    /**
     * The view shows the type's name, while mParam stores its value.
     */
    protected void updateTeamType(TeamType result) {
        mTypeView.setText(result.name);
        mParam.setTeamType(result.value);
    }

    /**
     * mParam always gets the bit value. The swatch is only recoloured when its drawable is a
     * GradientDrawable, using the display colour from ConvertUtil.getUniformColor.
     */
    private void updateAwayColor(int color) {
        mParam.setAwayUniform(color);
        Drawable drawable = mAwayColorView.getDrawable();
        if (GradientDrawable.class.isInstance(drawable)) {
            color = ConvertUtil.getUniformColor(this, color);
            ((GradientDrawable) drawable).setColor(color);
        }
    }

    private void updateHomeColor(int color) {
        mParam.setHomeUniform(color);
        Drawable drawable = mHomeColorView.getDrawable();
        if (GradientDrawable.class.isInstance(drawable)) {
            color = ConvertUtil.getUniformColor(this, color);
            ((GradientDrawable) drawable).setColor(color);
        }
    }

    /**
     * A null region still clears mHomeRegion but leaves the view and mParam with their earlier
     * home values.
     */
    private void updateRegion(FullRegion region) {
        mHomeRegion = region;
        if (region != null) {
            mHomeView.setText(region.cityName);
            mParam.setHome(region.cityName);
            mParam.setAreaCode(region.cityCode);
            mParam.setLongLat(region.getCityLongLat());
        }
    }

    /**
     * Used both for REQUEST_SITE results and for the TYPE_SELECT_GROUND event. The site name goes
     * to both the view and mParam, and the id goes to siteId.
     */
    private void updateSite(Site site) {
        mSiteView.setText(site.getName());
        mParam.setSiteId(site.getId());
        mParam.setSiteName(site.getName());
    }
}
