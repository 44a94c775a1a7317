/*
 * Static helpers that share only constants. Locations travel as "long,lat" strings: getLongLat
 * builds and parses them, and longLatToBD turns them into Baidu map points. A tag is a JSON object
 * kept in a string, parsed afresh on every read or write; an empty or unparsable tag reads as an
 * empty object. Flags are int bit masks combined with bitwise operators.
 */
package com.torletor.utils;

import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.torletor.data.bean.PicInfo;
import com.torletor.location.BaiduMapSDK;
import com.torletor.location.DLocation;
import com.torletor.location.LocationService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Helpers for links, posters, location strings ("long,lat"), JSON tags and bit flags.
 */
public class DataUtils {
    /**
     * Host of the public links (shared pages, QR codes); their paths end in "/<id>.html".
     */
    public static final String PUBLIC_HOST = "http://www.pelvovio.cn";
    private static final String SEPARATOR = ",";

    // ---- links

    /**
     * Rewrites a link through UrlMapping, e.g. ".../user/detail/42.html" becomes
     * ".../user/detail?user_id=42", so screens read its query parameters. Null stays null.
     */
    public static Uri checkNavigateUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        return Uri.parse(UrlMapping.getInstance().map(uri.toString()));
    }

    /**
     * E.g. ("/team/detail", "42") gives "http://www.pelvovio.cn/team/detail/42.html".
     */
    public static String createCommonPublicUri(String path, String id) {
        // The id is URI-encoded, so "a b" becomes "a%20b"; the path is used as given and must
        // start with "/".
        return PUBLIC_HOST + path + "/" + Uri.encode(id) + ".html";
    }

    public static boolean isNetUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isLocalPath(String path) {
        // Only the prefix is checked; the file need not exist.
        return !TextUtils.isEmpty(path) && (path.startsWith("/") || path.startsWith("file://"));
    }

    // ---- posters and texts

    /**
     * Null or empty gives null.
     */
    public static String[] splitPoster(String poster) {
        if (TextUtils.isEmpty(poster)) {
            return null;
        }
        // String.split drops trailing empty strings, so "a,b," gives {"a", "b"}, while ",a" gives
        // {"", "a"}.
        return poster.split(SEPARATOR);
    }

    public static String composePoster(Collection<String> posters) {
        return composeText(posters, SEPARATOR);
    }

    /**
     * Null or empty collections give null.
     */
    public static String composeText(Collection<String> texts, String separator) {
        if (texts == null || texts.isEmpty()) {
            return null;
        }
        // With the "," separator, {"a", "b"} gives "a,b", which splitPoster turns back into the
        // items unless an item itself contains a comma.
        return TextUtils.join(separator, texts);
    }

    public static List<PhotoInfo> createPhotos(String... urls) {
        List<PhotoInfo> list = new ArrayList<>();
        // A null varargs array gives an empty list, not null.
        if (urls != null) {
            for (String url : urls) {
                list.add(new PicInfo(url));
            }
        }
        return list;
    }

    // ---- location

    /**
     * Of the last location, or null.
     */
    public static String getLongLat() {
        return getLongLat(LocationService.getInstance().getLastLocation());
    }

    public static String getLongLat(Location location) {
        if (location == null) {
            return null;
        }
        // The output puts longitude first, the opposite of Location's usual latitude-first order.
        return getLongLat(location.getLongitude(), location.getLatitude());
    }

    public static String getLongLat(double longitude, double latitude) {
        // Plain double-to-string concatenation, e.g. (116.4, 39.9) gives "116.4,39.9".
        return longitude + SEPARATOR + latitude;
    }

    /**
     * "long,lat" gives {long, lat}; anything else gives null.
     */
    public static double[] getLongLat(String longLat) {
        if (TextUtils.isEmpty(longLat)) {
            return null;
        }
        // Parts after the second are ignored, so "116.4,39.9,0" still parses.
        String[] parts = longLat.split(SEPARATOR);
        if (parts.length < 2) {
            return null;
        }
        try {
            // Trimming lets a space follow the comma, as in "116.4, 39.9".
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A GPS "long,lat" as a Baidu map point, or null.
     */
    public static LatLng longLatToBD(String longLat) {
        double[] ll = getLongLat(longLat);
        if (ll == null) {
            return null;
        }
        // gps2BD takes latitude first, so the parsed entries are passed in swapped order.
        return BaiduMapSDK.gps2BD(ll[1], ll[0]);
    }

    // ---- tags (a JSON object in a string)

    public static String putIntoTag(String tag, String key, Object value) {
        // parseTag never returns null, so a null or broken tag starts a fresh object holding only
        // this key.
        JSONObject json = parseTag(tag);
        try {
            // JSONObject.put throws for a null key or a non-finite number; the error is rethrown
            // unchecked.
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getFromTag(String tag, String key) {
        // opt gives null for a missing key; the cast is unchecked, so a wrong T fails only where
        // the caller assigns the result.
        return (T) parseTag(tag).opt(key);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getFromTag(String tag, String key, T def) {
        Object value = getFromTag(tag, key);
        // A JSON null stored under the key counts as absent and yields def.
        return value == null || value == JSONObject.NULL ? def : (T) value;
    }

    private static JSONObject parseTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            try {
                return new JSONObject(tag);
            } catch (JSONException e) {
                // A malformed tag is logged and treated as an empty object instead of failing.
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    // ---- flags

    public static boolean hasFlag(int value, int flag) {
        // True only when every bit of flag is set, e.g. value 0b0110 has flag 0b0010 but not
        // 0b0011; a flag of 0 always matches.
        return (value & flag) == flag;
    }

    public static int setFlag(int value, int flag) {
        return value | flag;
    }

    public static int removeFlag(int value, int flag) {
        // Clears only the flag's bits, e.g. 0b0110 without 0b0010 gives 0b0100.
        return value & ~flag;
    }

    public static int enableFlag(int value, int flag, boolean enable) {
        return enable ? setFlag(value, flag) : removeFlag(value, flag);
    }
}
