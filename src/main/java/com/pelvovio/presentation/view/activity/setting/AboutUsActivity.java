/*
 * Shows the app's about screen. The action bar gets a left image and the about title, and the
 * version text view is filled from a format string applied to EnvUtils.getVersion.
 */
package com.pelvovio.presentation.view.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.pelvovio.R;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.EnvUtils;

public class AboutUsActivity extends ActionBarActivity {
    /**
     * Opens this screen with an intent that carries no extras, so the screen needs nothing from
     * the caller.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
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
        setTitleText(getString(R.string.about_us_title));
    }

    @Override
    protected void initViewModel() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        TextView version = (TextView) findViewById(R.id.version_tv);
        // The version value goes in as the single format argument of about_us_version, and the
        // result becomes the text of version_tv.
        version.setText(getString(R.string.about_us_version, EnvUtils.getVersion(this)));
    }
}
