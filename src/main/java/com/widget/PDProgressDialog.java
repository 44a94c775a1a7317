/*
 * Holds a maximum, a current progress value and a tip text in fields, and copies them into the
 * dialog's views only when show() runs. The setters just store values. Calls made while the dialog
 * is already showing have no visible effect until show() is called again.
 */
package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A customize dialog to indicate progress in UI. */
public class PDProgressDialog extends Dialog {
	
	private int mMaxProgress;
	
	private int mProgress;
	
	private String mTips;
	
	public PDProgressDialog(Context context) {
		super(context);
	}
	
	public PDProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public int getMaxProgress() {
		return mMaxProgress;
	}
	
	public int getProgress() {
		return mProgress;
	}
	
	public String getTips() {
		return mTips;
	}

	public void setMaxProgress(int maxProgress) {
		mMaxProgress = maxProgress;
	}
	
	public void setProgress(int progress) {
		mProgress = progress;
	}
	
	/**
	 * Looks up the string resource through the dialog's context and hands the text to the String
	 * overload, so both setters end in the same field.
	 */
	public void setTips(@StringRes int resId) {
		setTips(getContext().getString(resId));
	}
	
	public void setTips(String tips) {
		mTips = tips;
	}
	
	@Override
	public void show() {
		// Sets the layout again on every show, then fills its views from the current field values.
		setContentView(R.layout.lt_progress_dialog);
		
		TextView tipsView = (TextView) findViewById(R.id.TipsView);
		tipsView.setText(mTips);
		
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
		progressBar.setMax(mMaxProgress);
		progressBar.setProgress(mProgress);
		
		super.show();
	}
}
