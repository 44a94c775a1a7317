/*
 * Lets the user pick a site on a Baidu map and returns it to the caller as the "data" extra of the
 * result intent. On start it gets one location fix, real or mock, and centres the map there. In
 * MODE_SITE it then asks PickSiteModel once for nearby sites and draws them as markers; in
 * MODE_ADDRESS the reverse-geocoded POIs around the map centre become the markers instead. Panning
 * the map moves a reusable custom site to the new centre and names it after the first decoded POI.
 * Tapping a marker or choosing a search result selects that site instead, and commit() hands back
 * whichever site is in mCurrentSite.
 */
package com.pelvovio.presentation.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.viewmodel.PickSiteModel;
import com.pelvovio.presentation.viewmodel.PickSiteObserver;
import com.pelvovio.utils.HistoryManager;
import com.branebex.bean.FullRegion;
import com.torletor.data.bean.http.param.SearchNearbyParam;
import com.torletor.data.http.ICallback;
import com.torletor.location.AbsLocationProvider;
import com.torletor.location.BaiduMapSDK;
import com.torletor.location.DLocation;
import com.torletor.location.GeoDecoder;
import com.torletor.location.LocationHelper;
import com.torletor.location.Utils;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.widget.ActionBar;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.SDKUtils;
import com.widget.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class PickSiteActivity extends ActionBarActivityBase implements AbsLocationProvider.DLocationListener, BaiduMap.OnMapStatusChangeListener, PickSiteObserver, BaiduMap.OnMarkerClickListener {

    /**
     * Values of the "type" extra; any other value acts like MODE_ADDRESS, since shouldLoadSites()
     * only tests for MODE_SITE.
     */
    public static final int MODE_SITE = 0;
    public static final int MODE_ADDRESS = 1;

    /**
     * Request code for the search screen, matched again in onActivityResult.
     */
    private final int REQUEST_SEARCH = 100;
    private PickSiteModel mModel;
    private MapView mMapView;
    private EditText mSiteView;
    private TextView mAddrView;
    /**
     * Site shown in the name and address views and returned by commit(); while it is null, a
     * location fix also recentres the map.
     */
    private Site mCurrentSite;

    /**
     * A single Site with a negative id that follows the map centre; it is created once and then
     * updated in place.
     */
    private Site mCustomSite;
    private BitmapDescriptor mMarkerIcon;
    /**
     * Set by moveToSite() before a programmatic pan so the next onMapStatusChangeFinish skips its
     * work; without it the custom site would at once replace the site the user just picked.
     */
    private boolean mAutoMove;
    /**
     * Options of the own-location marker, used only in select mode; they are kept so that
     * updateSites() can add the marker back after map.clear().
     */
    private MarkerOptions mSelfMarker;
    private FullRegion mRegion;
    private GeoDecoder mGeoDecoder;
    private int mType;
    /**
     * From the "bool" extra: shows the centre indicator and the own-location marker, and makes a
     * search result commit at once.
     */
    private boolean mSelect;
    private View mIndicatorView;
    private LocationHelper mLocationHelper;

    /**
     * May run off the UI thread, so the list update is posted with runOnUiThread while
     * updateCustomSite() posts its own update.
     */
    private ICallback<GeoDecoder.DecodeResult> mDecodeCallback = new ICallback<GeoDecoder.DecodeResult>() {
        @Override
        public void onSuccess(GeoDecoder.DecodeResult result) {
            List<PoiInfo> list = result.PoiList;
            int count = list == null ? 0 : list.size();
            if (count > 0) {
                PoiInfo info = list.get(0);
                // -1 for both coordinates tells updateCustomSite() to keep the custom site's
                // position and change only its name and address.
                updateCustomSite(-1, -1, info.name, info.address);
            }
            // Only in address mode do the decoded POIs become the marker list.
            if (!shouldLoadSites()) {
                final List<Site> poiList;
                if (count > 0) {
                    poiList = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        PoiInfo info = list.get(i);
                        Site site = new Site(info.name);
                        // POI locations are in map coordinates and are converted to GPS, the form
                        // Site.getLongLat() is kept in.
                        LatLng pt = BaiduMapSDK.BD2GPS(info.location);
                        // A negative id makes the site count as custom: its name becomes editable,
                        // commit() resets the id to 0, and the marker popup hides the detail link.
                        site.setId(-100L);
                        site.setAddress(info.address);
                        site.setLongLat(DataUtils.getLongLat(pt.longitude, pt.latitude));
                        poiList.add(site);
                    }
                } else {
                    poiList = null;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSites(poiList);
                        showView(R.id.layoutLoading, false);
                    }
                });
            }
        }

        @Override
        public void onFail(Throwable t) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pick_site);
        setTitle(R.string.Title_PickSite);

        ActionBar bar = mActionBar;
        bar.setRightImage(R.drawable.ic_search);
        ImageView view = (ImageView) bar.findViewById(R.id.IV_Right);
        view.setColorFilter(Color.WHITE);
        if (view != null) {
            int padding = getResources().getDimensionPixelSize(R.dimen.dp_10);
            view.setPadding(padding, padding, padding, padding);
        }
        bar.setShowTitle(false);


        Intent intent = getIntent();
        // Both extras are read before any view state is set up, because the views below depend on
        // mSelect.
        mType = intent.getIntExtra("type", MODE_SITE);
        mSelect = intent.getBooleanExtra("bool", false);
        mMapView = (MapView) findViewById(R.id.MapView);
        mIndicatorView = findViewById(R.id.IndicatorView);
        mSiteView = (EditText) findViewById(R.id.NameView);
        mAddrView = (TextView) findViewById(R.id.AddrView);

        // The name field stays disabled until a site with a negative id is selected (see
        // updateSelectedSite).
        mSiteView.setEnabled(false);
        mSiteView.setText(null);
        mAddrView.setText(null);
        showView(R.id.FocusHolder, mSelect);
        mIndicatorView.setVisibility(mSelect ? View.VISIBLE : View.GONE);

        BaiduMap map = mMapView.getMap();
        map.setOnMapStatusChangeListener(this);
        map.setOnMarkerClickListener(this);
        mMapView.showZoomControls(false);

        mModel = new PickSiteModel(this);
        mGeoDecoder = new GeoDecoder().setCallback(mDecodeCallback);
        mMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_site_map_point);

        // Before Android M, or once fine location is granted, a real fix is requested; otherwise a
        // stored mock location is used and the user is warned.
        if (!SDKUtils.hasM() || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            mockLocate();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The focus holder only takes focus away from the name field (see changeFocus), so
            // clicking it does nothing.
            case R.id.FocusHolder:
                break;
            case R.id.CommitBTN:
                commit();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onActionBarViewClicked(View view) {
        switch (view.getId()) {
            case R.id.IV_Right:
                PBNavigator.getInstance().goSearchSite(this, mSelect, REQUEST_SEARCH);
                break;
            default:
                super.onActionBarViewClicked(view);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel there is nothing to read; any other result is assumed to carry a Site under
        // "data".
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SEARCH:
                Site site = data.getParcelableExtra("data");
                // In select mode a search result is returned at once; otherwise it becomes the
                // selection and the map pans to it.
                if (mSelect) {
                    mCurrentSite = site;
                    commit();
                } else {
                    updateSelectedSite(site, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (mGeoDecoder != null) {
            mGeoDecoder.destroy();
        }
        if (mLocationHelper != null) {
            mLocationHelper.stopLocationService();
            mLocationHelper = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    /**
     * Runs after every pan, whether the user made it or the code did, so the indicator bounces
     * each time.
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        animateIndicator();
        if (mAutoMove) {
            mAutoMove = false;
            return;
        }
        LatLng point = mapStatus.target;
        // 从百度地图获取的坐标是GCJ02坐标系，转换成国际GPS坐标系以后发送给服务器。
        double[] xy = Utils.gcj_To_Gps84(point.latitude, point.longitude);
        // Only the first call in a session reaches the server; see loadSites.
        if (shouldLoadSites()) {
            loadSites(xy[1], xy[0]);
        }
        // The custom site takes the new centre at once, with a null name and address until the
        // decode callback fills them in.
        updateCustomSite(xy[1], xy[0], null, null);
        // The decoder takes map coordinates, so the unconverted centre is passed here.
        decodeCoord(point.longitude, point.latitude);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle info = marker.getExtraInfo();
        // The own-location marker has no extra info, so a tap on it is not handled here.
        if (info == null)
            return false;
        final Site site = info.getParcelable("data");
        View view = LayoutInflater.from(this).inflate(R.layout.lt_site_map_pop, null);
        View detailView = view.findViewById(R.id.DetailView);
        // Only sites with a positive id, i.e. sites from the server, get a link to their detail
        // page.
        if (site.getId() > 0) {
            detailView.setVisibility(View.VISIBLE);
            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PBNavigator.getInstance().goSiteDetail(PickSiteActivity.this, site);
                }
            });
        } else {
            detailView.setVisibility(View.GONE);
        }
        TextView nameView = (TextView) view.findViewById(R.id.NameView);
        nameView.setText(site.getName());

        InfoWindow mInfoWindow = new InfoWindow(view, marker.getPosition(), 0);
        mMapView.getMap().showInfoWindow(mInfoWindow);

        // Selecting with drag=true pans the map through moveToSite(), which sets mAutoMove so the
        // custom site does not take over.
        updateSelectedSite(site, true);
        return false;
    }

    @Override
    public void onExecuteSuccess(int code, Object... params) {
        switch (code) {
            case TASK_SEARCH_NEARBY:
                // Model callbacks may arrive off the UI thread, so view changes are posted.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showView(R.id.layoutLoading, false);
                        updateSites();
                    }
                });
                break;
            default:
                super.onExecuteSuccess(code, params);
                break;
        }
    }

    @Override
    public void onExecuteFail(int code, Throwable e) {
        switch (code) {
            case TASK_SEARCH_NEARBY:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showView(R.id.layoutLoading, false);
                        // Even after a failure the map is redrawn from whatever list the model
                        // holds.
                        updateSites();
                        showToast("获取球场失败");
                    }
                });
                break;
            default:
                super.onExecuteFail(code, e);
                break;
        }
    }

    @Override
    public void onStartExecuting(int code) {
        switch (code) {
            case TASK_SEARCH_NEARBY:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showView(R.id.layoutLoading, true);
                    }
                });
                break;
            default:
                super.onStartExecuting(code);
                break;
        }
    }

    /**
     * True only in MODE_SITE; in address mode the geocoder supplies the sites.
     */
    private boolean shouldLoadSites() {
        return mType == MODE_SITE;
    }

    private void decodeCoord(double lng, double lat) {
        mGeoDecoder.decode(lng, lat);
    }

    /**
     * The toast is shown even when a mock location is found and used.
     */
    private void mockLocate() {
        DLocation location = ConvertUtil.getMockLocation();
        if (location != null) {
            onLocationChanged(location);
        }
        showToast("无法获取位置信息，请检查定位权限");
    }

    /**
     * Starts the location service only once; onLocationChanged stops it after the first fix.
     */
    private void locate() {
        if (mLocationHelper == null) {
            mLocationHelper = new LocationHelper(this);
            mLocationHelper.startLocationService();
        }
    }

    @Override
    public void onLocationChanged(DLocation location) {
        // A failed fix, or one outside the app's current city, falls back to the mock location; if
        // there is none, the original location is used anyway.
        boolean isLocated = location.getErrorCode() == 0 && isInCity(location);
        if (!isLocated) {
            DLocation mockLocation = ConvertUtil.getMockLocation();
            if (mockLocation != null) {
                location = mockLocation;
            }
        }
        // Locations arrive in GPS coordinates: the map needs Baidu coordinates, while loadSites
        // gets the raw GPS values.
        LatLng point = BaiduMapSDK.gps2BD(location.getLatitude(), location.getLongitude());
        if (mCurrentSite == null) {
            // The map is centred and the own-location marker placed only if nothing has been
            // selected yet, e.g. not after a search result came back first.
            PickSiteActivity.this.updateMapStatus(point, true);
        }
        // mRegion is assigned before loadSites, so a load started here sends the area code.
        mRegion = ConvertUtil.getLocatedRegion(location);
        if (shouldLoadSites()) {
            loadSites(location.getLongitude(), location.getLatitude());
        } else {
            decodeCoord(point.longitude, point.latitude);
        }
        // One fix is enough, so the service is stopped and dropped here.
        if (mLocationHelper != null) {
            mLocationHelper.stopLocationService();
            mLocationHelper = null;
        }
    }

    /**
     * Matches when either name contains the other; e.g. a city of "Hangzhou" matches a region
     * cityName of "Hangzhou City". With no region set, every non-null address passes.
     */
    private boolean isInCity(DLocation location) {
        if (location == null)
            return false;
        String address = TextUtils.isEmpty(location.getCity()) ? location.getAddress() : location.getCity();
        if (address != null) {
            FullRegion region = RuntimeContext.getInstance().getRegion();
            if (region == null)
                return true;
            String cityName = region.cityName;
            if (cityName != null && (address.contains(cityName) || cityName.contains(address))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sites without a coordinate are skipped and leave mAutoMove unchanged.
     */
    protected void moveToSite(Site site) {
        if (site == null || TextUtils.isEmpty(site.getLongLat()))
            return;
        mAutoMove = true;
        LatLng point = DataUtils.longLatToBD(site.getLongLat());
        updateMapStatus(point, false);
    }

    /**
     * Synchronized because both the decode callback thread and the UI thread call it; name and
     * address are always overwritten, even with null.
     */
    private void updateCustomSite(double lng, double lat, String name, String address) {
        Site site;
        synchronized (this) {
            site = mCustomSite;
            if (site == null) {
                site = new Site();
                mCustomSite = site;
                site.setId(-1L);
            }

            if (lng != -1 && lat != -1)
                site.setLongLat(DataUtils.getLongLat(lng, lat));
            site.setName(name);
            site.setAddress(address);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Selects the custom site without panning, since the map is already there or only
                // its name changed.
                updateSelectedSite(mCustomSite, false);
            }
        });
    }

    /**
     * Always animates to zoom level 14 centred on the point.
     */
    private void updateMapStatus(LatLng point, boolean addMarker) {
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(14);
        builder.target(point);
        MapStatusUpdate mUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());

        BaiduMap map = mMapView.getMap();
        map.animateMapStatus(mUpdate);
        if (!addMarker)
            return;

        if (mSelect) {
            synchronized (this) {
                if (mSelfMarker == null) {
                    MarkerOptions options = new MarkerOptions();
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_mylocation);
                    mSelfMarker = options;
                    options.position(point);
                    options.icon(descriptor);
                    options.perspective(true).zIndex(1);
                    options.anchor(0.5f, 0.25f);
                    map.addOverlay(options);
                } else {
                    // Later calls only change the stored options, which take effect when
                    // updateSites() adds them back after clearing the map.
                    mSelfMarker.position(point);
                }
            }
        }
    }

    private void loadSites(double lng, double lat) {
        if (mModel == null)
            return;
        // Sites are requested once (a request still on its way counts), so later pans reuse the
        // first result.
        if (mModel.getRequestContext().getLastParam() != null)
            return;
        SearchNearbyParam param = new SearchNearbyParam();
        param.setLongLat(DataUtils.getLongLat(lng, lat));
        // At most 200 sites are requested around the given point.
        param.setLimit(200);
        if (mRegion != null) {
            param.setAreaCode(mRegion.cityCode);
        }
        mModel.getSites(param);
    }

    protected void updateSites() {
        // Draws the list the model last loaded.
        updateSites(mModel.getRequestContext().getList());
    }

    /**
     * Clears every overlay, including any open info window, and rebuilds them: the own-location
     * marker at zIndex 1, then one marker for each site with a usable coordinate at zIndex 2.
     */
    protected void updateSites(@Nullable List<Site> list) {
        Site site = null;
        // 显示数据
        int count = list == null ? 0 : list.size();
        BaiduMap map = mMapView.getMap();
        map.clear();
        if (mSelfMarker != null) {
            map.addOverlay(mSelfMarker);
        }
        BitmapDescriptor icon = mMarkerIcon;
        if (count > 0) {
            site = list.get(0);
            for (int i = 0; i < count; i++) {
                Site curr = list.get(i);
                LatLng point = DataUtils.longLatToBD(curr.getLongLat());
                if (point == null)
                    continue;
                MarkerOptions options = new MarkerOptions();
                options.position(point);
                options.icon(icon);
                options.perspective(true).zIndex(2);
                options.anchor(0.5f, 0.5f);
                Bundle bundle = new Bundle();
                // The site rides along in the marker's extra info so onMarkerClick can read it
                // back.
                bundle.putParcelable("data", curr);
                options.extraInfo(bundle);
                options.draggable(false);

                map.addOverlay(options);
            }
        }
        // The first site becomes the selection, and the map pans to it only if nothing was
        // selected before; an empty or null list sets mCurrentSite to null.
        updateSelectedSite(site, mCurrentSite == null);
    }

    protected void updateSelectedSite(Site site, boolean drag) {
        mCurrentSite = site;
        if (site != null) {
            mSiteView.setText(site.getName());
            mAddrView.setText(site.getAddress());
            // Only sites with a negative id (custom or POI) let the user rename them.
            mSiteView.setEnabled(site.getId() < 0);
            if (drag) {
                moveToSite(site);
            }
        }
    }

    private void commit() {
        Site site = mCurrentSite;
        if (site == null) {
            showToast("请选择球场或自定义球场");
            return;
        }
        // Custom sites need a name typed by the user, and that name replaces the one from the
        // geocoder.
        if (site.getId() < 0) {
            String name = mSiteView.getText().toString();
            if (TextUtils.isEmpty(name)) {
                showToast("请输入自定义球场名称");
                return;
            }
            site.setName(name);
        }
        Intent intent = new Intent();
        // Negative ids are turned into 0 before the site is returned, so the caller gets 0 for any
        // site not taken from the server.
        if (site.getId() < 0) {
            site.setId(0L);
        }
        intent.putExtra("data", site);
        setResult(RESULT_OK, intent);
        finish();

        // Only server sites (positive id) are added to the history; custom ones have id 0 by now.
        if (site.getId() > 0) {
            HistoryManager.getInstance().addSite(site);
        }
    }

    private void animateIndicator() {
        // 地图移动结束后，让中心位置的指示点弹跳一下
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Takes focus off the name field first, so a pan hides the keyboard.
                changeFocus();
                mIndicatorView.clearAnimation();
                // Drops the indicator from 50 px above its place back down over one second with a
                // bounce, and leaves no offset afterwards.
                TranslateAnimation animation = new TranslateAnimation(0f, 0f, -50, 0);
                animation.setFillAfter(false);
                animation.setDuration(1000);
                animation.setInterpolator(new BounceInterpolator());
                mIndicatorView.startAnimation(animation);
            }
        });
    }

    private void changeFocus() {
        // Moving focus to the holder view keeps the name field from taking focus straight back.
        if (mSiteView.hasFocus()) {
            ViewUtil.hideKeyboard(mSiteView);
            findViewById(R.id.FocusHolder).requestFocus();
        }
    }
}
