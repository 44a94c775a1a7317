/*
 * Collects the details of a "want player" appointment and submits them to the server. onCreate
 * seeds a shared AddAppointParam from the team passed in (or the last team), the current user and
 * the last known location. Picker screens then return through onActivityResult, which updates both
 * mParam and the matching row. Tapping the action-bar right text runs requestCreate. It checks the
 * city, defaults the position and gathers posters and contacts. checkUploadPoster and
 * doUploadPoster upload posters that have no URL yet, and createWanted posts the result. On
 * success it broadcasts APPOINT_CREATED, opens the appointment detail and finishes.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.dortera.transo.event.Event;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.bean.appoint.AddAppointParam;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.login.SelectGamePositionActivity;
import com.pelvovio.presentation.view.activity.team.TeamListActivity;
import com.pelvovio.presentation.view.widget.ContactInputView;
import com.pelvovio.utils.UploadImageUtil;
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
import com.torletor.presentation.view.adapter.find.ImagePickAdapter;
import com.torletor.presentation.view.widget.ImagePickView;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.GalleryFinalUtils;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.ItemClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 创建约赛
 */
public class CreateWantPlayerActivity extends ActionBarActivityBase implements ItemClickListener, GalleryFinal.OnHandlerResultCallback {

    /**
     * Request codes that onActivityResult switches on to tell which picker answered, so each value
     * must differ from the others.
     */
    private static final int REQUEST_REMARK = 100;
    private static final int REQUEST_LOCATION = 101;
    private static final int REQUEST_REGION = 102;
    private static final int REQUEST_HOME_TEAM = 103;
    private static final int REQUEST_CHARACTER = 104;

    private ImageView mBadgeView;
    private TextView mTeamNameView;
    private TextView mLocView;
    private TextView mRegionView;
    private TextView mCharacterView;
    private ContactInputView mContactView;
    private TextView mRemarkView;
    private ImagePickView mImagePickView;
    private ImagePickAdapter mImageAdapter;

    /**
     * Created in onCreate and changed by every picker result and by requestCreate, so it must
     * exist before any of them runs.
     */
    private AddAppointParam mParam;//添加数据，含主队数据
    private FullRegion mRegion;
    private Team mTeam;
    /**
     * Maps each local poster path to its uploaded URL; a null value means the path still has to be
     * uploaded.
     */
    private HashMap<String, String> mUploadMap = new HashMap<>();//海报 local - url

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_want_player);
        setTitle(R.string.Title_WantPlayer);
        mActionBar.setRightText("完成");

        ImageView badgeView = (ImageView) findViewById(R.id.BadgeView);
        TextView teamNameView = (TextView) findViewById(R.id.TeamNameView);
        mBadgeView = badgeView;
        mTeamNameView = teamNameView;

        mCharacterView = (TextView) findViewById(R.id.CharacterView);
        mLocView = (TextView) findViewById(R.id.GameLocView);
        mRegionView = (TextView) findViewById(R.id.RegionView);
        mContactView = (ContactInputView) findViewById(R.id.ContactInputView);
        mRemarkView = (TextView) findViewById(R.id.RemarkView);
        mImagePickView = (ImagePickView) findViewById(R.id.ImagePickView);

        // The adapter is capped at three images, and this activity receives both the add-photo
        // clicks and the picker results.
        mImageAdapter = new ImagePickAdapter(this).setMaxCount(3);
        mImageAdapter.setItemClickListener(this);
        mImagePickView.setAdapter(mImageAdapter);

        // The team comes from the "data" extra, or else from the last team; with neither, the
        // screen closes before mParam is built, so the early return matters.
        Team team = getIntent().getParcelableExtra("data");
        if (team == null) {
            team = TeamMatchHelper.getLastTeam();
        }

        if (team == null) {
            showToast(getString(R.string.Tips_TeamNeeded));
            finish();
            return;
        }

        // With exactly one team there is no other home team to pick, so the home-team row is
        // hidden.
        if (TeamMatchHelper.getMyTeamCount() == 1) {
            showView(R.id.Item_HomeTeam, false);
        }

        mParam = new AddAppointParam();
        User user = SocialContext.getInstance().getCurrentUser();
        // Start time defaults to now in milliseconds; contact id and phone come from the signed-in
        // user.
        mParam.setStartTime(Calendar.getInstance().getTimeInMillis());
        mParam.setContactId(user.getId());
        mParam.setPhone(user.getPhone());
        mParam.setType(4);

        // -1 marks "no position chosen"; requestCreate later turns -1 or null into 15.
        mParam.setPosition(-1);//默认无位置
        // Without a last location the area code stays null, and requestCreate refuses to submit
        // until a city is picked.
        DLocation location = LocationService.getInstance().getLastLocation();
        if (location != null) {
            mParam.setLongLat(DataUtils.getLongLat(location));
            FullRegion r = ConvertUtil.getLocatedRegion(location);
            if (r != null) {
                mParam.setAreaCode(r.cityCode);
                updateRegion(r);
            }
        }
        // Runs after the phone is set above, so the phone slot shows the user's number;
        // updateHomeTeam then copies the team's badge, name and id into mParam.
        updateContact();
        updateHomeTeam(team);
        mLocView.setText(ConvertUtil.convertGamePositionText(this, mParam.getPosition()));
        mRemarkView.setText(mParam.getRemark());
    }

    @Override
    public void onHandlerSuccess(int reqeustCode, List<PhotoInfo> photoInfoList) {
        updatePics(photoInfoList);
    }

    /**
     * A picker failure does nothing, so the current image selection is kept.
     */
    @Override
    public void onHandlerFailure(int requestCode, String errorMsg) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; every other branch reads data without a null check.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CHARACTER: {
                ArrayList<String> list = data.getStringArrayListExtra("data");
                mParam.setHomeTags(list);
                mCharacterView.setText(mParam.getHomeTags());
            }
            break;
            case REQUEST_HOME_TEAM: {
                Team team = data.getParcelableExtra("team_home");
                updateHomeTeam(team);
            }
            break;
            case REQUEST_REGION: {
                City city = data.getParcelableExtra("city");
                if (city != null) {
                    // Only the city part of the region is filled, and updateRegion takes the area
                    // code from that region's cityCode.
                    FullRegion r = new FullRegion(null, city, null);
                    updateRegion(r);
                }
            }
            break;
            case REQUEST_LOCATION: {
                int pos = data.getIntExtra("data", -1);
                String posStr = ConvertUtil.convertGamePositionText(this, pos);
                mLocView.setText(posStr);
                // Only positive positions are stored. For example, a result of -1 shows the text
                // for -1 but stores null, and requestCreate submits that as 15.
                if (pos > 0) {
                    mParam.setPosition(pos);
                } else {
                    mParam.setPosition(null);//无位置玩法
                }
            }
            break;
            case REQUEST_REMARK: {
                String remark = data.getStringExtra("data");
                mRemarkView.setText(remark);
                mParam.setRemark(remark);
            }
            break;
        }
    }

    @Override
    public void handleItemClick(View view, int position, int itemId) {
        switch (itemId) {
            case ImagePickAdapter.ID_ADD_PHOTO:
                // Opens the multi-image picker with the current items preselected; the chosen list
                // returns through onHandlerSuccess into updatePics.
                GalleryFinalUtils.openGalleryMuti(1, 9, mImageAdapter.getItems(), this);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Item_Character:
                PBNavigator.getInstance().goCharacterTagActivity(this, CharacterTagActivity.TYPE_TEAM, REQUEST_CHARACTER);
                break;
            case R.id.Item_GamePosition:
                PBNavigator.getInstance().goSelectGamePosition(this, SelectGamePositionActivity.CHOOSE_LOCATION, mParam.getPosition(), REQUEST_LOCATION);
                break;
            case R.id.Item_Region:
                FullRegion location = ConvertUtil.getLocatedRegion();
                // Passes the currently chosen city name and the located city name; either one is
                // null when it is unknown.
                SelectRegionActivity.start(this, REQUEST_REGION, mRegion == null ? null : mRegion.cityName, location == null ? null : location.cityName, false);
                break;
            case R.id.Item_HomeTeam:
                TeamListActivity.startActivityForResult(this, TeamListActivity.SELECT_TEAM, REQUEST_HOME_TEAM);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onActionBarViewClicked(View v) {
        switch (v.getId()) {
            // The right action-bar text set in onCreate ("完成") is the submit button.
            case R.id.TV_Right:
                requestCreate();
                break;
            default:
                super.onActionBarViewClicked(v);
                break;
        }
    }

    /**
     * Collects the non-empty local paths of the picked images into mParam; the list stays null
     * when nothing is picked, and paths that are empty are skipped.
     */
    private void fillPoster() {
        List<PhotoInfo> infos = mImageAdapter.getItems();
        int cnt = infos == null ? 0 : infos.size();
        ArrayList<String> paths = null;
        if (cnt > 0) {
            paths = new ArrayList<>(cnt);
            for (PhotoInfo info : infos) {
                String path = info.getPhotoPath();
                if (!TextUtils.isEmpty(path))
                    paths.add(path);
            }
        }
        mParam.setHomePhotos(paths);
    }

    private void updateRegion(FullRegion region) {
        mRegion = region;
        // A null region is stored but leaves the label and the area code as they were.
        if (mRegion != null) {
            mRegionView.setText(ConvertUtil.getRegionString(region));
            mParam.setAreaCode(region.cityCode);
        }
    }

    /**
     * The order matters: validate the city, default the position, copy the remark and captain,
     * then fill posters before contacts and start the upload, which finally calls createWanted.
     */
    protected void requestCreate() {
        AddAppointParam param = mParam;
        String areaCode = param.getAreaCode();
        if (areaCode == null) {
            showToast("请选择城市");
            return;
        }
        Integer position = param.getPosition();
        if (position == null || position == -1) {
            param.setPosition(15);
        }
        // The remark is read back from its label, so the submitted value is whatever that view
        // shows.
        param.setRemark(String.valueOf(mRemarkView.getText()));
        param.setHomeAdmin(mTeam.getCaptain());

        fillPoster();
        fillContact();
        checkUploadPoster(param);
    }

    /**
     * 检查海报，丢弃已移除海报的缓存，上传尚无地址的海报
     */
    protected void checkUploadPoster(final AddAppointParam param) {
        // The loading indicator is hidden again on upload or create failure; on success the
        // activity finishes.
        showLoading();
        String[] arr = param.getHomePhotosArray();
        if (arr != null && arr.length > 0) {
            HashMap<String, String> uploadMap = mUploadMap;
            HashMap<String, String> newMap = new HashMap<>();
            // Rebuilds the cache so it holds only the current selection. For example, {a→u1, b→u2}
            // with selection [a, c] becomes {a→u1, c→null}: b is dropped and c awaits upload.
            for (String key : arr) {
                newMap.put(key, uploadMap.get(key));
            }
            uploadMap.clear();
            uploadMap.putAll(newMap);

            // Any non-empty selection leaves at least one entry, so the upload path is taken; an
            // empty selection goes straight to createWanted.
            if (uploadMap.size() > 0) {
                doUploadPoster(param, uploadMap);
                return;
            }
        }
        createWanted(param);
    }

    private void doUploadPoster(final AddAppointParam param, final HashMap<String, String> cachedUrlMap) {
        // Keeps only the paths with no cached URL. For example, {a→u1, c→null} leaves [c] to
        // upload.
        ArrayList<String> paths = new ArrayList<>(cachedUrlMap.keySet());
        for (Iterator<String> it = paths.iterator(); it.hasNext(); ) {
            String url = cachedUrlMap.get(it.next());
            if (url != null) {
                it.remove();
            }
        }
        // When every path already has a URL, the cached URLs become the photos in HashMap
        // iteration order, and nothing is uploaded.
        if (paths.size() == 0) {
            param.setHomePhotos(cachedUrlMap.values());
            createWanted(param);
            return;
        }

        UploadImageUtil.upLoadAlbum(paths.toArray(new String[paths.size()]), new UploadImageUtil.UploadImageCallBack() {
            @Override
            public void failed() {
                showToast("上传海报出错");
                hideLoading();
            }

            @Override
            public void success(Object... objects) {
                // The first callback argument is taken as the URL list; a bad cast or a missing
                // argument is routed to failed() so the loading indicator is hidden.
                try {
                    @SuppressWarnings("unchecked")
                    List<String> newUrls = (List<String>) objects[0];
                    // The home photos are replaced by the URL list from this upload.
                    param.setHomePhotos(newUrls);
                    createWanted(param);
                } catch (Exception e) {
                    e.printStackTrace();
                    failed();
                }
            }
        });
    }

    /**
     * Sends the finished param; on success the created appointment is broadcast under the "data"
     * key before the detail screen opens and this one closes.
     */
    private void createWanted(AddAppointParam parm) {
        ICallback<Appointment> callback = new ICallback<Appointment>() {
            @Override
            public void onFail(Throwable throwable) {
                showToast("创建失败");
                hideLoading();
                if (throwable != null) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Appointment appointment) {
                showToast("创建成功");
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", appointment);
                AppEventHub.getInstance().dispatch(new Event(PBEvent.APPOINT_CREATED, bundle));
                PBNavigator.getInstance().goAppointDetail(CreateWantPlayerActivity.this, appointment);
                CreateWantPlayerActivity.this.finish();
            }
        };
        PBHttpGate.getInstance().addAppoint(parm, callback);
    }

    protected void updateHomeTeam(Team team) {
        mTeam = team;
        // A null team clears mTeam but leaves mParam and the views unchanged; the badge image is
        // loaded only when the team has one.
        if (mTeam != null) {
            String badge = team.getBadge();
            String teamName = team.getName();
            mParam.setTeamBadge(badge);
            mParam.setTeamName(teamName);
            mParam.setReferenceId(team.getId());

            if (badge != null)
                GlideUtil.displayImage(badge, mBadgeView);
            mTeamNameView.setText(teamName);
        }
    }

    protected void updatePics(List<PhotoInfo> infos) {
        // The picker returns the full selection, so the adapter contents are replaced rather than
        // appended to.
        mImageAdapter.removeAll();
        mImageAdapter.add(infos);
        mImageAdapter.notifyDataSetChanged();
    }

    // contact slots: 0 phone, 1 WeiXin, 2 QQ
    protected void updateContact() {
        // The phone slot is filled with updateValue while the other two use setValue.
        mContactView.updateValue(0, mParam.getPhone());
        mContactView.setValue(1, mParam.getWeiXin());
        mContactView.setValue(2, mParam.getQQ());
    }

    protected void fillContact() {
        AddAppointParam param = mParam;
        // Reads the three slots back into mParam; SparseArray.get gives null for any slot the view
        // does not hold.
        SparseArray<String> values = mContactView.getValueSet();
        param.setPhone(values.get(0));
        param.setWeiXin(values.get(1));
        param.setQQ(values.get(2));
    }
}
