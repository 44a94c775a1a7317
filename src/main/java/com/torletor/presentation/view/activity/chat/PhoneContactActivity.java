/*
 * Opens a screen that relies only on ActionBarActivity: onCreate sets no layout, and getViewModel
 * returns null because the class has no view model.
 */
package com.torletor.presentation.view.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;

public class PhoneContactActivity extends ActionBarActivity {

    /**
     * Starts the screen from any Context with a plain explicit Intent.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PhoneContactActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initViewModel() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
