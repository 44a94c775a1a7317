/*
 * Shows three notification switches and keeps each in step with a boolean preference in SPHelper,
 * under the keys "system", "sound" and "vibrate". initViewModel loads the stored values into the
 * switches, and each later toggle writes the new value back through putCommit. The screen has no
 * view model, so getViewModel returns null.
 */
package com.pelvovio.presentation.view.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.pelvovio.R;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.SPHelper;

public class NotifySettingActivity extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener {

    private SwitchButton system;
    private SwitchButton sound;
    private SwitchButton vibrate;

    /**
     * A missing key reads as false, so on first launch all three switches start off.
     * setCheckedImmediately sets the state without the sliding animation.
     */
    private void inflateSwitch(SwitchButton switchButton, String KEY) {
        boolean isSelect = SPHelper.getInstance().getBoolean(KEY, false);
        switchButton.setCheckedImmediately(isSelect);
    }

    private void initView() {
        system = (SwitchButton) findViewById(R.id.system_switch);
        sound = (SwitchButton) findViewById(R.id.sound_switch);
        vibrate = (SwitchButton) findViewById(R.id.vibrate_switch);

        system.setOnCheckedChangeListener(this);
        sound.setOnCheckedChangeListener(this);
        vibrate.setOnCheckedChangeListener(this);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, NotifySettingActivity.class);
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
        setTitleText(getString(R.string.notify_title));
    }

    @Override
    protected void initViewModel() {
        // Uses the switch fields, so it only works after initView has run; onCreate keeps that
        // order.
        inflateSwitch(system, "system");
        inflateSwitch(sound, "sound");
        inflateSwitch(vibrate, "vibrate");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // These keys must match the ones read in initViewModel, or a toggle would not survive
        // reopening the screen.
        switch (buttonView.getId()) {
            case R.id.system_switch:
                SPHelper.getInstance().putCommit("system", isChecked);
                break;
            case R.id.sound_switch:
                SPHelper.getInstance().putCommit("sound", isChecked);
                break;
            case R.id.vibrate_switch:
                SPHelper.getInstance().putCommit("vibrate", isChecked);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_set);
        initView();
        // Swapping these two calls would pass null switches to inflateSwitch.
        initViewModel();
    }
}
