/*
 * Shows a bottom-sheet grid of six share targets and sends a ShareContext to the chosen one: the
 * in-app chat share, QQ, QZone, Sina Weibo, WeChat or WeChat Moments. share routes by the
 * context's platform id. The QQ, QZone and WeChat routes first check that the app is installed,
 * and QQ or QZone webpage shares with a network image download it to a temp file before sharing.
 * Each third-party route fills a ShareSDK ShareParams, sets its image through inflateImage and
 * registers this object as listener, whose callbacks post toast hints. attachActivity must run
 * before share or showDialog, since most routes read the activity through its weak reference.
 */
package com.torletor.presentation.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Image;
import com.dortera.transo.msg.content.element.Text;
import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.data.bean.ShareContext;
import com.torletor.data.http.ICallback;
import com.torletor.data.qiniu.QiNiuCallback;
import com.torletor.data.qiniu.QiNiuFuture;
import com.torletor.data.qiniu.QiNiuHelper;
import com.torletor.data.qiniu.QiNiuToken;
import com.torletor.utils.BitmapHelper;
import com.torletor.utils.DataUtils;
import com.torletor.utils.EnvUtils;
import com.torletor.utils.FileUtil;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.ToastUtils;
import com.torletor.utils.glide.GlideUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 处理微信朋友圈，QQ和QQ空间的分享
 */
public class ShareProvider implements PlatformActionListener {
    private static final String TAG = "ShareProvider";
    /**
     * Platform ids stored in ShareContext and matched by share; PELVOVIO selects the in-app chat
     * share and the other five select ShareSDK platforms.
     */
    private static final String PLATFORM = "Platform";
    private static final String PLATFORM_SINA = "SINA";
    private static final String PLATFORM_WECHAT_MOMENTS = "WECHAT_MOMENTS";
    private static final String PLATFORM_QQ = "QQ";
    private static final String PLATFORM_QZONE = "QZONE";
    private static final String PLATFORM_WECHAT = "WECHAT";
    private static final String PLATFORM_PELVOVIO = "PELVOVIO";
    /**
     * Package names passed to EnvUtils.checkInstall; QQ and QZone shares both check the QQ
     * package.
     */
    private final String WEIXIN_PACKAGE = "com.tencent.mm";
    private final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String SINA_PACKAGE = "com.sina.weibo";

    private String[] mShareTitleArray;
    /**
     * Icons in the same order as the platform id array in getShareViewAdapter and the
     * share_platforms titles; this array's length sets how many grid items are built.
     */
    private int[] imageIconRes = new int[]{R.drawable.ic_app, R.drawable.pic_qq2x, R.drawable.pic_space2x, R.drawable.xinlang3x, R.drawable.pic_wechat2x, R.drawable.pic_friendcircle2x};
    /**
     * A weak reference, so this provider does not keep an activity alive; get() returns null once
     * the activity has been collected.
     */
    private WeakReference<Activity> mActivityRef;

    private final int TEXT_LEN = 2;
    private final int IMAGE_LEN = 2;
    private final int MUSIC_LEN = 5;
    private final int WEB_LEN = 4;
    private int TYPE;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the provider, so
     * showHint runnables run there; ShareRunnable still switches to the activity's UI thread
     * before toasting.
     */
    public Handler callHandler = new Handler();
    /**
     * The dialog from the latest showDialog call, kept so hideDialog can dismiss it before a new
     * one opens.
     */
    private CommonDialog mShareDialog;

    /**
     * Caches the icon and label views of one grid cell; it is stored as the cell's tag so recycled
     * cells skip findViewById.
     */
    public class ViewHolder {
        ImageView iv;
        TextView tv;
    }

    /**
     * Reads the platform titles and initialises ShareSDK with the application context only, so a
     * provider can be built before any activity is attached.
     */
    public ShareProvider() {
        Context context = SocialContext.getAppContext();
        mShareTitleArray = context.getResources().getStringArray(R.array.share_platforms);
        ShareSDK.initSDK(context.getApplicationContext());
    }

    /**
     * Must be called before share, showDialog or the adapter's getView; a second call replaces the
     * previously attached activity.
     */
    public void attachActivity(Activity a) {
        mActivityRef = new WeakReference<Activity>(a);
    }

    /**
     * Title and text come from getTextFields, so a null title is replaced by the text. The URL
     * becomes the title link, inflateImage picks URL, path or bitmap data, and the site label is
     * the app name. The result arrives later through onComplete, onError or onCancel.
     */
    protected void doShareQQ(ShareContext shareContext) {
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        QQ.ShareParams params = new QQ.ShareParams();
        params.setShareType(shareContext.getType());
        String[] array = getTextFields(shareContext);
        String title = array[0];
        String text = array[1];
        params.setTitle(title);
        params.setText(text);
        params.setTitleUrl(shareContext.getUrl());
        Object image = shareContext.getImage();
        inflateImage(image, params);
        params.setSite(getAttachedActivity().getResources().getString(R.string.app_name));
        platform.setPlatformActionListener(this);
        platform.share(params);
    }


    /**
     * Same parameter building as doShareQQ, but sent to the QZone platform with QZone ShareParams.
     */
    protected void doShareQZone(ShareContext shareContext) {
        Platform platform = ShareSDK.getPlatform(QZone.NAME);
        QZone.ShareParams params = new QZone.ShareParams();
        params.setShareType(shareContext.getType());
        String[] array = getTextFields(shareContext);
        String title = array[0];
        String text = array[1];
        params.setTitle(title);
        params.setText(text);

        params.setTitleUrl(shareContext.getUrl());

        Object image = shareContext.getImage();
        inflateImage(image, params);
        params.setSite(getAttachedActivity().getResources().getString(R.string.app_name));
        platform.setPlatformActionListener(this);
        platform.share(params);
    }

    /**
     * Returns null once the activity is collected; mActivityRef stays null until attachActivity
     * runs.
     */
    public Activity getAttachedActivity() {
        return mActivityRef.get();
    }

    /**
     * Pairs the i-th platform id with the i-th icon and i-th title, so index 1 gives QQ with
     * pic_qq2x and the second share_platforms entry. The title array needs at least as many
     * entries as imageIconRes. A resource of zero or less makes the adapter fall back to
     * share_item.
     */
    public SharedAdapter getShareViewAdapter(int resource) {
        int len = imageIconRes.length;
        List<SharePlatform> list = new ArrayList<SharePlatform>(len);
        String[] platforms = new String[]{PLATFORM_PELVOVIO, PLATFORM_QQ, PLATFORM_QZONE, PLATFORM_SINA, PLATFORM_WECHAT, PLATFORM_WECHAT_MOMENTS}; //分别对应上面的顺序

        for (int i = 0; i < len; i++) {
            SharePlatform p = new SharePlatform(platforms[i], imageIconRes[i], mShareTitleArray[i]);
            list.add(p);
        }
        return new SharedAdapter(list, resource);
    }

    /**
     * Does nothing when no dialog has been shown yet.
     */
    public void hideDialog() {
        if (mShareDialog != null) {
            mShareDialog.dismiss();
        }
    }

    /**
     * Each listener callback only posts a hint through showHint, which toasts on the attached
     * activity's UI thread.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        showHint("分享取消");
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        showHint("分享成功");
    }

    /**
     * Besides the hint, logs the action code and platform with the throwable.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        showHint("分享错误");
        Log.w(TAG, "分享onError: " + i + platform.toString(), throwable);
        throwable.printStackTrace();
    }

    /**
     * Both WECHAT and WECHAT_MOMENTS go to weiXinShare, which reads the id again to pick chat or
     * Moments. An id equal to none of the six constants shares nothing.
     */
    public void share(ShareContext context) {
        String name = context.getPlatform();

        if (name.equals(PLATFORM_WECHAT) || name.equals(PLATFORM_WECHAT_MOMENTS)) {
            weiXinShare(context);
        } else if (name.equals(PLATFORM_QQ)) {
            shareQQ(context);
        } else if (name.equals(PLATFORM_QZONE)) {
            shareQZone(context);
        } else if (name.equals(PLATFORM_SINA)) {
            shareSinaWeibo(context);
        } else if (name.equals(PLATFORM_PELVOVIO)) {
            shareFriends(context);
        }
    }

    /**
     * Makes sure the image is a network URL before doShareFriends builds the chat message. A
     * Bitmap is first written to a temp file, whose path then takes the String branch. A local
     * path or a byte array is uploaded, and only the success callback replaces the context image
     * with the returned URL and continues. A network URL, another image type or no image goes
     * straight to doShareFriends.
     */
    public void shareFriends(final ShareContext shareContext) {
        Object image = shareContext.getImage();
        if (image != null) {
            if (image instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) image;

                try {
                    // Reassigning image to the file path lets the local-path check below upload
                    // it.
                    image = createTempFile(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showToast("分享出错");
                    return;
                }
            }

            // A String that is not a local path skips the upload and reaches doShareFriends at the
            // end.
            if (String.class.isInstance(image)) {
                String source = image.toString();
                if (DataUtils.isLocalPath(source)) {
                    try {
                        String storageKey = "http://img.upload-cdn.example/";
                        String bucket = "pelvovio";

                        // The share continues only inside onSuccess, after setImage stores the
                        // uploaded URL; on failure the user gets a toast and no message is built.
                        QiNiuHelper.uploadImage(source, QiNiuToken.getToken(bucket), storageKey)
                                .onSuccess(new QiNiuCallback<String>() {
                                    @Override
                                    public QiNiuFuture<String> call(QiNiuFuture<String> qiNiuFuture) {
                                        String result = qiNiuFuture.getResult();
                                        shareContext.setImage(result);
                                        doShareFriends(shareContext);
                                        return qiNiuFuture;
                                    }
                                })
                                .onFailure(new QiNiuCallback<String>() {
                                    @Override
                                    public QiNiuFuture<String> call(QiNiuFuture<String> qiNiuFuture) {
                                        ToastUtils.showToast("分享失败");
                                        return qiNiuFuture;
                                    }
                                });
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.showToast("分享失败");
                    }
                    // Returning here keeps doShareFriends from running before the upload has
                    // produced a URL.
                    return;
                }
            } else if (image instanceof byte[]) {
                byte[] data = (byte[]) image;
                try {
                    String storageKey = "http://img.upload-cdn.example/";
                    // The bytes are uploaded directly with the same token and key, then handled by
                    // the same success and failure callbacks as the path upload; any exception
                    // ends the share with a toast.
                    QiNiuHelper.uploadFile(data, null, QiNiuToken.getToken("pelvovio"), storageKey)
                            .onSuccess(new QiNiuCallback<String>() {
                                @Override
                                public QiNiuFuture<String> call(QiNiuFuture<String> qiNiuFuture) {
                                    String result = qiNiuFuture.getResult();
                                    shareContext.setImage(result);
                                    doShareFriends(shareContext);
                                    return qiNiuFuture;
                                }
                            })
                            .onFailure(new QiNiuCallback<String>() {
                                @Override
                                public QiNiuFuture<String> call(QiNiuFuture<String> qiNiuFuture) {
                                    ToastUtils.showToast("分享失败");
                                    return qiNiuFuture;
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast("分享失败");
                }
                return;
            }
        }

        doShareFriends(shareContext);
    }

    /**
     * Checks that QQ is installed. For a webpage share whose image is a network URL, a hint is
     * shown, the bitmap is loaded with GlideUtil, compressed into a temp file with BitmapHelper at
     * setting 200, and that local path is shared. Every other case goes straight to doShareQQ.
     */
    public void shareQQ(final ShareContext shareContext) {
        Activity activity = getAttachedActivity();
        boolean checked = EnvUtils.checkInstall(activity, QQ_PACKAGE);

        if (checked) {
            int shareType = shareContext.getType();
            Object image = shareContext.getImage();
            if (shareType == Platform.SHARE_WEBPAGE && image instanceof String) {
                String image_url = image.toString();
                if (DataUtils.isNetUrl(image_url)) {
                    ToastUtils.showToast("正在准备分享数据...");
                    GlideUtil.getImage(SocialContext.getAppContext(), image_url, new ICallback<Bitmap>() {
                        @Override
                        public void onFail(Throwable err) {
                            if (err != null) {
                                err.printStackTrace();
                            }

                            ToastUtils.showToast("分享失败，下载图片失败");
                        }

                        @Override
                        public void onSuccess(Bitmap result) {
                            File file = FileUtil.createTempFile();
                            try {
                                // Only a file that was written gets shared; on IOException the
                                // share stops after a toast.
                                BitmapHelper.compressToFile(result, file, 200);
                            } catch (IOException e) {
                                ToastUtils.showToast("分享失败");
                                e.printStackTrace();
                                return;
                            }

                            // Storing the local path makes inflateImage call setImagePath instead
                            // of setImageUrl.
                            shareContext.setImage(file.getAbsolutePath());
                            doShareQQ(shareContext);
                            return;
                        }
                    });
                    // Returning here keeps doShareQQ from also running now with the network URL;
                    // the callback shares later.
                    return;
                }
            }

            doShareQQ(shareContext);
        } else {
            Toast.makeText(activity, "请先安装QQ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrors shareQQ, including the QQ package check and the download to a temp file, but ends in
     * doShareQZone.
     */
    public void shareQZone(final ShareContext shareContext) {
        Activity activity = getAttachedActivity();
        boolean checked = EnvUtils.checkInstall(activity, QQ_PACKAGE);

        if (checked) {
            int shareType = shareContext.getType();
            Object image = shareContext.getImage();
            if (shareType == Platform.SHARE_WEBPAGE && image instanceof String) {
                String image_url = image.toString();
                if (DataUtils.isNetUrl(image_url)) {
                    ToastUtils.showToast("正在准备分享数据...");
                    GlideUtil.getImage(SocialContext.getAppContext(), image_url, new ICallback<Bitmap>() {
                        @Override
                        public void onFail(Throwable err) {
                            if (err != null) {
                                err.printStackTrace();
                            }

                            ToastUtils.showToast("分享失败，下载图片失败");
                        }

                        @Override
                        public void onSuccess(Bitmap result) {
                            File file = FileUtil.createTempFile();
                            try {
                                BitmapHelper.compressToFile(result, file, 200);
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtils.showToast("分享失败");
                                return;
                            }

                            shareContext.setImage(file.getAbsolutePath());
                            doShareQZone(shareContext);
                            return;
                        }
                    });
                    return;
                }
            }

            doShareQZone(shareContext);
        } else {
            Toast.makeText(activity, "请先安装QQ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Weibo gets one text that joins title, text and URL with no separator, skipping nulls: title
     * "A", text null and URL "u" give "Au". No install check is made on this route.
     */
    public void shareSinaWeibo(ShareContext shareContext) {
        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        SinaWeibo.ShareParams params = new SinaWeibo.ShareParams();
        params.setShareType(shareContext.getType());
        String content = composeText(shareContext.getTitle(), shareContext.getText(), shareContext.getUrl());
        params.setText(content);
        inflateImage(shareContext.getImage(), params);
        platform.setPlatformActionListener(this);
        platform.share(params);
    }

    /**
     * Replaces any open share dialog with a new bottom sheet listing the platforms. Tapping a cell
     * writes that platform's id into the given context, runs share and dismisses the sheet. The
     * same context object is changed, so a later tap overwrites the platform set by an earlier
     * one.
     */
    public void showDialog(final ShareContext shareContext) {
        Activity activity = getAttachedActivity();
        hideDialog();
        View root = LayoutInflater.from(activity).inflate(R.layout.pup_share, null);
        GridView gv = (GridView) root.findViewById(R.id.share_grid);
        Button cancel = (Button) root.findViewById(R.id.share_cancel);
        // -1 makes the adapter use the default share_item layout.
        final SharedAdapter adapter = getShareViewAdapter(-1);
        gv.setAdapter(adapter);
        final CommonDialog dialog = new CommonDialog(activity, R.style.Dialog);
        dialog.setContentView(root);
        mShareDialog = dialog;

        // Anchors the sheet to the bottom edge and gives it the bottom-dialog enter and exit
        // animation.
        Window window = mShareDialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        // The sheet spans the full width at the bottom and is as tall as its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharePlatform item = adapter.getItem(position);
				/*
				 * Get a SharePlatform.
				 * Set current platform.
				 */
                shareContext.setPlatform(item.Id);
                // 	Start to share.
                share(shareContext);
                // The sheet is dismissed after share returns, whether share started a download,
                // showed a toast or did nothing.
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mShareDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        mShareDialog.show();
    }

    /**
     * Checks that WeChat is installed, then picks a builder by share type. A type other than text,
     * image, music or webpage returns without a hint.
     */
    public void weiXinShare(ShareContext shareContext) {
        Activity activity = getAttachedActivity();
        boolean checked = EnvUtils.checkInstall(activity, WEIXIN_PACKAGE);
        if (checked) {
            int shareType = shareContext.getType();
            switch (shareType) {
                case Platform.SHARE_TEXT:
                    weixinTxtShare(shareContext);
                    break;
                case Platform.SHARE_IMAGE:
                    weiXinImgShare(shareContext);
                    break;
                case Platform.SHARE_MUSIC:
                    weixinMusicShare(shareContext);
                    break;
                case Platform.SHARE_WEBPAGE:
                    weiXinWebShare(shareContext);
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Joins the non-null arguments in order; when all are null the result is the empty string.
     */
    private String composeText(String... args) {
        String result = "";
        for (String arg : args) {
            if (arg != null) {
                result += arg;
            }
        }

        return result;
    }

    /**
     * Compresses the bitmap into a new temp file at setting 200 and returns its absolute path. The
     * existence check turns a file that was never written into an IOException, so shareFriends
     * stops with a toast.
     */
    private String createTempFile(Bitmap bitmap) throws IOException {
        File file = FileUtil.createTempFile();
        BitmapHelper.compressToFile(bitmap, file, 200);
        if (!file.exists()) {
            throw new IOException("Fail to create temp image file to share.");
        }

        return file.getAbsolutePath();
    }

    /**
     * Title and text from getTextFields become Text elements when not empty, and a String image
     * containing an http or https scheme becomes an Image element. The body is set only if there
     * is at least one element. The type is "txt" for image shares and "uhtm" otherwise, and a
     * non-empty URL is set as the link before the share-target picker opens.
     */
    private void doShareFriends(ShareContext shareContext) {
        String[] fields = getTextFields(shareContext);
        String title = fields[0];
        String text = fields[1];
        Object image = shareContext.getImage();
        String url = shareContext.getUrl();
        List<Element> contents = new ArrayList<Element>();

        if (!TextUtils.isEmpty(title)) {
            contents.add(new Text(title));
        }

        if (!TextUtils.isEmpty(text)) {
            contents.add(new Text(text));
        }

        if (image != null) {
            if (String.class.isInstance(image)) {
                String imageUrl = image.toString();
                if (imageUrl.contains("http://") || imageUrl.contains("https://")) {
                    contents.add(new Image(imageUrl));
                }
            }
        }
        ChatMessage.Builder builder = new ChatMessage.Builder();
        if(contents.size()>0){
            builder.message(Message.convertContent(contents));
        }
        if (shareContext.getType() != Platform.SHARE_IMAGE) {
            builder.type("uhtm");
        } else {
            builder.type("txt");
        }
        ChatMessage chatMessage = builder.build();
        if(!TextUtils.isEmpty(url)) {
            chatMessage.setLink(url);
        }
        SocialNavigator.getInstance().goSelectShareTarget(getAttachedActivity(), chatMessage);
    }

    /**
     * Returns {title, text}. When the title is null the text moves into the title slot and the
     * second slot is null: title null and text "hi" give {"hi", null}, while title "T" and text
     * "hi" give {"T", "hi"}.
     */
    private String[] getTextFields(ShareContext shareContext) {
        String title = null;
        String text = null;
        if (shareContext.getTitle() != null) {
            title = shareContext.getTitle();
            text = shareContext.getText();
        } else {
            title = shareContext.getText();
        }

        return new String[]{title, text};
    }

    /**
     * Maps each image form onto the params: a network URL string to setImageUrl, a local path
     * string or File to setImagePath, and a Bitmap, BitmapDrawable or decoded byte array to
     * setImageData. A null image, or a string that is neither, sets no image; other types are only
     * logged.
     */
    private void inflateImage(Object image, Platform.ShareParams params) {
        if (image != null) {
            if (String.class.isInstance(image)) {
                String imageSrc = image.toString();
                if (DataUtils.isNetUrl(imageSrc)) {
                    params.setImageUrl(imageSrc);
                } else if (DataUtils.isLocalPath(imageSrc)) {
                    params.setImagePath(imageSrc);
                }
            } else if (image instanceof File) {
                File file = (File) image;
                params.setImagePath(file.getAbsolutePath());
            } else if (Bitmap.class.isInstance(image)) {
                Bitmap bitmap = (Bitmap) image;
                params.setImageData(bitmap);
            } else if (BitmapDrawable.class.isInstance(image)) {
                BitmapDrawable drawable = (BitmapDrawable) image;
                params.setImageData(drawable.getBitmap());
            } else if (byte[].class.isInstance(image)) {
                byte[] data = (byte[]) image;
                // decodeByteArray returns null for bytes it cannot decode, and that null is passed
                // on as the image data.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                params.setImageData(bitmap);
            } else {
                Log.w("Share", "Unsupported image data");
            }
        }
    }

    /**
     * Posting through callHandler means the hint appears after the current callback returns, not
     * inside it.
     */
    private void showHint(String hint) {
        ShareRunnable runnable = new ShareRunnable(hint);
        callHandler.post(runnable);
    }

    /**
     * Only the WECHAT id targets a WeChat chat; any other id here, in practice WECHAT_MOMENTS from
     * share, targets Moments. Only title and image are set, and the type is fixed to image.
     */
    private void weiXinImgShare(ShareContext shareContext) {
        boolean isWechat = PLATFORM_WECHAT.equals(shareContext.getPlatform());
        String title = shareContext.getTitle();
        Object image = shareContext.getImage();

        WechatHelper.ShareParams params = null;
        if (!isWechat) {
            params = new WechatMoments.ShareParams();
        } else {
            params = new Wechat.ShareParams();
        }


        params.title = title;
        inflateImage(image, params);

        params.setShareType(Platform.SHARE_IMAGE);
        Platform platform = null;
        if (!isWechat) {
            platform = ShareSDK.getPlatform(WechatMoments.NAME);
        } else {
            platform = ShareSDK.getPlatform(Wechat.NAME);
        }

        platform.setPlatformActionListener(this);
        platform.share(params);
    }


    /**
     * Builds a webpage share for chat or Moments by the same WECHAT test as the image share.
     */
    private void weiXinWebShare(ShareContext shareContext) {
        boolean isWechat = PLATFORM_WECHAT.equals(shareContext.getPlatform());
        String title = shareContext.getTitle();
        String text = shareContext.getText();
        Object image = shareContext.getImage();
        String url = shareContext.getUrl();

        WechatHelper.ShareParams params = null;
        if (!isWechat) {
            params = new WechatMoments.ShareParams();
        } else {
            params = new Wechat.ShareParams();
        }

        // These replace the title and text read above, so a null title falls back to the text.
        String[] fields = getTextFields(shareContext);
        title = fields[0];
        text = fields[1];

        params.title = title;
        inflateImage(image, params);

        params.text = text;
        // The page URL is set only when it contains an http or https scheme; otherwise the params
        // keep no URL.
        if (url != null && (url.contains("http://") || url.contains("https://"))) {
            params.url = url;
        }
        params.setShareType(Platform.SHARE_WEBPAGE);
        Platform platform = null;
        if (!isWechat) {
            platform = ShareSDK.getPlatform(WechatMoments.NAME);
        } else {
            platform = ShareSDK.getPlatform(Wechat.NAME);
        }

        platform.setPlatformActionListener(this);
        platform.share(params);
    }

    /**
     * Uses the raw title and text without the getTextFields fallback. The page URL and musicUrl
     * are each set only when they contain an http or https scheme.
     */
    private void weixinMusicShare(ShareContext shareContext) {
        boolean isWechat = PLATFORM_WECHAT.equals(shareContext.getPlatform());
        String title = shareContext.getTitle();
        String text = shareContext.getText();
        Object image = shareContext.getImage();
        String url = shareContext.getUrl();
        String music = shareContext.getMusic();

        WechatHelper.ShareParams params = null;
        if (!isWechat) {
            params = new WechatMoments.ShareParams();
        } else {
            params = new Wechat.ShareParams();
        }

        params.title = title;
        inflateImage(image, params);

        params.text = text;
        if (url != null && (url.contains("http://") || url.contains("https://"))) {
            params.url = url;
        }

        if (music != null && (music.contains("http://") || music.contains("https://"))) {
            params.musicUrl = music;
        }

        params.setShareType(Platform.SHARE_MUSIC);
        Platform platform = null;
        if (!isWechat) {
            platform = ShareSDK.getPlatform(WechatMoments.NAME);
        } else {
            platform = ShareSDK.getPlatform(Wechat.NAME);
        }

        platform.setPlatformActionListener(this);
        platform.share(params);
    }

    /**
     * Sends title and text as given, with no fallback when the title is null and no image.
     */
    private void weixinTxtShare(ShareContext shareContext) {
        String title = shareContext.getTitle();
        String text = shareContext.getText();
        boolean isWechat = PLATFORM_WECHAT.equals(shareContext.getPlatform());
        WechatHelper.ShareParams params = null;
        if (!isWechat) {
            params = new WechatMoments.ShareParams();
        } else {
            params = new Wechat.ShareParams();
        }

        params.title = title;
        params.text = text;
        params.setShareType(Platform.SHARE_TEXT);

        Platform platform = null;
        if (!isWechat) {
            platform = ShareSDK.getPlatform(WechatMoments.NAME);
        } else {
            platform = ShareSDK.getPlatform(Wechat.NAME);
        }
        // Set a listener then start to share.
        platform.setPlatformActionListener(this);
        platform.share(params);
    }

    /**
     * One grid entry: Id is the platform constant that showDialog writes into the ShareContext on
     * tap, Icon a drawable resource and Title the label text.
     */
    public static class SharePlatform {
        public String Id;
        public String Title;
        public int Icon;

        public SharePlatform(String id, int icon, String title) {
            super();
            this.Id = id;
            this.Icon = icon;
            this.Title = title;
        }
    }

    /**
     * Reads the activity only when it runs on callHandler's thread and drops the hint if the
     * activity was collected; otherwise it toasts on that activity's UI thread.
     */
    public class ShareRunnable implements Runnable {

        public String hint;

        public ShareRunnable(String hint) {
            this.hint = hint;
        }

        @Override
        public void run() {
            final Activity activity = getAttachedActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, hint, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Backs the share grid with a fixed list of SharePlatform entries; item ids are simply
     * positions.
     */
    public class SharedAdapter extends BaseAdapter {
        private List<SharePlatform> mList;
        private int mItemLayoutRes = 0;

        public SharedAdapter(List<SharePlatform> data) {
            this(data, -1);
        }

        public SharedAdapter(List<SharePlatform> data, int resource) {
            mList = data;
            // Zero or a negative id selects share_item, which is how getShareViewAdapter(-1) gets
            // the default layout.
            mItemLayoutRes = resource <= 0 ? R.layout.share_item : resource;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public SharePlatform getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its ViewHolder tag when given. Otherwise it inflates the item
         * layout with the attached activity, which must still be alive, and caches imageView1 and
         * textView1, which that layout needs. It then binds the entry's icon and title.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Activity activity = getAttachedActivity();
            View holder = convertView;
            ViewHolder vh = null;
            if (holder != null) {
                vh = (ViewHolder) holder.getTag();
            } else {
                holder = LayoutInflater.from(activity).inflate(mItemLayoutRes, parent, false);
                vh = new ViewHolder();
                vh.iv = (ImageView) holder.findViewById(R.id.imageView1);
                vh.tv = (TextView) holder.findViewById(R.id.textView1);
                holder.setTag(vh);
            }

            SharePlatform item = mList.get(position);
            int highlight = item.Icon;
            String text = item.Title;
            vh.iv.setImageResource(highlight);
            vh.tv.setText(text);

            return holder;
        }
    }
}
