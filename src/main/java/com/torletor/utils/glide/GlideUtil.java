/*
 * Loads images into ImageViews through Glide with preset sizing, cropping and rounded-corner
 * options, and fetches bitmaps for callers. Most display methods resolve a context, falling back
 * to the app context when the view has none. They also return early when the owning Activity is
 * finished or destroyed. Several of them first consult a single-entry avatar cache that
 * cacheAvatar fills and releaseAvatarCache empties. displayChatImage and displayAdjustImage resize
 * the view itself, either before loading or from the loaded drawable's size via adjustImageView.
 * GlideRoundTransform is a standalone transformation that rounds a bitmap's corners.
 */
package com.torletor.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.data.http.ICallback;
import com.torletor.utils.DimenUtil;

import java.util.concurrent.ExecutionException;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideUtil {

    private static final String TAG = "GlideUtil";

    /**
     * Single shared entry, null until the first cacheAvatar call; checkAvatar and getGlideBitmap
     * treat null as a miss.
     */
    private static AvatarCache mAvatarCache;


    /**
     * Sizes the view for an image of finalW x finalH, keeping its aspect ratio. It fills maxHeight
     * when maxWidth <= maxHeight and fills maxWidth otherwise. Example: 1000x500 with limits
     * 400x300 takes the width branch, giving w=400 and h=400/2.0=200; neither 1000<400 nor 500<200
     * holds, so the view becomes 400x200.
     */
    public static void adjustImageView(ImageView imageView, int finalW, int finalH, int maxWidth,
                                       int maxHeight) {

        int w = finalW;
        int h = finalH;


        //计算调整后的View显示宽高
        float r = (float) finalW / finalH;
        if (maxWidth <= maxHeight) {
            h = maxHeight;
            w = (int) (h * r);
        } else {
            w = maxWidth;
            h = (int) (w / r);
        }
        // The view is not sized above the image itself: a 200x100 image with limits 300x400 takes
        // the height branch and gives 800x400, which is larger than 200x100, so the original
        // 200x100 is used.
        if (finalW < w || finalH < h) {
            h = finalH;
            w = finalW;
        }

        // When the view has no layout params yet, only the max-size limits below are applied.
        ViewGroup.LayoutParams para = imageView.getLayoutParams();
        if (para != null) {
            para.width = w;
            para.height = h;
            imageView.setLayoutParams(para);
        }
        imageView.setAdjustViewBounds(true);
        imageView.setMaxWidth(w);
        imageView.setMaxHeight(h);

    }



    /**
     * Returns false only when the context unwraps to an Activity that is finishing (before API 17)
     * or destroyed (API 17+, where isDestroyed exists). Contexts with no Activity, such as the
     * application context, pass the check.
     */
    private static boolean assertNotDestroyed(Context context) {
        Activity activity = getActivity(context);
        if (activity == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT < 17) {
            if (activity.isFinishing()) {
                return false;
            }
        } else {
            if (activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Replaces the single cached url/bitmap pair; the previous bitmap is dropped without being
     * recycled, and the lock covers only the lazy creation of the holder.
     */
    public static void cacheAvatar(String url, Bitmap image) {
        synchronized (GlideUtil.class) {
            if (mAvatarCache == null) {
                mAvatarCache = new AvatarCache();
            }
        }
        mAvatarCache.url = url;
        mAvatarCache.image = image;
    }

    /**
     * On a hit, it clears any Glide request on the view so a pending load cannot later replace the
     * cached bitmap, then shows the bitmap directly. Matching uses TextUtils.equals, so two null
     * urls also match.
     */
    private static boolean checkAvatar(String url, ImageView imageView) {
        if (mAvatarCache != null) {
            String oUrl = mAvatarCache.url;
            Bitmap oAvatar = mAvatarCache.image;
            if (TextUtils.equals(oUrl, url) && oAvatar != null) {
                Glide.clear(imageView);
                imageView.setImageBitmap(oAvatar);
                return true;
            }
        }
        return false;
    }

    /**
     * 校正指定图片宽高，宽或高无效时使用八十dp的默认值
     */
    public static int[] checkImageSize(int w, int h) {
        // Each side is corrected independently: (0, 120) becomes (80dp in pixels, 120).
        if (w <= 0) {
            w = DimenUtil.dip2px(SocialContext.getInstance().getAppContext(), 80.0F);
        }
        if (h <= 0) {
            h = DimenUtil.dip2px(SocialContext.getInstance().getAppContext(), 80.0F);
        }

        return new int[]{w, h};
    }

    public static void displayAdjustImage(String url, final ImageView imageView, final int maxWidth,
                                          final int maxHeight) {

        Context context = imageView.getContext();
        if (context == null) {
            //蛋疼写法。。。通用场景
            context = SocialContext.getInstance().getAppContext();
        }

        // Loading into a destroyed Activity is skipped entirely, and the view keeps whatever it
        // already showed.
        if (!assertNotDestroyed(context)) {
            return;
        }


        // Rounded corners of radius 10 with no margin are applied before FitCenter; the listener
        // resizes the view once the drawable is ready.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .bitmapTransform(new RoundedCornersTransformation(context, 10, 0),
                        new FitCenter(context))
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                               Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide's normal path.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        if (resource != null) {

                            // The intrinsic size of the transformed drawable drives the view
                            // sizing.
                            int finalWidth = resource.getIntrinsicWidth();
                            int finalHeight = resource.getIntrinsicHeight();

                            adjustImageView(imageView, finalWidth, finalHeight, maxWidth, maxHeight);
                        }
                        // Returning false still lets Glide set the drawable into the view after
                        // the resize.
                        return false;
                    }
                })
                .into(imageView);

    }


    public static void displayAvatar(String url, ImageView imageView) {
        Context context = imageView.getContext();
        if (context == null) {
            //蛋疼写法。。。通用场景
            context = SocialContext.getInstance().getAppContext();
        }
        if (!assertNotDestroyed(context)) {
            return;
        }

        // A cache hit shows the stored bitmap and skips the network load and the placeholder.
        if (checkAvatar(url, imageView)) {
            return;
        }

        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.drawable.ic_default_avatar)
                .dontAnimate()
                .fitCenter()
                .into(imageView);
    }

    @Deprecated
    public static void displayChatImage(String url, int w, int h, final ImageView imageView) {

        Context context = imageView.getContext();
        if (context == null) {
            //蛋疼写法。。。通用场景
            context = SocialContext.getInstance().getAppContext();
        }
        if (!assertNotDestroyed(context)) {
            return;
        }

        // Invalid sizes become 80dp, so the scale ratios below never divide by zero.
        int[] rightSize = checkImageSize(w, h);

        float scale = 1.0f;
        int finalWidth = rightSize[0];
        int finalHeight = rightSize[1];


        int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.chat_image_max_w);
        int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.chat_image_max_h);
        //如果宽或高超出上限，就等比缩放到宽高都不超出上限，否则就不变
        if (finalWidth > maxWidth || finalHeight > maxHeight) {
            // Example: a 1000x500 image with limits 300x400 gives scale=min(0.3, 0.8)=0.3, so the
            // view is sized 300x150; images within both limits keep scale 1.
            scale = Math.min(((float) maxWidth) / (float) finalWidth, ((float) maxHeight) / (float) finalHeight);
        }

        finalWidth = (int) (finalWidth * scale);
        finalHeight = (int) (finalHeight * scale);


        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // The view is sized before the load starts; missing params are created with the final
        // size.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(finalWidth, finalHeight);
        }
        layoutParams.width = finalWidth;
        layoutParams.height = finalHeight;
        imageView.setLayoutParams(layoutParams);


        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT)
                .bitmapTransform(new RoundedCornersTransformation(context, 10, 0), new FitCenter(context))
                .into(imageView);
    }

    public static void displayChatImage(String url, final ImageView imageView) {

        Context context = imageView.getContext();
        if (context == null) {
            //蛋疼写法。。。通用场景
            context = SocialContext.getInstance().getAppContext();
        }

        // Limits come from dimension resources; the destroyed-Activity check is left to
        // displayAdjustImage.
        int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.chat_image_max_w);
        int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.chat_image_max_h);


        displayAdjustImage(url, imageView, maxWidth, maxHeight);
    }

    public static void displayDefaultImage(int defaultResId, ImageView imageView) {
        Context context = imageView.getContext();
        if (context == null) {
            //蛋疼写法。。。通用场景
            context = SocialContext.getInstance().getAppContext();
        }
        if (!assertNotDestroyed(context)) {
            return;
        }
        // defaultResId is passed as the placeholder, not as the model.
        Glide.with(context).load("").placeholder(defaultResId).into(imageView);
    }

    public static void displayDrawableRoundImage(@DrawableRes int drawbleId, int radius,
                                                 RoundedCornersTransformation.CornerType cornerType, ImageView imageView) {


        Context context = imageView.getContext();
        // The check uses the view's raw context. A null context unwraps to no Activity and passes,
        // then falls back to the app context below.
        if (!assertNotDestroyed(imageView.getContext())) {
            return;
        }
        if (context == null) {
            context = SocialContext.getInstance().getAppContext();
        }

        // Loads the drawable resource id directly with rounded corners and zero margin; there is
        // no avatar-cache lookup on this path.
        Glide.with(context).load(drawbleId)
                .bitmapTransform(new RoundedCornersTransformation(context, radius, 0, cornerType))
                .into(imageView);

    }

    public static void displayImage(String url, ImageView imageView) {

        Context context = imageView.getContext();
        if (context == null) {
            //蛋疼写法。。。通用场景
            context = SocialContext.getInstance().getAppContext();
        }
        if (!assertNotDestroyed(context)) {
            return;
        }
        if (checkAvatar(url, imageView)) {
            return;
        }

        // centerCrop fills the view and dontAnimate skips the transition animation.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT)
                .centerCrop()
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Defers the load until layout so the measured view size can be passed to override. The view's
     * own context is used here without the app-context fallback.
     */
    public static void displayImageSize(final String url,
                                        final ImageView imageView) {
        Context context = imageView.getContext();
        if (!assertNotDestroyed(context)) {
            return;
        }
        if (checkAvatar(url, imageView)) {
            return;
        }

        imageView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Glide.with(imageView.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .centerCrop()
                                .override(imageView.getWidth(), imageView.getHeight())
                                .into(imageView);
                        // The listener removes itself after the first callback, so the load runs
                        // once. Before API 16 only the older removeGlobalOnLayoutListener name
                        // exists.
                        if (Build.VERSION.SDK_INT < 16) {
                            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    public static void displayRoundImage(String url, int radius, final ImageView imageView) {
        // Rounds all four corners.
        displayRoundImage(url, radius, RoundedCornersTransformation.CornerType.ALL, imageView);
    }

    public static void displayRoundImage(String url, int radius,
                                         RoundedCornersTransformation.CornerType cornerType, final ImageView imageView) {

        Context context = imageView.getContext();
        if (!assertNotDestroyed(imageView.getContext())) {
            return;
        }

        if (context == null) {
            //蛋疼写法。。。通用场景
            context = SocialContext.getInstance().getAppContext();
        }
        if (checkAvatar(url, imageView)) {
            return;
        }
        // Uses the default avatar as placeholder, so this suits avatar-like images that may also
        // be served from the avatar cache.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.drawable.ic_default_avatar)
                .dontAnimate()
                .fitCenter()
                .bitmapTransform(
                        new RoundedCornersTransformation(context, radius, 0, cornerType))
                .into(imageView);
    }

    /**
     * Walks ContextWrapper base contexts until an Activity is found; a null or non-wrapper context
     * yields null. For example, a ContextThemeWrapper around an Activity unwraps to that Activity.
     */
    private static Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Returns the cached avatar when the url matches. Otherwise it blocks on a synchronous Glide
     * load of an 85x85 center-cropped bitmap, so it belongs off the main thread. Interruption or
     * load failure prints the trace and returns null.
     */
    public static Bitmap getGlideBitmap(String url) {
        if (mAvatarCache != null) {
            String oUrl = mAvatarCache.url;
            Bitmap oAvatar = mAvatarCache.image;
            if (TextUtils.equals(oUrl, url) && oAvatar != null) {
                return oAvatar;
            }
        }

        Bitmap result = null;
        try {
            result = Glide
                    .with(SocialContext.getInstance().getAppContext())
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .into(85, 85)
                    .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Delivers the result through the callback: onSuccess with the bitmap decoded for width x
     * height, or onFail with Glide's exception.
     */
    public static void getImage(Context context, String url, int width, int height,
                                final ICallback<Bitmap> callback) {
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap bitmap,
                                                GlideAnimation<? super Bitmap> glideAnimation) {
                        callback.onSuccess(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        callback.onFail(e);
                    }
                });

    }

    public static void getImage(Context context, String url, final ICallback<Bitmap> callback) {
        // SIZE_ORIGINAL asks Glide for the source dimensions instead of a target size.
        getImage(context, url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, callback);
    }


    /**
     * 释放缓存
     */
    public static void releaseAvatarCache() {
        // Recycles the cached bitmap and clears the url, so later lookups miss. No view should
        // still be showing that bitmap once this runs.
        if (mAvatarCache != null) {
            mAvatarCache.release();
        }
    }


    /**
     * Draws the whole source into a same-size ARGB_8888 bitmap with rounded corners of the given
     * dp radius; Glide's requested outWidth/outHeight are ignored.
     */
    public static class GlideRoundTransform extends BitmapTransformation {
        private float radius = 0f;

        public GlideRoundTransform(Context context) {
            this(context, 4);
        }

        public GlideRoundTransform(Context context, int dp) {
            super(context);
            // Converts dp to pixels with the system display density; for 4dp at density 2.0 the
            // radius is 8px.
            this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return roundCrop(pool, toTransform);
        }

        private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // Reuses a pooled bitmap of the exact size and config when one is available, otherwise
            // allocates a new one.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result =
                        Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            try {
                // The clamped shader paints the source pixels, so drawRoundRect over the full
                // bounds draws the source clipped to rounded corners.
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            } catch (Exception e) {
                e.printStackTrace();
            }
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // The id includes the rounded radius so cached results for different radii stay
            // separate. For example, a radius of 8px gives the class name followed by 8.
            return getClass().getName() + Math.round(radius);
        }
    }

    /**
     * Holds at most one url/bitmap pair; checkAvatar and getGlideBitmap read its fields without
     * locking.
     */
    private static class AvatarCache {
        public Bitmap image;
        public String url;

        public void release() {
            if (image != null) {
                image.recycle();
            }
            image = null;
            url = null;
        }
    }

}
