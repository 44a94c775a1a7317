/*
 * Builds the image area of a post for a given number of photos and then fills it.
 * createImageLayout picks a builder by count: one photo gets an ImageView sized from the photo's
 * aspect ratio, two to five get inflated layouts whose heights are computed from the width and a
 * shared gap, and six or more get a GridView backed by an ImageAdapter. onLoadImages runs after
 * one of these views has been added as the first child of a root. It either hands the photos to
 * the grid's adapter, or loads them into the ImageViews found by a depth-first walk and then sets
 * up gallery preview.
 */
package com.torletor.utils.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.torletor.R;
import com.torletor.presentation.view.adapter.find.ImageAdapter;
import com.torletor.utils.DimenUtil;
import com.torletor.utils.GalleryFinalUtils;
import com.torletor.utils.glide.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class WeiboViewUtil {

    /**
     * Returns the height-to-width ratio. createOneImageLayout passes the layout width as the
     * second argument, so there it yields layoutWidth / imageWidth, the factor that scales the
     * image to fill the layout width.
     */
    private static float computeWidthScale(int imageWidth, int imageHeight) {
        float scale;
        scale = (float) imageHeight / imageWidth;
        return scale;
    }

    public static View createFiveImageLayout(Context context, int width) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_weibo_image_five, null);
        // Each height is the width of one slot when the row is split into two or three equal slots
        // with gaps between them. For width 300 and a 10 px gap, that gives 145 and 93.
        int firstHeight = (width - getSpace(context)) / 2;
        int secondHeight = (width - getSpace(context) * 2) / 3;
        linearLayout.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(width, firstHeight));
        linearLayout.getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(width, secondHeight));

        return linearLayout;

    }

    public static View createFourImageLayout(Context context, int width) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_weibo_image_four, null);
        // Adding and then removing the gap cancels out, so the layout is exactly as tall as it is
        // wide.
        int height = width - getSpace(context) + getSpace(context);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return linearLayout;

    }

    public static View createImageLayout(Context context, int imageWidth, int imageHeight, int layoutWidth, int count) {
        View view = null;
        // The image size first goes through GlideUtil.checkImageSize, and only its result is used.
        // Only the one-image layout uses the image size; the other cases use layoutWidth alone.
        int[] imageSize = GlideUtil.checkImageSize(imageWidth, imageHeight);
        imageWidth = imageSize[0];
        imageHeight = imageSize[1];
        switch (count) {
            // With no photos the method returns null, so callers must handle a missing view.
            case 0:
                break;
            case 1:
                view = createOneImageLayout(context, imageWidth, imageHeight, layoutWidth);
                break;
            case 2:
                view = createTwoImageLayout(context, layoutWidth);
                break;
            case 3:
                view = createThreeImageLayout(context, layoutWidth);
                break;
            case 4:
                view = createFourImageLayout(context, layoutWidth);
                break;
            case 5:
                view = createFiveImageLayout(context, layoutWidth);
                break;
            default:
                // Six or more photos go into a three-column grid.
                view = createOtherImageLayout(context, layoutWidth, count, 3);
                break;
        }
        return view;
    }

    //一张图片
    public static View createOneImageLayout(Context context, int imageWidth, int imageHeight, int layoutWidth) {
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.layout_weibo_image_one, null);
        imageView.setBackgroundColor(context.getResources().getColor(R.color.main_gray_bg));
        // Scales the image to the layout width, then caps the height at that width. A 400x300
        // image in an 800 px layout gets 300 * 2.0 = 600, while a 400x600 image would get 1200 and
        // is cut to 800.
        int layoutHeight = (int) (imageHeight * computeWidthScale(imageWidth, layoutWidth));
        layoutHeight = Math.min(layoutHeight,layoutWidth);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(layoutWidth, layoutHeight));
        return imageView;
    }

    public static View createOtherImageLayout(Context context, int width, int count, int columns) {
        // Preview defaults to on.
        return createOtherImageLayout(context, width, count, columns, true);
    }

    //多张图片
    public static View createOtherImageLayout(Context context, int width, int count, int columns, boolean preview) {
        GridView gridView = new GridView(context);
        int spaceY = getSpace(context);
        int spaceX = getSpace(context);
        // The row count rounds up: 7 photos in 3 columns give 6 / 3 + 1 = 3 rows.
        int rows = (count - 1) / columns + 1;

        // Tile size uses the requested column count from before the clamp below. So a grid of two
        // photos keeps the same tile size as a full row of three.
        int imageWidth = (width - (columns - 1) * spaceX) / columns;
        if (count < columns) {
            columns = count;
        }
        // With width 310, a 5 px gap and 3 columns, tiles are 100 px. Seven photos give a 310 x
        // 310 grid, while 2 photos give a grid 205 px wide and one row tall.
        int listWidth = columns < count ? columns * imageWidth + (columns - 1) * spaceX : count * imageWidth + (count - 1) * spaceX;
        int listHeight = rows * imageWidth + (rows - 1) * spaceY;

        gridView.setVerticalSpacing(spaceY);
        gridView.setHorizontalSpacing(spaceX);
        gridView.setNumColumns(columns);
        Log.d("winfo", "getView: width" + width + " --" + count + " -- " + columns);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(listWidth, listHeight));
        // Tiles are square, and the adapter receives its photos later through onLoadImages.
        gridView.setAdapter(new ImageAdapter(imageWidth, imageWidth, preview));
        return gridView;
    }

    public static View createThreeImageLayout(Context context, int width) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_weibo_image_three, null);
        // The height is two thirds of the width less one gap: width 300 and a 10 px gap give 290 *
        // 2 / 3 = 193.
        int height = (width - getSpace(context)) * 2 / 3;
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return linearLayout;

    }

    public static View createTwoImageLayout(Context context, int width) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_weibo_image_two, null);
        int height = (width - getSpace(context)) / 2;
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return linearLayout;

    }

    private static int getSpace(Context context) {
        // One 5 dp gap converted to pixels, used by every size computed here and by the grid
        // spacing.
        return DimenUtil.dip2px(context, 5);
    }

    /**
     * Collects ImageView leaves depth-first in child order, which is the order onLoadImages uses
     * to pair them with photos. A null parent yields an empty list.
     */
    public static List<View> obtainImageViews(View parent) {
        List<View> list = new ArrayList<>();
        if (parent == null) return list;
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                list.addAll(obtainImageViews(((ViewGroup) parent).getChildAt(i)));
            }
        } else if (parent instanceof ImageView) {
            list.add(parent);
        }
        return list;
    }

    public static void onLoadImages(List<PhotoInfo> imageList, ViewGroup rootView) {
     onLoadImages(imageList,rootView,true);
    }

    public static void onLoadImages(List<PhotoInfo> imageList, ViewGroup rootView,boolean preview) {
        // Only the first child is checked, so the image view must be the root's first child.
        View view = rootView.getChildAt(0);
        // A grid built by createOtherImageLayout receives the whole list through its adapter.
        if (view instanceof AbsListView && ((AbsListView) view).getAdapter() instanceof ImageAdapter) {
            ImageAdapter imageAdapter = (ImageAdapter) ((AbsListView) view).getAdapter();
            imageAdapter.add(imageList);
            imageAdapter.notifyDataSetChanged();
        } else {
            List<View> viewList = WeiboViewUtil.obtainImageViews(rootView);
            // Photo i goes to the i-th ImageView, so imageList must hold at least as many photos
            // as there are ImageViews. It must also be an ArrayList at runtime for the cast below.
            for (int i = 0; i < viewList.size(); i++) {
                GlideUtil.displayImage(imageList.get(i).getPhotoPath(), (ImageView) viewList.get(i));
            }
            WeiboViewUtil.onPreview((ArrayList<PhotoInfo>) imageList, viewList,preview);
        }

    }

   public static void onPreview(ArrayList<PhotoInfo> list, List<View> viewList){
       GalleryFinalUtils.setGalleryPreview(list,viewList);
   }
    /**
     * The flag given to onLoadImages as preview arrives here as nodelete and is passed to
     * GalleryFinalUtils unchanged.
     */
    public static void onPreview(ArrayList<PhotoInfo> list, List<View> viewList,boolean nodelete){
        GalleryFinalUtils.setGalleryPreview(list,viewList,nodelete);
    }
}
