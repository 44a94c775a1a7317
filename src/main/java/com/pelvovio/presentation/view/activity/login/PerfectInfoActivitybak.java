/*
 * Lets a newly signed-in user set an avatar and nickname, submits both, then moves on to position
 * selection. The avatar comes from the avatar extra, which is already a network path, or from a
 * camera or album pick through GetImageHandler, decoded on a worker thread for the preview. Bit
 * flags in stats gate Next, which proceeds only once the avatar bit is set. A cropped local file
 * is uploaded first so its returned path fills netAvatarPath; otherwise the extra's path is
 * reused. uploadNic then sends the nickname, avatar path and optional location through
 * EditUserDataViewModel.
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
import com.torletor.location.DLocation;
import com.torletor.location.LocationService;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.handler.GetImageHandler;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.glide.GlideUtil;

import java.io.File;

/**
 * Acts as its own view-model observer and as the image handler's listener and starter, so results
 * from EditUserDataViewModel and GetImageHandler all come back to this activity.
 */
public class PerfectInfoActivitybak extends ActionBarActivity implements EditUserDataViewModel.EditUserDataObesever, GetImageHandler.HandleListener, GetImageHandler.Starter {

    /**
     * Separate bits let both states share stats: avatar alone gives 1, nickname alone 2, both 3.
     * Bits are only ever ORed in, never cleared.
     */
    private final int FINISH_AVATAR = 1;
    private final int FINISH_NIC = 1 << 1;

    private ImageView mAvatar;
    private EditText mInput;
    private Button mNext;
    private DialogGetPic mEditHead;

    /**
     * Values from the intent extras; a null avatar leaves the avatar bit unset, so Next asks for
     * an avatar first.
     */
    private String mAvatarStr, mNicStr;

    /**
     * The avatar bit is set by a non-null avatar extra or a successfully decoded local image. The
     * nickname bit is set only when the server accepts the edit (TASK_EDIT_NIC).
     */
    private int stats = 0;

    private EditUserDataViewModel mViewModel;

    private GetImageHandler getImageHandler;

    /**
     * Network avatar path sent by uploadNic: either the upload result from upLoadImage or
     * mAvatarStr when no cropped file exists.
     */
    private String netAvatarPath;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; only
     * its identity matters.
     */
    private static final int CAMERA_REQUEST_CODE = 0x3f3;

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText(getString(R.string.prefect_info_title));
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void initViewModel() {
        if (mViewModel == null) {
            mViewModel = new EditUserDataViewModel(this);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefect_info);

        // Extras are read before initView because it uses mAvatarStr to set the avatar bit and the
        // preview.
        Intent intent = getIntent();
        mAvatarStr = intent.getStringExtra("avatar");
        mNicStr = intent.getStringExtra("nickName");

        initView();
        initViewModel();
    }

    protected void initView() {
        mAvatar = (ImageView) findViewById(R.id.avatar);
        mInput = (EditText) findViewById(R.id.nic_input);
        mNext = (Button) findViewById(R.id.next_btn);

        mAvatar.setOnClickListener(this);
        mNext.setOnClickListener(this);

        mNext.setEnabled(true);

        mAvatar.setImageResource(R.drawable.ic_default_avatar);

        // Only a null check: any non-null extra, even an empty one, sets the avatar bit and
        // replaces the default image.
        if (mAvatarStr != null) {
            stats = stats | FINISH_AVATAR;
            GlideUtil.displayAvatar(mAvatarStr, mAvatar);
        }

        mInput.setText(mNicStr);

        // The handler gets this activity as starter and listener; picked file paths come back
        // through handleUri, and onClick later reads getCropFile from it.
        getImageHandler = new GetImageHandler(this);
        getImageHandler.setHandleListener(this);
        getImageHandler.setClip(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                editHeadImage();
                break;
            case R.id.next_btn:
                // The avatar bit is checked first; without it only a toast is shown and nothing is
                // sent.
                if ((stats & FINISH_AVATAR) == FINISH_AVATAR) {

                    // Length is counted in UTF-16 chars, so a one-character nickname such as a is
                    // rejected and Next stays enabled.
                    if (mInput.getText().toString().length() < 2) {
                        showToast(getString(R.string.edit_not_input_nic));
                        break;
                    }

                    // && binds tighter than ||, so this reads as a non-empty avatar extra, or a
                    // handler with a crop file. With an empty extra and no crop file neither
                    // branch runs and the click does nothing.
                    if (!TextUtils.isEmpty(mAvatarStr) || getImageHandler != null && getImageHandler.getCropFile() != null) {

                        // Next stays disabled and loading stays shown until the request ends; the
                        // decode-failure, upload-failure and onExecuteFail paths each re-enable
                        // it.
                        mNext.setEnabled(false);
                        showLoading();
                        //  如果选择剪切图片的话,那么就要把本地图片上传,再获取网络路径,
                        // 如果没有选择任何图片,直接上传当前图片的网络路径,
                        // 有可能是默认图片的网络路径

                        if (getImageHandler.getCropFile() != null) {

                            // Decoding runs on ThreadExecutor so file IO stays off the UI thread;
                            // upLoadImage is then called from that worker thread.
                            ThreadExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    final Bitmap bitmap = BitmapFactory.decodeFile(getImageHandler.getCropFile().getAbsolutePath());

                                    if (bitmap != null) {
                                        upLoadImage(bitmap);
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideLoading();
                                                mNext.setEnabled(true);
                                                showToast("图片资源出错");
                                            }
                                        });
                                    }
                                }
                            });

                        } else {
                            netAvatarPath = mAvatarStr;
                            uploadNic();
                        }

                    }
                } else {
                    showToast(getString(R.string.prefect_info_avatar_first));
                }
                break;
        }
    }

    /**
     * The dialog is built once and reused on later taps; option one opens the camera and option
     * two the album, both through the handler.
     */
    private void editHeadImage() {
        if (mEditHead == null) {
            mEditHead = new DialogGetPic(this);
            // 点击回调
            mEditHead.setClickCallBack(new DialogGetPic.ClickCallBack() {
                @Override
                public void optionOne() {
                    // When the permission is missing, the request has already been started and a
                    // toast is shown; the camera then opens from onRequestPermissionsResult if
                    // access is granted.
                    if (getCameraPermission()) {
                        getImageHandler.getPicFromCamera();
                    } else {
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
     * Returns true only if CAMERA is already granted; otherwise it fires the permission request as
     * a side effect and returns false.
     */
    private boolean getCameraPermission() {
        //判断是否有相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //申请相机权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_REQUEST_CODE) {
            // Exactly one granted result opens the camera; a denial or an empty result array, as
            // from a cancelled request, shows the settings dialog.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImageHandler.getPicFromCamera();
            } else {
                showMissingPermissionDialog();
            }
        }
    }

    @Override
    public void onExecuteSuccess(int code, Object... objects) {
        switch (code) {
            // TASK_EDIT_NIC is the code passed to editInfo in uploadNic. Loading stays visible here
            // until TASK_TYPE_USER arrives.
            case TASK_EDIT_NIC:
                stats = stats | FINISH_NIC;
                String nic = "" + mInput.getText();

                // The avatar bit was needed to reach uploadNic and is never cleared, so after the
                // line above both bits are set. The current user then gets the sent avatar path
                // and the field's current text.
                if ((stats & FINISH_AVATAR) == FINISH_AVATAR && (stats & FINISH_NIC) == FINISH_NIC) {
                    User user = SocialContext.getInstance().getCurrentUser();
                    user.setAvatar(netAvatarPath);
                    user.setNickName(nic);
                    SocialContext.getInstance().updateUser();
                }
                break;

            // TASK_TYPE_USER ends the flow: the screen is replaced by position selection and
            // closed.
            case TASK_TYPE_USER:
                hideLoading();
                PBNavigator.getInstance().goSelectGamePosition(this, SelectGamePositionActivity.FIRST_LOGIN, 0, 0);
                finish();
                break;
        }
    }

    @Override
    public void onStartExecuting(int code) {

    }

    @Override
    public void onExecuteFail(int code, Throwable exception) {

        // Any failing task, whatever its code, hides loading and gives Next back so the user can
        // retry.
        hideLoading();
        mNext.setEnabled(true);
        showError(exception);
    }

    @Override
    public void handleUri(final String filePath) {
        if (filePath != null) {
            showAvatar(filePath);
        }
    }

    /**
     * 展示头像
     *
     * @param path 图片本地加载路径
     */
    private void showAvatar(final String path) {

        // Decodes off the UI thread; only a successful decode updates the preview and sets the
        // avatar bit, so an unreadable file leaves both unchanged.
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapFactory.decodeFile(path);

                if (bitmap != null) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAvatar.setImageBitmap(bitmap);
                            stats = stats | FINISH_AVATAR;
                        }
                    });

                }
            }
        });
    }


    /**
     * No action here; this screen loads the image from the path passed to handleUri.
     */
    @Override
    public void handleBitmap(Bitmap bitmap) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the handler finish the camera, album or crop requests it
        // started.
        getImageHandler.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys must match those written in saveInstanceState; stats itself isn't saved, so
        // showAvatar below sets the avatar bit again along with the preview.
        File photo = getSavedPhoto(savedInstanceState);
        File cropPhoto = getSavedCropPhoto(savedInstanceState);

        if (photo != null) {
            getImageHandler.setPhoto(photo);
        }

        if (cropPhoto != null) {
            getImageHandler.setCropFile(cropPhoto);

            showAvatar(getImageHandler.getCropFile().getAbsolutePath());
        }

    }

    /**
     * A null bundle or a missing key yields null, so the caller skips restoring.
     */
    private File getSavedPhoto(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return null;
        }

        return (File) savedInstanceState.getSerializable("photo");
    }


    private File getSavedCropPhoto(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return null;
        }

        return (File) savedInstanceState.getSerializable("cropPhoto");
    }

    /**
     * Only non-null files are written, so absent keys read back as null in onRestoreInstanceState.
     */
    private void saveInstanceState(Bundle outState) {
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

    /**
     * The extra keys must match those read in onCreate; a null avatar leaves the avatar bit unset.
     */
    public static void startActivity(Context context, String avatar, String nickName) {
        Intent intent = new Intent(context, PerfectInfoActivitybak.class);
        intent.putExtra("avatar", avatar);
        intent.putExtra("nickName", nickName);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // 按返回键将栈清空
        RuntimeContext.getInstance().exit();
    }

    /**
     * The dialog can't be cancelled, so the user has to choose: cancel does nothing, and the
     * positive button opens this app's settings page to grant the camera permission.
     */
    public void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text_missing_camera_permission);

        // 拒绝
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.setPositiveButton(R.string.go_setting,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        builder.setCancelable(false);
        builder.show();
    }


    public void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * The failure callback undoes the loading state; on success objects[0] is taken as the network
     * path and the nickname is sent, continuing the chain started in onClick.
     */
    public void upLoadImage(final Bitmap bitmap) {

        //上传头像
        UploadImageUtil.uploadAvatar(bitmap, new UploadImageUtil.UploadImageCallBack() {
            @Override
            public void failed() {
                showToast(getString(R.string.edit_headImg_upload_failed));
                hideLoading();
                mNext.setEnabled(true);
            }

            @Override
            public void success(Object... objects) {

                netAvatarPath = (String) objects[0];
                //上传昵称
                uploadNic();
            }
        });
    }

    /**
     * Builds the edit request. Region fields are set only when a region is resolved from the last
     * location, and the coordinates whenever a location exists. The result returns through
     * onExecuteSuccess or onExecuteFail.
     */
    public void uploadNic() {
        String nic = mInput.getText().toString();
        ModifyUserParam param = new ModifyUserParam();
        param.setNickName(nic);
        param.setAvatar(netAvatarPath);

        // 附带当前定位的城市与经纬度
        DLocation location = LocationService.getInstance().getLastLocation();
        if (location != null) {
            FullRegion region = ConvertUtil.getLocatedRegion(location);
            if (region != null) {
                param.setHometown(region.cityName);
                param.setAreaCode(region.cityCode);
            }
            param.setLongLat(DataUtils.getLongLat(location));
        }

        // TASK_EDIT_NIC must match the case handled in onExecuteSuccess.
        mViewModel.editInfo(param, TASK_EDIT_NIC);
    }
}
