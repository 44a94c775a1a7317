package com.torletor.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.torletor.SocialContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Files of the social layer. Relative paths are under the app's files directory.
 */
public class FileUtil {
    /**
     * The user's QR code picture.
     */
    public static final String CODE_PICTURE_PATH = "code_picture.png";

    private static final String TEMP_DIR = "temp";

    private static Context context() {
        return SocialContext.getAppContext();
    }

    private static File resolve(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(context().getFilesDir(), path);
    }

    /**
     * Temporary files live here (on external storage when there is some); the app empties it at
     * start.
     */
    public static File getTempRoot() {
        File base = context().getExternalCacheDir();
        if (base == null) {
            base = context().getCacheDir();
        }
        File root = new File(base, TEMP_DIR);
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }

    public static File createTempFile() {
        return createTempFile(".tmp");
    }

    /**
     * A new empty file in the temp root, or null when it can't be created.
     */
    public static File createTempFile(String suffix) {
        File file = new File(getTempRoot(), getUUIDFileName() + suffix);
        try {
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getUUIDFileName() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Deletes a file or a whole directory.
     */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * A content uri through the app's FileProvider ("<package>.fileprovider") from Android N on,
     * else a file uri.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * The file path of a picked image (file or media content uri), or null.
     */
    public static String getImageAbsolutePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return getRealPathFromURI(uri);
    }

    public static String getRealPathFromURI(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context().getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static Bitmap getCacheBitmap(String path) {
        File file = resolve(path);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * As PNG.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = resolve(path);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The first line of an asset file, or null when it can't be read.
     */
    public static String getFirstFixInfo(String assetName) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context().getAssets().open(assetName), "UTF-8"));
            return reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
