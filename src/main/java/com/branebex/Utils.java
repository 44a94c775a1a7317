/*
 * Static helpers for the region picker. They convert between dp and px using the display density,
 * copy the bundled city database from assets to a file, and strip administrative suffixes from
 * region names.
 */
package com.branebex;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovio.app.RuntimeContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest int: 10dp at
		// density 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static void copyDB(Context context, File dbFile) throws IOException {
		// A null target falls back to RegionManager's database path. The file is deleted and
		// recreated, so any earlier copy is replaced in full.
		if (dbFile == null)
			dbFile = RegionManager.getDBPath(context);
		dbFile.delete();
		dbFile.createNewFile();

		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getAssets().open("cities2.1.db");
			fos = new FileOutputStream(dbFile);

			byte[] buffer = new byte[4096];
			int readLen;
			while ((readLen = is.read(buffer)) != -1) {
				fos.write(buffer, 0, readLen);
			}
			fos.flush();
			fos.close();
			is.close();
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
		}
	}

	public static String trimRegionName(Context context, String regionName) {
		if (context == null)
			context = RuntimeContext.getAppContext();

		if (TextUtils.isEmpty(regionName))
			return regionName;

		// The checks run in order and the first match wins. A name ending in "市(县)" ends in ")",
		// so it never matches the first branch. The replace calls remove every occurrence of the
		// suffix text, not only the trailing one.
		if (regionName.endsWith("省") || regionName.endsWith("市")) {
			return regionName.substring(0, regionName.length() - 1);
		} else if (regionName.endsWith("市(县)")) {
			return regionName.replace("市(县)", "");
		} else if (regionName.endsWith("(市)")) {
			return regionName.replace("(市)", "");
		} else if (regionName.endsWith("(县)")) {
			return regionName.replace("(县)", "");
		} else if (regionName.endsWith("（市）")) {
			return regionName.replace("（市）", "");
		}
		return regionName;
	}

}
