/*
 * Composes a post from picked pictures, free text, @-mentions, tags, a location and a visibility
 * range, then saves it locally through PublishDynamicModel. On start it asks for one location fix,
 * reverse-geocodes it with Baidu's GeoCoder and shows the first nearby place name as the address.
 * The mention, tag, location and range screens all reply through onActivityResult with request
 * code 1 and one of the RESULT_* result codes. Mentions live both as @name@ spans in the text and
 * in mAtUsers, and beforeTextChanged keeps the list in step when mention text is deleted.
 * publishAvailable re-enables or disables the publish button after each text or picture change,
 * and rightTextClick turns the screen's state into a DBWeibo and closes the screen once it is
 * saved.
 */
package com.torletor.presentation.view.activity.find;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.At;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Image;
import com.dortera.transo.msg.content.element.Location;
import com.dortera.transo.msg.content.element.Tag;
import com.dortera.transo.msg.content.element.Text;
import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.data.bean.social.weibo.Range;
import com.torletor.data.bean.user.User;
import com.torletor.data.db.entity.DBWeibo;
import com.torletor.location.AbsLocationProvider;
import com.torletor.location.DLocation;
import com.torletor.location.LocOptions;
import com.torletor.location.LocationHelper;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.activity.chat.OwnFriendActivity;
import com.torletor.presentation.view.adapter.find.ImagePickAdapter;
import com.torletor.presentation.view.widget.LimitEditText;
import com.torletor.presentation.view.widget.TagView;
import com.torletor.presentation.view.widget.text.AtSpan;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.find.PublishDynamicModel;
import com.torletor.utils.BitmapUtil;
import com.torletor.utils.DataUtils;
import com.torletor.utils.GalleryFinalUtils;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.widget.adapterview.adapter.ItemClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublishDynamicActivity extends ActionBarActivity implements
        ItemClickListener, GalleryFinal.OnHandlerResultCallback, TextWatcher {
    /**
     * Result codes sent back by the child screens; onActivityResult switches on these, not on the
     * request code, which is 1 for every child screen.
     */
    public static final int RESULT_AT = 1;
    public static final int RESULT_TAG = 2;
    public static final int RESULT_LOCATION = 3;
    public static final int RESULT_RANGE = 4;


    private RecyclerView mImgContainer;
    private LimitEditText mInput;
    private View mExpressionView;
    private TagView mTagContainer;
    private EmojiPopup mEmojiPopWindow;

    private ImagePickAdapter mAdapter;
    private PublishDynamicModel mModel;
    private LocationHelper mLocationHelper;
    private GeoCoder mGeoCoder;
    /**
     * Users mentioned in the post: appended from the friend picker, pruned by beforeTextChanged,
     * sent back to the picker as "selectedUser" and written as At elements on publish.
     */
    private List<User> mAtUsers = new ArrayList<>();
    /**
     * The automatic fix first, then whatever the location screen returns (a null return clears
     * it); its address and coordinates go into the post.
     */
    private DLocation mLocation;
    /**
     * Range used until the range screen returns a different one; its auth value becomes the post's
     * auth.
     */
    private Range mRange = new Range("公开", "所有人可见", "public-");
    /**
     * Owner id for the saved post: the "id" extra, or the current user's id when that extra is
     * empty.
     */
    private String mUserId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_publish_dynamic);
        mUserId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(mUserId))
            mUserId = SocialContext.getInstance().getCurrentUserId();
        initView();
        initViewModel();
    }

    private void initView() {
        mInput = (LimitEditText) findViewById(R.id.dynamicInput);
        // Text is capped at 200 characters and the tag row at 5 tags.
        mInput.setMaxLimitCount(200);
        mInput.addTextChangedListener(this);
        mExpressionView = findViewById(R.id.expressionIcon);
        mTagContainer = (TagView) findViewById(R.id.TagContainer);
        mTagContainer.setMaxTagCount(5);
        mImgContainer = (RecyclerView) findViewById(R.id.imgContainer);
        mImgContainer.setLayoutManager(new GridLayoutManager(this, 3));
        // Rechecks the publish button once a picture's remove animation ends, so removing the last
        // picture while the text is blank disables it.
        mImgContainer.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public void onRemoveFinished(RecyclerView.ViewHolder item) {
                super.onRemoveFinished(item);
                publishAvailable();
            }
        });
        // Three-column grid with a dp_10 gap between cells and no outer margin; see
        // ItemDecoration.
        mImgContainer.addItemDecoration(new ItemDecoration(3, this.getResources().
                getDimensionPixelSize(R.dimen.dp_10), false));
        mAdapter = new ImagePickAdapter(this);
        mAdapter.setItemClickListener(this);
        mImgContainer.setAdapter(mAdapter);

        findViewById(R.id.location_ll).setOnClickListener(this);
        findViewById(R.id.visualRange).setOnClickListener(this);
        findViewById(R.id.imageBtn).setOnClickListener(this);
        findViewById(R.id.expressionBtn).setOnClickListener(this);
        findViewById(R.id.atBtn).setOnClickListener(this);
        findViewById(R.id.tagBtn).setOnClickListener(this);
        // The emoji popup anchors to rootView and types into mInput.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupEmojiPop();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // Pictures handed in through the "data" extra prefill the grid; a missing or empty
            // list leaves it empty.
            List<PhotoInfo> photos = (List<PhotoInfo>) intent.getSerializableExtra("data");
            if (photos != null && photos.size() > 0) {
                updatePics(photos);
            }
        }
    }

    private void onShowAt(ArrayList<User> tags) {
        String text = mInput.getText().toString();
        int index = mInput.getSelectionEnd();
        String leftText = text.substring(0, index);
        String rightText = text.substring(index, text.length());
        for (User tag : tags) {
            leftText += String.format("@%s@ ", tag.getNickName());
        }
        String t = leftText + rightText;
        Pattern p = Pattern.compile("@([^@]+)@");
        Matcher m = p.matcher(t);
        SpannableString ss = new SpannableString(t);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            AtSpan span = new AtSpan(getResources().getColor(R.color.at_normal_fg));
            ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mInput.setText(ss);
        mInput.setSelection(leftText.length());
    }

    /**
     * The button is disabled only when the trimmed text is empty and no picture is picked; text
     * alone or a picture alone enables it.
     */
    private void publishAvailable() {
        boolean enable = !(TextUtils.isEmpty(mInput.getText().toString().trim()) && mAdapter.getItems().isEmpty());
        getRightText().setEnabled(enable);
    }

    /**
     * Destroys the geocoder and nulls it, so a second call does nothing.
     */
    private void releaseGeoCoder() {
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
            mGeoCoder = null;
        }
    }

    /**
     * Built only once. The expression icon's selected state follows the popup, and closing the
     * soft keyboard also closes the popup.
     */
    private void setupEmojiPop() {
        if (mEmojiPopWindow == null) {
            mEmojiPopWindow = EmojiPopup.Builder.fromRootView(findViewById(R.id.rootView))
                    .setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
                        @Override
                        public void onEmojiPopupShown() {
                            mExpressionView.setSelected(true);
                        }
                    })
                    .setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
                        @Override
                        public void onEmojiPopupDismiss() {
                            mExpressionView.setSelected(false);
                        }
                    })
                    .setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                        @Override
                        public void onKeyboardClose() {
                            mEmojiPopWindow.dismiss();
                        }
                    })
                    .build(mInput);
        }
    }

    /**
     * Replaces the whole grid with the given list rather than appending to it; the gallery is
     * always opened with the current items passed in.
     */
    protected void updatePics(List<PhotoInfo> pics) {
        mAdapter.removeAll();
        mAdapter.add(pics);
        mAdapter.notifyDataSetChanged();
        publishAvailable();
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }


    @Override
    public void handleItemClick(View view, int position, int type) {
        if (type == ImagePickAdapter.ID_ADD_PHOTO) {
            GalleryFinalUtils.openGalleryMuti(RESULT_AT, 9, mAdapter.getItems(), this);
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText("发布动态");
        setLeftText("取消");
        setRightText("发布");
        showOnlyText();
        getRightText().setEnabled(false);
    }

    @Override
    protected void initViewModel() {
        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult reverseGeoCodeResult) {
                // A failed search, or one with no nearby places, leaves the address unchanged.
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR
                        || reverseGeoCodeResult.getPoiList() == null ||
                        reverseGeoCodeResult.getPoiList().size() <= 0) {
                    return;
                }
                // The first place's name becomes the address of the stored location, and the label
                // is refreshed through runOnUiThread.
                PoiInfo poi = reverseGeoCodeResult.getPoiList().get(0);
                if (mLocation != null) {
                    mLocation.setAddress(poi.name);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateLocation(mLocation);
                        }
                    });
                }
            }
        });
        mLocationHelper = new LocationHelper(new AbsLocationProvider.DLocationListener() {
            @Override
            public void onLocationChanged(DLocation location) {
                // Only the first fix is used: it is stored and reverse-geocoded, and the service
                // is stopped. Nulling the helper keeps onDestroy from stopping it a second time.
                mLocation = location;
                LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
                mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
                mLocationHelper.stopLocationService();
                mLocationHelper = null;
            }
        }, new LocOptions());
        mLocationHelper.startLocationService();

        mModel = new PublishDynamicModel(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled here; each case reads the extras its screen returns.
        if (requestCode == 1) {
            switch (resultCode) {
                case RESULT_AT:
                    ArrayList<User> tags = data.getParcelableArrayListExtra("atUser");
                    // New users are appended to the list and also inserted as mentions at the
                    // cursor.
                    mAtUsers.addAll(tags);
                    onShowAt(tags);
                    break;
                case RESULT_TAG:
                    String tag = data.getStringExtra("tag");
                    mTagContainer.addTagView(tag);
                    break;
                case RESULT_LOCATION:
                    DLocation locationEntity = data.getParcelableExtra("data");
                    // A null entity clears the location and restores the placeholder label;
                    // otherwise the returned "location" string becomes its address.
                    if (locationEntity != null)
                        locationEntity.setAddress(data.getStringExtra("location"));
                    updateLocation(locationEntity);
                    break;
                case RESULT_RANGE:
                    Range range = data.getParcelableExtra("range");
                    // The label is only rewritten when a range comes back that differs from the
                    // current one.
                    if ((range != null) && (!range.equals(mRange))) {
                        mRange = range;
                        ((TextView) findViewById(R.id.visualRange)).setText(mRange.getLabel());
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji popup; only a second press leaves the screen.
        if (mEmojiPopWindow == null || !mEmojiPopWindow.isShowing())
            super.onBackPressed();
        else
            mEmojiPopWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageBtn:
                GalleryFinalUtils.openGalleryMuti(RESULT_AT, 9, mAdapter.getItems(), this);
                break;
            case R.id.location_ll:
                Intent intent = new Intent(this, LocationActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.visualRange:
                Intent intent_SR = new Intent(this, SelectRangeActivity.class);
                intent_SR.putExtra("range", mRange);
                startActivityForResult(intent_SR, 1);
                break;
            case R.id.expressionBtn:
                mEmojiPopWindow.toggle();
                break;
            case R.id.atBtn:
                Intent intent_at = new Intent(this, OwnFriendActivity.class);
                intent_at.putParcelableArrayListExtra("selectedUser", (ArrayList<? extends Parcelable>) mAtUsers);
                startActivityForResult(intent_at, 1);
                break;
            case R.id.tagBtn:
                Intent intent_t = new Intent(this, SelectTagActivity.class);
                startActivityForResult(intent_t, 1);
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Hook called with the post after auth and description are set, and before coordinates are
     * added and the post is saved. It is empty here, so subclasses can fill in more fields.
     */
    protected void onConfigWeibo(DBWeibo weibo) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location helper is still non-null here only if no fix ever arrived.
        releaseGeoCoder();
        if (mLocationHelper != null)
            mLocationHelper.stopLocationService();
    }

    @Override
    public void onHandlerFailure(int requestCode, String errorMsg) {
    }

    @Override
    public void onHandlerSuccess(int requestCode, List<PhotoInfo> resultList) {
        updatePics(resultList);
    }

    @Override
    protected void onStop() {
        if (mEmojiPopWindow != null)
            mEmojiPopWindow.dismiss();
        super.onStop();
    }

    @Override
    public void rightTextClick(final TextView textView) {
        // Blocks a second tap from publishing twice while this runs. It is turned back on if no
        // picture is given or saving fails.
        textView.setClickable(false);
        // Elements are added in a fixed order: pictures, mentions, text, tags, location.
        List<Element> elements = new ArrayList<>();
        for (PhotoInfo info : mAdapter.getItems()) {
            Image ii = new Image(info.getPhotoPath());
            // Width and height are read from the file at the photo path and stored on each Image.
            int[] size = BitmapUtil.computeSizeByUrl(info.getPhotoPath());
            ii.setWidth(size[0]);
            ii.setHeight(size[1]);
            elements.add(ii);
        }
        // A post needs at least one picture; text alone enables the button but stops here with a
        // toast.
        if (elements.size() == 0) {
            showToast("请至少发布一张图片");
            textView.setClickable(true);
            return;
        }
        for (User user : mAtUsers) {
            At ii = new At(user.getNickName());
            ii.setUserId(user.getId());
            elements.add(ii);
        }
        String text = mInput.getText().toString();
        // Whitespace-only text is left out; non-blank text is kept untrimmed.
        if (!TextUtils.isEmpty(text.trim()))
            elements.add(new Text(text));
        List<String> tags = mTagContainer.getTags();
        for (String tag : tags) {
            Tag ii = new Tag(tag);
            elements.add(ii);
        }

        if (mLocation != null) {
            Location ii = new Location(mLocation.getAddress());
            if (mLocation != null) {
                ii.setLongitude(mLocation.getLongitude());
                ii.setLatitude(mLocation.getLatitude());
            }
            elements.add(ii);
        }
        // Auth comes from the chosen range, and the description is the element list encoded by
        // Message.convertContent.
        DBWeibo weibo = new DBWeibo();
        weibo.setAuth(mRange.getAuth());
        weibo.setDescription(Message.convertContent(elements));
        //配置微博
        onConfigWeibo(weibo);

        if (mLocation != null)
            weibo.setLongLat(DataUtils.getLongLat(mLocation));
        // A failed local save keeps the screen and its content; a successful save closes it.
        if (!mModel.createLocalWeibo(weibo, mAdapter.getItems(), mUserId)) {
            showToast("发布失败");
            textView.setClickable(true);
            return;
        }
        finish();
    }

    @Override
    public void afterTextChanged(Editable s) {
        publishAvailable();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Acts only when more than two characters are deleted (after is 0). The shortest mention,
        // "@x@", is three characters long, so a smaller deletion cannot contain a whole one. Each
        // @name@ inside the removed text drops every user with that nickname from mAtUsers; for
        // example, selecting and deleting "@Ann@ " removes Ann.
        if (count > 2) {
            if (after == 0) {
                CharSequence text = s.subSequence(start, start + count);
                Pattern p = Pattern.compile("@([^@]+)@");
                Matcher m = p.matcher(text);
                while (m.find()) {
                    CharSequence str = text.subSequence(m.start(1), m.end(1));
                    for (Iterator<User> iterator = mAtUsers.iterator(); iterator.hasNext(); ) {
                        User tag = iterator.next();
                        if (tag.getNickName().equals(str.toString())) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Stores the location and shows its address with the active icon; a null location or an empty
     * address shows the placeholder text and the normal icon.
     */
    protected void updateLocation(DLocation location) {
        this.mLocation = location;
        String location_tv = null;
        if (location != null)
            location_tv = location.getAddress();
        View location_ll = findViewById(R.id.location_ll);
        TextView textView = (TextView) location_ll.findViewById(R.id.location_tv);
        ImageView imageView = (ImageView) location_ll.findViewById(R.id.location_iv);
        if (!TextUtils.isEmpty(location_tv)) {
            textView.setText(location_tv);
            imageView.setImageResource(R.drawable.ic_location_act);
        } else {
            textView.setText("显示位置");
            imageView.setImageResource(R.drawable.ic_location_nor);
        }
    }

    /**
     * Spaces grid cells so that every gap between columns equals spacing. With includeEdge false
     * the outer edges get no margin; with it true they also get the full spacing.
     */
    private class ItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public ItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With 3 columns and 30 px, the left/right insets are 30/10, 20/20 and 10/30, so
                // the outer edges and each inner gap are all 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top inset; every row gets a bottom one.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Each cell's left inset plus its left neighbour's right inset adds up to spacing.
                // With 3 columns and 30 px, the left/right insets are 0/20, 10/10 and 20/0, so
                // each inner gap is 30 and the outer edges are 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Rows after the first get a top gap; the first row sits flush at the top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


}
