/*
 * Time picker that moves any given time to the first whole hour strictly after the current time
 * before showing it.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;

import com.bigkoo.pickerview.TimePickerView;

import java.util.Calendar;
import java.util.Date;

public class GameTimePicker extends TimePickerView {

	public GameTimePicker(Context context, Type type) {
		super(context, type);
	}
	
	/**
	 * Changes the passed Date in place and returns it. With the current time 14:20, input 13:45
	 * becomes 13:00, then 14:00, then 15:00. Milliseconds are left as they were.
	 */
	protected Date adjustTime(Date time) {
		Calendar c = Calendar.getInstance();
		long m = c.getTimeInMillis();
		c.setTime(time);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// 以后时间
		while (c.getTimeInMillis() <= m) {
			c.add(Calendar.HOUR_OF_DAY, 1);
		}
		time.setTime(c.getTimeInMillis());
		return time;
	}

	@Override
	public void setTime(Date date) {
		adjustTime(date);
		super.setTime(date);
	}
}
