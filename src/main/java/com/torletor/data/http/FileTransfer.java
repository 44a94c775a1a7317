/*
 * Uploads images through one shared Qiniu UploadManager, which is built on the first uploadImage
 * call. A caller fills an UploadDescriptor with a target and optional key, token, repository,
 * server and compression limits. uploadImage resolves the key and token, turns the target into a
 * file path or bytes, and passes it to the uploader. A private UpCallback takes the uploader's
 * progress and completion events, checks that they match the descriptor's key, and forwards them
 * to the caller's ITransferCallback, setting the result URL on success.
 */
package com.torletor.data.http;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.torletor.data.qiniu.QiNiuHelper;
import com.torletor.data.qiniu.QiNiuToken;
import com.torletor.utils.BitmapHelper;
import com.torletor.utils.BitmapUtil;
import com.torletor.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class FileTransfer {
	private static FileTransfer INSTANCE;

	public static final int MAX_IMAGE_SIZE = 0;
    public static final int MAX_IMAGE_WIDTH = 1280;
	public static final int MAX_IMAGE_HEIGHT = 720;

	private UploadManager mUploader;

	private FileTransfer() {

	}

	/**
	 * Checks again inside the class lock so that two threads racing on first use end up with one
	 * instance.
	 */
	public static FileTransfer getInstance() {
		if (INSTANCE == null) {
			synchronized (FileTransfer.class) {
				if (INSTANCE == null) {
					INSTANCE = new FileTransfer();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Synchronized so that concurrent first uploads build only one uploader; every put in
	 * uploadImage depends on this having run first.
	 */
	private synchronized void initUploader() {
		if (mUploader == null) {
			Configuration config = new Configuration.Builder()
					.chunkSize(256 * 1024) // 分片上传时，每片的大小。
					.putThreshhold(512 * 1024) // 启用分片上传阀值。
					.connectTimeout(10) // 链接超时。
					.responseTimeout(60) // 服务器响应超时。
					.zone(QiNiuHelper.getZone()) // 设置区域。
					.build();
			mUploader = new UploadManager(config);
		}
	}

    /**
     * Copies the bytes out and then empties and closes the stream; the caller's Bitmap is not
     * recycled here.
     */
    protected byte[] compressToArray(Bitmap bitmap, int maxSize)
            throws IOException {
        ByteArrayOutputStream bos = BitmapHelper.compressToOutput(bitmap, maxSize, false);
        byte[] bytes = bos.toByteArray();
        bos.reset();
        bos.close();

        return bytes;
    }

    /**
     * Decodes to a bounded Bitmap, passes it through BitmapUtil.adjustBitmap and re-encodes it as
     * lossless PNG, where the quality value has no effect; the Bitmap is recycled only after its
     * bytes are copied.
     */
    protected byte[] compressToArray(String file, int maxSize, int maxWidth, int maxHeight)
            throws IOException {
        Bitmap bitmap = BitmapHelper.compressToBitmap(file, maxSize, maxWidth, maxHeight);
        bitmap = BitmapUtil.adjustBitmap(file, bitmap);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();
        bitmap.recycle();
        baos.reset();
        baos.close();
        return bytes;
    }

	/**
	 * A null descriptor or an empty key falls back to FileUtil.getUUIDFileName.
	 */
	protected String getFileKey(UploadDescriptor descriptor) {
		String fileKey;
		if (descriptor != null && !TextUtils.isEmpty(descriptor.FileKey)) {
			fileKey = descriptor.FileKey;
		} else {
			fileKey = FileUtil.getUUIDFileName();
		}
		return fileKey;
	}

	/**
	 * A non-empty descriptor token wins; otherwise QiNiuToken supplies one for the repository,
	 * which is null if none was set.
	 */
	protected String getToken(UploadDescriptor descriptor, String repository){
	    String token;
        if (descriptor != null && !TextUtils.isEmpty(descriptor.Token)) {
            token = descriptor.Token;
        } else {
            token = QiNiuToken.getToken(repository);
        }

        return token;
    }

	/**
	 * The descriptor must be non-null because its fields are read directly. Each call gets its own
	 * UpCallback. A target that is not a String, File, byte[] or Bitmap starts no upload and never
	 * calls transferCB.
	 */
	public void uploadImage(UploadDescriptor descriptor,
			final ITransferCallback<UploadDescriptor> transferCB) {
		this.initUploader();
		Object target = descriptor.Target;
		String repos = descriptor.Repository;
		final String fileKey = getFileKey(descriptor);
		// Written back so that UpCallback can match uploader events against the key that was
		// actually used and build the URL from it.
		descriptor.FileKey = fileKey;
		String token = getToken(descriptor, repos);

		final UpCallback upCallback = new UpCallback(descriptor, transferCB);
		// upCallback is the progress handler, so progress reaches transferCB.onProgress; CRC
		// checking is off.
		UploadOptions opts = new UploadOptions(null, null, false, upCallback,
				null);

		if(String.class.isInstance(target) || File.class.isInstance(target)){
			String filepath = String.class.isInstance(target) ? target.toString() : ((File) target).getAbsolutePath();
			int maxSize;
            int maxWidth;
            int maxHeight;
            boolean compress = true;
			CompressConfig compressConfig  = descriptor.CompressConfig;
            // With no config, the image is always compressed with size 0 and 1280x720 bounds. With
            // a config, CompressConfig(0) uploads the file as is, CompressConfig(800, 600)
            // compresses, and CompressConfig(800, 0) uploads as is.
            if(compressConfig == null){
                maxSize = MAX_IMAGE_SIZE;
                maxWidth = MAX_IMAGE_WIDTH;
                maxHeight = MAX_IMAGE_HEIGHT;
            }else{
                maxSize = compressConfig.MaxSize;
                maxWidth = compressConfig.MaxWidth;
                maxHeight = compressConfig.MaxHeight;
                compress = maxSize > 0 || (maxWidth > 0 && maxHeight > 0);
            }

            if(!compress){
				mUploader.put(filepath, fileKey, token, upCallback, opts);
            }else{
                byte[] output;
                try {
                    output = compressToArray(filepath,  maxSize,  maxWidth,  maxHeight);
                    mUploader.put(output, fileKey, token, upCallback, opts);
                } catch (Exception e) {
                    e.printStackTrace();
                    upCallback.onFail(e);
                }
            }
		}else if (byte[].class.isInstance(target)) {
			// Raw bytes are sent uncompressed, even when a CompressConfig is set.
			mUploader.put((byte[]) target, fileKey, token, upCallback, opts);
		} else if (Bitmap.class.isInstance(target)){
			CompressConfig compressCfg = descriptor.CompressConfig;
            // Bitmaps use only MaxSize; width and height are ignored.
            int maxSize = compressCfg != null ? compressCfg.MaxSize : 0;
            try {
                byte[] output = compressToArray((Bitmap)target,  maxSize);
                mUploader.put(output, fileKey, token, upCallback, opts);
            } catch (IOException e) {
            	e.printStackTrace();
            	upCallback.onFail(e);
            }
		}
	}

	public static class CompressConfig{
	    int MaxSize;
	    int MaxWidth;
        int MaxHeight;

	    public CompressConfig(int maxSize){
            MaxSize = maxSize;
        }

        public CompressConfig(int maxWidth, int maxHeight){
            MaxWidth = maxWidth;
            MaxHeight = maxHeight;
        }

		public CompressConfig(int maxSize, int maxWidth, int maxHeight){
            MaxSize = maxSize;
			MaxWidth = maxWidth;
			MaxHeight = maxHeight;
		}
    }

	/**
	 * Filled by chained setters; uploadImage fills in FileKey, and the same object is passed to
	 * onSuccess.
	 */
	public static class UploadDescriptor {
		CompressConfig CompressConfig;
		String Token;
		String FileKey;
		String Repository;
		String Server;
		Object Target;
		private String mUrl;

		public UploadDescriptor target(Object obj) {
			this.Target = obj;
			return this;
		}

		public UploadDescriptor repository(String repository) {
			this.Repository = repository;
			return this;
		}

		public UploadDescriptor fileKey(String fileKey) {
			this.FileKey = fileKey;
			return this;
		}

		public UploadDescriptor token(String token) {
			this.Token = token;
			return this;
		}

        public UploadDescriptor compressConfig(CompressConfig config){
            this.CompressConfig = config;
            return this;
        }

		public UploadDescriptor server(String server) {
			this.Server = server;
			return this;
		}

		/**
		 * Server "cdn" and key "a.png" give "cdn/a.png"; an unset Server gives "null/a.png".
		 */
		void setComplete(String fileKey) {
			mUrl = Server + "/" + fileKey;
		}

		/**
		 * Null until a successful completion calls setComplete.
		 */
		public String getUrl() {
			return mUrl;
		}
	}

	private class UpCallback implements UpCompletionHandler,
			UpProgressHandler {
		private ITransferCallback<UploadDescriptor> mCb;
		private UploadDescriptor mTarget;

		public UpCallback(UploadDescriptor target,
				ITransferCallback<UploadDescriptor> cb) {
			this.mTarget = target;
			this.mCb = cb;
		}

		private boolean isSameFile(String fid) {
			return mTarget.FileKey.equals(fid);
		}

		@Override
		public void complete(String key, ResponseInfo info, JSONObject res) {
			if (isSameFile(key)) {
				// A failed response for this key is reported with the response's text, and getUrl
				// stays null.
				if (!info.isOK()) {
					onFail(new Exception(info.toString()));
					return;
				}
				mTarget.setComplete(key);
				if (mCb != null) {
					mCb.onSuccess(mTarget);
				}
			}
		}

		/**
		 * Receives both uploader errors and local compression errors; it does nothing when no
		 * callback was given.
		 */
		void onFail(Throwable e) {
			if (mCb != null) {
				mCb.onFail(e);
			}
		}

		@Override
		public void progress(String key, double percent) {
			if (isSameFile(key)) {
				if (mCb != null) {
					// Truncates the fraction to a whole percent out of 100: 0.456 becomes 45.
					mCb.onProgress((int) (percent * 100), 100L);
				}
			}
		}
	}
}
