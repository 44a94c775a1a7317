/*
 * Lets the user pick a city and returns it to the calling activity as a result. start packs the
 * current city, the located city and the fully flag into the intent, and onCreate reads them back.
 * onCreate then wires the edge index strip to scroll the RecyclerView, and initView installs a
 * CityRecyclerAdapter whose four header rows come before the city list. Every row click ends in
 * onCitySelected, which resolves the name to a City, puts it in the result under "city", records
 * the name as recent and finishes. The overlay TextView tv is shared: it is handed to the edge
 * strip, and the scroll listener sets its visibility and label.
 */
package com.branebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.utils.PBDataUtils;
import com.branebex.adapter.CityRecyclerAdapter;
import com.branebex.adapter.ViewHolder;
import com.branebex.bean.City;
import com.branebex.bean.FullRegion;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;

public class SelectRegionActivity extends ActionBarActivityBase {

    private EditText mEditCity;
    private RecyclerView recyclerView;
    /**
     * City name received under "city"; it is given to the first header row's holder as its current
     * city.
     */
    private String mCurCity;
    /**
     * City name received under "locate_city"; it is given to the second header row's holder.
     */
    private String mLocateCity;
    /**
     * Passed to the adapter, which hands it to the recent and hot header holders.
     */
    private boolean mFully;

    private EdgeLabelView edgeLabelView;
    private TextView tv;// 当前按下的索引

    /**
     * The extra keys here must match the ones onCreate reads. The result reaches the caller's
     * onActivityResult with requestCode, and on a selection it carries a City under "city".
     */
    public static void start(Activity context, int requestCode, String city, String locateCity, boolean fully) {
        Intent intent = new Intent(context, SelectRegionActivity.class);
        intent.putExtra("city", city);
        intent.putExtra("locate_city", locateCity);
        intent.putExtra("fully", fully);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regionselector);
        setTitle("选择城市");


        final Intent intent = getIntent();
        // Without an intent, the two strings stay null and mFully stays false.
        if (intent != null) {
            mCurCity = intent.getStringExtra("city");
            mLocateCity = intent.getStringExtra("locate_city");
            mFully = intent.getBooleanExtra("fully", false);
        }

        mEditCity = (EditText) findViewById(R.id.EditCity);
        edgeLabelView = (EdgeLabelView) findViewById(R.id.ed);
        tv = (TextView) findViewById(R.id.tv);
        edgeLabelView.setOnSlidingTouchListener(new EdgeLabelView.OnSlidingTouchListener() {
            @Override
            public void onSlidingTouch(String text) {
                // recyclerView is read when a touch arrives, not when the listener is registered,
                // so it is already set by initView, which runs later in onCreate.
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int position = getPositionByString(text);
                if (position >= 0) {
                    // An offset of 0 puts the target row at the top of the list; labels that map
                    // to -1 leave the list where it is.
                    llm.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        // This is the same overlay that the scroll listener below shows, hides and relabels.
        edgeLabelView.setDialog(tv);

        initView();
    }

    /**
     * Maps an index label to an adapter position. The four header labels map to 0–3. Any other
     * label takes RegionManager's city index plus 4, because the headers come before the list, so
     * index 0 becomes position 4, or -1 when no city has that label. The labels must match the
     * ones the scroll listener writes.
     */
    private int getPositionByString(String text) {
        return text.equals("当前") ? 0
                : text.equals("定位") ? 1
                : text.equals("最近") ? 2
                : text.equals("热门") ? 3
                : RegionManager.getInstance().getCityIndex(text) < 0 ? -1
                : RegionManager.getInstance().getCityIndex(text) + 4;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    private void initView() {

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Both listeners cast the layout manager to LinearLayoutManager, so it must stay one.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The overlay label shows only while the list moves.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Positions 0–3 are the header rows and get fixed labels. Any later position p
                // shows the first pinyin letter of list item p − 4, so a first visible position of
                // 6 reads item 2.
                int pos = layoutManager.findFirstVisibleItemPosition();
                switch (pos) {
                    case 0:
                        // The text is set only when it differs, so scrolling within one section
                        // does not set the same label on every scroll event.
                        if (!tv.getText().toString().equals("当前"))
                            tv.setText("当前");
                        break;
                    case 1:
                        if (!tv.getText().toString().equals("定位"))
                            tv.setText("定位");
                        break;
                    case 2:
                        if (!tv.getText().toString().equals("最近"))
                            tv.setText("最近");
                        break;
                    case 3:
                        if (!tv.getText().toString().equals("热门"))
                            tv.setText("热门");
                        break;
                    default:
                        CityRecyclerAdapter adapter = (CityRecyclerAdapter) recyclerView.getAdapter();
                        String str = adapter.getItem(pos - 4).pinyin.substring(0, 1);
                        if (!tv.getText().toString().equals(str))
                            tv.setText(str);
                        break;
                }
            }
        });
        // onCreateViewHolder calls initHolderData, so these listeners are attached once per
        // created holder, not on each bind. The values read here, such as mCurCity, mLocateCity
        // and the recent cities, are the ones current when the holder is created.
        CityRecyclerAdapter adapter = new CityRecyclerAdapter(this, RegionManager.getInstance().getCities(), mFully) {
            @Override
            public void initHolderData(RecyclerView.ViewHolder holder) {
                if (holder instanceof ViewHolder.SelectCountyViewHolder) {
                    ViewHolder.SelectCountyViewHolder countyHolder = (ViewHolder.SelectCountyViewHolder) holder;
                    countyHolder.setOnCountyClickListener(new ViewHolder.SelectCountyViewHolder.OnCountyClickListener() {
                        @Override
                        public void displayCounty() {
                        }

                        @Override
                        public void onCountyClick(String county) {
                        }
                    });
                    countyHolder
                            .setCurrentCity(mCurCity)
                            .setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The clicked view is cast to TextView and its text is taken
                                    // as the city name, so the holder must attach this listener to
                                    // the TextView that shows the name.
                                    String city = ((TextView) view).getText().toString();
                                    onCitySelected(city);
                                }
                            });
                } else if (holder instanceof ViewHolder.CurrentCityViewHolder) {
                    ((ViewHolder.CurrentCityViewHolder) holder)
                            .setCurrentCity(mLocateCity)
                            .setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String city = ((TextView) view).getText().toString();
                                    onCitySelected(city);
                                }
                            });
                } else if (holder instanceof ViewHolder.LatelyCityViewHolder) {
                    ((ViewHolder.LatelyCityViewHolder) holder)
                            .setRecentCities(RegionManager.getInstance().getRegionDB().getRecentCities())
                            .setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String city = ((TextView) view).getText().toString();
                                    onCitySelected(city);
                                }
                            });
                } else if (holder instanceof ViewHolder.HotCityViewHolder) {
                    ((ViewHolder.HotCityViewHolder) holder)
                            .setOnItemClickListener(new ViewHolder.HotCityViewHolder.OnItemClickListener() {
                                @Override
                                public void onItemListener(String city) {
                                    onCitySelected(city);
                                }
                            });
                } else if (holder instanceof ViewHolder.CityListViewHolder) {
                    ((ViewHolder.CityListViewHolder) holder)
                            .setOnCityClickListener(new ViewHolder.CityListViewHolder.OnCityClickListener() {
                                @Override
                                public void onCityClick(String city) {
                                    onCitySelected(city);
                                }
                            });
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * The "全国" name gets a City built with only its name set, with no lookup. Any other name goes
     * through RegionManager.searchCity. When PBDataUtils.isSameCity matches the result against the
     * runtime region, that region's own City object is returned instead.
     */
    protected void onCitySelected(String cityName) {
        City city;
        if ("全国".equals(cityName)) {
            city = new City(null, "全国", null, null);
        } else {
            city = RegionManager.getInstance().searchCity(cityName);
            FullRegion region = RuntimeContext.getInstance().getRegion();
            if (PBDataUtils.isSameCity(region, city)) {
                city = region.getCity();
            }
        }

        Intent backIntent = new Intent();
        // This putExtra takes the City object itself, so City must be Serializable or Parcelable.
        backIntent.putExtra("city", city);
        setResult(Activity.RESULT_OK, backIntent);
        // The raw name is stored, not the resolved City, so the recent row later shows that text
        // and sends it back through this method.
        RegionManager.getInstance().getRegionDB().addRecentCity(cityName);
        finish();
    }

}
