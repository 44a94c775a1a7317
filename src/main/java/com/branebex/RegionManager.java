/*
 * Process-wide singleton giving read access to the city database in app files. init copies the
 * database from the app when it is missing and opens it. getCities loads the distinct cities once,
 * sorts them by pinyin and builds a first-letter index. searchCity looks in that cache before
 * querying the database. The manager also holds the RegionDB for recently used cities, and init
 * must run before getCities or searchCityFromDB can return data.
 */
package com.branebex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branebex.bean.Area;
import com.branebex.bean.City;
import com.branebex.bean.FullRegion;
import com.branebex.bean.Province;
import com.branebex.bean.Region;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RegionManager {
    private static final RegionManager INSTANCE = new RegionManager();

    private Gson mGson;
    private SQLiteDatabase mDatabase;
    private static final String TABLE_NAME = "UDCities";
    private Context mContext;
    private RegionDB mRegionDB;
    // Get from DB
    private volatile ArrayList<City> mCityList;
    /**
     * First pinyin letter mapped to the position of the first city with that letter in the sorted
     * list; filled only by getCities.
     */
    private HashMap<String, Integer> mCityIndexMap;

    private RegionManager() {
        mGson = new Gson();
        mCityList = null;
        mCityIndexMap = new HashMap<>(26);
    }

    public static File getDBPath(Context context) {
        return new File(context.getFilesDir(), "cities.db");
    }

    public static RegionManager getInstance() {
        return INSTANCE;
    }

    private void initDB(Context context, File dbPath) {
        mDatabase = context.openOrCreateDatabase(dbPath.getAbsolutePath(),
                Context.MODE_PRIVATE, null);
    }

    @Deprecated
    private ArrayList<FullRegion> initRegions(SQLiteDatabase db) {
        Cursor query = db.query(TABLE_NAME, null, null, null, null, null, null);
        ArrayList<FullRegion> list = null;
        if (query != null) {
            int count = query.getCount();
            list = new ArrayList<>(count);
            while (query.moveToNext()) {
                FullRegion region = convertFullRegion(query);
                list.add(region);
            }
            query.close();
        }
        return list;
    }

    /**
     * Copies only when the file is absent; an existing file is left as it is.
     */
    public void checkRegionDBFile(Context context) throws IOException {
        File regionDB = RegionManager.getDBPath(context);
        if (!regionDB.exists()) {
            Utils.copyDB(context, regionDB);
        }
    }

    public Area convertArea(Cursor cursor) {
        return new Area(cursor.getString(0), cursor.getString(1),
                cursor.getString(2), cursor.getString(3));
    }

    /**
     * Expects the cursor columns in the order code, name, long/lat, pinyin, which is the
     * projection used by getCities and searchCityFromDB.
     */
    public City convertCity(Cursor cursor) {
        return new City(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3));
    }

    /**
     * Reads all twelve columns by position, in the table's own order.
     */
    public FullRegion convertFullRegion(Cursor cursor) {
        return new FullRegion(cursor.getString(0), cursor.getString(1),
                cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5),
                cursor.getString(6), cursor.getString(7),
                cursor.getString(8), cursor.getString(9),
                cursor.getString(10), cursor.getString(11));
    }

    public Province convertProvince(Cursor cursor) {
        return new Province(cursor.getString(0), cursor.getString(1),
                cursor.getString(2), cursor.getString(3));
    }

    /**
     * Delete cities.db
     */
    public void deleteRegionDB(Context context) {
        File regionDB = RegionManager.getDBPath(context);
        regionDB.delete();
    }

    /**
     * Closes the open database. A city list already loaded stays cached and getCities keeps
     * returning it, while searchCityFromDB returns null until init runs again.
     */
    public void destroy() {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    /**
     * Synchronized so concurrent first calls load and index the list once. The query is distinct
     * over the four city columns, so a city spread over many area rows yields one City unless
     * those columns differ between rows.
     */
    public synchronized List<City> getCities() {
        if (mCityList != null) {
            return mCityList;
        }
        if (mDatabase != null) {
            Cursor query = mDatabase.query(true, TABLE_NAME, new String[] {
                    AreaDBProcessor.CITY_CODE, AreaDBProcessor.CITY_NAME,
                    AreaDBProcessor.CITY_LONGLAT, AreaDBProcessor.CITY_PINYIN,
                    }, null, null, null, null, null, null);
            if (query != null) {
                int count = query.getCount();
                ArrayList<City> list = new ArrayList<>(count);
                while (query.moveToNext()) {
                    City city = convertCity(query);
                    list.add(city);
                }
                query.close();
                Collections.sort(list, new RegionSorter());
                HashMap<String,Integer> map = mCityIndexMap;
                String lastIndex = null;
                for (int i = 0; i < count; i++) {
                    City city = list.get(i);
                    // Each city's pinyin must be non-empty, since its first character is the index
                    // key.
                    String h = city.pinyin.substring(0, 1);
                    // Only the first position of each letter is kept. With sorted pinyins aba,
                    // anqing, baotou the map becomes a=0 and b=2; a letter that reappears later is
                    // ignored because containsKey already holds it.
                    if (!TextUtils.equals(h, lastIndex) && !map.containsKey(h)) {
                        map.put(h, i);
                    } else {
                        h = lastIndex;
                    }
                    lastIndex = h;
                }
                mCityList = list;
            }
        }
        // With no database or no cursor the result is an empty list and nothing is cached, so a
        // later call after init still loads.
        return mCityList == null ? Collections.<City>emptyList(): mCityList;
    }

    /**
     * Returns the list position for a letter, or -1 when no city's pinyin starts with it; it loads
     * the cities first while the index is still empty.
     */
    public int getCityIndex(String letter) {
        if (mCityIndexMap.size() == 0) {
            getCities();
        }
        Integer integer = mCityIndexMap.get(letter);
        return integer == null ? -1 : integer;
    }

    public Context getContext() {
        return mContext;
    }

    public Gson getGson() {
        return mGson;
    }

    public RegionDB getRegionDB() {
        return mRegionDB;
    }

    public void init(Context context) throws IOException {
        mContext = context;
        mRegionDB = new RegionDB(context, mGson);
        File regionDB = getDBPath(context);
        if (!regionDB.exists()) {
            Utils.copyDB(context, regionDB);
        }
        try {
            initDB(context, regionDB);
        } catch (Exception e) {
            e.printStackTrace();
            // Retry with a fresh copy of the database
            Utils.copyDB(context, regionDB);
            initDB(context, regionDB);
        }
    }

    /**
     * Empty or null input falls back to a fixed default city name. The cached list is scanned in
     * pinyin order, and the first city whose name or code equals or starts with the input is
     * returned. When the cache is not loaded or nothing matches, the database is queried.
     */
    public City searchCity(String input) {
        if (TextUtils.isEmpty(input)) {
            input = "成都";
        }
        ArrayList<City> cityList = mCityList;
        int size = cityList == null ? 0 : cityList.size();
        for (int i = 0; i < size; i++) {
            City city = cityList.get(i);
            if (TextUtils.equals(city.name, input) || TextUtils.equals(city.code, input)
                    || city.name.startsWith(input) || city.code.startsWith(input)) {
                return city;
            }
        }
        return searchCityFromDB(input);
    }

    public City searchCityFromDB(String input) {
        if (mDatabase == null) {
            return null;
        }
        SQLiteDatabase db = mDatabase;
        // The name is matched by prefix through LIKE and the code exactly; the limit 0,1 returns
        // at most one row.
        Cursor query = db.query(TABLE_NAME, new String[] {
                AreaDBProcessor.CITY_CODE, AreaDBProcessor.CITY_NAME,
                AreaDBProcessor.CITY_LONGLAT, AreaDBProcessor.CITY_PINYIN,
        }, AreaDBProcessor.CITY_NAME + " LIKE ?" + " OR " + AreaDBProcessor.CITY_CODE + " =?",
                new String[] { input + "%", input},
                null, null, null, "0,1");
        City city = null;
        if (query != null) {
            while (query.moveToNext()) {
                city = convertCity(query);
            }
            query.close();
        }
        return city;
    }

    /**
     * Orders regions by the collation keys of their pinyin under Locale.CHINA, the order getCities
     * indexes.
     */
    private class RegionSorter implements Comparator<Region> {
        private Collator mCollator;
        public RegionSorter() {
            mCollator = Collator.getInstance(Locale.CHINA);
        }

        @Override
        public int compare(Region lhs, Region rhs) {
            Collator collator = this.mCollator;
            return collator.getCollationKey(lhs.pinyin).compareTo(collator.getCollationKey(rhs.pinyin));
        }
    }
}
