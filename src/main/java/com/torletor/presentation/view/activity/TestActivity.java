/*
 * A manual test screen. onCreate initialises ShareSDK before loading its layout, click opens the
 * share dialog with fixed sample content, and the other methods call SocialHttpGate and report
 * each result as a toast and a debug log line. startActivity opens the screen from any Context.
 */
package com.torletor.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.torletor.R;
import com.torletor.data.bean.ShareContext;
import com.torletor.data.bean.social.SocialSummary;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.presentation.view.widget.ShareProvider;

public class TestActivity extends AppCompatActivity {
    private static final String TAG = "TestActivity";

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TestActivity.class);
        context.startActivity(intent);
    }

    private void testSocialSummary() {
        // Fetches the summary for a fixed id and shows the result as its toString text.
        SocialHttpGate.getInstance().getSocialSummary("774a967f28354558ab0b8762df5a7331",
                new ICallback<SocialSummary>() {

                    @Override
                    public void onSuccess(SocialSummary s) {
                        Log.d(TAG, "onPublishSuccess: " + s.toString());
                        Toast.makeText(TestActivity.this, "have data" + s.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        Toast.makeText(TestActivity.this, "failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Public with one View parameter, which is the signature a layout onClick attribute needs. The
     * ShareProvider is attached to this activity before its dialog is shown with the sample
     * ShareContext.
     */
    public void click(View v) {
        ShareContext s = new ShareContext();
        s.setTitle("小不点");
        s.setText("小妖精小不点");
        s.setImage("http://cdn.sample-share.example/774a967f28354558ab0b8762df5a7331.jpg?24d5e577-0de2-4602-af1c-9a9");
        s.setUrl("http://www.sample-share.example/");
        ShareProvider provider = new ShareProvider();
        provider.attachActivity(this);
        provider.showDialog(s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is initialised on each creation, before click can use ShareProvider.
        ShareSDK.initSDK(this);
        setContentView(R.layout.activity_test);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    public void testDelWeibo(){
        // Calls deleteComment with a fixed id and 1. A null result shows nothing, while a failure
        // shows a toast.
        SocialHttpGate.getInstance().deleteComment("beaa5883c80441db8d5da5aea3463e44",1,new ICallback<Integer>() {
            @Override
            public void onSuccess(Integer s) {
                if (s!=null){
                    Log.d(TAG, "onPublishSuccess: "+s.toString());
                    Toast.makeText(TestActivity.this,"have data"+s.toString(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Throwable e) {
                Toast.makeText(TestActivity.this,"failed",Toast.LENGTH_SHORT).show();
            }
        });
    }
    public void testLikeList(){
        // Calls getLikes with a fixed numeric argument; a non-null Integer result is logged and
        // shown.
        SocialHttpGate.getInstance().getLikes(1468916215874000000L, new ICallback<Integer>() {
            @Override
            public void onSuccess(Integer s) {
                if (s!=null){
                    Log.d(TAG, "onPublishSuccess: "+s.toString());
                    Toast.makeText(TestActivity.this,"have data"+s.toString(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Throwable e) {
                Toast.makeText(TestActivity.this,"failed",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
