/*
 * Shows one place on a Baidu map and offers navigation to it through an installed map app. start
 * packs a title, an address and a location string into the launching intent. onCreate parses the
 * location into a longitude/latitude pair, centres and zooms the map, and drops a marker; when no
 * address was passed, it fills one in from a reverse geocode. The navigation button opens
 * NaviDialog with this activity as its listener, so the user's choice comes back through onClick
 * into naviByBaidu or naviByGaode, which both read the pair kept in mLocation. The activity
 * finishes at once when the location is missing or cannot be parsed.
 */
package com.torletor.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.torletor.R;
import com.torletor.data.http.ICallback;
import com.torletor.location.GeoDecoder;
import com.torletor.presentation.view.widget.NaviDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.EnvUtils;

import java.net.URISyntaxException;
import java.util.List;

/**
 * 地图浏览位置、地址。
 *
 * 导航，启动本地地图应用
 */
public class MapViewerActivity extends ActionBarActivityBase {
    private MapView mMapView;
    private TextView mNameView;
    private TextView mAddressView;

    /**
     * Longitude sits at index 0 and latitude at index 1, as returned by DataUtils.getLongLat. It
     * is set only when parsing succeeds, so both navigation methods rely on onCreate having got
     * that far.
     */
    private double[] mLocation;
    private String mTitle;
    private String mAddress;
    /**
     * The app's own name, sent to the map apps as the source of the request.
     */
    private String mAppName;



    /**
     * 百度地图导航
     */
    private void naviByBaidu() {
        final double[] pos = mLocation;  // 经纬度
        final String src = mAppName; // 客户端名称
        // When the map app is not installed, the user is sent to its store page through a market
        // URI instead, and no navigation intent is built.
        if (!EnvUtils.isAppInstalled(MapViewerActivity.this, "com.baidu.BaiduMap")) {
            Toast.makeText(MapViewerActivity.this, "您尚未安装百度地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
            return;
        }

        try {
            // Builds a driving-route intent URI with the destination written latitude first, so
            // pos[1] comes before pos[0]. mTitle is sent as the region and mAppName as src. A
            // malformed URI only logs the error, and nothing starts.
            Intent i1 = Intent.getIntent("intent://map/direction?" +
                    "destination=latlng:"+pos[1]+","+pos[0]+"|name:目的地&" + //终点
                    "mode=driving&" +          //导航路线方式
                    "region=" + mTitle + "&" +
                    "src=" + src + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            startActivity(i1);
        } catch (URISyntaxException e) {
            Log.e("intent", e.getMessage());
        }
    }



    /**
     * 启动高德地图导航
     */
    private void naviByGaode() {
        final double[] pos = mLocation;
        final String src = mAppName;
        if (!EnvUtils.isAppInstalled(MapViewerActivity.this, "com.autonavi.minimap")) {
            Toast.makeText(MapViewerActivity.this, "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
            return;
        }

        try {
            // Same pattern as naviByBaidu with this app's URI scheme: lat takes pos[1], lon takes
            // pos[0], and dev=0 is passed as is. A URISyntaxException is only printed.
            Intent intent = Intent.getIntent("androidamap://navi?" +
                    "sourceApplication="+src+"&" +
                    "poiname=目的地&" +
                    "lat="+pos[1]+"&" +       //纬度
                    "lon="+pos[0]+"&" +       //经度
                    "dev=0");            //是否偏移
            startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }



    private void showNaviDialog() {
        NaviDialog dialog = new NaviDialog(this);
        // The dialog reports its clicks to this activity, so the user's choice is handled by the
        // Navi_Baidu and Navi_GaoDe cases in onClick.
        dialog.setOnClickListener(this);
        dialog.show();
    }



    /**
     * The three values travel under the keys title, data and extra_data, which onCreate reads
     * back. location is the string form that DataUtils.getLongLat parses; a null location makes
     * the new screen close at once.
     */
    public static void start(Context context, String title, String address, String location) {
        Intent i = new Intent(context, MapViewerActivity.class);
        i.putExtra("title", title);
        i.putExtra("data", address);
        i.putExtra("extra_data", location);  // 经纬度
        context.startActivity(i);
    }



    private void updateMapStatus(LatLng point) {
        MapStatus.Builder builder1 = new MapStatus.Builder();
        // Zoom level 18 and the given point replace the current map state, and animateMapStatus
        // moves there with an animation instead of jumping.
        builder1.zoom(18.0f);
        builder1.target(point);
        MapStatusUpdate u1 = MapStatusUpdateFactory.newMapStatus(builder1.build());
        mMapView.getMap().animateMapStatus(u1);
    }



    @Override
    protected IViewModel getViewModel() {
        return null;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Navi_Baidu: {
                naviByBaidu();
                break;
            }
            case R.id.Navi_GaoDe: {
                naviByGaode();
                break;
            }

            case R.id.NaviBTN: {
                showNaviDialog();
                break;
            }
            case R.id.ExitView: {
                finish();
                break;
            }

            default: {
                // Any other view id falls through to ActionBarActivityBase.
                super.onClick(v);
            }
        }
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_viewer);

        mMapView = (MapView) findViewById(R.id.MapView);
        mNameView = (TextView) findViewById(R.id.NameView);
        mAddressView = (TextView) findViewById(R.id.AddrView);

        findViewById(R.id.NaviBTN).setOnClickListener(this);
        findViewById(R.id.ExitView).setOnClickListener(this);

        mAppName = getApplication().getString(R.string.app_name);

        final Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        mAddress = intent.getStringExtra("data");
        String sLocation = intent.getStringExtra("extra_data");

        // 如果没有位置
        if (sLocation == null) {
            // Without a location there is nothing to show, so the screen closes before any view is
            // filled.
            finish();
            return;
        }

        // 显示名称、地址
        mNameView.setText(mTitle);
        mAddressView.setText(mAddress);

        // 标记
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_point);
        // The icon and options are prepared before parsing, but they reach the map only when the
        // location is valid.
        MarkerOptions options = new MarkerOptions();

        final double[] location = DataUtils.getLongLat(sLocation);
        if (location != null) {
            mLocation = location;

            // 获取地址
            if (mAddress == null) {
                // Reverse geocoding runs only when the caller passed no address; index 0 and index
                // 1 are handed to decode in their stored order.
                new GeoDecoder()
                        .setCallback(new ICallback<GeoDecoder.DecodeResult>() {
                            @Override
                            public void onSuccess(GeoDecoder.DecodeResult data) {
                                List<PoiInfo> list = data.PoiList; // 取第一个POI的地址
                                // A null or empty POI list leaves the address view as it was.
                                if(list == null)
                                    return;

                                final int piSize = list.size();
                                if(piSize <= 0)
                                    return;

                                final PoiInfo poi = list.get(0);
                                // The TextView is changed on the main thread, whatever thread
                                // delivers the callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAddress = poi.address;
                                        mAddressView.setText(mAddress);
                                    }
                                });
                            }

                            // A failed lookup is ignored, so the address view stays as set from
                            // the null address.
                            @Override
                            public void onFail(Throwable e) {

                            }
                        })
                        .decode(location[0], location[1]);
            }

            // 定位中心
            LatLng point = new LatLng(location[1], location[0]);
            // The point is built latitude first from location[1] and location[0], and it becomes
            // the map centre.
            updateMapStatus(point);

            options.position(point);
            options.icon(icon);
            options.perspective(true)
                    .zIndex(6);
            // Anchor 0.5, 0.5 puts the icon's centre on the point; zIndex 6 sets its drawing order
            // among overlays.
            options.anchor(0.5f, 0.5f);

            // 绘制标记
            mMapView.getMap().addOverlay(options);

            // 隐藏缩放按钮
            mMapView.showZoomControls(false);
        } else {
            // An unparsable location string also closes the screen.
            finish();
        }
    }
}
