/*
 * Collects the avatar and nickname needed after first sign-in and saves them to the user profile.
 * The avatar starts from the "avatar" intent extra and is replaced by the path GetImageHandler
 * returns from the camera or album. On next, commit checks the inputs. A local image path is
 * decoded and uploaded first, and the returned avatar string goes to doCommit; any other value
 * goes to doCommit unchanged. doCommit sends the nickname, the avatar and, when known, the last
 * location's city and coordinates, then updates the cached user and opens game position selection;
 * pending camera and crop files are kept in the saved state across recreation.
 */
package com.pelvovio.presentation.view.activity.login;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dortera.transo.ThreadExecutor;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.widget.DialogGetPic;
import com.pelvovio.presentation.viewmodel.EditUserDataViewModel;
import com.pelvovio.utils.UploadImageUtil;
import com.branebex.bean.FullRegion;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.ModifyUserParam;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.location.DLocation;
import com.torletor.location.LocationService;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.handler.GetImageHandler;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.glide.GlideUtil;

import java.io.File;

public class PerfectInfoActivity extends ActionBarActivityBase implements EditUserDataViewModel.EditUserDataObesever,GetImageHandler.HandleListener, GetImageHandler.Starter {

    private ImageView mAvatar;
    private EditText mInput;
    /**
     * Current avatar: the intent value, a local picked or cropped path, or null. commit handles
     * local paths and other values differently.
     */
    private String mAvatarStr;
    private Button mNext;
    /**
     * Nickname; commit copies the field text here before doCommit reads it.
     */
    private String mNicStr;
    private DialogGetPic mEditHead;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUEST_CODE = 1011;
    /**
     * Created in onCreate; it receives activity results and returns picked images through
     * handleUri.
     */
    private GetImageHandler getImageHandler;

    /**
     * Either extra may be null: a null avatar keeps the default image, and a null nickname leaves
     * the input empty.
     */
    public static void startActivity(Context context,String avatar,String nickName){
        Intent intent = new Intent(context,PerfectInfoActivity.class);
        intent.putExtra("avatar",avatar);
        intent.putExtra("nickName",nickName);
        context.startActivity(intent);
    }

    @Nullable
    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefect_info);
        Intent intent = getIntent();
        mAvatarStr = intent.getStringExtra("avatar");
        mNicStr = intent.getStringExtra("nickName");
        mAvatar = (ImageView) findViewById(R.id.avatar);
        mInput = (EditText) findViewById(R.id.nic_input);
        mNext = (Button) findViewById(R.id.next_btn);
        mAvatar.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mNext.setEnabled(true);
        // The default image is shown first and is replaced only when an avatar string was passed.
        mAvatar.setImageResource(R.drawable.ic_default_avatar);
        if(mAvatarStr != null){
            GlideUtil.displayAvatar(mAvatarStr,mAvatar );
        }
        mInput.setText(mNicStr);
        getImageHandler = new GetImageHandler(this);
        getImageHandler.setHandleListener(this);
        getImageHandler.setClip(true);
    }


    @Override
    public void onBackPressed() {
        // Backing out of this screen calls RuntimeContext.exit before the default back handling.
        RuntimeContext.getInstance().exit();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.next_btn:
                commit();
                break;
            case R.id.avatar:
                editHeadImage();
                break;
            default:
                break;
        }
    }

    /**
     * Stops with a toast when no avatar is set or the nickname is shorter than 2 characters; for
     * example "A" fails and "Al" passes. Otherwise it shows loading, and every later path hides it
     * again.
     */
    private void commit() {
        final String avatar = mAvatarStr;
        if(TextUtils.isEmpty(avatar)){
            showToast(getString(R.string.prefect_info_avatar_first));
            return;
        }
        String nic = mInput.getText().toString();
        if(nic.length() < 2){
            showToast(getString(R.string.edit_not_input_nic));
            return;
        }
        showLoading();
        mNicStr = nic;
        // A local file is decoded off the UI thread and then uploaded; a file that does not decode
        // ends loading with a toast on the UI thread.
        if(DataUtils.isLocalPath(avatar)) {
            ThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = BitmapFactory.decodeFile(avatar);
                    if (bitmap != null) {
                        upLoadImage(bitmap);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showToast("图片资源出错");
                            }
                        });
                    }
                }
            });
        }else {
            // A non-local avatar, such as the one from the intent, is sent as is without
            // uploading.
            doCommit(avatar);
        }
    }
    /**
     * Builds the picker dialog once and reuses it. Option one opens the camera only when
     * permission is already granted; otherwise a request goes out, a toast is shown, and the
     * camera opens later from onRequestPermissionsResult.
     */
    private void editHeadImage(){
        if (mEditHead == null){
            mEditHead = new DialogGetPic(this);
            mEditHead.setClickCallBack(new DialogGetPic.ClickCallBack() {
                @Override
                public void optionOne() {
                    if (getCameraPermission()){
                        getImageHandler.getPicFromCamera();
                    }else {
                        showToast(getString(R.string.scan_no_can));
                    }
                }

                @Override
                public void optionTwo() {
                    getImageHandler.getPicFromAlbum();
                }
            });
        }
        mEditHead.showDialog();
    }

    /**
     * Returns true only when CAMERA is already granted. If it is not, this asks for it under
     * CAMERA_REQUEST_CODE and returns false at once, since the answer arrives asynchronously.
     */
    private boolean getCameraPermission(){
        int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (checkPermission != PackageManager.PERMISSION_GRANTED){
            //未允许启用相机权限
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},CAMERA_REQUEST_CODE);
        }else {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards camera, album and crop results; a finished pick comes back through handleUri.
        getImageHandler.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case CAMERA_REQUEST_CODE:
                // Opens the camera only when the single requested permission was granted. A
                // denial, or an empty result (which happens when the request is interrupted),
                // shows the settings dialog.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许开启相机
                    getImageHandler.getPicFromCamera();
                }else {
                    showMissingPermissionDialog();
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the handler's photo and crop files so that a pick in progress survives recreation
        // while the camera or cropper is in front.
        saveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Both lookups return null when nothing was saved, and each file is restored into the
        // handler only when present.
        File photo = getSavedPhoto(savedInstanceState);
        File cropPhoto = getSavedCropPhoto(savedInstanceState);
        if (photo != null){
            getImageHandler.setPhoto(photo);
        }
        if (cropPhoto != null){
            getImageHandler.setCropFile(cropPhoto);
            // The crop file is created empty when the crop starts; only a written one is the avatar.
            if (cropPhoto.length() > 0){
                mAvatarStr = cropPhoto.getAbsolutePath();
            }
            // decodeFile yields null for an empty crop file, so in that case showAvatar leaves the
            // current image.
            showAvatar(getImageHandler.getCropFile().getAbsolutePath());
        }
    }
    private File getSavedPhoto(Bundle savedInstanceState){
        if (savedInstanceState == null){
            return null;
        }
        return (File) savedInstanceState.getSerializable("photo");
    }
    private File getSavedCropPhoto(Bundle savedInstanceState){
        if (savedInstanceState == null){
            return null;
        }
        return (File) savedInstanceState.getSerializable("cropPhoto");
    }
    /**
     * Writes only non-null files, under the keys that the getSaved methods read back.
     */
    private void  saveInstanceState(Bundle outState){
        if (getImageHandler != null){
            File photo = getImageHandler.getPhoto();
            File cropPhoto = getImageHandler.getCropFile();
            if (photo != null){
                outState.putSerializable("photo",photo);
            }
            if (cropPhoto != null){
                outState.putSerializable("cropPhoto",cropPhoto);
            }
        }
    }

    /**
     *  显示没有相机权限的提示框
     */
    public void showMissingPermissionDialog() {
        // Builds a non-cancelable dialog: cancel just closes it, and the positive button opens the
        // app's system settings page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text_missing_camera_permission);
        // 拒绝
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.setCancelable(false);
        builder.show();

    }

    /**
     *  启动应用的设置
     *
     */
    public void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * On success, the first callback value is read as the uploaded avatar string and used for the
     * profile update; on failure, loading ends with a toast.
     */
    public void upLoadImage(Bitmap bitmap){
        UploadImageUtil.uploadAvatar(bitmap, new UploadImageUtil.UploadImageCallBack() {
            @Override
            public void failed() {
                showToast(getString(R.string.edit_headImg_upload_failed));
                hideLoading();
            }

            @Override
            public void success(Object... val) {
                String avatar = (String) val[0];
                doCommit(avatar);
            }
        });
    }

    /**
     * Location data is optional. Without a last location only the id, nickname and avatar are
     * sent, and a location with no matching region still sends its coordinates.
     */
    public void doCommit(final String avatar) {
        ModifyUserParam param = new ModifyUserParam();
        param.setUserId(SocialContext.getInstance().getCurrentUserId());
        param.setNickName(mNicStr);
        param.setAvatar(avatar);
        DLocation dLocation = LocationService.getInstance().getLastLocation();
        if(dLocation != null){
            FullRegion fullRegion = ConvertUtil.getLocatedRegion(dLocation);
            if(fullRegion != null){
                param.setHometown(fullRegion.cityName);
                param.setAreaCode(fullRegion.cityCode);
            }
            param.setLongLat(DataUtils.getLongLat(dLocation));
        }
        SocialHttpGate.getInstance().editUserInfo(param, new ICallback<Integer>() {
            @Override
            public void onFail(Throwable e) {
                showError(e);
                hideLoading();
            }

            // Writes the saved avatar and nickname into the cached current user, then opens game
            // position selection in first-login mode and closes this screen.
            @Override
            public void onSuccess(Integer statusCode) {
                User user = SocialContext.getInstance().getCurrentUser();
                user.setAvatar(avatar);
                user.setNickName(mNicStr);
                SocialContext.getInstance().updateUser(user, null);
                hideLoading();
                PBNavigator.getInstance().goSelectGamePosition(PerfectInfoActivity.this,SelectGamePositionActivity.FIRST_LOGIN,0,0);
                finish();
            }
        });
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    /**
     * Left empty; this screen takes images by path through handleUri.
     */
    @Override
    public void handleBitmap(Bitmap bitmap) {
    }

    /**
     * A null path is ignored and the previous avatar is kept; otherwise the path becomes the
     * avatar that commit uses, and it is shown.
     */
    @Override
    public void handleUri(String picPath) {
        if(picPath != null) {
            mAvatarStr = picPath;
            showAvatar(picPath);
        }
    }

    /**
     * Decodes on a worker thread and sets the image on the UI thread; a file that fails to decode
     * changes nothing.
     */
    private void showAvatar(final String path){
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapFactory.decodeFile(path);
                if(bitmap != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAvatar.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }
}
