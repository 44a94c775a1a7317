/*
 * A base screen for creating an activity entry that lets the user set a name and a poster image.
 * The name comes back from a text-input screen as an activity result. The poster comes from an
 * image picker that answers through the handleUri callback. Both values are kept in mCreateParam
 * and shown in the name and poster views. updateUI and shareParam move them between mCreateParam
 * and the shared parameter object. The picked photo's path is saved with the instance state and
 * restored in initView.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.presentation.utils.PBNavigator;
import com.torletor.presentation.view.activity.TextInputActivity;
import com.torletor.presentation.view.handler.GetImageHandler;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.utils.DataUtils;
import com.torletor.utils.glide.GlideUtil;

import java.io.File;

public abstract class BaseCreateActivityFragment extends BaseCreateScheduleFragment implements GetImageHandler.Starter, GetImageHandler.HandleListener {

    /**
     * Request code that marks results coming back from the name-input screen.
     */
    private static final int REQUEST_NAME = 200;

    protected TextView mNameView;

    private GetImageHandler mGetPic;
    protected ImageView mPosterView;

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_create_drill_activity;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mNameView = (TextView) findViewById(R.id.NameView);

        mPosterView = (ImageView) findViewById(R.id.PosterView);

        findViewById(R.id.Item_Name).setOnClickListener(this);
        findViewById(R.id.PosterView).setOnClickListener(this);
        findViewById(R.id.Item_Poster).setOnClickListener(this);

        // The fragment acts as both the starter and the listener for image requests; clipping is
        // turned off.
        mGetPic = new GetImageHandler(this);
        mGetPic.setHandleListener(this);
        mGetPic.setClip(false);

        // After recreation, the poster is restored from the saved file path only if that file
        // still exists on disk.
        if(savedInstanceState!=null){
            String s = savedInstanceState.getString("poster");
            if(s!=null){
                File file = new File(s);
                if(file.exists()){
                    mGetPic.setPhoto(file);
                    updatePoster(s);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than cancelled is accepted for the name request.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_NAME:
                    String s = data.getStringExtra("data");
                    updateName(s);
                    break;
            }
        }

        // Every result is also passed on to the image handler, whatever its request code, so
        // picker results reach it.
        mGetPic.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.Item_Name:
                // Opens the text input with the current name, a hint string, a 20-character limit
                // and REQUEST_NAME, so the reply lands in onActivityResult.
                TextInputActivity.startActivity(getActivity(),
                                                getContext().getString(R.string.ActivityName),
                                                mCreateParam.getName(),
                                                "请输入名称",
                                                true,
                                                20,
                                                REQUEST_NAME);
                break;
            case R.id.PosterView:
                // With a poster already set, tapping it opens a preview and breaks out; without
                // one, control falls through to the picker dialog.
                if (mCreateParam.getPoster() != null) {
                    PBNavigator.getInstance().goPreviewPoster(getActivity(), mCreateParam.getPoster());
                    break;
                }
                // no poster yet: fall through and let the user pick one
            case R.id.Item_Poster:
                showGetPosterDialog();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    protected void updateName(String s) {
        mNameView.setText(s);
        mCreateParam.setName(s);
    }

    /**
     * Stores the full poster string but shows only its first entry; if splitting yields nothing or
     * an empty first entry, the image is cleared.
     */
    protected void updatePoster(String s) {

        String[] urls = DataUtils.splitPoster(s);
        String firstPoster = null;
        if (urls != null && urls.length > 0) {
            firstPoster = urls[0];
        }
        if (!TextUtils.isEmpty(firstPoster)) {
            GlideUtil.displayImage(firstPoster, mPosterView);
        } else {
            mPosterView.setImageDrawable(null);
        }
        mCreateParam.setPoster(s);
    }

    /**
     * Shows the picker as a full-width sheet anchored to the bottom of the screen.
     */
    private void showGetPosterDialog() {

        CommonDialog dialog = new CommonDialog(getActivity(), R.style.Dialog);
        dialog.setContentView(R.layout.lt_get_poster_dialog);
        Window win = dialog.getDialog().getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.BottomDialogStyle);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View v, Dialog dialog) {
                switch (v.getId()) {
                    case R.id.btnGallery:
                        mGetPic.getPicFromAlbum();
                        break;
                    case R.id.btnCamera:
                        // The camera is used only when the device reports one; the dialog is
                        // dismissed after any tap either way.
                        if (mGetPic.hasCamera(getActivity())) {
                            mGetPic.getPicFromCamera();
                        }
                        break;
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void handleUri(final String uri) {
        // The poster update is posted with runOnUiThread, so the view and mCreateParam change on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePoster(uri);
            }
        });
    }

    @Override
    public void handleBitmap(Bitmap bitmap) {
    }

    @Override
    public void onSaveInstanceState(Bundle save){
        super.onSaveInstanceState(save);
        // Saves the picked photo's absolute path under "poster", the key initView reads back.
        if(mGetPic!=null){
            File photo = mGetPic.getPhoto();
            if(photo!=null){
                save.putSerializable("poster",photo.getAbsolutePath());
            }
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Skips the update when the views have not been looked up yet, such as before initView.
        if (mNameView == null) return;
        // Pulls the name and poster from the shared parameter; shareParam below copies them the
        // other way.
        updateName(getShareParam().getName());
        updatePoster(getShareParam().getPoster());
    }

    @Override
    public void shareParam() {
        super.shareParam();
        getShareParam().setName(this.mCreateParam.getName());
        getShareParam().setPoster(this.mCreateParam.getPoster());
    }
}
