// Stand-in for GalleryFinal (cn.finalteam; not served): the picker opens the system image picker
// and hands the chosen photos back through GalleryFinal.OnHandlerResultCallback.
package cn.finalteam.galleryfinal;

import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {
    public interface OnHandlerResultCallback {
        void onHandlerSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHandlerFailure(int requestCode, String errorMsg);
    }

    private static CoreConfig sCoreConfig;
    static FunctionConfig sFunctionConfig;
    static int sRequestCode;
    static OnHandlerResultCallback sCallback;

    public static void init(CoreConfig config) {
        sCoreConfig = config;
    }

    /** Starts the picker screen; it reports to callback once photos are chosen or picking fails. */
    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHandlerResultCallback callback) {
        if (sCoreConfig == null || config.maxSize <= 0) {
            if (callback != null) {
                callback.onHandlerFailure(requestCode, "打开相册失败");
            }
            return;
        }
        sFunctionConfig = config;
        sRequestCode = requestCode;
        sCallback = callback;
        Intent intent = new Intent(sCoreConfig.context, PhotoSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sCoreConfig.context.startActivity(intent);
    }
}
