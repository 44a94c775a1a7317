/*
 * Displays the signed-in user's profile (avatar, nickname, gender, birthday, hometown, height,
 * weight, field position, jersey number, description) and lets the user edit each item.
 * initViewModel reads the user from SocialContext and fills the rows. Taps open a dialog, picker
 * or child activity. Direct edits store the chosen value in a pending field and send a
 * ModifyUserParam through EditUserDataViewModel.editInfo with a task type. onExecuteSuccess then
 * copies the pending value into the user and the view and calls updateUser. Child activity results
 * come back through onActivityResult, which re-reads the user and refreshes one row.
 */
package com.pelvovio.presentation.view.activity.own;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortera.transo.ThreadExecutor;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.utils.PickerProvider;
import com.pelvovio.presentation.view.activity.login.SelectGamePositionActivity;
import com.pelvovio.presentation.view.activity.login.SelectShirtNumActivity;
import com.pelvovio.presentation.view.widget.DialogGetPic;
import com.pelvovio.presentation.viewmodel.EditUserDataViewModel;
import com.pelvovio.utils.DateTimePickerDialogUtil;
import com.pelvovio.utils.UploadImageUtil;
import com.branebex.SelectRegionActivity;
import com.branebex.bean.City;
import com.branebex.bean.FullRegion;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.data.bean.user.ModifyUserParam;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.handler.GetImageHandler;
import com.torletor.presentation.view.widget.CircleImageView;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.glide.GlideUtil;

import java.io.File;

/**
 * Observes the view model's task callbacks and serves GetImageHandler as both listener and
 * starter, so the handler can launch the camera or album from here and hand the chosen image back
 * through handleUri.
 */
public class EditUserDataActivity extends ActionBarActivity implements EditUserDataViewModel.EditUserDataObesever, GetImageHandler.HandleListener, GetImageHandler.Starter {

    private static final String TAG = "EditUserDataActivity";
    /**
     * Extra keys carrying the current nickname and description to their editor activities.
     */
    public static final String NIC_NAME_KEY = "nicName";
    public static final String DESCRIPTION_KEY = "description";

    public static final String USER = "user";
    /**
     * inflatePosition uses these to turn the comma-separated position list into a slash-separated
     * display string.
     */
    public static final String SLASH = "/";
    public static final String COMMA = ",";

    /**
     * Sex codes stored on the user; gender2byte maps a label to one of these, showGender maps a
     * code back to a label.
     */
    public static final Integer MAN = 1;
    public static final Integer WOMAN = 0;

    private final String HEIGHT_SUFFIX = "cm";
    private final String WEIGHT_SUFFIX = "kg";
    /**
     * Descriptions longer than this many chars are shortened in the row by inflateDescription.
     */
    private final int TEXT_LIMIT = 15;

    /**
     * Request codes for startActivityForResult. onActivityResult switches on these and
     * REQUEST_REGION, and passes any other code to getImageHandler.
     */
    public final int EDIT_NIC = 101;
    public final int EDIT_DESC = 102;
    public final int EDIT_LOCATION = 103;
    public final int EDIT_SHIRT_NUMBER = 104;

    private static final int REQUEST_REGION = 200;

    /**
     * Re-read from SocialContext in initViewModel and after every non-cancelled activity result;
     * onExecuteSuccess writes accepted edits into this object before updateUser.
     */
    private User user;

    private GetImageHandler getImageHandler;

    private RelativeLayout headRL, nicRL, genderRL, birthdayRL, hometownRL, descriptionRL;
    private RelativeLayout mLocationRL, mShirtNumRL, mHeightRL, mWeighRL, mMycodeRL;
    private CircleImageView mHeadImage;
    private TextView nicName, birthday, hometown, gender, description;
    private TextView mLoacationTv, mShirtNumTv, mHeightTv, mWeightTv;

    private DialogGetPic mEditHead;
    private DialogGetPic mEditGender;

    /**
     * Pending values: each is set when a request is sent and only committed to the user in the
     * matching onExecuteSuccess case.
     */
    private String mAvaterStr = "";
    private String descStr = "", genderStr = "", birthdayStr = "", hometownStr = "";

    private EditUserDataViewModel mViewModel;

    /**
     * Cached hometown region, parsed lazily from the user's hometown string in showSelectHometown
     * and replaced by updateRegion.
     */
    private FullRegion mHomeTown;

    /**
     * Pending height and weight from the pickers, committed in TASK_EDIT_HEIGH and
     * TASK_EDIT_WEIGH.
     */
    private String heightStr;
    private String weightStr;

    /**
     * Passes no extras; the activity gets its user from SocialContext.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, EditUserDataActivity.class));
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Nullable
    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * 编辑性别
     */
    private void editGender() {
        // The dialog is built once and reused; each callback reads the tapped option's label at
        // click time and passes it to updateGender.
        if (mEditGender == null) {
            mEditGender = new DialogGetPic(this);
            mEditGender.setClickCallBack(new DialogGetPic.ClickCallBack() {
                @Override
                public void optionOne() {
                    // 男
                    genderStr = mEditGender.optionOne.getText().toString();
                    updateGender(genderStr);
                }

                @Override
                public void optionTwo() {
                    //女
                    genderStr = mEditGender.optionTwo.getText().toString();
                    updateGender(genderStr);
                }
            });
        }
        mEditGender.showDialog();
        // Labels are set after showDialog on every call. The chosen label goes through
        // gender2byte, so a request is sent only when it equals the edit_male or edit_female
        // string.
        mEditGender.setoptionOneText(getResources().getString(R.string.pop_getpic_man));
        mEditGender.setoptioTwoText(getResources().getString(R.string.pop_getpic_woman));
    }

    /**
     * 显示获取途径
     */
    private void editHeadImage() {
        // Built once and reused. Option one starts the camera, option two the album; the image
        // comes back through onActivityResult's default branch and then handleUri.
        if (null == mEditHead) {
            mEditHead = new DialogGetPic(this);
            mEditHead.setClickCallBack(new DialogGetPic.ClickCallBack() {
                @Override
                public void optionOne() {
                    // 拍照
                    getImageHandler.getPicFromCamera();
                }

                @Override
                public void optionTwo() {
                    // 打开相册
                    getImageHandler.getPicFromAlbum();
                }

            });
        }
        mEditHead.showDialog();
    }

    /**
     * 把性别文字转换成性别码，无法识别时返回 -1
     */
    private Integer gender2byte(String sex) {
        // -1 marks an unrecognised label, and updateGender skips the request in that case.
        Integer sexbyte = -1;
        if (getString(R.string.edit_male).equals(sex)) {
            sexbyte = MAN; // 男
        } else if (getString(R.string.edit_female).equals(sex)) {
            sexbyte = WOMAN; // 女
        }
        return sexbyte;
    }


    /**
     * 获取已保存的裁剪后图片文件
     */
    private File getSavedCropPhoto(Bundle savedInstanceState) {
        // A fresh start has no bundle, so there is nothing to restore.
        if (savedInstanceState == null) {
            return null;
        }
        return (File) savedInstanceState.getSerializable("cropPhoto");
    }

    /**
     * 获取已保存的图片
     */
    private File getSavedPhoto(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return null;
        }
        return (File) savedInstanceState.getSerializable("photo");
    }

    /**
     * 显示个人描述
     */
    private void inflateDescription(String descriptionStr) {
        // A null or empty description leaves the current text unchanged. For a 20-char
        // description, the first 12 chars (TEXT_LIMIT - 3) are kept and ". . ." is appended,
        // giving 17 chars; a 15-char one is shown whole.
        if (!TextUtils.isEmpty(descriptionStr)) {
            char[] descriptionArray = descriptionStr.toCharArray();
            if (descriptionArray.length > TEXT_LIMIT) {
                descriptionStr = descriptionStr.substring(0, TEXT_LIMIT - 3);
                descriptionStr = descriptionStr + ". . .";
                description.setText(descriptionStr);
            } else {
                description.setText(descriptionStr);
            }
        }
    }

    /**
     * 显示身高信息
     */
    private void inflateHeight() {
        // The suffix is added only if absent: "175" shows as "175cm" and "175cm" stays as is. An
        // empty height leaves the row unchanged.
        if (!TextUtils.isEmpty(user.getHeight())) {

            if (user.getHeight().contains(HEIGHT_SUFFIX)) {
                mHeightTv.setText(user.getHeight());
            } else {
                mHeightTv.setText(user.getHeight() + HEIGHT_SUFFIX);
            }

        }
    }

    /**
     * 显示用户基本信息
     */
    private void inflateInfo() {
        // With no user, every row keeps its layout default.
        if (null != user) {
            GlideUtil.displayAvatar(user.getAvatar(), mHeadImage);       // 显示头像
            inflateNic();           // 显示姓名
            showGender(user.getSex());      // 显示性别
            if (!TextUtils.isEmpty(user.getBirthday())) {
                birthday.setText(user.getBirthday());
            } else {
                birthday.setText(getString(R.string.edit_data_not));
            }
            if (!TextUtils.isEmpty(user.getHometown())) {
                hometown.setText(user.getHometown());
            } else {
                hometown.setText(getString(R.string.edit_data_not));
            }
            inflateHeight();
            inflateWeight();
            inflatePosition();
            inflateJerseyNo();
            inflateDescription(user.getDescription());// 显示描述
        }
    }

    /**
     * 显示号码
     */
    private void inflateJerseyNo() {
        // An empty jersey number leaves the row unchanged; otherwise the localized suffix string
        // is appended.
        if (!TextUtils.isEmpty(user.getJerseyNo())) {
            mShirtNumTv.setText(user.getJerseyNo() + getString(R.string.edit_data_shirtNum_suffix));
        }
    }

    /**
     * 显示昵称
     */
    private void inflateNic() {
        // Only null falls back to the placeholder; an empty nickname is shown as empty text.
        if (user.getNickName() != null) {
            nicName.setText(user.getNickName());
        } else {
            nicName.setText(getString(R.string.edit_your_nic));
        }
    }

    /**
     * 显示场上位置信息
     * <p>
     * 初始化显示的数据支持多选，后台选的数据放回来是以“，”隔开，所以使用的时候需要换成/
     */
    private void inflatePosition() {
        if (!TextUtils.isEmpty(user.getPosition())) {
            // replaceAll takes a regex, but "," has no special meaning there, so "A,B,C" becomes
            // "A/B/C".
            String text = user.getPosition().replaceAll(COMMA, SLASH);
            mLoacationTv.setText(text);
        }
    }

    /**
     * 显示体重
     */
    private void inflateWeight() {
        // Same rule as height: "70" shows as "70kg" and "70kg" stays unchanged.
        if (!TextUtils.isEmpty(user.getWeight())) {
            if (user.getWeight().contains(WEIGHT_SUFFIX)) {
                mWeightTv.setText(user.getWeight());
            } else {
                mWeightTv.setText(user.getWeight() + WEIGHT_SUFFIX);
            }
        }
    }

    /**
     * 初始化Views
     */
    private void initView(Bundle savedInstanceState) {

        headRL = (RelativeLayout) findViewById(R.id.head_rl);
        nicRL = (RelativeLayout) findViewById(R.id.nicName_rl);
        genderRL = (RelativeLayout) findViewById(R.id.gender_rl);
        birthdayRL = (RelativeLayout) findViewById(R.id.birthday_rl);
        hometownRL = (RelativeLayout) findViewById(R.id.hometown_rl);
        descriptionRL = (RelativeLayout) findViewById(R.id.description_rl);
        mMycodeRL = (RelativeLayout) findViewById(R.id.my_code_rl);

        mLocationRL = (RelativeLayout) findViewById(R.id.location_rl);
        mShirtNumRL = (RelativeLayout) findViewById(R.id.shirt_num_rl);
        mHeightRL = (RelativeLayout) findViewById(R.id.height_rl);
        mWeighRL = (RelativeLayout) findViewById(R.id.weigh_rl);

        mHeadImage = (CircleImageView) findViewById(R.id.head);
        nicName = (TextView) findViewById(R.id.nicName);
        birthday = (TextView) findViewById(R.id.birthday);
        gender = (TextView) findViewById(R.id.gender);
        hometown = (TextView) findViewById(R.id.hometown);
        description = (TextView) findViewById(R.id.description);
        mLoacationTv = (TextView) findViewById(R.id.location);
        mShirtNumTv = (TextView) findViewById(R.id.shirt_num);
        mHeightTv = (TextView) findViewById(R.id.height);
        mWeightTv = (TextView) findViewById(R.id.weigh);

        // Every row sends its clicks to onClick, which dispatches on the view id.
        headRL.setOnClickListener(this);
        nicRL.setOnClickListener(this);
        genderRL.setOnClickListener(this);
        birthdayRL.setOnClickListener(this);
        hometownRL.setOnClickListener(this);
        descriptionRL.setOnClickListener(this);
        mMycodeRL.setOnClickListener(this);

        mLocationRL.setOnClickListener(this);
        mShirtNumRL.setOnClickListener(this);
        mHeightRL.setOnClickListener(this);
        mWeighRL.setOnClickListener(this);

        // The handler is bound to this activity and reports images back through handleBitmap and
        // handleUri.
        getImageHandler = new GetImageHandler(this);
        getImageHandler.setHandleListener(this);

        getImageHandler.setClip(true);

        // Restores the camera and crop files kept by saveInstanceState, so an image result that
        // arrives after the activity was recreated can still find its files.
        File photo = getSavedPhoto(savedInstanceState);
        if (photo != null) {
            getImageHandler.setPhoto(photo);
        }

        File cropPhoto = getSavedCropPhoto(savedInstanceState);
        if (cropPhoto != null) {
            getImageHandler.setCropFile(cropPhoto);
        }
    }

    /**
     * 保存当前状态下，打开照相机或相册时选择好的图片或裁剪好的图片
     */
    private void saveInstanceState(Bundle outState) {
        // Only non-null files are stored, under the same keys getSavedPhoto and getSavedCropPhoto
        // read.
        if (getImageHandler != null) {
            File photo = getImageHandler.getPhoto();
            File cropPhoto = getImageHandler.getCropFile();
            if (photo != null) {
                outState.putSerializable("photo", photo);
            }
            if (cropPhoto != null) {
                outState.putSerializable("cropPhoto", cropPhoto);
            }
        }
    }

    @Override
    public void handleBitmap(Bitmap bitmap) {
        // 完整图片原图，不处理
    }

    @Override
    public void handleUri(final String uri) {

        // A null path means no image, so nothing is uploaded.
        if (null == uri) {
            return;
        }

        // The file is decoded on a worker thread. showLoading is posted to the UI thread, and the
        // upload starts from the worker. If decoding fails, no loading is shown and nothing is
        // sent.
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(uri);
                if (null != bitmap) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading();
                        }
                    });
                    upLoadImage(bitmap);
                }
            }
        });
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText(getString(R.string.edit_data_title));
    }

    @Override
    protected void initViewModel() {
        // The view model is created once, but the user is re-read and the rows redrawn on every
        // call.
        if (mViewModel == null) {
            mViewModel = new EditUserDataViewModel(this);
        }
        user = SocialContext.getInstance().getCurrentUser();
        inflateInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored for every request, including camera and album.
        if (resultCode == RESULT_CANCELED) {
            // 取消选择图片
        } else {
            // The rows refreshed below read from this freshly fetched user.
            user = SocialContext.getInstance().getCurrentUser();
            switch (requestCode) {
                case EDIT_NIC:
                    inflateNic();
                    break;
                case EDIT_DESC:
                    inflateDescription(user.getDescription());
                    break;
                case EDIT_LOCATION:
                    inflatePosition();
                    break;
                case EDIT_SHIRT_NUMBER:
                    inflateJerseyNo();
                    break;
                case REQUEST_REGION:
                    // Only the city extra is used; the region is built with city alone and sent as
                    // the new hometown.
                    City city = data.getParcelableExtra("city");
                    FullRegion region = new FullRegion(null, city, null);
                    updateRegion(region);
                    break;
                default:
                    // Request codes not listed above belong to the image handler, which ends in
                    // handleUri for a picked image.
                    getImageHandler.handleActivityResult(requestCode, resultCode, data);

                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        // super.onClick still runs, but with no user or a visitor id, none of the edit actions
        // open.
        if (user == null || BaseUser.isVisitor(user.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.head_rl:// 修改头像
                editHeadImage();
                break;
            case R.id.nicName_rl:
                Intent intent_nic = new Intent(this, EditUserNicActivity.class);
                intent_nic.putExtra(NIC_NAME_KEY, user.getNickName());
                startActivityForResult(intent_nic, EDIT_NIC);
                break;
            case R.id.gender_rl: // 显示性别选择框
                editGender();
                break;
            case R.id.birthday_rl:// 修改生日
                // The picker starts from the birthday text currently shown.
                final DateTimePickerDialogUtil util = new DateTimePickerDialogUtil(birthday.getText().toString(),
                        this);
                util.dateTimePicKDialog(birthday);
                util.setOnDateSetCallBack(new DateTimePickerDialogUtil.DateSetCallBack() {
                    @Override
                    public void set() {
                        // The picked date is saved as pending. The birthday text is set again on
                        // success in case TASK_EDIT_BIRTHDAY.
                        birthdayStr = util.getDateTime();
                        updateBirthday();
                    }
                });
                break;
            case R.id.hometown_rl: // 选择故乡
                showSelectHometown();
                break;
            case R.id.my_code_rl://我的码
                MyCodeActivity.startActivity(this);
                break;
            case R.id.location_rl:
                // 选择位置
                String position = user.getPosition();
                // 0 is sent when the user has no position; otherwise the position string is
                // converted to its code.
                int position_code = 0;
                if (!TextUtils.isEmpty(position)) {
                    position_code = ConvertUtil.getGamePositionValue(this, position);
                }
                // The result returns with request code EDIT_LOCATION and refreshes the position
                // row.
                PBNavigator.getInstance().goSelectGamePosition(this, SelectGamePositionActivity.REQUEST_LOCATION, position_code, EDIT_LOCATION);
                break;
            case R.id.shirt_num_rl:
                // 选择球衣号码
                Intent intent = new Intent(this, SelectShirtNumActivity.class);
                // Opens the jersey picker in edit mode with the current number preselected.
                intent.putExtra("type", SelectShirtNumActivity.EDIT_NUMBER);
                intent.putExtra("number", user.getJerseyNo());
                startActivityForResult(intent, EDIT_SHIRT_NUMBER);
                break;
            case R.id.height_rl:
                showSelectHeight();
                break;
            case R.id.weigh_rl:
                showSelectWeight();
                break;
            case R.id.description_rl:
                Intent intent_desc = new Intent(this, EditUserDescriptionActivity.class);
                intent_desc.putExtra(DESCRIPTION_KEY, user.getDescription());
                startActivityForResult(intent_desc, EDIT_DESC);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit);
        initView(savedInstanceState);
        initViewModel();

        // Camera permission is requested at startup only when it is not already granted, using
        // request code 2.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onExecuteFail(int type, Throwable error) {
        // Loading is cleared for every failure, whatever its type.
        hideLoading();
        // Loading is hidden first. A TASK_TYPE_USER failure then sends the user to login and logs
        // out instead of showing the error.
        if (TASK_TYPE_USER == type) {// 同步保存数据失败 该操作为原用户退出登录，新用户再次登录
            Log.e(TAG, "onExecuteFail:" + "登录用户缓存数据更新保存失败");
            SocialNavigator.getInstance().goLogin(this, true);
            RuntimeContext.getInstance().logout(this, true);
        } else {
            showError(error);
        }
    }

    @Override
    public void onExecuteSuccess(int type, Object... args) {
        // Each case commits the pending field set when its request was sent. A type with no case
        // still falls through to updateUser.
        switch (type) {
            case TASK_EDIT_BIRTHDAY:
                user.setBirthday(birthdayStr);
                birthday.setText(birthdayStr);
                break;
            case TASK_EDIT_GENDER:
                // The label is converted again here, so the stored code matches what updateGender
                // sent.
                user.setSex(gender2byte(genderStr));
                gender.setText(genderStr);
                break;
            case TASK_EDIT_HEAD:
                // mAvaterStr holds the URL returned by the upload, not a local path.
                user.setAvatar(mAvaterStr);
                GlideUtil.displayAvatar(user.getAvatar(), mHeadImage);
                break;
            case TASK_EDIT_HOMETOWN:
                user.setHometown(hometownStr);
                hometown.setText(hometownStr);
                break;
            // This returns early, so a TASK_TYPE_USER success only hides loading and skips
            // updateUser.
            case TASK_TYPE_USER://同步用户数据
                hideLoading();
                return;

            case TASK_EDIT_HEIGH:
                user.setHeight(heightStr);
                // The inflate helpers re-apply the unit suffix to the committed value.
                inflateHeight();
                break;
            case TASK_EDIT_WEIGH:
                user.setWeight(weightStr);
                inflateWeight();
                break;
        }
        // Runs after every success except TASK_TYPE_USER, which returns early.
        SocialContext.getInstance().updateUser();//更新单例中的User对象
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStartExecuting(int type) {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 显示性别
     */
    public void showGender(Integer sex) {
        // A null or unrecognised code leaves the gender text unchanged.
        if (MAN == sex) {
            gender.setText(getString(R.string.edit_male));
        } else if (WOMAN == sex) {
            gender.setText(getString(R.string.edit_female));
        }
    }

    public void showSelectHeight() {
        PickerProvider provider = new PickerProvider();
        // The picker opens on the user's current height string.
        provider.showSelectHeight(this, user.getHeight(), new PickerProvider.SelectedCallBack() {
            @Override
            public void select(String value) {
                ModifyUserParam param = new ModifyUserParam();
                param.setHeight(value);
                // Stored for case TASK_EDIT_HEIGH, which applies it to the user after the server
                // accepts it.
                heightStr = value;
                showLoading();
                mViewModel.editInfo(param, TASK_EDIT_HEIGH);
            }
        });
    }

    public void showSelectHometown() {
        // Parsed once; afterwards updateRegion supplies the cached value.
        if (mHomeTown == null) {
            mHomeTown = ConvertUtil.convertRegion(user.getHometown());
        }
        FullRegion currentUserRegion = ConvertUtil.getLocatedRegion();

        // Passes the current hometown city and the located city, each null when unknown.
        SelectRegionActivity.start(this, REQUEST_REGION, mHomeTown == null ? null : mHomeTown.cityName,
                currentUserRegion == null ? null : currentUserRegion.cityName, false);
    }

    public void showSelectWeight() {
        PickerProvider provider = new PickerProvider();
        // The picker opens on the user's current weight string.
        provider.showSelectWeight(this, user.getWeight(), new PickerProvider.SelectedCallBack() {
            @Override
            public void select(String value) {
                ModifyUserParam param = new ModifyUserParam();
                param.setWeight(value);
                // Stored for case TASK_EDIT_WEIGH, which applies it to the user after the server
                // accepts it.
                weightStr = value;
                showLoading();
                mViewModel.editInfo(param, TASK_EDIT_WEIGH);
            }
        });
    }

    public void upLoadImage(Bitmap bitmap) {
        // On failure a toast is shown and loading is cleared. On success obs[0] is taken as the
        // uploaded avatar URL.
        UploadImageUtil.uploadAvatar(bitmap, new UploadImageUtil.UploadImageCallBack() {
            @Override
            public void failed() {
                showToast(getString(R.string.edit_headImg_upload_failed));
                hideLoading();
            }

            @Override
            public void success(Object... obs) {
                mAvaterStr = (String) obs[0];
                //后台服务器返回的是头像地址，需要保存头像到用户数据库档
                ThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ModifyUserParam param = new ModifyUserParam();
                        param.setAvatar(mAvaterStr);
                        mViewModel.editInfo(param, TASK_EDIT_HEAD);
                    }
                });
            }
        });

    }

    /**
     * 保存生日
     */
    public void updateBirthday() {
        // birthdayStr must already hold the picked date; the set callback assigns it just before
        // calling here.
        ModifyUserParam param = new ModifyUserParam();
        param.setBirthday(birthdayStr);
        showLoading();
        mViewModel.editInfo(param, TASK_EDIT_BIRTHDAY);
    }

    /**
     * 保存性别
     */
    public void updateGender(String gender) {
        // Unlike the other editors, this sends the request without showing loading, and sends
        // nothing for a -1 code.
        Integer genderByte = gender2byte(gender);
        if (-1 != genderByte) {
            ModifyUserParam param = new ModifyUserParam();
            param.setSex(genderByte);
            mViewModel.editInfo(param, TASK_EDIT_GENDER);
        }
    }

    protected void updateRegion(FullRegion region) {
        // The region is cached before the request, so reopening the selector shows it even before
        // the server accepts it.
        mHomeTown = region;
        ModifyUserParam param = new ModifyUserParam();
        String content = ConvertUtil.getRegionString(region);
        param.setHometown(content);
        // A null region sends a null area code; hometownStr waits for TASK_EDIT_HOMETOWN to be
        // committed.
        param.setAreaCode(region == null ? null : region.cityCode);
        hometownStr = content;
        showLoading();
        mViewModel.editInfo(param, TASK_EDIT_HOMETOWN);
    }
}
