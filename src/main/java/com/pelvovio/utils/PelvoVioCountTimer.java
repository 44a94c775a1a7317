/*
 * Drives a countdown on either a button or a text view: each tick writes the remaining whole
 * seconds followed by a string resource, and on finish it restores the original label and
 * re-enables the view. Only the widget passed to the chosen constructor is non-null, so each
 * callback updates just that one.
 */
package com.pelvovio.utils;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;

public class PelvoVioCountTimer extends CountDownTimer {
	
	public static final int TOTAL_TIME = 60 * 1000;//设置CountDownTimer对象的总时间为1分钟
	public static final int SPACE_TIME = 1000;//设置CountDownTimer会调用onTick(long)的间隔时间为1秒
	
	private Button btn;
	private TextView textView;
	public PelvoVioCountTimer(long millisInFuture, long countDownInterval,Button btn) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
	}
	public PelvoVioCountTimer(long millisInFuture, long countDownInterval,TextView textView) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
	}

	@Override
	public void onFinish() {
		// 重新设置为初始状态
		if (null != this.btn) {
		this.btn.setText(RuntimeContext.getAppContext().getString(R.string.register_identifying_code));
		this.btn.setEnabled(true);
		}
		if (null != this.textView) {
			this.textView.setText(RuntimeContext.getAppContext().getString(R.string.replace_phone_again));
			this.textView.setEnabled(true);
			this.textView.setClickable(true);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (null != this.btn) {
		// Integer division drops the fraction, so 59,400 ms left shows as 59.
		this.btn.setText(millisUntilFinished/1000 + RuntimeContext.getAppContext().getString(R.string.register_code_try));
		}
		if (null != this.textView) {
			this.textView.setText(millisUntilFinished/1000 + RuntimeContext.getAppContext().getString(R.string.register_code_try));
		}
	}
}
