/*
 * Checks event and registration times when isActive is true, showing a message on the caller's
 * activity for the first rule that fails and returning false. Otherwise it returns true.
 */
package com.pelvovio.presentation.utils;

import android.content.Context;

import com.torletor.presentation.view.activity.BaseActivity;

public class ParamChecker
{
	public static boolean checkApplyTime(Context context, long matchStart, long matchEnd, long regStart,
			long regEnd, boolean isActive)
	{
		if (!checkMatchTime(context, matchStart, matchEnd, isActive))
			return false;
		else
		{
			// Registration times are checked only when at least one is positive. For example,
			// regStart 0, regEnd 5 and matchEnd 10 pass all three checks, while regEnd 5 with
			// regStart 5 fails the last one.
			if (isActive && (regStart > 0 || regEnd > 0))
			{
				if (regStart > matchEnd)
				{
					showToast(context, "报名开始时间不能晚于活动结束时间");
					return false;
				}
				else if (regEnd > matchEnd)
				{
					showToast(context, "报名结束时间不能晚于活动结束时间");
					return false;
				}
				else if (regEnd <= regStart)
				{
					showToast(context, "报名结束时间应该晚于报名开始时间");
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Times at or below zero count as unset, so an active event needs a positive start strictly
	 * before its end.
	 */
	public static boolean checkMatchTime(Context context, long matchStart, long matchEnd, boolean isActive)
	{
		if (isActive)
		{
			if (matchStart <= 0)
			{
				showToast(context, "请先设置开始时间");
				return false;
			}
			else if (matchEnd <= matchStart)
			{
				showToast(context, "结束时间应该晚于开始时间");
				return false;
			}
		}
		return true;
	}


	/**
	 * When the context is not a BaseActivity, no message is shown, but the caller still gets
	 * false.
	 */
	private static void showToast(Context context, String err)
	{
		if (context instanceof BaseActivity)
		{
			((BaseActivity) context).showToast(err);
		}
	}
}
