/*
 * Composes a post from text capped at 140 characters, an optional location and up to nine photos,
 * then hands the parts to the model to create a local post. A text watcher trims overlong input,
 * and ifCanSend keeps the "完成" button enabled only while some content exists. The location comes
 * from LocationActivity, and photos come from the GalleryFinal picker into mPhotoInfos, shown as
 * tiles with delete buttons plus an add tile. Whether a location is set is read back from the
 * location TextView: text containing "显示位置" means none.
 */
package com.torletor.presentation.view.activity.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Image;
import com.dortera.transo.msg.content.element.Location;
import com.dortera.transo.msg.content.element.Text;
import com.torletor.R;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.adapter.find.WriteStateAdapter;
import com.torletor.presentation.view.widget.FixSpacingLayout;
import com.torletor.presentation.view.widget.WithDelImageView;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.find.WriteStateActivityModel;
import com.torletor.utils.BitmapUtil;
import com.torletor.utils.GalleryFinalUtils;
import com.torletor.utils.glide.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *发布动态
 */
public class WriteStateActivity extends ActionBarActivity implements WriteStateActivityModel.IObserver,
                                                                        GalleryFinal.OnHandlerResultCallback,
                                                                        TextWatcher{
    /**
     * Limit on the post text in chars, enforced in afterTextChanged.
     */
    private final int TEXT_MAX_LENGTH = 140;
    private WriteStateActivityModel mModel;
    private WriteStateAdapter mAdapter;
    private ImageView mLocationIV;
    private TextView mLocationTV;
    private EditText mState;
    private FixSpacingLayout mContainer;
    /**
     * Filled in rightTextClick in the order text, location, images, then passed to
     * createLocalWeibo.
     */
    private List<Element> mElements;
    /**
     * Single list shared with the gallery picker, showImages and the delete handlers; it is
     * cleared and refilled, never replaced, so every holder sees the same photos.
     */
    private List<PhotoInfo> mPhotoInfos;

    public static void startActivity(Context context){
        Intent intent = new Intent(context, WriteStateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_state);
        initView();
        initViewModel();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.location_rl :
                // Request code 1 is the case handled in onActivityResult.
                startActivityForResult(new Intent(this, LocationActivity.class), 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        setTitleText("写状态");
        setLeftText("取消");
        setRightTextCol(getResources().getColorStateList(R.color.fg_write_state_finish));
        setRightText("完成");
        showOnlyText();
        // Starts disabled; ifCanSend enables it once text, a photo or a location is present.
        getRightText().setEnabled(false);
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    protected void initViewModel() {
        mElements = new ArrayList<>();
        mPhotoInfos = new ArrayList<>();
        mModel = new WriteStateActivityModel(this);
    }

    private void initView(){
        findViewById(R.id.location_rl).setOnClickListener(this);
        mState = (EditText)findViewById(R.id.state_et);
        mState.addTextChangedListener(this);
        mLocationIV = (ImageView)findViewById(R.id.location_iv);
        mLocationTV = (TextView)findViewById(R.id.location_tv);
        initFixLayout();
        addControllerPic();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case 1 : //Location activity
                // No result data resets the label to "不显示位置", which contains "显示位置" and therefore
                // counts as no location in ifCanSend and addLocation.
                if (data == null){
                    mLocationIV.setImageResource(R.drawable.ic_location_nor);
                    mLocationTV.setText("不显示位置");
                }else{
                    String location = data.getStringExtra("location");
                    mLocationIV.setImageResource(R.drawable.ic_location_act);
                    mLocationTV.setText(location);
                }
                ifCanSend();
                break;
            default:
                break;
        }
    }

    @Override
    public void rightTextClick(TextView textView) {
        super.rightTextClick(textView);
        // Made unclickable so a second tap cannot append the same elements to mElements again.
        textView.setClickable(false);

        addState();
        addLocation();
        addImages();

        createLocalWeibo();
    }

    @Override
    public void onExecuteSuccess(int what, Object... params) {
        switch (what){
            case TASK_CREATE_LOCAL_WEIBO : //发布朋友圈
                // On success the model moves on to the post list and this screen closes.
                mModel.goLifeCircle();
                finish();
                break;
            default :
                break;
        }
    }

    @Override
    public void onExecuteFail(int what, Throwable throwable) {
        switch (what){
            // Publish and local weibo failures show the error and then fall through to also hide
            // the loading view. An upload failure only hides it.
            case TASK_PUBLISH :
            case TASK_CREATE_LOCAL_WEIBO :
                showToast(throwable.getMessage());
            case TASK_UPLOAD_IMAGE :
                hideLoading();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartExecuting(int what) {
        // Every task start shows the toast, but the loading view appears only for publish and
        // upload, not for local post creation.
        showToast("开始...");
        switch (what){
            case TASK_PUBLISH : //发布信息
            case TASK_UPLOAD_IMAGE : //上传图片
                showLoading();
                break;
            default:
                break;
        }
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    private void initFixLayout(){
        mContainer = (FixSpacingLayout)findViewById(R.id.container_fsl);
        mAdapter = new WriteStateAdapter();
    }

    /***
     * 添加添加图片的控制View
     */
    private void addControllerPic(){
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.btn_write_state_andpic);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing this activity as the callback routes the picked photos to
                // onHandlerSuccess or onHandlerFailure, and the current mPhotoInfos are handed in
                // as the existing selection.
                GalleryFinalUtils.openGalleryMuti(1, 9, mPhotoInfos, WriteStateActivity.this);
            }
        });
        mContainer.addView(iv);
    }

    public void showImages(final List<PhotoInfo> datas){
        // Also removes the add tile, so a null list leaves the container empty with no way to add
        // photos.
        mContainer.removeAllViews();
        if (datas == null){
            return;
        }

        int length = datas.size();
        if (length > 0){
            for (PhotoInfo photoInfo : datas){
                WithDelImageView iv = new WithDelImageView(this);
                iv.setDelBtnSrc(R.drawable.btn_delete);
                iv.setOnDelClickListener(new WithDelImageView.OnDelClickListener() {
                    @Override
                    public void onDelClick(View view, ViewGroup parent) {
                        mContainer.removeView(parent);
                        // The tag set when the tile was built holds its PhotoInfo; removing it
                        // from datas, which is mPhotoInfos when called from onHandlerSuccess,
                        // makes ifCanSend see the new count.
                        PhotoInfo photoInfo1 = (PhotoInfo) parent.getTag();
                        datas.remove(photoInfo1);
                        ifCanSend();
                        // A size of 8 means the list just fell from the full nine, when no add
                        // tile was shown, so the tile is put back; at smaller sizes it is already
                        // there.
                        if (datas.size() == 8){ //添加添加控制键
                            addControllerPic();
                        }
                    }
                });
                iv.setTag(photoInfo);
                GlideUtil.displayImageSize(photoInfo.getPhotoPath(), iv.getContentView());
                mContainer.addView(iv, new FixSpacingLayout.LayoutParams(1, 1));
            }
            // The add tile follows the photos only while there are fewer than nine, e.g. 5 photos
            // give 5 tiles plus the add tile.
            if (length < 9){
                addControllerPic();
            }
        }
    }

    private void ifCanSend(){
        // Disabled only when all three are empty: text blank after trimming, no photos, and a
        // location label containing "显示位置". For example a location alone enables sending.
        if (TextUtils.isEmpty(mState.getText().toString().trim()) &&
                (mPhotoInfos == null || mPhotoInfos.size() <= 0) &&
                (mLocationTV.getText().toString().indexOf("显示位置") >= 0)){ //不能发送
            getRightText().setEnabled(false);
        }else{
            getRightText().setEnabled(true);
        }
    }

    @Override
    public void onHandlerSuccess(int reqeustCode, final List<PhotoInfo> photoInfos) {
        switch (reqeustCode){
            case 1 : //获取图片
                // Clear and addAll keep the same list object that the delete handlers and the
                // picker hold.
                mPhotoInfos.clear();
                mPhotoInfos.addAll(photoInfos);
                showImages(mPhotoInfos);
                ifCanSend();
                break;

        }
    }

    @Override
    public void onHandlerFailure(int i, String s) {
        switch (i){
            case 1 : //获取图片
                // Picking failed, so the container is emptied, including the add tile, although
                // mPhotoInfos keeps its earlier items.
                showImages(null);
                ifCanSend();
                break;
        }
    }

    private void addState(){
        String msg = mState.getText().toString();
        // The text is added untrimmed, so whitespace-only text becomes a Text element even though
        // it does not enable the button by itself.
        if (!TextUtils.isEmpty(msg)){
            mElements.add(new Text(msg));
        }
    }

    private void addLocation(){
        String location = mLocationTV.getText().toString();
        // Same "显示位置" test as ifCanSend, so the placeholder labels are never sent as a location.
        if (location.indexOf("显示位置") < 0){
            mElements.add(new Location(location));
        }
    }

    /***
     * 添加图片
     */
    private void addImages(){
        if (mPhotoInfos != null && mPhotoInfos.size() > 0){
            for (PhotoInfo photoInfo : mPhotoInfos){
                // The returned array gives width at index 0 and height at index 1 for the image at
                // that path.
                int[] size = BitmapUtil.computeSizeByUrl(photoInfo.getPhotoPath());
                Image image = new Image(photoInfo.getPhotoPath());
                image.setWidth(size[0]);
                image.setHeight(size[1]);
                mElements.add(image);
            }
        }
    }

    /***
     * 有图片时上传图片,否则直接发布
     */
    private void upLoadImages(){
        // With photos, only their paths go to the upload; without photos the built elements are
        // published directly, and nothing is sent if there are none.
        if (mPhotoInfos != null && mPhotoInfos.size() > 0){
            List<String> datas = new ArrayList<>();
            for (PhotoInfo photo : mPhotoInfos){
                datas.add(photo.getPhotoPath());
            }
            mModel.uploadImgs(datas.toArray(new String[datas.size()]));
        }else{
            if (mElements != null && mElements.size() > 0){ //发布信息
                mModel.publishWeibo(mElements);
            }
        }
    }

    /***
     * 创建微博
     */
    private void createLocalWeibo(){
        mModel.createLocalWeibo(mElements, mPhotoInfos);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The cursor is clamped first because after the text is cut to 140 chars a larger position
        // would be past its end. Example: pasting 10 chars at the end of 135 gives length 145 and
        // cursor 145; both become 140.
        int selection = mState.getSelectionEnd();
        if (selection > TEXT_MAX_LENGTH){
            selection = TEXT_MAX_LENGTH;
        }

        if (editable.length() > TEXT_MAX_LENGTH){
            showToast("已超出最大限制");
            // setText fires afterTextChanged again with 140 chars, which passes the check and
            // reaches ifCanSend.
            mState.setText(editable.subSequence(0, TEXT_MAX_LENGTH));
            mState.setSelection(selection);
        }
        Log.d("afterTextChanged", editable.toString());

        ifCanSend();
    }
}
