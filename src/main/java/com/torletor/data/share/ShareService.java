/*
 * Lazily created process-wide entry point for sharing that forwards every call to one
 * ShareProvider widget. Callers attach an Activity, either directly through attachActivity or
 * through share(Activity, provider), then either open the share dialog with a provider's content
 * or share a ShareContext immediately. The class adds no logic of its own beyond the singleton and
 * the optional activity attach.
 */
package com.torletor.data.share;

import android.app.Activity;

import com.torletor.data.bean.ShareContext;
import com.torletor.presentation.view.widget.ShareProvider;

public class ShareService {
    /**
     * volatile makes sure a thread seeing a non-null INSTANCE also sees it fully constructed,
     * which the double-checked locking below depends on.
     */
    private static volatile ShareService INSTANCE;

    private ShareService() {

    }

    public static ShareService getInstance() {
        // The first unlocked check skips the lock once the instance exists; the second check
        // inside the lock stops two racing threads from each creating one.
        if (INSTANCE == null) {
            synchronized (ShareService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ShareService();
                }
            }
        }
        return INSTANCE;
    }
    /**
     * Because the service is a singleton, every caller shares this single ShareProvider instance.
     */
    private ShareProvider mShareProvider =new ShareProvider();
    /**
     * Returns this so a call such as getInstance().attachActivity(a).share(ctx) can be chained.
     */
    public ShareService attachActivity(Activity activity){
        mShareProvider.attachActivity(activity);
        return this;
    }

    public ShareProvider.SharedAdapter getShareAdapter(int shareType) {
        return mShareProvider.getShareViewAdapter(shareType);

    }

    public void share(Activity activity,ShareContentProvider provider){
        // A null activity only skips the attach step; the dialog is still requested with the
        // provider's content.
        if (activity != null) {
            attachActivity(activity);
        }
        mShareProvider.showDialog(provider.getShareContent());
    }

    public void share(ShareContext shareContext){
        mShareProvider.share(shareContext);
    }
}
