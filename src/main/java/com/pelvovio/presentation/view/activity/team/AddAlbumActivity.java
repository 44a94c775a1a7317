/*
 * Lets the user pick up to nine photos, then creates an album for the owner given in the intent,
 * uploads the photos and attaches the uploaded URLs to that album. mPhotoInfoList holds the chosen
 * photos and is shared by the gallery callback, item removal and the upload step. The grid adapter
 * shows those photos plus one trailing empty PhotoInfo that acts as the add cell whenever fewer
 * than nine are chosen. Sending runs in a fixed chain: addAlbum, then TASK_ADD_ALBUM uploads the
 * files, then addResource, then TASK_ADD_RESOURCES returns the filled album to the caller and
 * finishes.
 */
package com.pelvovio.presentation.view.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.pelvovio.R;
import com.pelvovio.data.bean.resource.Resource;
import com.pelvovio.data.bean.resource.ResourceArrayResp;
import com.pelvovio.data.bean.resource.UploadResourceParam;
import com.pelvovio.data.bean.team.album.AddAlbumParam;
import com.pelvovio.data.bean.team.album.Album;
import com.pelvovio.presentation.view.adapter.team.TeamAlbumSelectUploadAdapter;
import com.pelvovio.presentation.viewmodel.team.AlbumModel;
import com.pelvovio.utils.UploadImageUtil;
import com.torletor.location.LocationService;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.DimenUtil;
import com.torletor.utils.GalleryFinalUtils;
import com.torletor.utils.TimeUtils;
import com.widget.adapterview.adapter.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册相关
 */
public class AddAlbumActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, ItemClickListener, AlbumModel.AlbumObserver {

    /**
     * Request code passed to the gallery and checked again in its callback, so results for other
     * requests are ignored.
     */
    private final int					SELECT_PIC			= 601;
    /**
     * Upper limit on chosen photos, passed to the gallery and used to decide whether the add cell
     * is shown.
     */
    private final int					MAX_SIZE			= 9;
    GridView							mGV;
    TeamAlbumSelectUploadAdapter		mAdapter;
    ArrayList<PhotoInfo>				mPhotoInfoList;
    /**
     * Owner type sent with the new album, read from the "data" extra.
     */
    private String						mScope;
    /**
     * Owner id sent with the new album, read from the "id" extra.
     */
    private String						mScopeId;
    private AlbumModel					mModel;
    /**
     * Album returned by TASK_ADD_ALBUM; the upload step and the final result both read it.
     */
    private Album						mAlbumDetailInfo;
    private List<Resource>				mResourceDetailLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select_upload);
        Intent intent = getIntent();
        mScope = intent.getStringExtra("data");
        mScopeId = intent.getStringExtra("id");
        // Both extras are required; without them the activity finishes before any views or the
        // model are built.
        if (TextUtils.isEmpty(mScope) || TextUtils.isEmpty(mScopeId)) {
            Log.e("Info", "Invalid scope info, scope: " + mScope + " scopeId: " + mScopeId);
            finish();
            return;
        }
        initView();
        initViewModel();
    }

    public void initView() {
        mGV = (GridView) findViewById(R.id.getImage_gv);
        // Subtracts twice 10dp and twice 8dp from the screen width and splits the rest three ways;
        // on a 1080-pixel screen where 10dp and 8dp are 30 and 24 pixels this gives (1080-60-48)/3
        // = 324.
        int itemWidth = (DimenUtil.getScreenWidth(this) - DimenUtil.dip2px(this, 10) * 2 - DimenUtil.dip2px(this, 8) * 2) / 3;
        mAdapter = new TeamAlbumSelectUploadAdapter(itemWidth);
        mAdapter.setItemClickListener(this);
        // Starts with only the empty add cell, so the last grid position is the add button.
        mAdapter.add(new PhotoInfo());
        mGV.setOnItemClickListener(this);
        mGV.setAdapter(mAdapter);
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    protected void initViewModel() {
        if (null == mModel) {
            mModel = new AlbumModel(this);
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText(getString(R.string.upload_pic_title));
        setLeftText(getString(R.string.upload_pic_cancel));
        setRightText(getString(R.string.upload_pic_send));
        showLeftText();
        showRightText();
        // Send stays disabled until canSend finds at least one chosen photo.
        getRightText().setEnabled(false);
    }

    @Override
    public void leftTextClick(TextView textView) {
        super.leftTextClick(textView);
        finish();
    }

    @Override
    public void rightTextClick(TextView textView) {
        super.rightTextClick(textView);
        if (mScopeId != null) {
            AddAlbumParam albumParam = new AddAlbumParam();
            // The album is named from the current time.
            albumParam.setName(TimeUtils.convertTimeType(System.currentTimeMillis()));// 时间标题
            albumParam.setOwnerId(mScopeId);
            albumParam.setOwnerType(mScope);
            String location = getLocation();
            if (null != location) {
                albumParam.setLatLong(location);
            }
            mModel.addAlbum(albumParam);
            // The loading indicator stays up through the whole add, upload and attach chain and is
            // hidden only on success, on upload failure or in onExecuteFail.
            showLoading();
        }
    }

    @Override
    public void handleItemClick(View itemView, int position, int action) {
        PhotoInfo photoInfo = mAdapter.get(position);
        // With nine photos the adapter holds no add cell, so one is appended before removing; for
        // example 9 photos become 8 photos plus the add cell.
        if (mPhotoInfoList.size() == MAX_SIZE) {
            // 使再次出现添加图片
            mAdapter.add(new PhotoInfo());
        }
        // The photo is removed from both the chosen list and the adapter so the next gallery call
        // and the upload see the same set.
        mPhotoInfoList.remove(photoInfo);
        mAdapter.remove(photoInfo);
        mAdapter.notifyDataSetChanged();
        canSend();
    }

    private void canSend() {// 是否可发送
        if (mPhotoInfoList.size() > 0) {
            getRightText().setEnabled(true);
        } else {
            getRightText().setEnabled(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last position is the add cell only while fewer than nine photos are chosen; with
        // nine, position 8 is a photo and the size check keeps the gallery closed.
        if (mAdapter.getCount() - 1 == position && (mPhotoInfoList == null || mPhotoInfoList.size() < MAX_SIZE)) {// 最后一项为添加照片的按钮
            // The current selection is passed in, so the gallery result is the complete new
            // selection rather than an addition to it.
            GalleryFinalUtils.openGalleryMuti(SELECT_PIC, MAX_SIZE, mPhotoInfoList, new GalleryFinal.OnHandlerResultCallback() {
                @Override
                public void onHandlerSuccess(int reqeustCode, List<PhotoInfo> photoLists) {
                    if (SELECT_PIC == reqeustCode && photoLists != null) {
                        if (mPhotoInfoList == null) {
                            mPhotoInfoList = new ArrayList<>();
                        } else {
                            // The gallery result replaces the old selection, so the list is
                            // cleared first instead of appended to.
                            mPhotoInfoList.clear();
                        }
                        mPhotoInfoList.addAll(photoLists);
                        canSend();
                        // The adapter is rebuilt from the new selection so removed photos do not
                        // linger.
                        mAdapter.removeAll();
                        mAdapter.add(mPhotoInfoList);
                        // 未选满时保留添加按钮
                        if (mPhotoInfoList.size() < MAX_SIZE) {
                            mAdapter.add(new PhotoInfo());
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onHandlerFailure(int requestCode, String errorMsg) {
                }
            });
        }
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Nullable
    private String getLocation() {
        // Uses the last known position; the result may be null, in which case callers leave the
        // location unset.
        android.location.Location location = LocationService.getInstance().getLastLocation();
        return DataUtils.getLongLat(location);
    }

    @Override
    public void onExecuteSuccess(int type, Object... objects) {
        switch (type) {
            case TASK_ADD_ALBUM:// 添加新相册成功
                mAlbumDetailInfo = (Album) objects[0];
                // 上传图片
                List<String> urlList = new ArrayList<String>();
                // Upload paths follow the order of the chosen photos.
                for (PhotoInfo photoInfo : mPhotoInfoList) {
                    urlList.add(photoInfo.getPhotoPath());
                }
                UploadImageUtil.upLoadAlbum(urlList.toArray(new String[urlList.size()]), new UploadImageUtil.UploadImageCallBack() {
                    @Override
                    public void success(Object... objects) {
                        // The upload callback delivers the uploaded URLs as a list in its first
                        // argument.
                        List<String> urlList = (List<String>) objects[0];
                        UploadResourceParam resourceParam = new UploadResourceParam();
                        resourceParam.setOwnerId(mAlbumDetailInfo.getId());
                        resourceParam.setOwnerType("album");
                        resourceParam.setType("image");
                        resourceParam.setContent(urlList);
                        String location = getLocation();
                        if (null != location) {
                            resourceParam.setLongLat(location);
                        }
                        mModel.addResource(resourceParam);
                    }

                    @Override
                    public void failed() {
                        // Only the loading indicator and a toast are handled here.
                        hideLoading();
                        showToast("上传出错");
                    }
                });

                break;
            case TASK_ADD_RESOURCES:// 添加新相册里面图片成功
                hideLoading();
                showToast("上传成功");
                ResourceArrayResp resources = (ResourceArrayResp) objects[0];
                // The album returned to the caller carries the attached resources and a count
                // equal to their number.
                mAlbumDetailInfo.setResourceInfos(resources.getResult());
                mAlbumDetailInfo.setResourceCount(resources.getResult().length);
                Intent data = new Intent();
                data.putExtra("data", mAlbumDetailInfo);
                // AlbumActivity reloads its list on any result that is not cancelled.
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onExecuteFail(int type, Throwable throwable) {
        hideLoading();
        showError(throwable);
    }

    @Override
    public void onStartExecuting(int type) {

    }
}
