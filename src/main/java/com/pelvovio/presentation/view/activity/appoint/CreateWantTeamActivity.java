/*
 * Builds a request for a type 5 "want team" appointment and submits it when the action bar's right
 * button is pressed. onCreate seeds mParam from the current user, the current time and the last
 * known location. Pickers opened from onClick return through onActivityResult, which updates both
 * the labels and mParam. requestCreate copies posters and contact values into mParam, uploads any
 * images that have no result yet, and then calls addAppoint. On success it dispatches an
 * APPOINT_CREATED event, opens the detail screen and finishes; every step reads or writes the one
 * shared mParam.
 */
package com.pelvovio.presentation.view.activity.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.dortera.transo.event.Event;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.bean.appoint.AddAppointParam;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.login.SelectGamePositionActivity;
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
import com.widget.adapterview.adapter.ItemClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CreateWantTeamActivity extends ActionBarActivityBase implements
        ItemClickListener, GalleryFinal.OnHandlerResultCallback {

    /**
     * Request codes that onActivityResult switches on to tell which picker returned a result.
     */
    private static final int REQUEST_REMARK = 100;
    private static final int REQUEST_LOCATION = 101;
    private static final int REQUEST_CHARACTER = 103;

    private static final int REQUEST_REGION = 102;

    private ImagePickView mImagePickView;
    private TextView mNameView;
    private TextView mLocView;
    private TextView mRegionView;
    private TextView mCharacterView;
    private TextView mRemarkView;

    private ContactInputView mContactView;

    /**
     * The single request object that every handler writes into and that requestCreate finally
     * sends.
     */
    private AddAppointParam mParam;

    /**
     * Last region applied through updateRegion; its city name is passed to the region picker as
     * the current choice.
     */
    private FullRegion mRegion;

    /**
     * Maps a local poster path to its upload result, or to null when it has none; doUploadPoster
     * treats a non-null value as already uploaded.
     */
    private HashMap<String, String> mUploadMap = new HashMap<>();

    private ImagePickAdapter mImageAdapter;

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_want_team);
        setTitle(R.string.Title_WantTeam);

        mActionBar.setRightText("完成");

        mNameView = (TextView) findViewById(R.id.NameView);
        mCharacterView = (TextView) findViewById(R.id.CharacterView);
        mLocView = (TextView) findViewById(R.id.GameLocView);
        mRegionView = (TextView) findViewById(R.id.RegionView);

        mContactView = (ContactInputView) findViewById(R.id.ContactInputView);
        mRemarkView = (TextView) findViewById(R.id.RemarkView);

        mImagePickView = (ImagePickView) findViewById(R.id.ImagePickView);
        // The adapter holds at most three images, and its items are what fillPoster later reads.
        mImageAdapter = new ImagePickAdapter(this).setMaxCount(3);
        mImageAdapter.setItemClickListener(this);
        mImagePickView.setAdapter(mImageAdapter);

        mParam = new AddAppointParam();
        final User user = SocialContext.getInstance().getCurrentUser();
        // getCurrentUser must return a user here, since a null user would throw on getId; the user
        // is both contact and reference.
        mParam.setContactId(user.getId());

        // Start and create times are both taken when the screen opens, not when it submits.
        Calendar now = Calendar.getInstance();
        mParam.setStartTime(now.getTimeInMillis());
        mParam.setCreateTime(now.getTimeInMillis());
        mParam.setReferenceId(user.getId());
        mParam.setPhone(user.getPhone());
        mParam.setNickName(user.getNickName());
        mParam.setAvatar(user.getAvatar());
        mParam.setType(5);

        // -1 marks "no position chosen"; requestCreate swaps it for the default before sending.
        mParam.setPosition(-1);

        // Without a last location no area code is set, so requestCreate stops with a toast until a
        // city is picked.
        DLocation lastLocation = LocationService.getInstance().getLastLocation();
        if (lastLocation != null) {
            mParam.setLongLat(DataUtils.getLongLat(lastLocation));
            FullRegion region = ConvertUtil.getLocatedRegion(lastLocation);
            if (region != null) {
                mParam.setAreaCode(region.cityCode);
                updateRegion(region);
            }
        }

        mLocView.setText(ConvertUtil.convertGamePositionText(this, mParam.getPosition()));

        // Puts the seeded contact values into the widget, which fillContact later reads back.
        updateContact();

        mRemarkView.setText(mParam.getRemark());
    }

    @Override
    protected void onActionBarViewClicked(View v) {
        switch (v.getId()) {
            case R.id.TV_Right:
                requestCreate();
                break;
            default:
                super.onActionBarViewClicked(v);
                break;
        }
    }

    protected void requestCreate() {
        // A city is required, and it can come from the located region or from the region picker.
        if (mParam.getAreaCode() == null) {
            showToast("请选择城市");
            return;
        }

        // No position chosen: fall back to the default position value
        if (mParam.getPosition() == null || mParam.getPosition() == -1) {
            mParam.setPosition(15);
        }

        // An empty name becomes null, so homeOtherName is left unset rather than sent as an empty
        // string.
        String name = mNameView.getText().toString();
        String homeOtherName = null;
        if (!TextUtils.isEmpty(name)) {
            homeOtherName = name;
        }

        // Concatenating with an empty string turns the CharSequence into a String.
        mParam.setRemark(mRemarkView.getText() + "");
        mParam.setHomeOtherName(homeOtherName);

        // These must run before checkUploadPoster, because it reads the poster list from mParam.
        fillPoster();
        fillContact();

        checkUploadPoster(mParam);

    }

    protected void checkUploadPoster(AddAppointParam param) {
        // The spinner is hidden only on failure paths; on success the activity finishes.
        showLoading();

        String[] keys = DataUtils.splitPoster(param.getHomePhotos());
        if (keys != null && keys.length > 0) {
            HashMap<String, String> uploadMap = mUploadMap;
            // Rebuilds the map so it holds exactly the current posters and keeps earlier results,
            // e.g. {a:x, b:null} with keys [a, c] becomes {a:x, c:null}.
            HashMap<String, String> copyMap = new HashMap<>();
            for (String poster : keys) {
                copyMap.put(poster, uploadMap.get(poster));
            }
            uploadMap.clear();
            uploadMap.putAll(copyMap);

            if (uploadMap.size() > 0) {
                doUploadPoster(param, uploadMap);
                return;
            }
        }

        // With no posters the appointment is created straight away.
        createWanted(param);
    }

    private void doUploadPoster(final AddAppointParam param, HashMap<String, String> uploadMap) {
        // Keep only the posters that have no uploaded result yet
        List<String> posterList = new ArrayList<>(uploadMap.keySet());
        Iterator<String> iterator = posterList.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String token = uploadMap.get(key);
            if (token != null) {
                iterator.remove();
            }
        }

        // When every poster already has a result, those results become the photos; their order
        // follows HashMap iteration, not the pick order.
        if (posterList.size() == 0) {
            param.setHomePhotos(uploadMap.values());
            createWanted(param);
            return;
        }

        // Only the pending paths are uploaded, and on success the photos are replaced by the
        // returned list.
        UploadImageUtil.upLoadAlbum(posterList.toArray(new String[posterList.size()]), new UploadImageUtil.UploadImageCallBack() {
            @Override
            public void failed() {
                // Hiding the spinner leaves mParam intact so the user can press the button again.
                showToast("上传海报出错");
                hideLoading();
            }

            @Override
            public void success(Object... arg) {
                try {
                    // arg[0] must be a List of result strings; a bad cast or a missing argument
                    // falls into the catch and reports failed().
                    List<String> uploadResults = (List<String>) arg[0];
                    param.setHomePhotos(uploadResults);
                    createWanted(param);
                } catch (Exception e) {
                    e.printStackTrace();
                    failed();
                }
            }
        });
    }

    private void createWanted(AddAppointParam param) {

        // The network result decides the end of the flow: failure hides the spinner, and success
        // leaves the screen.
        PBHttpGate.getInstance().addAppoint(param, new ICallback<Appointment>() {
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
                // The created appointment travels in the bundle under the key "data".
                Event event = new Event(PBEvent.APPOINT_CREATED, bundle);
                AppEventHub.getInstance().dispatch(event);

                PBNavigator.getInstance().goAppointDetail(CreateWantTeamActivity.this, appointment);
                finish();
            }
        });

    }

    /**
     * Collects non-empty local paths; with no items the photos become null, but if every path is
     * empty they become an empty list.
     */
    private void fillPoster() {
        List<PhotoInfo> photos = mImageAdapter.getItems();

        int count = photos == null ? 0 : photos.size();
        ArrayList<String> result = null;
        if (count > 0) {
            result = new ArrayList<>(count);
            for (PhotoInfo photoInfo : photos) {
                String path = photoInfo.getPhotoPath();
                if (!TextUtils.isEmpty(path)) {
                    result.add(path);
                }
            }
        }
        mParam.setHomePhotos(result);
    }

    /**
     * Slots 0, 1 and 2 are phone, WeiXin and QQ, the same indices updateContact writes, so the two
     * must stay in sync.
     */
    protected void fillContact() {
        AddAppointParam appointParam = mParam;
        SparseArray<String> arr = mContactView.getValueSet();
        appointParam.setPhone(arr.get(0));
        appointParam.setWeiXin(arr.get(1));
        appointParam.setQQ(arr.get(2));
    }

    @Override
    public void handleItemClick(View view, int position, int rowId) {
        // Only the add-photo cell opens the gallery; the chosen images come back through
        // onHandlerSuccess.
        if (rowId == ImagePickAdapter.ID_ADD_PHOTO) {
            GalleryFinalUtils.openGalleryMuti(1, 9, mImageAdapter.getItems(), this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Item_Region:
                // The current and located city names may each be null when no region is known.
                FullRegion locInfo = ConvertUtil.getLocatedRegion();
                String curRegion = mRegion != null ? mRegion.cityName : null;
                String locRegion = locInfo != null ? locInfo.cityName : null;
                SelectRegionActivity.start(this, REQUEST_REGION, curRegion, locRegion, false);
                break;
            case R.id.Item_Character:
                PBNavigator.getInstance().goCharacterTagActivity(this, CharacterTagActivity.TYPE_PLAYER, REQUEST_CHARACTER);
                break;
            case R.id.Item_GamePosition:
                // The current position, which may be -1 or null, is passed so the picker can show
                // it.
                PBNavigator.getInstance().goSelectGamePosition(this, SelectGamePositionActivity.CHOOSE_LOCATION,
                        mParam.getPosition(), REQUEST_LOCATION);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, and every other case assumes data is non-null.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case REQUEST_REMARK:
                String remark = data.getStringExtra("data");
                mRemarkView.setText(remark);
                mParam.setRemark(remark);
                break;
            case REQUEST_LOCATION:
                // A missing extra reads as -1; any value of 0 or below stores null, which
                // requestCreate later replaces with the default, though the label still shows the
                // raw value.
                int location = data.getIntExtra("data", -1);
                String locPoint = ConvertUtil.convertGamePositionText(this, location);
                mLocView.setText(locPoint);
                if (location > 0) {
                    mParam.setPosition(location);
                }else{
                    mParam.setPosition(null);
                }
                break;
            case REQUEST_REGION:
                City city = data.getParcelableExtra("city");
                if (city != null) {
                    // The picker returns only a city, so the region is built from that alone, and
                    // updateRegion takes the area code from it.
                    FullRegion region = new FullRegion(null, city, null);
                    updateRegion(region);
                }
                break;
            case REQUEST_CHARACTER:
                ArrayList<String> tags = data.getStringArrayListExtra("data");
                mParam.setHomeTags(tags);
                // The label shows the tags as mParam's getter returns them, not the raw list.
                mCharacterView.setText(mParam.getHomeTags());
                break;
            default:
                break;
        }
    }

    @Override
    public void onHandlerSuccess(int i, List<PhotoInfo> list) {
        // The gallery result replaces the whole selection.
        updatePics(list);
    }

    /**
     * A gallery failure leaves the current images unchanged.
     */
    @Override
    public void onHandlerFailure(int i, String s) {

    }

    /**
     * A null region clears mRegion but leaves the label and the area code as they were.
     */
    private void updateRegion(FullRegion region) {
        mRegion = region;
        if (region != null) {
            mRegionView.setText(ConvertUtil.getRegionString(region));
            mParam.setAreaCode(region.cityCode);
        }
    }

    protected void updatePics(List<PhotoInfo> list) {
        // Clearing first makes the new selection replace the old one instead of adding to it.
        mImageAdapter.removeAll();
        mImageAdapter.add(list);
        mImageAdapter.notifyDataSetChanged();
    }

    protected void updateContact() {
        mContactView.updateValue(0, mParam.getPhone());
        mContactView.setValue(1, mParam.getWeiXin());
        mContactView.setValue(2, mParam.getQQ());
    }

}
