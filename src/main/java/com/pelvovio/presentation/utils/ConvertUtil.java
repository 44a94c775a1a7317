/*
 * Static helpers that turn raw model values into display text and size views. Timestamps in
 * milliseconds go through shared date formatters. Distances arrive in centimetres and become metre
 * or kilometre strings, and fees in hundredths become two-decimal amounts. Bit-flag fields such as
 * game positions, game rules and uniform colours become indexes into string or int array
 * resources. Location helpers try the device location and RegionManager first and fall back to the
 * region held by RuntimeContext. The span builders append text piece by piece and keep a running
 * index, so each style covers only the piece just appended.
 */
package com.pelvovio.presentation.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.consts.PBActions;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.appoint.IAppoint;
import com.pelvovio.data.bean.config.AppointType;
import com.pelvovio.data.bean.match.IMatchRecord;
import com.pelvovio.data.bean.match.MatchStats;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.presentation.viewmodel.match.MatchDataItem;
import com.branebex.RegionManager;
import com.branebex.bean.City;
import com.branebex.bean.FullRegion;
import com.torletor.location.DLocation;
import com.torletor.location.LocationService;
import com.torletor.utils.DataUtils;
import com.torletor.utils.TimeUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ConvertUtil {

	/**
	 * Shared formatter instances, one per output pattern; the date methods below reuse them
	 * instead of creating a formatter on each call, and all format in the default time zone.
	 */
	private static SimpleDateFormat mTimeFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	private static SimpleDateFormat mLiteTimeFormater = new SimpleDateFormat("MM-dd HH:mm");
	
	private static SimpleDateFormat mPureDateFormater = new SimpleDateFormat("MM-dd");
	
	private static SimpleDateFormat mPureTimeFormater = new SimpleDateFormat("HH:mm");
	
	private static SimpleDateFormat mSimpleDateFormater = new SimpleDateFormat("yyyy-MM-dd");
	
	
	/**
	 * A circle character padded by one space on each side; its length of three is the span width
	 * used when it is styled in getComposedTime and getActivityDisplayName.
	 */
	public static final String DOT = " \u25CF ";
	
	/**
	 * Width-to-height ratios in the form adjustViewFitScreenWidth takes: a 720 px wide view at 2.5
	 * gets a height of 288 px.
	 */
	public static final float BANNER_RATIO = 2.2857144f;
	
	public static final float SUB_BANNER_RATIO = 2.5f;
	
	public static final int TEAM_ICON_CORNOR  = 6;
	
	
	/**
	 * Waits for a global layout pass, when the view has a width, then sets the height to width
	 * divided by ratio; for example, a width of 1080 with a ratio of 2.5 gives a height of 432.
	 */
	public static void adjustViewFitScreenWidth(final View view, final float ratio) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removing the listener on its first call keeps the resize to one run; before API
				// 16 this removal method does not exist, so the listener stays attached and runs
				// on every layout.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		        }
				
				// getWidth is zero before the view has been laid out, so the measured width is
				// tried next; if both are zero nothing changes, and on API 16 and later no second
				// attempt follows because the listener is already gone.
				int w = view.getWidth();
				if (w <= 0)
					w = view.getMeasuredWidth();
				
				if (w <= 0)
					return;
				
				int h = (int) (w / ratio);
				adjustViewSize(view, w, h);
			}
		});
	}
	
	/**
	 * A view with no layout params yet, for instance one not yet added to a parent, is retried
	 * every 500 ms with no limit until params exist.
	 */
	public static void adjustViewSize(final View view, final int w, final int h) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			view.postDelayed(new Runnable() {

				@Override
				public void run() {
					adjustViewSize(view, w, h);
				}
				
			}, 500);
			return;
		}
		
		params.width = w;
		params.height = h;
		// setLayoutParams is called even though params was changed in place, so the view requests
		// a new layout with the new size.
		view.setLayoutParams(params);
	}
	
	/**
	 * Null or -1 gives the all-types label, and type 0 gives only its type name; any other type
	 * adds the amount, so type 1 with fee 2550 gives the type label, " | ", then 25.50 with the
	 * unit suffix.
	 */
	public static String convertComposedFee(Context context, Integer feeType, Integer fee) {
		if (feeType == null || feeType == -1) {
			return context.getString(R.string.AllFeeType);
		}
		
		if (feeType.intValue() == 0) {
			return getFeeType(context, feeType);
		}
		
		return getFeeType(context, feeType) + " | " + convertFee(context, fee, true);
	}
	
	public static String convertDate(Context context, long time) {
		return mSimpleDateFormater.format(time);
	}
	
	public static String convertDistance(long distance) {
		if (distance >= 100000) {
			return convertKM(distance) + " km";
		} else if (distance <= 0) {
			return "0.00 m";
		} else {
			return convertM(distance) + " m";
		}
	}
	
	public static String convertFee(Context context, Integer fee, boolean unit) {
		// The fee is stored in hundredths, so 1999 becomes 19.99; null counts as zero.
		double f = fee == null ? 0.0 : fee.intValue()/100.0;
		return String.format("%.2f", f) + (unit ? "元" : "");
	}
	
	public static String convertFullTime(long time) {
		// A timestamp of zero or less is treated as unset and gives an empty string instead of an
		// epoch date.
		if (time <= 0)
			return "";
		
		return mTimeFormater.format(time);
	}
	
	public static String convertGamePositionText(Context context, Integer position) {
		return convertGamePositionText(context, position, "/");
	}
	
	/**
	 * position is a bit set over the four entries of R.array.GamePosition: bit 1 picks entry 0, 2
	 * picks 1, 4 picks 2 and 8 picks 3. Null, -1 and 15 (all four bits) give the all-positions
	 * label, and so does a value with none of the four bits, such as 0. For example, 5 gives
	 * entries 0 and 2 joined by split.
	 */
	public static String convertGamePositionText(Context context, Integer position, String split) {
		if (position == null || position == -1 || position == 15) {
			return context.getString(R.string.AllGameLoc);
		}
		
		String[] texts = context.getResources().getStringArray(R.array.GamePosition);
		String out = null;
		int[] masks = new int[] { 1, 2, 4, 8 };
		for (int i=0, len = masks.length; i<len; i++) {
			if (DataUtils.hasFlag(position, masks[i])) {
				if (out == null) {
					out = texts[i];
				} else {
					out += split + texts[i];
				}
			}
		}
		
		return out == null ? context.getString(R.string.AllGameLoc) : out;
	}
	
	/**
	 * Splits whole seconds into hours, minutes and seconds and pads each part below 10 with a
	 * leading zero; the millisecond remainder is dropped. For example, 3725000 ms is 3725 s,
	 * giving 1 h with 125 s left, then 2 min 5 s, so "01:02:05". Hours above 99 print with more
	 * digits.
	 */
	public static String convertHoursByMillisecond(long time) {
		int sec = (int) (time / 1000);
		int h = 0;
		int m = 0;
		
		if (sec >= 60*60) {
			h = sec / 3600;
			sec = sec % 3600;
		}
		
		if (sec >= 60) {
			m = sec / 60;
			sec = sec % 60;
		}
		
		return String.format("%s%s:%s%s:%s%s", h<10?"0":"", h,
				m<10?"0":"", m, sec<10?"0":"", sec);
	}
	
	/**
	 * Centimetres to kilometres with at most two decimals and no trailing zeros; for example,
	 * 123456 gives "1.23" and 200000 gives "2".
	 */
	public static String convertKM(long centimeter) {
		DecimalFormat df = new DecimalFormat("0.##");
		return df.format(centimeter/100f/1000f);
	}
	
	public static String convertM(long centimeter) {
		DecimalFormat df = new DecimalFormat("0.##");
		return df.format(centimeter/100f);
	}
	
	/**
	 * Rounds to two decimals by formatting with the 0.## pattern and parsing the text back; for
	 * example, 12345 cm gives 123.45.
	 */
	public static float convertMeterByCentimeter(long centimeter) {
		DecimalFormat df = new DecimalFormat("0.##");
		return Float.valueOf(df.format(centimeter/100f));
	}
	
	public static String convertMile(long centimeter) {
		return convertMile(centimeter, false, true);
	}
	
	/**
	 * Unlike convertDistance, always shows two fixed decimals. forceKm shows kilometres even below
	 * 1 km, so 50000 cm gives "0.50 km" with it and "500.00 m" without it. Because forceKm is
	 * checked first, a negative value with forceKm is printed as negative kilometres.
	 */
	public static String convertMile(long centimeter, boolean forceKm, boolean showUnit) {
		if (forceKm || centimeter >= 100000) {
			return String.format("%.2f", centimeter/100000f) + (showUnit ? " km" : "");
		} else if (centimeter <= 0) {
			return "0.00" + (showUnit ? " m" : "");
		} else {
			return String.format("%.2f", centimeter/100f) + (showUnit ? " m" : "");
		}
	}
	
	/**
	 * Splits on single spaces. A single token is passed as the city name alone. With two or more
	 * tokens, token 0 goes to provName, token 1 to cityName and token 2, if present, to subName,
	 * by position in the FullRegion constructor. Tokens after the third are ignored.
	 */
	public static FullRegion convertRegion(String region) {
		if (TextUtils.isEmpty(region))
			return null;
		
		String[] ss = region.split(" ");
		if (ss.length == 1)
			return new FullRegion(null, null, null, null, null, region, null, null, null, null, null, null);
		
		String subName = ss.length >= 3 ? ss[2] : null;
		String cityName = ss.length >= 2 ? ss[1] : null;
		String provName = ss.length >= 1 ? ss[0] : null;
		
		return new FullRegion(null, subName, null, null, null, cityName, null, null, null, provName, null, null);
	}
	
	/**
	 * Fills R.string.RichRangeTimeFormat with the week day, the month-day and the start clock of
	 * start, then the end clock; the date of end is not shown, so a range that crosses midnight
	 * shows only the start date.
	 */
	public static String convertRichRangeTime(Context context, long start, long end) {
		return context.getString(R.string.RichRangeTimeFormat, TimeUtils.getWeek(start),
				getPureDate(context, start), getPureTime(context, start), getPureTime(context, end));
	}
	
	public static String convertStartEndRichTime(Context context, long start, long end) {
		return mLiteTimeFormater.format(start) + " - " + mLiteTimeFormater.format(end);
	}
	
	public static String convertStartEndTime(Context context, long start, long end) {
		// Start as month-day hour:minute, then the length of the range in hours with one decimal
		// inside full-width brackets; for example, a 90-minute range shows 1.5.
		return mLiteTimeFormater.format(start) + "（" + String.format("%.1f小时", (end - start)/(1000.0 * 60 * 60)) + "）";
	}
	
	
	public static String getCheckedString(String text, String defaultValue) {
		return TextUtils.isEmpty(text) ? defaultValue : text;
	}
	
	/**
	 * Only statuses 1 and 4 have their own labels. Every other value falls to the last literal,
	 * including 2, which setAppointStatus uses for offline appointments.
	 */
	public static String getAppointStatus(Context context, int status) {
		switch (status) {
		case 1:
			return "已发布";
		case 4:
			return "约战成功";
		}
		
		return "已过期";
	}
	
	public static String getCompScheduleStatus(Context context, int status) {
		// Statuses 0 and 1 map to ScheduleInit and all others to ScheduleFinished.
		return context.getString(status == 0 || status == 1 ? R.string.ScheduleInit : R.string.ScheduleFinished);
	}
	
	/**
	 * Statuses 1 and 2 have their own labels; any other value gets CompetitionStatusFinished.
	 */
	public static String getCompetitionStatus(Context context, int status) {
		switch (status) {
		case 1:
			return context.getString(R.string.CompetitionStatusIdle);
			
		case 2:
			return context.getString(R.string.CompetitionStatusBusy);
		}
		
		return context.getString(R.string.CompetitionStatusFinished);
	}
	
	/**
	 * Type 1 is labelled LeagueMatch plus a suffix chosen by rounds for 2 through 9. Rounds
	 * outside that range, including 0 and 1, take the default suffix. Any other type gives
	 * CupMatch.
	 */
	public static String getCompetitionType(Context context, int type, int rounds) {
		switch (type) {
		case 1:
			String desc = "";
			switch (rounds) {
			case 2:
				desc = "双循环";
				break;
				
			case 3:
				desc = "三循环";
				break;
				
			case 4:
				desc = "四循环";
				break;
				
			case 5:
				desc = "五循环";
				break;
				
			case 6:
				desc = "六循环";
				break;
				
			case 7:
				desc = "七循环";
				break;
				
			case 8:
				desc = "八循环";
				break;
				
			case 9:
				desc = "九循环";
				break;
				
			default:
				desc = "单循环";
				break;
			}
			
			return context.getString(R.string.LeagueMatch) + desc;
		}
		
		return context.getString(R.string.CupMatch);
	}
	
	public static Spanned getComposedTime(Context context, long time) {
		return getComposedTime(context, time, false);
	}
	
	/**
	 * Builds date, separator, week day, separator, clock. Each separator gets the grey colour and
	 * the R.dimen.F_Dot text size. index follows the builder length so each span covers exactly
	 * the separator just appended.
	 */
	public static Spanned getComposedTime(Context context, long time, boolean forceFullData) {
		int dotSize = context.getResources().getDimensionPixelSize(R.dimen.F_Dot);
		int color = Color.parseColor("#848a8b");
		
		String date = TimeUtils.convertPureDate(time, forceFullData);
		String week = TimeUtils.convertWeek(time);
		String clock = TimeUtils.convertPureTime(time);
		
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int index = 0;
		builder.append(date);
		index += date.length();
		
		// append returns the builder, so the colour span is set right after the separator goes in.
		// Both spans are EXCLUSIVE_EXCLUSIVE, so the text appended next does not take on their
		// style.
		builder.append(DOT).setSpan(new ForegroundColorSpan(color), index, index + DOT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new AbsoluteSizeSpan(dotSize), index, index + DOT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		index += DOT.length();
		
		builder.append(week);
		index += week.length();
		
		// index is not advanced after this separator, because no span follows the clock.
		builder.append(DOT).setSpan(new ForegroundColorSpan(color), index, index + DOT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new AbsoluteSizeSpan(dotSize), index, index + DOT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		builder.append(clock);
		
		return builder;
	}
	
	/**
	 * A null or empty jersey number shows as "0" inside the R.string.JerseyNumber pattern.
	 */
	public static String getDisplayNumber(Context context, String jerseyNumber) {
		return context.getString(R.string.JerseyNumber, TextUtils.isEmpty(jerseyNumber) ? "0" : jerseyNumber);
	}
	
	/**
	 * Overloads that end in the CharSequence version: with no default the R.string.Empty text is
	 * used, and a resource id is resolved to its string first.
	 */
	public static CharSequence getDisplayText(Context context, CharSequence text) {
		return getDisplayText(context, text, R.string.Empty);
	}
	
	public static CharSequence getDisplayText(Context context, CharSequence text, int defaultValue) {
		return getDisplayText(context, text, context.getString(defaultValue));
	}
	
	public static CharSequence getDisplayText(Context context, CharSequence text, CharSequence defaultValue) {
		return TextUtils.isEmpty(text) ? defaultValue : text;
	}
	
	/**
	 * feeType indexes R.array.FeeType directly; null, negative or out-of-range values give the
	 * all-types label instead of throwing.
	 */
	public static String getFeeType(Context context, Integer feeType) {
		if (feeType == null)
			return context.getString(R.string.AllFeeType);
		
		String[] texts = context.getResources().getStringArray(R.array.FeeType);
		if (feeType < 0 || feeType >= texts.length)
			return context.getString(R.string.AllFeeType);
		
		return texts[feeType];
	}
	
	/**
	 * Reverse mapping of convertGamePositionText, with a comma as the separator. Each label that
	 * exactly equals an entry of R.array.GamePosition sets that entry's bit, so labels for entries
	 * 1 and 3 give 2 | 8 = 10. Labels are not trimmed, unknown labels are ignored, and empty input
	 * gives 0.
	 */
	public static int getGamePositionValue(Context context, String positions) {
		if (TextUtils.isEmpty(positions))
			return 0;
		
		String[] vals = positions.split(",");
		String[] poss = context.getResources().getStringArray(R.array.GamePosition);
		
		int pos = 0x0000;
		int[] masks = { 1, 2, 4, 8 };
		
		List<String> valList = Arrays.asList(vals);
		for (int i=0, len = poss.length; i<len; i++) {
			if (valList.contains(poss[i])) {
				pos = pos | masks[i];
			}
		}
		
		return pos;
	}
	
	/**
	 * Null, -1 and 511 give the all-rules label. Flags 8, 16, 32 and 64 pick entries 1 to 4 of
	 * R.array.GameRule; any other value, including 2, picks entry 0.
	 */
	public static String getGameRule(Context context, Integer gameType) {
		if (gameType == null || gameType == -1 || gameType == 511)
			return context.getString(R.string.AllGameRule);
		
		String[] texts = context.getResources().getStringArray(R.array.GameRule);
		
		int index = 0;
		switch (gameType) {
		case 8:
			index = 1;
			break;
			
		case 16:
			index = 2;
			break;
			
		case 32:
			index = 3;
			break;
			
		case 64:
			index = 4;
			break;
		}
		
		return texts[index];
	}
	
	/**
	 * Same flag-to-index table as getGameRule, but without the all-rules check, so -1 and 511 give
	 * 0 here.
	 */
	public static int getGameRuleIndex(Integer gameType) {
		if (gameType == null)
			return 0;
		
		int index = 0;
		switch (gameType) {
		case 8:
			index = 1;
			break;
			
		case 16:
			index = 2;
			break;
			
		case 32:
			index = 3;
			break;
			
		case 64:
			index = 4;
			break;
		}
		
		return index;
	}
	
	/**
	 * Index 0 maps to flag 2, which getGameRuleIndex also sends to index 0; an index outside 0 to
	 * 4 gives -1.
	 */
	public static int getGameRuleValue(int gameTypeIndex) {
		int val = -1;
		
		// maps a list index back to its game rule flag
		switch (gameTypeIndex) {
		case 0:
			val = 2;
			break;
			
		case 1:
			val = 8;
			break;
			
		case 2:
			val = 16;
			break;
			
		case 3:
			val = 32;
			break;
			
		case 4:
			val = 64;
			break;
		}
		
		return val;
	}
	
	/**
	 * Statuses -1, 0 and 1 have their own labels; any other value gets GameStatus_Committed.
	 */
	public static String getGameStatus(Context context, int status) {
		switch (status) {
		case -1:
			return context.getString(R.string.GameStatus_Canceled);
		case 0:
			return context.getString(R.string.GameStatus_Creating);
		case 1:
			return context.getString(R.string.GameStatus_Committing);
		}
		return context.getString(R.string.GameStatus_Committed);
	}
	
	/**
	 * Unlike getFeeType, a type outside the array returns null, so callers have to handle that
	 * case.
	 */
	public static String getGameType(Context context, int type) {
		String[] types = context.getResources().getStringArray(R.array.GameType);
		if (type < 0 || type >= types.length)
			return null;
		
		return types[type];
	}
	
	/**
	 * The varargs make the location optional: with none given, LocationService's last location is
	 * used. The city is looked up in RegionManager, using the address when the city is empty. A
	 * missing location, an empty name or a failed lookup returns the RuntimeContext region
	 * instead.
	 */
	public static FullRegion getLocatedRegion(DLocation... locations) {
		DLocation location = locations == null || locations.length == 0 ? LocationService.getInstance().getLastLocation() : locations[0];
		if (location == null)
			return RuntimeContext.getInstance().getRegion();
		
		String city = TextUtils.isEmpty(location.getCity()) ? location.getAddress() : location.getCity();
		if (TextUtils.isEmpty(city))
			return RuntimeContext.getInstance().getRegion();
		
		City ct = RegionManager.getInstance().searchCity(city);
		if (ct == null)
			return RuntimeContext.getInstance().getRegion();
		
		// Only the matched city's code, name, coordinates and pinyin are filled in; the other
		// FullRegion fields stay null.
		return new FullRegion(null, null, null, null, ct.code, ct.name, ct.getLongLat(), ct.pinyin, null, null, null, null);
	}
	
	public static int getLog2(int value) {
		return getLogValue(value, 2);
	}
	
	/**
	 * Change-of-base logarithm truncated by the int cast, so it is a floor for positive results;
	 * for example, value 6 with base 2 gives 2.58, which becomes 2.
	 */
	public static int getLogValue(int value, int base) {
		return (int) (Math.log(value) / Math.log(base));
	}
	
	/**
	 * Builds a network-provider DLocation at the city coordinates of the RuntimeContext region,
	 * timestamped 86400000 ms (one day) before now. Returns null when there is no region or it has
	 * no coordinates. DataUtils.getLongLat splits the string with longitude at index 0 and
	 * latitude at index 1.
	 */
	public static DLocation getMockLocation() {
		FullRegion fullRegion = RuntimeContext.getInstance().getRegion();
		String longLat = fullRegion == null ? null : fullRegion.getCityLongLat();
		String city =  fullRegion == null ? null : fullRegion.cityName;
		
		if (!TextUtils.isEmpty(longLat)) {
			DLocation location = new DLocation(LocationManager.NETWORK_PROVIDER);
			location.setAddress(city);
			location.setCity(city);
			location.setTime(Calendar.getInstance().getTimeInMillis() - 86400000);
			double[] ls = DataUtils.getLongLat(longLat);
			location.setLongitude(ls[0]);
			location.setLatitude(ls[1]);
			return location;
		}
		
		return null;
	}
	
	/**
	 * Uses the coordinates from DataUtils.getLongLat when present, otherwise the stored region's
	 * city coordinates; the result can still be null.
	 */
	public static String getNearByLongLat() {
		String longLat = DataUtils.getLongLat();
		if (TextUtils.isEmpty(longLat)) {
			FullRegion fullRegion = RuntimeContext.getInstance().getRegion();
			longLat = fullRegion == null ? null : fullRegion.getCityLongLat();
		}
		
		return longLat;
	}
	
	/**
	 * Counts back from teamCount: a round equal to teamCount gives the final literal, one less the
	 * semi-final, and so on down to four less. Earlier rounds use getRoundName. For example,
	 * teamCount 5 with round 3 gives the third literal.
	 */
	public static String getOutRoundName(Context context, int teamCount, int matchesInRound, int round) {
		if (round == teamCount)
			return "决赛";
		if (round == teamCount - 1)
			return "半决赛";
		if (round == teamCount - 2)
			return "1/4决赛";
		if (round == teamCount - 3)
			return "1/8决赛";
		if (round == teamCount - 4)
			return "1/16决赛";
		
		return ConvertUtil.getRoundName(context, round);
	}
	
	/**
	 * Only "assists" and "scores" are mapped. A null or empty key, or any other key, is returned
	 * unchanged.
	 */
	public static String getPlayerRankTypeTitle(Context context, String rankType) {
		if (TextUtils.isEmpty(rankType))
			return rankType;
		
		if (rankType.equals("assists"))
			return context.getString(R.string.PlayerRankAssists);
		
		if (rankType.equals("scores"))
			return context.getString(R.string.PlayerRankScores);

		return rankType;
	}
	
	/**
	 * Same keys as getPlayerRankTypeTitle, but they map to the value-title resources.
	 */
	public static String getPlayerRankTypeValueTitle(Context context, String rankType) {
		if (TextUtils.isEmpty(rankType))
			return rankType;
		
		if (rankType.equals("assists"))
			return context.getString(R.string.PlayerRankValueTitleAssists);
		
		if (rankType.equals("scores"))
			return context.getString(R.string.PlayerRankValueTitleScores);

		return rankType;
	}
	
	public static String getPureDate(Context context, long time) {
		return mPureDateFormater.format(time);
	}
	
	public static String getPureTime(Context context, long time) {
		return mPureTimeFormater.format(time);
	}
	
	public static String getRegionString(FullRegion region) {
		if (region == null)
			return null;
		
		return region.cityName;
	}
	
	/**
	 * Built from the number alone; for example, round 3 gives 第3轮.
	 */
	public static String getRoundName(Context context, int round) {
		return "第" + round + "轮";
	}
	
	/**
	 * The bit position of uniformIndex picks the colour: 1 gives entry 0 and 4 gives entry 2. A
	 * value with several bits takes its highest one, so 6 gives entry 2. Null and 0 are treated as
	 * 1. Negatives, whose log is NaN and cast to 0, give entry 0, and any result outside the array
	 * also falls back to entry 0.
	 */
	public static int getUniformColor(Context context, Integer uniformIndex) {  
		if (uniformIndex == null || uniformIndex.intValue() == 0)
			uniformIndex = 1;
		
		int[] colors = context.getResources().getIntArray(R.array.UniformColor);
		int index = getLog2(uniformIndex);
		
		return colors[index < 0 || index >= colors.length ? 0 : index];
	}

	/**
	 * A record matches when its jersey number equals the literal "1000"; the record itself must
	 * not be null.
	 */
	public static boolean isBallRecord(IMatchRecord record) {
		return TextUtils.equals(record.getJerseyNumber(), "1000");
	}
	
	/**
	 * Accepts both the app's PBActions.ACTION_VIEW and the platform Intent.ACTION_VIEW; a null
	 * intent gives false.
	 */
	public static boolean isViewIntent(Intent intent) {
		return intent != null ? PBActions.ACTION_VIEW.equals(intent.getAction())
				|| Intent.ACTION_VIEW.equals(intent.getAction()) : false;
	}
	
	/**
	 * Clears the layout first, so repeated calls replace the tags instead of adding more. Each
	 * home tag gets its own inflated view, and all the views share one LayoutParams with a right
	 * margin of R.dimen.dp_5.
	 */
	public static void renderCharacterTags(Context context, LinearLayout characterLayout, Appointment appointment) {
		characterLayout.removeAllViews();
		
		String[] tags = appointment.getHomeTagsArray();
		int len = tags == null ? 0 : tags.length;
		if (len > 0) {
			LayoutInflater inflater = LayoutInflater.from(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_5);
			
			for (String tag : tags) {
				// Inflating with a null root drops the layout's own root layout attributes, so the
				// shared params passed to addView set the size.
				View tagView = inflater.inflate(R.layout.lt_appoint_character_tag, null);
				TextView tagTextView = (TextView) tagView.findViewById(R.id.TagView);
				tagTextView.setText(tag);
				characterLayout.addView(tagView, params);
			}
		}
	}
	
	/**
	 * An offline appointment is forced to status 2, which falls to the default branch. Status 1
	 * makes the button activated and clickable, with an action label chosen by appointment type.
	 * Status 4 makes it selected and not clickable, and any other status clears both states. Only
	 * status 1 sets text here; the others take their label from getAppointStatus.
	 */
	public static void setAppointStatus(Context context, IAppoint appoint, TextView buttonView) {
		int status = appoint.isAppointOffline() ? 2 : appoint.getAppointStatus();
		int type = appoint.getAppointType();
		String text = null;
		switch (status) {
		case 1:
		{
			buttonView.setActivated(true);
			buttonView.setSelected(false);
			switch (type) {
			case AppointType.TEAM:
				text = "申请应战";
				break;
				
			case AppointType.WANT_TEAM:
				text = "邀请";
				break;
				
			default:
				text = "报名";
				break;
			}
			
			buttonView.setClickable(true);
			break;
		}
		
		case 4:
			buttonView.setActivated(false);
			buttonView.setSelected(true);
			
			buttonView.setClickable(false);
			break;
			
		default:
			buttonView.setActivated(false);
			buttonView.setSelected(false);
			
			buttonView.setClickable(false);
			break;
		}
		
		buttonView.setText(text == null ? getAppointStatus(context, status) : text);
	}
	
	/**
	 * Replaces every literal, non-regex occurrence of splitToken with CRLF; null or empty text is
	 * returned as it is.
	 */
	public static String splitNewLineText(String text, String splitToken) {
		if (TextUtils.isEmpty(text))
			return text;
		
		return text.replace(splitToken, "\r\n");
	}
	
	/**
	 * Builds seven comparison rows, named in the order of nameResIds. Each stats field holds both
	 * teams' values, which MatchDataItem.resolve splits into a pair. When reverse is set the pair
	 * is swapped, so fromTeamId's team takes the first slot. Null stats gives an immutable empty
	 * list.
	 */
	public static List<MatchDataItem> createDataItems(Context context, final MatchStats stats, String fromTeamId) {
		if (stats == null)
			return Collections.emptyList();
		
		int[] nameResIds = {R.string.RunningDistance, 
				R.string.ControlRate, 
				R.string.PassBall, 
				R.string.PassOKRate, 
				R.string.Steal,
				R.string.Shoot,
				R.string.ShootOK
		};
		
		String[] teams = MatchDataItem.resolveString(stats.getTeamId());
		// reverse is true only when fromTeamId is not empty and differs from the first id resolved
		// from stats.getTeamId().
		final boolean reverse = TextUtils.isEmpty(fromTeamId) ? false : !TextUtils.equals(fromTeamId, teams[0]);
		
		// Anonymous ArrayList subclass whose instance initialiser adds the rows; it reads the
		// final locals stats and reverse.
		List<MatchDataItem> dataItems = new ArrayList<MatchDataItem>() {
			{
				// Distances are centimetres: the numeric value divided by 100 is whole metres, and
				// the text comes from convertMile.
				long[] ls = MatchDataItem.resolve(stats.getDistance());
				if (reverse)
					add(new MatchDataItem(ls[1]/100, convertMile(ls[1]), ls[0]/100, convertMile(ls[0])));
				else
					add(new MatchDataItem(ls[0]/100, convertMile(ls[0]), ls[1]/100, convertMile(ls[1])));
				
				ls = MatchDataItem.resolve(stats.getPossessionTime());
				
				long self = reverse ? ls[1] : ls[0];
				long opp = reverse ? ls[0] : ls[1];
				long total = self + opp;
				
				// Each side's share of the combined possession, rounded; for example, 300 and 100
				// give 75 and 25. A zero total or a zero side gives 0 instead of a division by
				// zero.
				long selfRate = total == 0 || self == 0 ? 0 : Math.round(self * 100f / total);
				long oppRate = total == 0 || opp == 0 ? 0 : Math.round(opp * 100f / total);
				
				add(new MatchDataItem(selfRate, selfRate + "%", oppRate, oppRate + "%").setCalcByTotal(true));
				add(new MatchDataItem(stats.getPasses(), null, reverse));
				
				// Pass success rate per team uses integer division and truncates: 7 successes out
				// of 9 passes gives 77, unlike the rounding used for possession.
				ls = MatchDataItem.resolve(stats.getPasses());
				long[] passes = MatchDataItem.resolve(stats.getPassSuccess());
				
				long sfRate, ofRate;
				if (reverse) {
					sfRate = ls[1] == 0 || passes[1] == 0 ? 0 : (int)(passes[1] * 100 / ls[1]);
					ofRate = ls[0] == 0 || passes[0] == 0 ? 0 : (int)(passes[0] * 100 / ls[0]);
				} else {
					sfRate = ls[0] == 0 || passes[0] == 0 ? 0 : (int)(passes[0] * 100 / ls[0]);
					ofRate = ls[1] == 0 || passes[1] == 0 ? 0 : (int)(passes[1] * 100 / ls[1]);
				}
				
				add(new MatchDataItem(sfRate, sfRate + "%", ofRate, ofRate + "%").setCalcByTotal(false));
				add(new MatchDataItem(stats.getTackles(), null, reverse));
				
				add(new MatchDataItem(stats.getShoots(), null, reverse));
				add(new MatchDataItem(stats.getShootsSucceed(), null, reverse));
			}
		};
		
		// Names are assigned by position, so the rows added above must stay in step with
		// nameResIds; a name id with no row throws IndexOutOfBoundsException.
		for (int i=0, len=nameResIds.length; i<len; i++) {
			dataItems.get(i).setName(context.getString(nameResIds[i]));
		}
		
		return dataItems;
	}
	
	/**
	 * Looks cityName up in RegionManager. When the name is null or not found, the region comes
	 * from getLocatedRegion with the last known location, and its coordinates are then set from
	 * that location. Returns null when there is neither a matching city nor a last location.
	 */
	public static FullRegion createRegion(String cityName) {
		City city = null;
		FullRegion region = null;
		
		if (cityName != null)
			city = RegionManager.getInstance().searchCity(cityName);
		
		if (city == null) {
			DLocation location = LocationService.getInstance().getLastLocation();
			if (location != null) {
				region = getLocatedRegion(location);
				if (region != null)
					region.setLongLat(DataUtils.getLongLat(location));
			}
		} else {
			region = new FullRegion(null, city, null);
		}
		
		return region;
	}
	
	/**
	 * Tag in dark grey, then a small grey separator only when both tag and name are present, then
	 * the name in the lighter grey. A name alone gets no separator, and with neither the result is
	 * empty.
	 */
	public static Spanned getActivityDisplayName(Context context, TeamMatch activity) {
		String tag = activity.getTag();
		String name = TextUtils.isEmpty(activity.getName()) ? "" : activity.getName();
		
		int startIndex = 0;
		ForegroundColorSpan span;
		SpannableStringBuilder builder = new SpannableStringBuilder();
		
		boolean hasTag = !TextUtils.isEmpty(tag);
		
		int textSize = context.getResources().getDimensionPixelSize(R.dimen.F_Dot);
		
		if (hasTag) {
			builder.append(tag);
			span = new ForegroundColorSpan(Color.parseColor("#434343"));
			builder.setSpan(span, startIndex , startIndex + tag.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			startIndex += tag.length();
		}
		
		int textColor = Color.parseColor("#848a8b");
		if (!TextUtils.isEmpty(name)) {
			if (hasTag) {
				builder.append(DOT);
				builder.setSpan(new AbsoluteSizeSpan(textSize), startIndex , startIndex + DOT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span = new ForegroundColorSpan(textColor);
				builder.setSpan(span, startIndex , startIndex + DOT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				startIndex += DOT.length();
			}
			
			builder.append(name);
			span = new ForegroundColorSpan(textColor);
			builder.setSpan(span, startIndex , startIndex + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return builder;
	}
	
	/**
	 * A null activity or type counts as "activity". Only "game" and "drill" have their own labels;
	 * any other type gets the general one.
	 */
	public static String getActivityTypeName(Context context, TeamMatch activity) {
		String type = activity == null ? null : activity.getType();
		if (type == null)
			type = "activity";
		
		if (type.equals("game"))
			return "比赛";
		
		if (type.equals("drill"))
			return "训练";
		
		return "活动";
	}
	
}
