/*
 * Drives picking an image from the gallery or the camera, with optional cropping, through activity
 * results. The caller starts a request with getPicFromAlbum() or getPicFromCamera(), which launch
 * intents through the Starter, then passes each result to one of the handleActivityResult
 * overloads. When mClip is set, a pick or photo result launches a crop request instead, and the
 * crop result arrives in a third round. The outcome reaches the HandleListener as a file path and,
 * in the overload with crop sizes, also as a Bitmap, while the photo and crop temp files are kept
 * in fields between rounds.
 */
package com.torletor.presentation.view.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.torletor.SocialContext;
import com.torletor.utils.EnvUtils;
import com.torletor.utils.FileUtil;
import com.torletor.utils.SDKUtils;
import com.torletor.utils.ToastUtils;

import java.io.File;
import java.util.List;

public class GetImageHandler {

	/**
	 * Implemented by whatever can launch an activity for a result; getCurrentActivity() also uses
	 * it when it is an Activity.
	 */
	public interface Starter {
		void startActivityForResult(Intent intent, int requestCode);
	}

	public interface HandleListener {
		void handleBitmap(Bitmap image);

		void handleUri(String uri);
	}

	/**
	 * Crop output: cropImageUri() has the crop activity write into this file, while photoClip()
	 * creates it but reads the result from the returned extras.
	 */
	private File mCropFile;
	/**
	 * Camera output file; it must be set, by getPicFromCamera() or setPhoto(), before a
	 * CAMERA_REQUEST result arrives.
	 */
	private File mPhotoFile;
	private File mPhotoFolder;
	private Starter mStarter;
	private HandleListener mListener;

	private boolean mClip;

	private View mTarget;
	private String mBadgeStr;

	private static final String SUFFIX = ".jpg";

	/**
	 * Request codes that route results in handleActivityResult, so the Starter must pass them back
	 * unchanged.
	 */
	public static final int PHOTO_REQUEST = 1;
	public static final int CAMERA_REQUEST = 2;
	public static final int PHOTO_CLIP = 3;


	public GetImageHandler(Starter fragment) {
		mStarter = fragment;
	}

	/**
	 * 裁剪
	 */
	private void photoClip(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高

		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);

		if (mStarter != null) {
			mStarter.startActivityForResult(intent, PHOTO_CLIP);
		}
	}

	/**
	 * 裁剪
	 */
	private void photoClip(Uri uri, int ratiox, int ratioy, int outx, int outy) {
		mCropFile = FileUtil.createTempFile(SUFFIX);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("scale", "false");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", ratiox);
		intent.putExtra("aspectY", ratioy);
		// outputX outputY 是裁剪图片宽高

		intent.putExtra("outputX", outx);
		intent.putExtra("outputY", outy);
		// With return-data set, the cropped Bitmap comes back in the result extras under "data",
		// which the seven-argument handleActivityResult reads.
		intent.putExtra("return-data", true);

		if (mStarter != null) {
			mStarter.startActivityForResult(intent, PHOTO_CLIP);
		}
	}

	/** 判断系统中是否有相机程序 */
	public boolean hasCamera(Activity context) {
		// True when at least one installed activity can handle the image-capture intent.
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		return list.size() > 0;
	}

	/**
	 * 打开相机
	 */
	public void getPicFromCamera() {
			if (SDKUtils.hasM()) {
				// On Android M and later the permission is checked at runtime; without an Activity
				// it can only be checked, not requested.
				Activity currentActivity = getCurrentActivity();
				if(currentActivity == null) {
					// 没有Activity时无法申请权限，只做提示
					if (ContextCompat.checkSelfPermission(SocialContext.getAppContext(), Manifest.permission.CAMERA)
							!= PackageManager.PERMISSION_GRANTED) {
						ToastUtils.showToast("请先打开拍照权限");
						return;
					}
				} else if (ActivityCompat.checkSelfPermission(currentActivity, Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {
					ToastUtils.showToast("请先打开拍照权限");
					// The camera is not opened after this request, so the caller must invoke
					// getPicFromCamera() again once the user grants the permission.
					ActivityCompat.requestPermissions(currentActivity, new String[] {Manifest.permission.CAMERA}, 0);
					return;
				}
			} else if(!EnvUtils.checkCameraPermissions()){
				// Before M the permission is checked through EnvUtils, and no request is made.
				ToastUtils.showToast("请先打开拍照权限");
				return;
			}
		// Each call makes a new temp file whose content URI goes to the camera app, which writes
		// the full photo there.
		mPhotoFile = FileUtil.createTempFile(SUFFIX);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				FileUtil.getUriForFile(SocialContext.getAppContext(), mPhotoFile));

		if (mStarter != null) {
			mStarter.startActivityForResult(intent, CAMERA_REQUEST);
		}
	}


	public void cropImageUri(Uri uri) {
		mCropFile = FileUtil.createTempFile(SUFFIX);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", false);
		// Output goes to mCropFile and return-data is false, so the three-argument
		// handleActivityResult reads the crop from that file path, not from the extras.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				FileUtil.getUriForFile(SocialContext.getAppContext(), mCropFile));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		if (mStarter != null) {
			mStarter.startActivityForResult(intent, PHOTO_CLIP);
		}
	}


	/**
	 * 打开相册
	 */
	public void getPicFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");

		if (mStarter != null) {
			mStarter.startActivityForResult(intent, PHOTO_REQUEST);
		}
	}

	/**
	 * 处理事件
	 * 
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		String uri = null;
		// Any cancelled request, including a crop, ends here without notifying the listener.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case PHOTO_REQUEST:
			if (data != null) {
                if (getClip()) {
                    // With clipping on, the picked image goes to a crop round, and the listener
                    // hears only after the PHOTO_CLIP result.
                    cropImageUri(data.getData());
                    return;
                } else {
                    uri = FileUtil.getImageAbsolutePath(data.getData());
                }
			}
			break;

		case CAMERA_REQUEST:
			if (getClip()) {
                Uri path = FileUtil.getUriForFile(SocialContext.getAppContext(), mPhotoFile);
                cropImageUri(path);
                return;
			} else {
				uri = mPhotoFile.getAbsolutePath();
			}
			break;

		case PHOTO_CLIP:
            if(data != null) {
                uri = mCropFile.getAbsolutePath();
            }
            break;
		}

		// Only a non-null path is reported; this overload never calls handleBitmap().
		if (uri != null && mListener != null) {
			mListener.handleUri(uri);
		}
	}

	public void handleActivityResult(int requestCode, int resultCode,
			Intent data, int ratiox, int ratioy, int outx, int outy) {

		Bitmap bitmap = null;
		String uri = null;
		// Unlike the three-argument version there is no early exit on RESULT_CANCELED; the camera
		// case checks RESULT_OK itself, and the other cases only check data for null.
		switch (requestCode) {
		case PHOTO_REQUEST:
			if (data != null) {
				if (getClip()) {
					photoClip(data.getData(), ratiox, ratioy, outx, outy);
					return;
				} else {
					uri = FileUtil.getRealPathFromURI(data.getData());
				}
			}
			break;

		case CAMERA_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				if (mPhotoFile != null) {
					if (getClip()) {
						photoClip(
								FileUtil.getUriForFile(SocialContext.getAppContext(), mPhotoFile), ratiox, ratioy,
								outx, outy);
						return;
					} else {
						uri = mPhotoFile.getAbsolutePath();
					}
				} else {
					// With no photo file there is nothing to crop or report, so the listener is
					// not called.
					return;
				}
			}

			break;

		case PHOTO_CLIP:
			// 处理结果
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The crop was requested with return-data, so the cropped Bitmap arrives in
					// the extras under "data".
					bitmap = extras.getParcelable("data");
				}
			}
			break;
		}

		// When no bitmap came back, for example without clipping, the image is decoded from the
		// resolved path; a blank path is skipped.
		if(bitmap == null && uri != null && !uri.trim().equals("")){
			bitmap = BitmapFactory.decodeFile(uri);
		}
		
		// Both callbacks fire every time, possibly with null values; a cancelled camera result,
		// for example, gives handleBitmap(null) and handleUri(null).
		if (mListener != null) {
			mListener.handleBitmap(bitmap);
			mListener.handleUri(uri);
		}
	}

	public File getPhoto() {
		return mPhotoFile;
	}

	public void setPhoto(File file) {
		this.mPhotoFile = file;
	}

	public boolean getClip() {
		return mClip;
	}

	public void setClip(boolean clip) {
		this.mClip = clip;
	}

	public View getTarget() {
		return mTarget;
	}

	public void setTarget(View disk) {
		this.mTarget = disk;
	}

	public void setHandleListener(HandleListener listener) {
		this.mListener = listener;
	}

	public File getCropFile() {
		return mCropFile;
	}

	public void setCropFile(File cropFile) {
		this.mCropFile = cropFile;
	}

	protected Activity getCurrentActivity() {
		// A Fragment or other non-Activity starter falls back to the app-wide current Activity,
		// which may be null.
		if (!(mStarter instanceof Activity)) {
			return SocialContext.getInstance().getCurrentActivity();
		}
		return (Activity) mStarter;
	}

}
