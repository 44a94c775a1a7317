/*
 * Sets up the GalleryFinal picker library once and then opens its multi-select gallery and its
 * photo preview screen. init builds a theme from the action bar colour, an edit-and-crop function
 * set and an image loader, and registers them with GalleryFinal. The preview helpers either start
 * PhotoPreviewActivity directly with a photo list and start position, or hand off to
 * SocialNavigator.goPreviewImage. The setGalleryPreview overloads attach click listeners so that
 * tapping the view at index i opens the preview at photo i.
 */
package com.torletor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.PhotoPreviewActivity;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.torletor.R;
import com.torletor.SocialContext;

import java.util.ArrayList;
import java.util.List;

public class GalleryFinalUtils {

    /**
     * Registers a process-wide configuration with GalleryFinal. The theme colour comes from the
     * application context, while the passed context goes to CoreConfig.
     */
    public static void init(Context context) {
        int actionbarColor = SocialContext.getInstance().getAppContext().getResources().getColor(R.color
                .ActionBarBG);
        // The same action bar colour fills the title bar, both floating button states, selected
        // checks and crop controls, so the picker matches the app's bar.
        ThemeConfig theme = new ThemeConfig.Builder()
                .setTitleBarBgColor(actionbarColor)
                .setFabNornalColor(actionbarColor)
                .setFabPressedColor(actionbarColor)
                .setCheckSelectedColor(actionbarColor)
                .setCropControlColor(actionbarColor)
                .build();

        // Default functions turn on camera, edit, crop, rotate, square cropping and preview.
        // Per-call configs such as the one in openGalleryMuti can replace them.
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setEnableRotate(true)
                .setCropSquare(true)
                .setEnablePreview(true)
                .build();

        GalleryFinalImageLoader imageloader = new GalleryFinalImageLoader();
        CoreConfig config = new CoreConfig.Builder(context, imageloader, theme)
                .setFunctionConfig(functionConfig)
                .build();

        // Runs only after theme, functions and loader are all built, because CoreConfig needs all
        // three.
        GalleryFinal.init(config);
    }


    /**
     * Opens the gallery for multiple selection
     *
     * @param reqeustCode    code
     * @param maxSize        Multiple image selection
     * @param callback       result
     */
    public static void openGalleryMuti(int reqeustCode, int maxSize, GalleryFinal
            .OnHandlerResultCallback callback) {
        // A null selection opens the gallery with no photos pre-marked.
        openGalleryMuti(reqeustCode, maxSize, null, callback);
    }

    /**
     * Opens the gallery for multiple selection
     *
     * @param reqeustCode    code
     * @param maxSize        Multiple image selection
     * @param photoList      Data being selected
     * @param callback       result
     */
    public static void openGalleryMuti(int reqeustCode, int maxSize, List<PhotoInfo>
            photoList, GalleryFinal
                                               .OnHandlerResultCallback callback) {
        //Set the function to choose
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(false)
                .setEnableCrop(false)
                .setEnableRotate(false)
                .setCropSquare(false)
                .setEnablePreview(true)
                .setSelected(photoList)
                .setMutiSelectMaxSize(maxSize)
                .build();

        // This per-call config turns off edit, crop, rotate and square crop but keeps camera and
        // preview. photoList pre-marks already chosen photos and maxSize caps how many can be
        // picked.
        GalleryFinal.openGalleryMuti(reqeustCode, functionConfig, callback);
    }


    /**
     * Opens the preview for a single picture
     *
     * @param context
     * @param photoInfo
     */
    public static void openGalleryPreView(Context context, PhotoInfo photoInfo) {
        // Defaults fullScreen to false.
        openGalleryPreView(context, photoInfo, false);
    }

    /**
     * Opens the preview for a single picture
     *
     * @param context
     * @param photoInfo
     * @param fullScreen
     */
    public static void openGalleryPreView(Context context, PhotoInfo photoInfo, boolean fullScreen) {
        // A null photo starts nothing and gives no error.
        if (photoInfo != null) {
            // Wraps the single photo in a one-item list so the list-based preview screen can show
            // it at position 0.
            ArrayList<PhotoInfo> tempPhotoList = new ArrayList<>();
            tempPhotoList.add(photoInfo);
            Intent i = new Intent(context, PhotoPreviewActivity.class);
            i.putExtra("photo_list", tempPhotoList);
            i.putExtra("current_position", 0);
            // The fullScreen flag travels under the "long_click" key.
            i.putExtra("long_click", fullScreen);
            context.startActivity(i);
        }
    }


    /**
     * Opens the picture preview with a scale-up animation from the given view
     *
     * @param activity
     * @param photoList
     * @param currentItem
     */
    public static void openGalleryPreViewAnimation(Activity activity, View view, ArrayList<PhotoInfo> photoList, int currentItem) {
        // The intent is built from the clicked view's context, while the activity argument starts
        // it with the animation.
        Intent i = new Intent(view.getContext(), PhotoPreviewActivity.class);
        i.putExtra("photo_list", photoList);
        i.putExtra("current_position", currentItem);
        // makeScaleUpAnimation takes startX, startY, width and height. Here the start point is
        // offset by the view's width and height from its top-left, and the start size is 0 by 0.
        ActivityCompat.startActivity(activity, i, ActivityOptionsCompat.makeScaleUpAnimation(view, view.getWidth(), view.getHeight(), 0, 0).toBundle());
    }


    /**
     * Opens the picture preview
     *
     * @param context
     * @param photoList
     */
    public static void openGalleryPreview(Context context, ArrayList<PhotoInfo> photoList) {
        // Opens the list at its first photo.
        openGalleryPreview(context, photoList, 0);
    }

    /**
     * Opens the picture preview
     * @param context
     * @param photoList
     * @param currentItem
     */
    public static void openGalleryPreview(Context context, ArrayList<PhotoInfo> photoList, final int currentItem) {
        // Unlike the PreView methods, this path goes through SocialNavigator and always passes
        // fullScreen as false.
        SocialNavigator.getInstance().goPreviewImage(context, photoList, currentItem, false);
    }

    /**
     * Batch settings of picture preview
     *
     * @param photoList
     */
    public static void setGalleryPreview(final Activity activity, final ArrayList<PhotoInfo> photoList, List<View> previewList) {
        // A null view list attaches nothing.
        if (previewList != null) {
            for (int i = 0; i < previewList.size(); i++) {
                // A fresh final copy per pass lets each anonymous listener capture its own index.
                // The loop variable i cannot be captured.
                final int position = i;
                previewList.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view at index 2 of previewList opens photoList at position 2, so
                        // both lists must be in the same order.
                        openGalleryPreViewAnimation(activity, v, photoList, position);
                    }
                });
            }
        }
    }

    /**
     * Set click-time preview to Items
     *
     * @param photoList
     * @param previewView
     */
    public static void setGalleryPreview(final ArrayList<PhotoInfo> photoList, View previewView, final int position, final boolean fullScreen) {
        // A null view gets no listener.
        if (previewView != null) {
            previewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the clicked view's context, so the listener needs no stored Context.
                    SocialNavigator.getInstance().goPreviewImage(v.getContext(), photoList, position, fullScreen);
                }
            });
        }
    }

    /**
     * Batch settings of picture preview
     *
     * @param photoList
     */
    public static void setGalleryPreview(final ArrayList<PhotoInfo> photoList, List<View> previewList) {
        // Defaults fullScreen to false.
        setGalleryPreview(photoList, previewList, false);
    }


    /**
     * Batch settings of picture preview
     *
     * @param photoList
     */
    public static void setGalleryPreview(final ArrayList<PhotoInfo> photoList, List<View>
            previewList, final boolean fullScreen) {
        // A null view list attaches nothing.
        if (previewList != null) {
            for (int i = 0; i < previewList.size(); i++) {
                final int position = i;
                previewList.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each listener opens photoList at its own view's index, with the shared
                        // fullScreen flag.
                        SocialNavigator.getInstance().goPreviewImage(v.getContext(), photoList, position, fullScreen);
                    }
                });
            }
        }
    }


}
