/*
 * Opens the back camera once the preview surface exists, asking for the camera permission first
 * when needed. Preview frames go to a background decoder one at a time. mDecoding gates this: the
 * preview callback sets it, and it is cleared when a frame holds no code or when the handler
 * rejects the text. After a code is taken it stays set, and the camera is released before the
 * screen finishes. The camera is also released when the surface is destroyed and in onDestroy.
 */
package com.pelvovio.presentation.view.activity.scan;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dortera.transo.ThreadExecutor;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelvovio.R;
import com.pelvovio.data.misc.qrcode.QRCodeHandler;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;

/**
 * Reads a QR code from the camera preview and hands its text to QRCodeHandler with the action
 * given as the "selectBadge" extra (100 when picking an away team, otherwise 0).
 */
public class ScannerActivity extends ActionBarActivityBase implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Matched in onRequestPermissionsResult to tell the camera request apart.
     */
    private static final int REQUEST_CAMERA = 1;

    private int mAction;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * volatile because the worker thread and the UI thread clear it while the preview callback
     * reads it.
     */
    private volatile boolean mDecoding;

    /**
     * The text of a QR code in a YUV (NV21) preview frame, or null when the frame holds none.
     */
    public static String decode(byte[] yuv, int width, int height) {
        // The whole frame is the crop area, not mirrored; only the luminance plane at the start of
        // the buffer is read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        try {
            // ZXing signals a missing, damaged or malformed code with ReaderException subclasses,
            // all mapped to null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        setTitle(R.string.Title_Scan);
        // 0 when the extra is missing.
        mAction = getIntent().getIntExtra("selectBadge", 0);
        ((SurfaceView) findViewById(R.id.PreviewView)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that a permission granted later can still start the preview; surfaceDestroyed
        // clears it again.
        mHolder = holder;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or a dismissed request leaves the preview black and is not asked again on this
        // surface.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && mHolder != null) {
            openCamera();
        }
    }

    private void openCamera() {
        try {
            // Camera.open() gives null when there is no back camera; the next call then throws
            // into the catch, which shows the no-camera toast.
            mCamera = Camera.open();
            // Only the on-screen preview turns 90 degrees for portrait; frames handed to
            // onPreviewFrame keep the sensor's orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Undoes a half-done open so that onDestroy finds nothing to release.
            releaseCamera();
            showToast(getString(R.string.scan_no_camera));
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is removed before stopping, so no frame arrives for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Nulling makes later calls to releaseCamera do nothing.
            mCamera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        releaseCamera();
    }

    /**
     * One frame is decoded at a time, off the UI thread; frames arriving meanwhile are dropped.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (mDecoding || camera == null) {
            return;
        }
        mDecoding = true;
        // The size is read here, while the camera is open, because the worker may run after the
        // camera is released.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height);
                if (text == null) {
                    // Clearing the flag lets the next preview frame be decoded.
                    mDecoding = false;
                    return;
                }
                // The handlers may start screens and show toasts, so they run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onScanned(text);
                    }
                });
            }
        });
    }

    /**
     * A text no handler takes is reported and scanning goes on; otherwise the scanner closes.
     */
    protected void onScanned(String text) {
        // A result posted just before the screen started closing is dropped.
        if (isFinishing()) {
            return;
        }
        // A non-null return is text that no handler took.
        String rest = new QRCodeHandler().handle(this, text, mAction);
        if (rest != null) {
            showToast(getString(R.string.scan_result_error));
            mDecoding = false;
            return;
        }
        // mDecoding stays true here, so no further frames are decoded before the screen closes.
        releaseCamera();
        finish();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }
}
