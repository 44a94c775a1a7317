/*
 * Lets the user pick a nearby place and returns it to the caller as a name and a DLocation.
 * Location updates start in onStart. Each fix either runs a keyword nearby POI search or
 * reverse-geocodes the fix, and both kinds of Baidu result fill one list through showContent, or
 * show an empty prompt. The "bool" extra, stored as mNormal, picks the mode. Normal mode returns
 * RESULT_OK with the checked row. The other mode puts a header row at position 0 and returns
 * result code 3. The loading view, prompt and list are shown one at a time.
 */
package com.torletor.presentation.view.activity.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.torletor.R;
import com.torletor.location.AbsLocationProvider;
import com.torletor.location.BaiduMapSDK;
import com.torletor.location.DLocation;
import com.torletor.location.LocOptions;
import com.torletor.location.LocationHelper;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.adapter.find.LocationAdapter;
import com.torletor.presentation.view.widget.SearchView;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.List;

public class LocationActivity extends ActionBarActivity implements TextView.OnEditorActionListener,
        ListView.OnItemClickListener, OnGetPoiSearchResultListener, OnGetGeoCoderResultListener,
        AbsLocationProvider.DLocationListener {

    /**
     * Created and given its listener in onCreate, and destroyed in onDestroy.
     */
    private PoiSearch mPoiSearch;
    private GeoCoder mGeoCoder;

    private FrameLayout mLoading;
    private SearchView mSearch;
    private ListView mContent;
    private LocationAdapter mAdapter;

    private TextView mPrompt;
    /**
     * Stays null until the first fix. Keyword searches wait on it.
     */
    private LatLng mLocation;
    private String mKeyWord;

    /**
     * Taken from the "bool" extra, which start fills from fromCompose. It must be read before
     * initView, because initListView builds a different list for each mode.
     */
    private boolean mNormal;

    private LocationHelper mLocationHelper;

    @Override
    protected void initViewModel() {
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText(mNormal ? "选择位置" : "我在这里");
        showLeftText();
        setLeftText("取消");
    }

    private void initView() {
        initListView();

        mSearch = (SearchView) findViewById(R.id.search_sv);
        mSearch.getSearchEdit().setOnEditorActionListener(this);

        mLoading = (FrameLayout) findViewById(R.id.loading_fl);
        mPrompt = (TextView) findViewById(R.id.prompt_tv);
        showMyLoading();
    }

    private void initListView() {
        mContent = (ListView) findViewById(R.id.content_lv);
        mContent.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mContent.setSelector(R.color.NoColor);
        mContent.setOnItemClickListener(this);
        mAdapter = new LocationAdapter();
        // Normal mode checks row 0. Otherwise a header row is added and row 1, the first place
        // under it, is checked.
        if (mNormal) {
            mContent.setItemChecked(0, true);
        } else {
            View header = getLayoutInflater().inflate(R.layout.header_location_not_show, null);
            mContent.addHeaderView(header);
            mContent.setItemChecked(1, true);
        }
        mContent.setAdapter(mAdapter);
    }

    private void showMyLoading() {
        // The loading view, prompt and list are toggled so that exactly one of them is visible.
        mPrompt.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
    }

    private void showPrompt(String msg) {
        mContent.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mPrompt.setText(msg);
        mPrompt.setVisibility(View.VISIBLE);
    }

    private void showContent(List<PoiInfo> result) {
        mLoading.setVisibility(View.GONE);
        mPrompt.setVisibility(View.GONE);
        // Each result replaces the whole list rather than adding to it.
        mAdapter.removeAll();
        mAdapter.add(result);
        mAdapter.notifyDataSetChanged();
        mContent.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // Read before initView, which depends on it.
        mNormal = getIntent().getBooleanExtra("bool", false);
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(this);
        initView();
        initViewModel();
        // Created here, started in onStart and stopped in onDestroy.
        mLocationHelper = new LocationHelper(this, new LocOptions());

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                String keyword = mSearch.getSearchEdit().getText().toString();
                // An empty keyword only shows a toast. The search action always returns true to
                // consume the event, and other actions return false.
                if (!TextUtils.isEmpty(keyword)) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(mSearch.getSearchEdit().getWindowToken(), 0);
                    showMyLoading();
                    searchNearby(keyword);
                } else {
                    showToast("请输入关键字");
                }
                return true;
        }
        return false;
    }

    private void searchNearby(String keyword) {
        // Until the first location fix, the keyword is kept and the search runs from
        // onLocationChanged. Keeping it once the search is sent makes later fixes repeat the
        // keyword search instead of reverse-geocoding.
        if (mLocation != null) {
            mKeyWord = keyword;
            PoiNearbySearchOption nearBy = new PoiNearbySearchOption();
            // The search covers a 1000 metre radius around the last fix and returns up to 20
            // results.
            nearBy.radius(1000);
            nearBy.pageCapacity(20);
            nearBy.keyword(keyword);
            nearBy.location(mLocation);
            mPoiSearch.searchNearby(nearBy);
        } else {
            mKeyWord = keyword;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPoiSearch.destroy();
        mGeoCoder.destroy();
        mLocationHelper.stopLocationService();
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A null result, a missing list or zero places all show an empty prompt.
        if (poiResult == null || poiResult.getAllPoi() == null
                || poiResult.getAllPoi().size() <= 0) {
            showPrompt("");
        } else {
            showContent(poiResult.getAllPoi());

        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
    }


    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        if (geoCodeResult != null) {
            if (geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {

            }
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // An error, or a result with no places, shows an empty prompt. Otherwise the places near
        // the fix fill the list.
        if (reverseGeoCodeResult == null
                || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            showPrompt("");
        } else {
            if (reverseGeoCodeResult.getPoiList() == null
                    || reverseGeoCodeResult.getPoiList().size() <= 0) {
                showPrompt("");
            } else {
                showContent(reverseGeoCodeResult.getPoiList());
            }
        }
    }

    /**
     * fromCompose becomes the "bool" extra, which picks the mode and the result code.
     */
    public static void start(Activity activity, boolean fromCompose, int requestCode) {
        Intent location = new Intent(activity, LocationActivity.class);
        location.putExtra("bool", fromCompose);
        activity.startActivityForResult(location, requestCode);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent result = new Intent();
        if (!mNormal) {
            // The checked position is used, not the clicked one. Header mode shifts it down by 1,
            // so a checked 3 reads adapter item 2. A checked header row at 0 returns result 3 with
            // no extras.
            if (mContent.getCheckedItemPosition() > 0) {
                PoiInfo poiInfo = mAdapter.getItem(mContent.getCheckedItemPosition() - 1);
                result.putExtra("location", poiInfo.name);
                LatLng latLng = poiInfo.location;
                if (latLng != null) {
                    // The place's coordinates are converted with BD2GPS before they are packed. A
                    // place with no location adds only the "location" name.
                    LatLng ll = BaiduMapSDK.BD2GPS(latLng);
                    DLocation location = new DLocation();
                    location.setLongitude(ll.longitude);
                    location.setLatitude(ll.latitude);
                    location.setAddress(poiInfo.name);
                    result.putExtra("data", location);
                }
            }
            setResult(3, result);
        } else {
            // Normal mode has no header, so the checked position indexes the adapter directly.
            PoiInfo poiInfo = mAdapter.getItem(mContent.getCheckedItemPosition());
            result.putExtra("location", poiInfo.name);
            LatLng latLng = poiInfo.location;
            if (latLng != null) {
                LatLng ll = BaiduMapSDK.BD2GPS(latLng);
                DLocation location = new DLocation();
                location.setLongitude(ll.longitude);
                location.setLatitude(ll.latitude);
                location.setAddress(poiInfo.name);
                result.putExtra("data", location);
            }
            setResult(Activity.RESULT_OK, result);
        }
        finish();
    }

    @Override
    public void onLocationChanged(DLocation location) {
        // Every fix overwrites mLocation, so a later search uses the newest position.
        mLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // A keyword search, pending or sent, takes priority. Otherwise every fix reverse-geocodes
        // and replaces the list with places near the new location.
        if (!TextUtils.isEmpty(mKeyWord)) {
            searchNearby(mKeyWord);
        } else {
            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mLocation));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every onStart, and the service is only stopped in onDestroy.
        mLocationHelper.startLocationService();
    }
}
