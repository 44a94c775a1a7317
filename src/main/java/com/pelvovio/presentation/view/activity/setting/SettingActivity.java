/*
 * Settings menu that opens one sub-screen per row and logs out from the exit button. Every row and
 * the exit button send their taps to onClick, which dispatches by view id. The row that opens
 * SwitchIpActivity appears only when Config.DEBUG is true. The screen uses no view model.
 */
package com.pelvovio.presentation.view.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.consts.Config;
import com.pelvovio.presentation.view.activity.SwitchIpActivity;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.SocialNavigator;

public class SettingActivity extends ActionBarActivity {
    private RelativeLayout account;
    private RelativeLayout notify;
    private RelativeLayout privacy;
    private RelativeLayout aboutUs;
    private RelativeLayout switchRl;
    private TextView exit;

    private void initView() {
        account = (RelativeLayout) findViewById(R.id.account);
        notify = (RelativeLayout) findViewById(R.id.notify);
        privacy = (RelativeLayout) findViewById(R.id.privacy);
        aboutUs = (RelativeLayout) findViewById(R.id.about_us);
        switchRl = (RelativeLayout) findViewById(R.id.swtich_rl);
        // GONE takes the row out of the layout, so in non-debug builds it uses no space and cannot
        // be tapped.
        switchRl.setVisibility(Config.DEBUG?View.VISIBLE:View.GONE);
        exit = (TextView) findViewById(R.id.btn_exit);

        aboutUs.setOnClickListener(this);
        privacy.setOnClickListener(this);
        notify.setOnClickListener(this);
        account.setOnClickListener(this);
        exit.setOnClickListener(this);
        switchRl.setOnClickListener(this);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText(getResources().getString(R.string.setting_title));
    }

    @Override
    protected void initViewModel() {

    }

    /**
     * The row cases skip the base onClick; only the exit button and other ids reach it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account:
                AccountPwdActivity.startActivity(this);
                break;
            case R.id.notify:
                NotifySettingActivity.startActivity(this);
                break;
            case R.id.privacy:
                PrivacySetActivity.startActivity(this);
                break;
            case R.id.about_us:
                AboutUsActivity.startActivity(this);
                break;
            case R.id.swtich_rl:
                SwitchIpActivity.startActivity(this);
                break;
            case R.id.btn_exit:
                // Logs out before opening the login screen, then falls through so the base onClick
                // also gets the click.
                RuntimeContext.getInstance().logout(this, true);
                SocialNavigator.getInstance().goLogin(this, true);
                // falls through to the base handler
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        // Does nothing here, since this screen has no view model or stored state to load.
        initViewModel();
    }

}
