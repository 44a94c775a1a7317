/*
 * Lets the user pick a team badge and enter a team name, then passes both on to the second
 * creation step. A badge comes either from the album or camera through GetImageHandler (cropped to
 * a local file) or from SystemBadgeActivity as a string loaded by Glide. mBadgeStr holds the badge
 * and isUploadBadge records which of the two sources it came from. Both values, plus
 * GetImageHandler's photo and crop files, are written to the saved-instance Bundle and read back
 * in onCreate. The activity registers with AppEventHub for GROUP_CREATED in onCreate and
 * unregisters in onDestroy.
 */
package com.pelvovio.presentation.view.activity.team;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.data.bean.team.CreateEditTeamParam;
import com.pelvovio.presentation.view.widget.PopupWindowHint;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.handler.GetImageHandler;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.glide.GlideUtil;
import com.widget.RoundCornerImageView;

import java.io.File;

/**
 * First of two screens for creating a team: collects a badge and a name, then hands both to
 * CreateTeamTwoActivity. It finishes itself on GROUP_CREATED, which CreateTeamTwoActivity
 * dispatches after the team is created.
 */
public class CreateTeamOneActivity extends ActionBarActivityBase implements GetImageHandler.HandleListener, GetImageHandler.Starter, EventHandler {


    /**
     * Request code for SystemBadgeActivity; onActivityResult sends every other code on to
     * GetImageHandler.
     */
    private final int REQUEST_SYSTEM_BADGE = 1001;

    private RoundCornerImageView mBadge;
    private EditText mTeamNameView;
    private GetImageHandler mGetPic;

    /**
     * True when mBadgeStr is a local image file from album or camera, which the next screen must
     * decode and upload. False when it is a system badge string that Glide displays and that is
     * passed on unchanged.
     */
    private boolean isUploadBadge;//是否上传了badge
    private String mBadgeStr;

    private CreateEditTeamParam mCreateParam = new CreateEditTeamParam();

    private PopupWindowHint mHint;
    /**
     * Bundle keys that onSaveInstanceState and onCreate share for the badge source flag and the
     * badge string.
     */
    private final String UPLOAD = "upload";
    private final String BADGE_SAVE = "badge";


    public CreateTeamOneActivity() {
        super();
    }

    /**
     * Returns null when there is no saved state or no "cropPhoto" entry, so a fresh start leaves
     * GetImageHandler's crop file null.
     */
    private File getSavedCropPhoto(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return null;
        return (File) savedInstanceState.getSerializable("cropPhoto");
    }

    private File getSavedPhoto(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return null;
        return (File) savedInstanceState.getSerializable("photo");
    }

    /**
     * Only registered for GROUP_CREATED, so any event here means the team now exists and this step
     * can close.
     */
    @Override
    public int handle(Event event) {
        finish();
        return 0;
    }

    private void next() {

        // The badge is checked before the name, so when both are missing only the badge message is
        // shown.
        if (TextUtils.isEmpty(mBadgeStr)) {
            showToast(getString(R.string.upload_badge_not_upload));
            return;
        }

        String teamName = mTeamNameView.getText().toString();

        // A name must be at least two characters long. For example, "A" has length 1 and is
        // rejected, while "AB" passes.
        if (TextUtils.isEmpty(teamName) || teamName.length() < 2) {
            showToast("请正确输入球队名");
            return;
        }


        // The same mCreateParam object is reused, so pressing next again after coming back
        // overwrites badge and name with the current values.
        mCreateParam.setBadge(mBadgeStr);
        mCreateParam.setName(teamName);
        Intent intent = new Intent(this, CreateTeamTwoActivity.class);
        intent.putExtra("data", mCreateParam);
        // Under "bool", CreateTeamTwoActivity reads whether the badge is a file to decode and
        // upload.
        intent.putExtra("bool", isUploadBadge);
        startActivity(intent);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves GetImageHandler's photo and crop files so onCreate can give them back to a new
        // handler after the activity is recreated.
        this.saveInstanceState(outState);
        outState.putBoolean(UPLOAD, isUploadBadge);
        outState.putString(BADGE_SAVE, mBadgeStr);
    }

    private void saveInstanceState(Bundle outState) {
        // Only non-null files are stored; on restore, the getters above return null for keys that
        // were never written.
        if (mGetPic != null) {
            File photoFile = mGetPic.getPhoto();
            File cropFile = mGetPic.getCropFile();
            if (photoFile != null)
                outState.putSerializable("photo", photoFile);

            if (cropFile != null)
                outState.putSerializable("cropPhoto", cropFile);
        }
    }

    @Override
    protected void onActionBarViewClicked(View v) {
        switch (v.getId()) {
            case R.id.TV_Right:
                next();
                break;
            default:
                super.onActionBarViewClicked(v);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that are not RESULT_OK, such as a cancel, are dropped for every request code,
        // including those meant for GetImageHandler.
        if (RESULT_OK == resultCode) { //-1 成功  0 失败
            switch (requestCode) {
                case REQUEST_SYSTEM_BADGE:
                    if (RESULT_OK == resultCode) {
                        if (data == null) return;
                        String systemBadge = data.getStringExtra(SystemBadgeActivity.SYSTEM_RESULT);
                        mBadgeStr = systemBadge;
                        // A system badge is not a local file, so the flag is cleared and the next
                        // screen uses the string as it is.
                        isUploadBadge = false;
                        GlideUtil.displayImage(mBadgeStr, mBadge);
                    }
                    break;
                default:
                    // GetImageHandler turns album and camera results into a file path and delivers
                    // it through handleUri.
                    mGetPic.handleActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.badge:
                showGetBadgeDialog();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_team1);

        mActionBar.setTitle("创建球队（1/2）");
        mActionBar.setRightText("下一步");

        mBadge = (RoundCornerImageView) findViewById(R.id.badge);
        mTeamNameView = (EditText) findViewById(R.id.TeamNameView);

        mGetPic = new GetImageHandler(this);
        mGetPic.setHandleListener(this);

        mGetPic.setClip(true);
        // After recreation, a file badge is decoded again through showBadge, and a system badge is
        // reloaded through Glide. An empty badge string leaves the image view unchanged.
        if (savedInstanceState != null) {//在pick Photo上进入activity时,保存的属性
            mGetPic.setPhoto(this.getSavedPhoto(savedInstanceState));
            mGetPic.setCropFile(this.getSavedCropPhoto(savedInstanceState));
            isUploadBadge = savedInstanceState.getBoolean(UPLOAD);
            mBadgeStr = savedInstanceState.getString(BADGE_SAVE);
            if (!TextUtils.isEmpty(mBadgeStr)) {
                if (isUploadBadge) {
                    showBadge();
                } else {
                    GlideUtil.displayImage(mBadgeStr, mBadge);
                }
            }
        }

        // Paired with the unregister call in onDestroy. Until then, handle finishes this screen
        // when GROUP_CREATED arrives.
        AppEventHub.getInstance().register(this,
                AppEvent.GROUP_CREATED
        );

    }

    /**
     * Decodes mBadgeStr on a ThreadExecutor worker, then sets the bitmap on the UI thread. If
     * decoding returns null, for example because the file is missing, the view and the flag are
     * left as they were.
     */
    private void showBadge() {
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapFactory.decodeFile(mBadgeStr);
                if (bitmap != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isUploadBadge = true;
                            mBadge.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }


    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppEventHub.getInstance().unregister(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void handleUri(String file) {
        // A null path is ignored and the previous badge is kept. Otherwise the path becomes the
        // badge and is marked for upload.
        if (file != null) {
            mBadgeStr = file;
            isUploadBadge = true;
            showBadge();
        }
    }

    @Override
    public void handleBitmap(Bitmap bitmap) {

    }

    private void showCancelDialog() {

        if (mHint == null) {
            mHint = new PopupWindowHint(this);
            mHint.setOnCliclCallBack(mHintCallBack);
        }

        View view = mActionBar.getContentView().findViewById(R.id.TV_Left);

        mHint.showPopupWindow(view,
                getString(R.string.upload_badge_cancel_hint),
                getString(R.string.upload_badge_cancel_operate),
                getString(R.string.upload_badge_sure_operate)
        );

    }

    private PopupWindowHint.PopHintCallback mHintCallBack = new PopupWindowHint.PopHintCallback() {
        @Override
        public void cancelClick() {
            if (mHint != null) mHint.popDismiss();
        }

        @Override
        public void sureClick() {
            mHint.popDismiss();
            ThreadExecutor.getInstance().executeDelay(new Runnable() {
                @Override
                public void run() {
                    finish();//隐藏此页
                }
            }, 50);

        }
    };

    /**
     * Builds a new bottom-anchored, full-width dialog on every call. It offers album, camera and
     * system badge choices.
     */
    private void showGetBadgeDialog() {
        CommonDialog dialog = new CommonDialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.lt_get_badge_dialog);
        Window window = dialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View view, Dialog dialog) {
                switch (view.getId()) {
                    case R.id.btnGallery:
                        mGetPic.getPicFromAlbum();
                        break;
                    case R.id.btnCamera:
                        // The camera is only launched when GetImageHandler reports that the device
                        // has one; otherwise the tap just closes the dialog.
                        if (mGetPic.hasCamera(CreateTeamOneActivity.this)) {
                            mGetPic.getPicFromCamera();
                        }
                        break;
                    case R.id.btnSystemBadge:
                        Intent intent = new Intent(CreateTeamOneActivity.this, SystemBadgeActivity.class);
                        startActivityForResult(intent, REQUEST_SYSTEM_BADGE);
                        break;
                }
                // Runs for every click, including view ids that no case matches.
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
