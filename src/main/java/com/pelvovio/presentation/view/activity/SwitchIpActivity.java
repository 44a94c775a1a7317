/*
 * Switches the backend server address, picked from two preset string resources or typed by the
 * user. The address is saved in the global options under the "ip" key. killService then tears down
 * TransoContext and its service and initializes them again with the new server. A loading
 * indicator shows until a poll sees that initialization has finished.
 */
package com.pelvovio.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telnevan.Options;
import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoOptions;
import com.pelvovio.R;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;

/**
 * <h1>
 * 切换服务器
 * </h1>
 */
public class SwitchIpActivity extends ActionBarActivity {

    private RelativeLayout mIpOne;
    private RelativeLayout mIpTwo;

    private EditText mInputId;

    private Button mOk;

    /**
     * Key under which the chosen server address is stored in the global options.
     */
    private final String IP = "ip";

    private void initView() {
        mIpOne = (RelativeLayout) findViewById(R.id.ip_one);
        mIpTwo = (RelativeLayout) findViewById(R.id.ip_two);
        mInputId = (EditText) findViewById(R.id.edt_old);
        mOk = (Button) findViewById(R.id.btn_sure);
        mIpOne.setOnClickListener(this);
        mIpTwo.setOnClickListener(this);
        mOk.setOnClickListener(this);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SwitchIpActivity.class);
        context.startActivity(intent);
    }

    /**
     * 依据输入的ip切换
     */
    private void switchInputIp(String data) {
        // Typed input is passed on as it is, with no format check.
        switchShowIp(data);
    }

    private void switchShowIp(String ip) {
        Options options = TransoContext.getInstance().getGlobalOptions();
        String server = options.get(IP);
        // Choosing the address that is already stored only shows a toast and restarts nothing.
        if (server != null && TextUtils.equals(server, ip)) {
            showToast("当前ip即是该ip");
            return;
        }
        options.put(IP, ip);
        try {
            // If saving fails, the toast is shown and the service is not restarted.
            options.save();
        } catch (Exception e) {
            e.printStackTrace();
            showToast("切换失败");
            return;
        }
        killService(ip);
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText("切换服务器");
    }

    @Override
    protected void initViewModel() {

    }

    public void killService(String server) {
        // Order matters: the old context is destroyed and its service stopped before the new
        // server options are set and the context is initialized again.
        TransoContext.destroy();

        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.dortera.transo.TransoService");
        stopService(intent);//停止服务

        TransoOptions options = TransoOptions.create().server(server);
        TransoContext.setOptions(options);
        TransoContext.initlialize(getApplicationContext());
        showLoading();

        // Polls for initialization. The first check runs 3000 ms later on the executor; while the
        // context is not initialized, the same runnable is rescheduled on the UI thread every 3000
        // ms with no limit, so loading stays up until initialization completes.
        ThreadExecutor.getInstance().executeDelay(new Runnable() {

            @Override
            public void run() {
                if (TransoContext.isInitialized()) {
                    showToast("切换成功");
                    // hideLoading is posted to the UI thread because the first check runs on the
                    // executor thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                } else {
                    ThreadExecutor.getInstance().executeOnUIDelay(this, 3000);
                }
            }
        }, 3000);
    }

    @Override
    public void onClick(View view) {
        // The base class handles every click first, before the ids below are matched.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ip_one:
                switchShowIp(getString(R.string.ip_one));
                break;
            case R.id.ip_two:
                switchShowIp(getString(R.string.ip_two));
                break;
            case R.id.btn_sure:
                // Appending "" turns the Editable into a String. Empty input is not passed on.
                String data = mInputId.getText() + "";
                if (TextUtils.isEmpty(data)) {
                    showToast("请输入ip");
                    break;
                }
                switchInputIp(data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_service);
        initView();
    }
}
