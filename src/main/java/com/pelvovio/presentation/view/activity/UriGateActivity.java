/*
 * Entry point for URI intents. Without data it shows a toast and closes. Otherwise it waits until
 * ServiceHelper reports the service available or times out, then opens the URI through
 * SocialNavigator.
 */
package com.pelvovio.presentation.view.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pelvovio.utils.ServiceHelper;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.ToastUtils;

/**
 * uri 访问入口
 */
public class UriGateActivity extends Activity {

    private ServiceHelper mServiceHelper;

    private void checkServerStatus(final Uri uri) {
        mServiceHelper = new ServiceHelper();
        ServiceHelper.StatusListener listener = new ServiceHelper.StatusListener() {
            @Override
            public void onServiceAvailable() {
                // Both outcomes drop the helper and open the URI, so a timeout does not block
                // navigation.
                mServiceHelper = null;
                goActivity(uri);
            }

            @Override
            public void onTimeout() {
                mServiceHelper = null;
                goActivity(uri);
            }
        };
        mServiceHelper.checkServiceStatus(listener);
    }

    protected void goActivity(Uri uri) {
        try {
            SocialNavigator.getInstance().goActionUri(this, uri);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("无法打开地址： " + uri);
        }
        // Finishes whether or not navigation threw, so the gate does not stay on screen.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        if (uri == null) {
            ToastUtils.showToast("缺少参数");
            finish();
            return;
        }
        checkServerStatus(uri);
    }
}
