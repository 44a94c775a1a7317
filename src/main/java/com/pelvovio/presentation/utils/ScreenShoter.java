/*
 * Takes one screenshot on Lollipop and later through MediaProjection. screenShot() asks the user
 * for capture permission, and the host activity must pass its result to handleActivityResult. That
 * method rebuilds an ImageReader, a projection and a mirroring virtual display aimed at the
 * reader's surface, then calls getResult. getResult waits, turns the latest frame into a Bitmap
 * and hands it to mCallback. If no frame has arrived yet, acquireLatestImage returns null and the
 * NullPointerException that follows triggers a retry, up to MAX_RETRY times. release() tears down
 * all three capture objects.
 */
package com.pelvovio.presentation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.Display;

import com.dortera.transo.ThreadExecutor;
import com.torletor.data.http.ICallback;
import com.torletor.utils.SDKUtils;
import com.torletor.utils.ToastUtils;

import java.nio.ByteBuffer;

public class ScreenShoter {

  /** 要使用此截图工具请在Activity的onActivityResult()方法中回调 */
  public static final int REQUEST_SCREENSHOT = 0x3E8;

  private int mRetryCount = 0;
  /**
   * Gives at most five retries after the first attempt, so six attempts in all; the counter is
   * reset only in screenShot().
   */
  private int MAX_RETRY = 5;

  private ICallback<Bitmap> mCallback;
  private Activity mActivity;
  private MediaProjectionManager mProjectionManager;
  private MediaProjection mProjection;
  private VirtualDisplay mVirtualDisplay;
  private ImageReader mImageReader;
  private int mWidth;
  private int mHeight;
  private int mScreenDensity;

  public ScreenShoter(Activity activity) {
    mActivity = activity;
    mProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

    Display display = activity.getWindowManager().getDefaultDisplay();
    // Screen size is read once here, and every later capture uses these pixel sizes for both the
    // reader and the virtual display.
    mWidth = display.getWidth();
    mHeight = display.getHeight();

    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    // metrics.density is a scale factor and the cast drops its fraction, so 2.75 becomes 2.
    mScreenDensity = (int) metrics.density;
  }

  private void getResult() {
    if (null != mCallback) {
      // Each attempt, including each retry, is scheduled with a delay of 250 through
      // ThreadExecutor, which gives the virtual display time to deliver a frame.
      ThreadExecutor.getInstance().executeDelay(new Runnable() {
        @Override
        public void run() {
          ICallback cb = mCallback;
          if (cb != null) {
            try {

              // The IllegalStateException is caught by the general catch below, so on older APIs
              // it reaches the callback as onFail.
              if(!SDKUtils.hasLollipop()) {
                throw new IllegalStateException("Required api: 5.0");
              }
              mCallback.onSuccess(getScreenShot());

            } catch (NullPointerException ne) {
              ne.printStackTrace();
              // Trace: the attempt with count 0 fails and count becomes 1; this repeats until
              // count is 5, then 5 < 5 is false and the error goes to onFail.
              if (mRetryCount < MAX_RETRY) {
                mRetryCount++;
                getResult();
              } else {
                mCallback.onFail(ne);
              }
            } catch (Exception e) {
              mCallback.onFail(e);
            }
          }
        }
      }, 250);
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.KITKAT)
  private Bitmap getScreenShot() {
    Image image = mImageReader.acquireLatestImage();

    int width = image.getWidth();
    int height = image.getHeight();
    Image.Plane[] planes = image.getPlanes();
    ByteBuffer buffer = planes[0].getBuffer();
    int pixelStride = planes[0].getPixelStride();
    int rowStride = planes[0].getRowStride();
    // Rows can be wider than the image. For example, with width 1080, pixelStride 4 and rowStride
    // 4352 the padding is 32 bytes, so the bitmap is 1088 pixels wide for copyPixelsFromBuffer and
    // is then cropped back to 1080.
    int rowPadding = rowStride - pixelStride * width;
    Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
    bitmap.copyPixelsFromBuffer(buffer);

    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
    // Closing the image returns it to the reader, which holds at most two images.
    image.close();
    ToastUtils.showToast("正在截图");
    return bitmap;
  }

  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

    // Returns true for this request code even when nothing is captured. Before Lollipop the
    // callback is not notified.
    if (REQUEST_SCREENSHOT == requestCode) {
        /* 截取屏幕 */
      if(SDKUtils.hasLollipop()) {
        // RESULT_CANCELED means the user refused capture.
        if (resultCode != Activity.RESULT_CANCELED && null != data) {
          // Releases any earlier projection before starting a new one, so repeated captures don't
          // stack displays or readers.
          release();
          mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
          mProjection = mProjectionManager.getMediaProjection(resultCode, data);
          // AUTO_MIRROR shows the default display's content on the reader's surface, which is
          // where frames come from.
          mVirtualDisplay = mProjection.createVirtualDisplay("screen-shot", mWidth, mHeight, mScreenDensity,
              DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
              mImageReader.getSurface(), null, null);
          getResult();
        } else if (null != mCallback) {
          mCallback.onFail(new IllegalStateException("Screenshot failed."));
        }
      }
      return true;
    }

    return false;
  }

  /**
   * Each field is nulled after being freed, so calling this twice is harmless. It does nothing
   * before Lollipop.
   */
  public void release() {
    if(SDKUtils.hasLollipop()) {
      if (null != mProjection) {
        mProjection.stop();
        mProjection = null;
      }

      if (null != mVirtualDisplay) {
        mVirtualDisplay.release();
        mVirtualDisplay = null;
      }

      if (null != mImageReader) {
        mImageReader.close();
        mImageReader = null;
      }
    }
  }

  /**
   * Before Lollipop this returns without calling the callback.
   */
  public void screenShot() {
    if(SDKUtils.hasLollipop()) {
      mRetryCount = 0;
      Intent captureIntent = new Intent(mProjectionManager.createScreenCaptureIntent());
      mActivity.startActivityForResult(captureIntent, REQUEST_SCREENSHOT);
    }
  }

  /**
   * Must be called before the permission result arrives; with no callback set, getResult schedules
   * nothing.
   */
  public ScreenShoter setCallback(ICallback<Bitmap> cb) {
    mCallback = cb;
    return this;
  }
}
