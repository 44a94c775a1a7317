/*
 * Gives a view model the Context of its view; BaseViewModel checks it for a BaseActivity.
 */
package com.torletor.presentation.viewmodel;

import android.content.Context;

public interface BaseObserver {

    Context getViewContext();
}
