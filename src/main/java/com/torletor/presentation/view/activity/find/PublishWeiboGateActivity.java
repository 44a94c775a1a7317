/*
 * Opens a dialog that offers the gallery or the camera, passes the chosen pictures to the publish
 * screen through SocialNavigator.goPublishWeibo, and then finishes. Two flags keep it from
 * lingering. mFinishOnDismiss closes it when the dialog goes away without a choice, and
 * mHasCallback records that a picker result arrived, which the delayed check in onStart reads.
 * GetImageHandler runs the camera capture, and its photo file is kept in the saved state and
 * handed back to it on recreation.
 */
package com.torletor.presentation.view.activity.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.dortera.transo.ThreadExecutor;
import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.data.bean.PicInfo;
import com.torletor.presentation.view.handler.GetImageHandler;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.utils.BarUtil;
import com.torletor.utils.GalleryFinalUtils;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishWeiboGateActivity extends Activity implements GetImageHandler.HandleListener,
        GetImageHandler.Starter, GalleryFinal.OnHandlerResultCallback {
    /**
     * Request code for the gallery picker, checked in both GalleryFinal callbacks.
     */
    private static final int REQUEST_GALLERY = 100;
    private GetImageHandler mGetPic;
    private String mUserId;
    /**
     * True until a dialog button is pressed; while it is true, dismissing the dialog finishes the
     * activity.
     */
    private boolean mFinishOnDismiss = true;
    /**
     * Set by every result callback and cleared when a dialog button is pressed.
     */
    private boolean mHasCallback = false;

    private File getSavedPhoto(Bundle state) {
        File photo = null;
        if (state != null) {
            photo = (File) state.getSerializable("photo");
        }
        return photo;
    }

    private void showGetPicDialog() {
        CommonDialog dialog = new CommonDialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_get_weibo_pic);
        Window window = dialog.getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View view, Dialog dialog) {
                // A button press means a picker is about to open, so the dismiss that follows must
                // not finish the activity.
                mFinishOnDismiss = false;
                mHasCallback = false;
                switch (view.getId()) {
                    case R.id.btnGallery:
                        GalleryFinalUtils.openGalleryMuti(REQUEST_GALLERY, 9, PublishWeiboGateActivity.this);
                        break;
                    case R.id.btnCamera:
                        // Without a camera there is nothing to wait for, so the activity finishes.
                        if (!mGetPic.hasCamera(PublishWeiboGateActivity.this)) {
                            finish();
                        } else {
                            mGetPic.getPicFromCamera();
                        }
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mFinishOnDismiss)
                    finish();
            }
        });
        dialog.show();
    }

    @Override
    public void handleBitmap(Bitmap bitmap) {
        mHasCallback = true;
    }

    @Override
    public void handleUri(String path) {
        mHasCallback = true;
        // An empty path still opens the publish screen, with an empty list.
        ArrayList<PicInfo> list = new ArrayList<>(1);
        if (!TextUtils.isEmpty(path)) {
            PicInfo info = new PicInfo();
            info.setPhotoPath(path);
            list.add(info);
        }
        SocialNavigator.getInstance().goPublishWeibo(PublishWeiboGateActivity.this, list, mUserId);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result finishes the activity at once, without forwarding anything.
        if (Activity.RESULT_OK != resultCode) {
            finish();
            return;
        }
        // Set before handing off, so the delayed check in onStart sees that a result arrived.
        mHasCallback = true;
        mGetPic.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtil.initStatusBar(this);
        mUserId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(mUserId))
            mUserId = SocialContext.getInstance().getCurrentUserId();
        mGetPic = new GetImageHandler(this);
        mGetPic.setHandleListener(this);
        mGetPic.setClip(false);
        // A fresh start shows the dialog; after recreation, the saved photo file is given back to
        // the handler and the dialog is not shown again.
        if (savedInstanceState == null) {
            showGetPicDialog();
        } else {
            mGetPic.setPhoto(getSavedPhoto(savedInstanceState));
        }
    }

    @Override
    public void onHandlerFailure(int requestCode, String errorMsg) {
        mHasCallback = true;
        // Only gallery failures show a toast, but every failure finishes the activity.
        switch (requestCode) {
            case REQUEST_GALLERY:
                ToastUtils.showToast("选择相册出错");
                break;
        }
        finish();
    }

    @Override
    public void onHandlerSuccess(int requestCode, List<PhotoInfo> resultList) {
        mHasCallback = true;
        switch (requestCode) {
            case REQUEST_GALLERY:
                // A null or empty selection finishes the activity without opening the publish
                // screen.
                if (resultList != null && resultList.size() > 0) {
                    ArrayList<PicInfo> picInfos = PicInfo.valueOf(resultList);
                    SocialNavigator.getInstance().goPublishWeibo(PublishWeiboGateActivity.this, picInfos, mUserId);
                }
                break;
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null files are stored; onCreate reads back "photo".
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
    protected void onStart() {
        super.onStart();
        // Half a second after each start, the activity finishes if a button was pressed but no
        // result callback has arrived yet. On the first start mFinishOnDismiss is still true, so
        // the check does nothing.
        ThreadExecutor.getInstance().executeDelay(new Runnable() {
            @Override
            public void run() {
                if (!mFinishOnDismiss && !mHasCallback)
                    finish();
            }
        }, 500);

    }
}
