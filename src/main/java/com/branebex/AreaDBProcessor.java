/*
 * Prepares the city database shipped as an app asset. process copies it to external storage and
 * fills the three pinyin columns of every row. addLongLat separately geocodes each distinct city
 * name and writes the coordinates back. Both paths read the whole UDCities table through Row,
 * which maps the twelve columns by position, before any update. Pinyin is written by area code
 * inside one transaction. Coordinates are gathered one city at a time by LongLatProcessor, whose
 * decoder callbacks drive the next lookup, and are written in a single transaction after the last
 * city, after which the database is closed.
 */
package com.branebex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.pelvovio.consts.Config;
import com.torletor.data.http.ICallback;
import com.torletor.location.GeoDecoder;
import com.torletor.utils.DataUtils;
import com.widget.PinYinUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class AreaDBProcessor {
    /**
     * Table read and updated by every query here; Row reads its columns in the order number, name,
     * long/lat, pinyin for area, then city, then province.
     */
    public final String TABLE_NAME = "UDCities";

    public static final String AREA_NAME = "area_name";
    public static final String AREA_CODE = "area_number";
    public static final String AREA_PINYIN = "area_py";
    public static final String AREA_LONGLAT = "area_longlat";

    public static final String CITY_NAME = "city_name";
    public static final String CITY_CODE = "city_number";
    public static final String CITY_PINYIN = "city_py";
    public static final String CITY_LONGLAT = "city_longlat";

    public static final String PROVINCE_NAME = "province_name";
    public static final String PROVINCE_CODE = "province_number";
    public static final String PROVINCE_PINYIN = "province_py";
    public static final String PROVINCE_LONGLAT = "province_longlat";

    private final String TAG = "AreaDBProcessor";
    /**
     * Holds the processor started by the latest addLongLat call; it keeps the opened database
     * until its chain of lookups ends and then closes it.
     */
    private LongLatProcessor mLongLatProcessor;

    /**
     * Collects the distinct city names of all rows, then starts the lookup chain. The database is
     * not closed here: LongLatProcessor.next closes it after the last city, so the handle must
     * stay open until the callbacks finish.
     */
    public void addLongLat(Context context, File dbFile) {
        SQLiteDatabase db = context.openOrCreateDatabase(dbFile.getAbsolutePath(),
                Context.MODE_PRIVATE, null);
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        if (cursor == null) {
            throw new IllegalStateException("No area found");
        }
        // A set, so a city that spans many area rows is geocoded once and later written to all of
        // those rows by name.
        HashSet<String> cityNameSet = new HashSet<>();
        while (cursor.moveToNext()) {
            Row row = new Row(cursor);
            cityNameSet.add(row.cityName);
        }
        cursor.close();
        mLongLatProcessor = new LongLatProcessor(db, cityNameSet);
        mLongLatProcessor.process();
    }

    /**
     * All rows are read and the cursor closed before any update, so the table is not modified
     * while it is being iterated.
     */
    public void addPinyin(final Context context, File dbFile) {
        final SQLiteDatabase db = context.openOrCreateDatabase(dbFile.getAbsolutePath(),
                Context.MODE_PRIVATE, null);
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        try {
            if (cursor == null) {
                throw new IllegalStateException("No area found");
            }
            ArrayList<Row> rowList = new ArrayList<>();
            while (cursor.moveToNext()) {
                Row row = new Row(cursor);
                rowList.add(row);
            }
            cursor.close();
            // One transaction for all rows: if any addPY throws because its area code matched no
            // row, setTransactionSuccessful is skipped and endTransaction rolls back every pinyin
            // already written in this call.
            try {
                db.beginTransaction();
                for (Row row : rowList) {
                    row.addPY(db);
                    Log.i(TAG, " Add pinyin: " + row);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            // Closes the database even when the query or an update throws.
            db.close();
        }
    }

    /**
     * Overwrites cities.db in external storage with the asset copy and then adds pinyin to it;
     * coordinates are not added on this path. Throws IOException if the copy fails.
     */
    public void process(Context context) throws IOException {
        File outFile = new File(Environment.getExternalStorageDirectory(), "cities.db");
        outFile.delete();
        outFile.createNewFile();

        boolean debugMode = Config.DEBUG;

        FileOutputStream fos = null;
        InputStream bis = null;
        try {
            bis = context.getAssets().open("cities.db");
            fos = new FileOutputStream(outFile);
            // Copies in 20 * 1024 = 20480-byte chunks; read returns -1 at the end of the asset,
            // and only the bytes actually read are written.
            int bufferSize = 20 * 1024;
            byte[] bytes = new byte[bufferSize];
            long lengthTotal = 0;
            while (true) {
                int length = bis.read(bytes);
                if (length == -1) {
                    break;
                }
                fos.write(bytes, 0, length);
                lengthTotal += length;
                if (debugMode) {
                    Log.i(TAG, " write: " + lengthTotal);
                }
            }
            // The streams are closed and nulled before addPinyin so the database opens a complete
            // file, and the finally block then closes only a stream left open by an exception.
            fos.flush();
            fos.close();
            fos = null;
            bis.close();
            bis = null;
            addPinyin(context, outFile);
            Log.i(TAG, "Process finished");
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (bis != null) {
                bis.close();
            }
        }
    }

    /**
     * One table row read from a cursor positioned on it; indices 0 to 11 must follow the table's
     * column order, since the column-name constants are not used here.
     */
    class Row {
        String areaName;
        String areaNumber;
        String areaPY;
        String areaLonglat;

        String cityName;
        String cityNumber;
        String cityPY;
        String cityLonglat;

        String provName;
        String provNumber;
        String provPY;
        String provLonglat;

        public Row(Cursor cursor) {
            areaNumber = cursor.getString(0);
            areaName = cursor.getString(1);
            areaLonglat = cursor.getString(2);
            areaPY = cursor.getString(3);

            cityNumber = cursor.getString(4);
            cityName = cursor.getString(5);
            cityLonglat = cursor.getString(6);
            cityPY = cursor.getString(7);

            provNumber = cursor.getString(8);
            provName = cursor.getString(9);
            provLonglat = cursor.getString(10);
            provPY = cursor.getString(11);
        }

        /**
         * Writes only the non-empty coordinate strings to the rows with this area code; throws if
         * all three are empty or if no row has this area code.
         */
        public void addLongLat(SQLiteDatabase db, String areaLongLat, String cityLongLat,
                String provLongLat) {
            Log.i(TAG, "Add LongLat, city: " + cityName + "   LongLat: " + cityLongLat);
            ContentValues contentValues = new ContentValues(3);
            if (!TextUtils.isEmpty(areaLongLat)) {
                contentValues.put(AREA_LONGLAT, areaLongLat);
            }
            if (!TextUtils.isEmpty(cityLongLat)) {
                contentValues.put(CITY_LONGLAT, cityLongLat);
            }
            if (!TextUtils.isEmpty(provLongLat)) {
                contentValues.put(PROVINCE_LONGLAT, provLongLat);
            }
            if (contentValues.size() <= 0) {
                throw new IllegalStateException("Update long lat fail: Please specify param");
            }
            int successNum = db.update(TABLE_NAME, contentValues,
                    AREA_CODE + "=?", new String[] { areaNumber });
            if (successNum <= 0) {
                throw new IllegalStateException("Update long lat fail");
            }
        }

        /**
         * Stores the pinyin of the area, city and province names on the rows whose area code
         * equals this row's; throws when none match, which inside addPinyin rolls back the whole
         * batch.
         */
        public void addPY(SQLiteDatabase db) {
            ContentValues contentValues = new ContentValues(3);
            contentValues.put(AREA_PINYIN, PinYinUtil.toPinyin(areaName));
            contentValues.put(CITY_PINYIN, PinYinUtil.toPinyin(cityName));
            contentValues.put(PROVINCE_PINYIN, PinYinUtil.toPinyin(provName));
            int successNum = db.update(TABLE_NAME, contentValues,
                    AREA_CODE + "=?", new String[] { areaNumber });
            if (successNum <= 0) {
                throw new IllegalStateException("Update pinyin fail");
            }
        }

        @Override
        public String toString() {
            return "Row{" +
                    "areaNumber='" + areaNumber + '\'' +
                    ", areaName='" + areaName + '\'' +
                    ", areaPY='" + areaPY + '\'' +
                    ", cityNumber='" + cityNumber + '\'' +
                    ", cityName='" + cityName + '\'' +
                    ", cityPY='" + cityPY + '\'' +
                    ", provNumber='" + provNumber + '\'' +
                    ", provName='" + provName + '\'' +
                    ", provPY='" + provPY + '\'' +
                    '}';
        }
    }

    /**
     * Geocodes cities one at a time: each decoder callback records or skips the current city and
     * calls next. next starts the following lookup or, once the names run out, writes all
     * collected coordinates and releases the database and decoder.
     */
    private class LongLatProcessor implements ICallback<GeoDecoder.DecodeResult> {
        private SQLiteDatabase mDB;
        private GeoDecoder mDecoder;
        private Iterator<String> mIterator;
        /**
         * City name to formatted long/lat string, filled by onSuccess and written only when the
         * iteration ends.
         */
        private HashMap<String, String> mMap;
        /**
         * City whose lookup is in flight. Callbacks attribute their result to it, so each result
         * must arrive before next moves on to another city.
         */
        private String mCurrent;

        public LongLatProcessor(SQLiteDatabase db, Collection<String> cityNames) {
            mDB = db;
            mDecoder = new GeoDecoder();
            mDecoder.setCallback(this);
            mMap = new HashMap<>();
            mIterator = cityNames.iterator();
        }

        @Override
        public void onFail(Throwable t) {
            // A failed city is left out of the map, so its rows keep their current coordinate
            // value, and the chain continues.
            Log.e(TAG, "Decode long lat fail, city: " + mCurrent, t);
            next();
        }

        private void updateLongLat(String longlat) {
            Log.i(TAG, "Add LongLat, city: " + mCurrent + "   LongLat: " + longlat);
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(CITY_LONGLAT, longlat);
            int successNum = mDB.update(TABLE_NAME, contentValues,
                    CITY_NAME + "=?", new String[] { mCurrent });
            if (successNum <= 0) {
                throw new IllegalStateException("Update long lat fail");
            }
        }

        /**
         * Returns true when a lookup was started, false after the final write.
         */
        private boolean next() {
            if (mIterator.hasNext()) {
                mCurrent = mIterator.next();
                mDecoder.decodeByCity(mCurrent);
                return true;
            }
            // Write stage. Any exception, including an update that matched no row, is printed and
            // skips setTransactionSuccessful, so endTransaction discards all coordinate updates of
            // the run.
            SQLiteDatabase db = mDB;
            try {
                db.beginTransaction();
                HashMap<String, String> map = mMap;

                Iterator<String> cityIterator = map.keySet().iterator();
                ContentValues contentValues = new ContentValues(1);
                while (cityIterator.hasNext()) {
                    contentValues.clear();

                    String key = cityIterator.next();
                    String value = map.get(key);
                    contentValues.put(CITY_LONGLAT, value);
                    // Updates by city name, so every area row of that city gets the same
                    // coordinates.
                    int successNum = mDB.update(TABLE_NAME, contentValues,
                            CITY_NAME + "=?", new String[] { key });
                    if (successNum <= 0) {
                        throw new IllegalStateException("Update long lat fail");
                    }
                    Log.i(TAG, "Add LongLat, city: " + key + "   LongLat: " + value);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            // Closes the database opened by addLongLat; this processor cannot be used again
            // afterwards.
            db.close();
            mDecoder.destroy();
            Log.i(TAG, "LongLat processResult finished");
            return false;
        }

        @Override
        public void onSuccess(GeoDecoder.DecodeResult result) {
            // The decoded latitude and longitude go through the coordinate helper, and the
            // resulting pair is passed to DataUtils.getLongLat as index 1, then index 0.
            double[] doubles = com.torletor.location.Utils.gcj_To_Gps84(result.Latitude, result.Longitude);
            String longlat = DataUtils.getLongLat(doubles[1], doubles[0]);
            mMap.put(mCurrent, longlat);
            next();
        }

        /**
         * Starts the chain. With an empty name collection it goes straight to the write stage,
         * writing nothing and closing the database.
         */
        public void process() {
            next();
        }
    }
}
