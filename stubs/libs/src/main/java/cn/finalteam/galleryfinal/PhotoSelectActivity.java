// Stand-in for GalleryFinal (cn.finalteam; not served): the picker opens the system image picker
// and hands the chosen photos back through GalleryFinal.OnHandlerResultCallback.
// This screen asks the system picker for images, copies each chosen one to the app's cache
// (callers need file paths), and reports the already selected photos followed by the new ones, at
// most the configured number. Backing out of the picker reports nothing, as in the library.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Depends on GalleryFinal.openGalleryMuti having set the static config, request code and callback
 * before this screen starts. The library's own grid stops the user at the limit, but the system
 * picker cannot cap how many images are chosen, so any images beyond maxSize are dropped after
 * picking without being reported.
 */
public class PhotoSelectActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, GalleryFinal.sFunctionConfig.maxSize > 1);
        try {
            startActivityForResult(pick, PICK);
        } catch (ActivityNotFoundException e) {
            fail("没有可用的相册");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        FunctionConfig config = GalleryFinal.sFunctionConfig;
        List<PhotoInfo> result = new ArrayList<>();
        if (config.selected != null) {
            result.addAll(config.selected);
        }
        try {
            for (int i = 0; i < uris.size() && result.size() < config.maxSize; i++) {
                result.add(copy(uris.get(i), i));
            }
        } catch (IOException e) {
            fail("读取图片失败");
            return;
        }
        if (GalleryFinal.sCallback != null) {
            GalleryFinal.sCallback.onHandlerSuccess(GalleryFinal.sRequestCode, result);
        }
        finish();
    }

    private PhotoInfo copy(Uri uri, int index) throws IOException {
        File dir = new File(getCacheDir(), "galleryfinal");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        PhotoInfo info = new PhotoInfo(file.getAbsolutePath());
        info.setWidth(bounds.outWidth);
        info.setHeight(bounds.outHeight);
        return info;
    }

    private void fail(String message) {
        if (GalleryFinal.sCallback != null) {
            GalleryFinal.sCallback.onHandlerFailure(GalleryFinal.sRequestCode, message);
        }
        finish();
    }
}
