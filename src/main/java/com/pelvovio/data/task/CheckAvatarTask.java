/*
 * Moves a current user's avatar to the app's own image host when the avatar URL points elsewhere.
 * On a background thread it downloads the image and decodes it to a bitmap, then uploads it. After
 * that it saves the new remote URL to the user's profile on the server. Success or failure is
 * reported from the upload and edit callbacks, so the next task in the chain starts from whatever
 * thread those callbacks run on. A user with no avatar, or with one already on the host, succeeds
 * at once.
 */
package com.pelvovio.data.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.util.HttpDownloader;
import com.pelvovio.utils.UploadImageUtil;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.ModifyUserParam;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;

import java.io.IOException;
import java.io.InputStream;

public class CheckAvatarTask extends BaseTask {

    /**
     * The avatar URL is read before the work is queued, and the runnable downloads from that
     * captured value.
     */
    private void replaceAvatar(final User user) {
        final String avatar = user.getAvatar();
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                InputStream input = null;
                try {
                    HttpDownloader downloader = new HttpDownloader();
                    input = downloader.getStream(avatar);
                    // BitmapFactory returns null when the stream is not a decodable image, and
                    // that bitmap is passed to the upload as is.
                    Bitmap bmp = BitmapFactory.decodeStream(input);
                    UploadImageUtil.uploadAvatar(bmp, new UploadImageUtil.UploadImageCallBack() {
                        @Override
                        public void failed() {
                            onExecuteFail(new Throwable("Upload avatar fail"));
                        }

                        @Override
                        public void success(Object... t) {
                            // The first callback argument is taken as the new remote URL. The
                            // local user gets it before the profile edit and keeps it even if the
                            // edit fails.
                            String remoteUrl = (String) t[0];
                            user.setAvatar(remoteUrl);
                            ModifyUserParam param = new ModifyUserParam();
                            param.setUserId(user.getId());
                            param.setAvatar(remoteUrl);
                            SocialHttpGate.getInstance().editUserInfo(param, new ICallback<Integer>() {
                                @Override
                                public void onFail(Throwable e) {
                                    onExecuteFail(e);
                                }

                                @Override
                                public void onSuccess(Integer result) {
                                    onExecuteSuccess(null);
                                }
                            });
                        }
                    });
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    onExecuteFail(e);
                } finally {
                    // The stream is closed here on both the success and the failure path.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void doExecute() {
        User user = SocialContext.getInstance().getCurrentUser();
        if (user != null) {
            String avatar = user.getAvatar();
            // Null avatars and avatars already on the app's image host are left unchanged.
            if (avatar != null && !avatar.contains("http://img.pelvovio.cn/")) {
                replaceAvatar(user);
                return;
            }
        }
        onExecuteSuccess(null);
    }
}
