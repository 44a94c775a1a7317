/*
 * Holds one home-versus-away statistic as numbers plus optional display texts, a name and a unit.
 * Values can be given directly or parsed from a "home:away" string, optionally swapped.
 * checkValues fills in any missing text from the number and unit, and the setters return the item
 * so calls can be chained.
 */
package com.pelvovio.presentation.viewmodel.match;

import android.text.TextUtils;

public class MatchDataItem {
	public long HomeValue;
	public long AwayValue;
	public String Name;
	public String HomeText;
	public String AwayText;
	public boolean CalcByTotal = true;
	private String mUnit;
	
	public MatchDataItem(long homeVal, long awayVal) {
		HomeValue = homeVal;
		AwayValue = awayVal;
	}

	public MatchDataItem(long homeVal, String homeText, long awayVal, String awayText) {
		this(null, homeVal, homeText, awayVal, awayText);
	}
	
	public MatchDataItem(String name, long homeVal, String homeText, long awayVal, String awayText) {
		Name = name;
		HomeValue = homeVal;
		AwayValue = awayVal;
		HomeText = homeText;
		AwayText = awayText;
	}
	
	/**
	 * With reverse set, "3:1" gives HomeValue 1 and AwayValue 3. Without it, HomeValue is 3 and
	 * AwayValue is 1.
	 */
	public MatchDataItem(String value, String unit, boolean reverse) {
		long[] data = MatchDataItem.resolve(value);
		if (data != null) {
			if (!reverse) {
				HomeValue = data[0];
				AwayValue = data[1];
			} else {
				HomeValue = data[1];
				AwayValue = data[0];
			}			
		}
		mUnit = unit;
	}
	
	/**
	 * Splits on ':' and parses the first two parts, ignoring any extra ones, so "3:1:2" gives {3,
	 * 1}. Null, empty or colon-free input gives {0, 0}. A non-numeric part throws
	 * NumberFormatException.
	 */
	public static long[] resolve(String value) {
		long[] ret = new long[] { 0, 0 };
		if (!TextUtils.isEmpty(value)) {
			String[] s = value.split(":");
			if (s.length >= 2) {
				ret[0] = Long.parseLong(s[0]);
				ret[1] = Long.parseLong(s[1]);
			}
		}
		return ret;
	}
	
	/**
	 * Unlike resolve, this requires exactly two parts, so "3:1:2" is rejected. Rejected input
	 * returns a two-element array of nulls.
	 */
	public static String[] resolveString(String value) {
		if (!TextUtils.isEmpty(value)) {
			String[] s = value.split(":");
			if (s.length == 2) {
				return s;
			}
		}
		return new String[2];
	}
	
	/**
	 * Fills only texts that are still null. HomeValue 12 with unit "%" becomes "12%", and with no
	 * unit it becomes "12".
	 */
	public void checkValues() {
		if (HomeText == null) {
			HomeText = HomeValue + (mUnit != null ? mUnit : "");
		}
		if (AwayText == null) {
			AwayText = AwayValue + (mUnit != null ? mUnit : "");
		}
	}
	
	public MatchDataItem setName(String name) {
		Name = name;
		return this;
	}
	
	public MatchDataItem setHomeValue(long value) {
		HomeValue = value;
		return this;
	}
	
	public MatchDataItem setAwayValue(long value) {
		AwayValue = value;
		return this;
	}
	
	public MatchDataItem setHomeText(String text) {
		HomeText = text;
		return this;
	}
	
	public MatchDataItem setAwayText(String text) {
		AwayText = text;
		return this;
	}
	
	public MatchDataItem setCalcByTotal(boolean calc) {
		CalcByTotal = calc;
		return this;
	}
}
