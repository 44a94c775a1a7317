/*
 * Builds and shows wheel pickers for tags, bill categories, fee type, game rule, team type,
 * height, weight, shirt number and a province/city hometown, and reports the choice through a
 * callback. Most pickers and their option lists are created on first use and kept in fields for
 * later calls. The height, weight and shirt-number pickers are recreated on every call, while
 * their option ranges are cached. Most show methods first map the caller's current value to a
 * wheel index, falling back to 0 when it isn't found. They then install a listener that turns the
 * chosen index back into a value, calls the callback and dismisses the picker.
 */
package com.pelvovio.presentation.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener;
import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.config.TeamType;
import com.pelvovio.data.bean.others.Province;
import com.pelvovio.presentation.view.widget.OnePickerView;
import com.branebex.Utils;
import com.branebex.bean.Region;
import com.torletor.data.http.ICallback;
import com.torletor.utils.FileUtil;
import com.torletor.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PickerProvider
{
	/**
	 * Holds the hometown picker, which showSelectHometown builds only once.
	 */
	private OptionsPickerView pickerView;
	private OptionsPickerView heightPicker;
	private OptionsPickerView weightPicker;
	private OptionsPickerView shirtNumPicker;

	private OnePickerView<String> mDrillTagPicker;
	// 活动类型选择器
	private OnePickerView<String> mActivityTagPicker;
	private OnePickerView<String> mGameTagPicker;
	// 球队类型选择器
	private OptionsPickerView<TeamType> mTeamTypePicker;
	// 收入类别选择器
	private ArrayList<String> mBillInCategoryRange;
	private OptionsPickerView<String> mBillInCategoryPicker;
	// 支出类别选择器
	private ArrayList<String> mBillOutCategoryRange;
	private OptionsPickerView<String> mBillOutCategoryPicker;

	private ArrayList<String> mRuleRange;
	private OptionsPickerView<String> mRulePicker;

	private ArrayList<String> mFeeTypeRange;
	private OptionsPickerView<String> mFeeTypePicker;

	private ArrayList<String> heightRange;
	private ArrayList<String> weightRange;
	private ArrayList<String> shirtNumRange;
	private ArrayList<TeamType> mTeamTypeRange;

	/**
	 * Heights run from 50 to 220 inclusive in steps of 1, so the list has 171 entries such as
	 * "50cm".
	 */
	private final int MIN_HEIGHT = 50;
	private final int MAX_HEIGHT = 220;
	private final String HEIGHT_SUFFIX = "cm";
	private final String WEIGHT_SUFFIX = "kg";

	/**
	 * Weights run from 25 to 150 in steps of 0.5, so the list has 251 entries such as "25.0kg".
	 */
	private final float MIN_WEIGHT = 25;
	private final float MAX_WEIGHT = 150;

	/**
	 * Shirt numbers run from 0 to 99, giving 100 entries before any used numbers are removed.
	 */
	private final int MIN_NUM = 0;
	private final int MAX_NUM = 99;

	/**
	 * The three lists run in parallel: cityList.get(p) holds the cities of provinceList.get(p),
	 * and districtList.get(p).get(c) holds the areas of that city.
	 */
	final ArrayList<String> provinceList = new ArrayList<String>();
	final ArrayList<ArrayList<String>> cityList = new ArrayList<ArrayList<String>>();
	final ArrayList<ArrayList<ArrayList<String>>> districtList = new ArrayList<ArrayList<ArrayList<String>>>();

	/**
	 * Scratch lists that are refilled for each province while the hometown data is built.
	 */
	ArrayList<String> cities;
	ArrayList<ArrayList<String>> districts;

	private static final String PROVINCE = "province.txt";

	/**
	 * Appends the suffix when it is missing and returns the entry's index, or 0 when the value is
	 * null or not found. For example, "175" becomes "175cm" at index 125. A weight must be given
	 * in one-decimal form: "70.0" becomes "70.0kg" at index 90, but "70" becomes "70kg", which has
	 * no match and gives 0.
	 */
	private int getPosition(String value, String suffix, List<String> list)
	{
		if (value != null && !value.contains(suffix))
			value += suffix;
		int pos = list.indexOf(value);
		if (pos < 0)
			pos = 0;
		return pos;
	}

	public static String trimRegionName(String name)
	{
		return Utils.trimRegionName(RuntimeContext.getAppContext(), name);
	}

	/**
	 * This is a linear search by exact name that returns -1 when the list is null or has no match.
	 */
	public int indexOf(String name, List<Region> list)
	{
		int size = list == null ? 0 : list.size();
		for (int i = 0; i < size; i++)
		{
			if (list.get(i).name.equals(name))
				return i;
		}
		return -1;
	}

	/**
	 * The picker and its tag list are built from the ActivityTag array only on the first call,
	 * using that call's context. Later calls reuse them, set the new initial index and replace the
	 * listener, so only the latest callback receives the choice.
	 */
	public void showActivityTagPicker(Context context, String name, final ICallback<String> cb)
	{
		int initIdx = 0;
		if (mActivityTagPicker == null)
		{
			ArrayList<String> tagList = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(
					R.array.ActivityTag)));
			mActivityTagPicker = new OnePickerView<String>(context);
			mActivityTagPicker.setTitle(context.getString(R.string.Title_Tag));
			mActivityTagPicker.setPicker(tagList);
			mActivityTagPicker.setCyclic(false);
		}

		if (name != null)
			initIdx = mActivityTagPicker.indexOf(name, false);

		mActivityTagPicker.setSelectOptions(initIdx);
		mActivityTagPicker.setOnoptionsSelectListener(new OnOptionsSelectListener()
		{
			@Override
			public void onOptionsSelect(int options1, int option2, int options3)
			{
				cb.onSuccess(mActivityTagPicker.get(options1));
				mActivityTagPicker.dismiss();
			}
		});
		mActivityTagPicker.show();
	}

	/**
	 * Follows the same pattern as showActivityTagPicker, using the DrillTag array.
	 */
	public void showDrillTagPicker(Context context, String name, final ICallback<String> cb)
	{
		int initIdx = 0;
		if (mDrillTagPicker == null)
		{
			ArrayList<String> tagList = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(
					R.array.DrillTag)));
			mDrillTagPicker = new OnePickerView<String>(context);
			mDrillTagPicker.setTitle(context.getString(R.string.Title_Tag));
			mDrillTagPicker.setPicker(tagList);
			mDrillTagPicker.setCyclic(false);
		}

		if (name != null)
			initIdx = mDrillTagPicker.indexOf(name, false);

		mDrillTagPicker.setSelectOptions(initIdx);
		mDrillTagPicker.setOnoptionsSelectListener(new OnOptionsSelectListener()
		{
			@Override
			public void onOptionsSelect(int options1, int option2, int options3)
			{
				cb.onSuccess(mDrillTagPicker.get(options1));
				mDrillTagPicker.dismiss();
			}
		});
		mDrillTagPicker.show();
	}

	/**
	 * Follows the same pattern as showActivityTagPicker, using the GameTag array.
	 */
	public void showGameTagPicker(Context context, String name, final ICallback<String> cb)
	{
		int initIdx = 0;
		if (mGameTagPicker == null)
		{
			ArrayList<String> tagList = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(
					R.array.GameTag)));
			mGameTagPicker = new OnePickerView<String>(context);
			mGameTagPicker.setTitle(context.getString(R.string.Title_Tag));
			mGameTagPicker.setPicker(tagList);
			mGameTagPicker.setCyclic(false);
		}

		if (name != null)
			initIdx = mGameTagPicker.indexOf(name, false);

		mGameTagPicker.setSelectOptions(initIdx);
		mGameTagPicker.setOnoptionsSelectListener(new OnOptionsSelectListener()
		{
			@Override
			public void onOptionsSelect(int options1, int option2, int options3)
			{
				cb.onSuccess(mGameTagPicker.get(options1));
				mGameTagPicker.dismiss();
			}
		});
		mGameTagPicker.show();
	}

	/**
	 * The callback receives the chosen category label, not its index.
	 */
	public void showSelectBillInCategory(Context context, String name, final ICallback<String> cb)
	{
		int initIdx = 0;
		if (mBillInCategoryPicker == null)
		{
			mBillInCategoryRange = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(
					R.array.BillInCategory)));
			mBillInCategoryPicker = new OptionsPickerView<String>(context);
			mBillInCategoryPicker.setTitle(context.getString(R.string.Title_TeamBillInCategory));
			mBillInCategoryPicker.setPicker(mBillInCategoryRange);
			mBillInCategoryPicker.setCyclic(false);
		}

		if (name != null)
			initIdx = mBillInCategoryRange.indexOf(name);

		// A name that is missing from the range makes indexOf return -1, which is clamped to the
		// first entry.
		initIdx = initIdx < 0 ? 0 : initIdx;
		mBillInCategoryPicker.setSelectOptions(initIdx);
		mBillInCategoryPicker.setOnoptionsSelectListener(new OnOptionsSelectListener()
		{
			@Override
			public void onOptionsSelect(int options1, int option2, int options3)
			{
				cb.onSuccess(mBillInCategoryRange.get(options1));
				mBillInCategoryPicker.dismiss();
			}
		});
		mBillInCategoryPicker.show();
	}

	/**
	 * Mirrors showSelectBillInCategory, using the BillOutCategory array and title.
	 */
	public void showSelectBillOutCategory(Context context, String name, final ICallback<String> cb)
	{
		int initIdx = 0;
		if (mBillOutCategoryPicker == null)
		{
			mBillOutCategoryRange = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(
					R.array.BillOutCategory)));
			mBillOutCategoryPicker = new OptionsPickerView<String>(context);
			mBillOutCategoryPicker.setTitle(context.getString(R.string.Title_TeamBillOutCategory));
			mBillOutCategoryPicker.setPicker(mBillOutCategoryRange);
			mBillOutCategoryPicker.setCyclic(false);
		}

		if (name != null)
			initIdx = mBillOutCategoryRange.indexOf(name);

		initIdx = initIdx < 0 ? 0 : initIdx;
		mBillOutCategoryPicker.setSelectOptions(initIdx);
		mBillOutCategoryPicker.setOnoptionsSelectListener(new OnOptionsSelectListener()
		{
			@Override
			public void onOptionsSelect(int options1, int option2, int options3)
			{
				cb.onSuccess(mBillOutCategoryRange.get(options1));
				mBillOutCategoryPicker.dismiss();
			}
		});
		mBillOutCategoryPicker.show();
	}

	/**
	 * Here type is itself the wheel index into the FeeType array, and the callback receives the
	 * chosen index rather than its label.
	 */
	public void showSelectFeeType(Context context, int type, final ICallback<Integer> cb)
	{
		if (mFeeTypePicker == null)
		{
			mFeeTypeRange = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(
					R.array.FeeType)));
			mFeeTypePicker = new OptionsPickerView<String>(context);
			mFeeTypePicker.setTitle(context.getString(R.string.Title_FeeType));
			mFeeTypePicker.setPicker(mFeeTypeRange);
			mFeeTypePicker.setCyclic(false);
		}

		// Any index outside the range, such as -1 or the list size, falls back to the first entry.
		if (type < 0 || type >= mFeeTypeRange.size())
			type = 0;

		mFeeTypePicker.setSelectOptions(type);
		mFeeTypePicker.setOnoptionsSelectListener(new OnOptionsSelectListener()
		{
			@Override
			public void onOptionsSelect(int options1, int option2, int options3)
			{
				cb.onSuccess(options1);
				mFeeTypePicker.dismiss();
			}
		});
		mFeeTypePicker.show();
	}

	public void showSelectGameRule(Context context, int rule, final ICallback<Integer> cb)
	{
		if (mRulePicker == null)
		{
			mRuleRange = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.GameRule)));
			mRulePicker = new OptionsPickerView<String>(context);
			mRulePicker.setTitle(context.getString(R.string.Title_GameRule));
			mRulePicker.setPicker(mRuleRange);
			mRulePicker.setCyclic(false);
		}

		// The caller passes a rule value; ConvertUtil maps it to a wheel index here, and the
		// chosen index is mapped back to a rule value before it reaches the callback.
		rule = ConvertUtil.getGameRuleIndex(rule);

		mRulePicker.setSelectOptions(rule);
		mRulePicker.setOnoptionsSelectListener(new OnOptionsSelectListener()
		{
			@Override
			public void onOptionsSelect(int options1, int option2, int options3)
			{
				cb.onSuccess(ConvertUtil.getGameRuleValue(options1));
				mRulePicker.dismiss();
			}
		});
		mRulePicker.show();
	}

	/**
	 * The list holds every TeamType constant in declaration order, and the callback receives the
	 * chosen constant itself.
	 */
	public void showTeamTypePicker(Context context, int index, final ICallback<TeamType> cb)
	{
		if (mTeamTypePicker == null)
		{
			mTeamTypeRange = new ArrayList<TeamType>(Arrays.asList(TeamType.values()));
			mTeamTypePicker = new OptionsPickerView<TeamType>(context);
			mTeamTypePicker.setTitle(context.getString(R.string.TeamType));
			mTeamTypePicker.setPicker(mTeamTypeRange);
			mTeamTypePicker.setCyclic(false);
		}

		// The incoming int goes through TeamType.valueOf(int), and the result's position in the
		// list becomes the wheel index. A result that is not in the list gives -1, which is
		// clamped to 0.
		index = mTeamTypeRange.indexOf(TeamType.valueOf(index));
		index = index < 0 ? 0 : index;
		mTeamTypePicker.setSelectOptions(index);
		mTeamTypePicker.setOnoptionsSelectListener(new OnOptionsSelectListener()
		{
			@Override
			public void onOptionsSelect(int options1, int option2, int options3)
			{
				cb.onSuccess(mTeamTypeRange.get(options1));
				mTeamTypePicker.dismiss();
			}
		});
		mTeamTypePicker.show();
	}

	public interface SelectedCallBack
	{
		void select(String result);
	}

	/**
	 * Reports the height as a bare number string, for example choosing "175cm" gives "175".
	 */
	public void showSelectHeight(Context context, String value, SelectedCallBack callBack)
	{
		if (heightPicker == null)
		{
			heightRange = new ArrayList<String>();
			for (int i = MIN_HEIGHT; i <= MAX_HEIGHT; i++)
			{
				heightRange.add(i + HEIGHT_SUFFIX);
			}
		}

		int pos = getPosition(value, HEIGHT_SUFFIX, heightRange);

		// A new picker is created on every call, so this call's context and callback are the ones
		// used.
		heightPicker = new OptionsPickerView<String>(context);
		heightPicker.setTitle(context.getString(R.string.edit_select_height));
		heightPicker.setPicker(heightRange);
		heightPicker.setSelectOptions(pos);
		heightPicker.setOnoptionsSelectListener(new OnOptionsSelectListener()
		{

			@Override
			public void onOptionsSelect(int options1, int option2, int options3)
			{
				String value = heightRange.get(options1);
				// The suffix is stripped by length, so the value passed on keeps only its digits.
				value = value.substring(0, value.length() - HEIGHT_SUFFIX.length());
				callBack.select(value);
				heightPicker.dismiss();
			}
		});
		heightPicker.show();
	}

	/**
	 * The picker, its initial selection and its listener are set up only on the first call. Later
	 * calls just show it again, so their value and callBack are not used.
	 */
	@Deprecated
	public void showSelectHometown(Context context, String value, SelectedCallBack callBack)
	{
		if (pickerView == null)
		{
			// 获取省市区三级联动数据
			String data = FileUtil.getFirstFixInfo(PROVINCE);
			Province[] provinces = GsonUtil.getGson().fromJson(data, Province[].class);

			// Init datas
			if (provinceList.size() == 0)
			{
				for (int i = 0, l = provinces.length; i < l; i++)
				{
					provinceList.add(provinces[i].getName()); // 把省添加都第一级

					int c = provinces[i].getCity().size();
					cities = new ArrayList<String>();
					districts = new ArrayList<ArrayList<String>>();
					for (int j = 0; j < c; j++)
					{
						cities.add(provinces[i].getCity().get(j).getName());
						// The cast needs each city's area list to be an ArrayList at runtime.
						districts.add((ArrayList<String>) provinces[i].getCity().get(j).getArea());
					}
					cityList.add(cities);
					districtList.add(districts);
				}
			}

			pickerView = new OptionsPickerView<String>(context);
			pickerView.setPicker(provinceList, cityList, true);
			pickerView.setCyclic(false);
			int province_index = 0, city_index = 0;
			if (value != null)
			{
				// The value is read as "province city", the same space-joined form the listener
				// produces. Only the first two parts are used.
				String[] values = value.split(" ");
				if (values != null)
					if (!TextUtils.isEmpty(values[0]))
						province_index = provinceList.indexOf(values[0]);// 获得上次选择的省的位置
				// The city lookup is skipped when the province was not found (index -1), and both
				// indices are then clamped to 0.
				if (values.length > 1 && province_index >= 0)
					if (!TextUtils.isEmpty(values[1]))
						city_index = cityList.get(province_index).indexOf(values[1]);// 获得上次选择的城市的位置
			}

			province_index = province_index < 0 ? 0 : province_index;
			city_index = city_index < 0 ? 0 : city_index;
			pickerView.setSelectOptions(province_index, city_index);

			pickerView.setOnoptionsSelectListener(new OnOptionsSelectListener()
			{

				@Override
				public void onOptionsSelect(int options1, int option2, int options3)
				{
					// The result is the chosen province and city joined by a single space, so it
					// can be passed back in as value.
					String hometown = provinceList.get(options1) + " " + cityList.get(options1).get(option2);
					callBack.select(hometown);
					pickerView.dismiss();
				}
			});
			pickerView.setTitle(context.getString(R.string.edit_select_hometown));
		}
		pickerView.show();
	}

	/**
	 * A non-null used list removes those numbers from the choices and selects the team title. A
	 * null list offers all 100 numbers with the personal title.
	 */
	public void showSelectShirtNum(Context context, List<String> used, SelectedCallBack callBack)
	{
		if (shirtNumPicker == null)
		{
			shirtNumRange = new ArrayList<String>();
			for (int i = MIN_NUM; i <= MAX_NUM; i++)
			{
				shirtNumRange.add("" + i);
			}
		}

		shirtNumPicker = new OptionsPickerView<String>(context);
		// The cached range is copied, so numbers removed for one call do not disappear from later
		// calls.
		final ArrayList<String> range = new ArrayList<String>(shirtNumRange);

		if (used != null)
		{
			// If used contains 7 and 10, the copy has 98 entries and wheel index 7 holds "8".
			for (String num : used)
				if (range.contains(num))
					range.remove(num);
			shirtNumPicker.setTitle(context.getString(R.string.edit_select_team_shirt_num));
		}
		else
		{
			shirtNumPicker.setTitle(context.getString(R.string.edit_select_shirt_num));
		}

		shirtNumPicker.setPicker(range);

		shirtNumPicker.setOnoptionsSelectListener(new OnOptionsSelectListener()
		{
			@Override
			public void onOptionsSelect(int options1, int option2, int options3)
			{
				// The index is read from the filtered copy, the same list the wheel shows, so it
				// matches the entry on screen.
				String value = range.get(options1);

				callBack.select(value);
				shirtNumPicker.dismiss();
			}
		});
		shirtNumPicker.show();

	}

	public void showSelectWeight(Context context, String value, SelectedCallBack callBack)
	{
		if (weightPicker == null)
		{
			weightRange = new ArrayList<String>();
			// Adding 0.5 to a float is exact at every step, so the loop reaches 150.0 without
			// drift. The "%.1f" format yields entries such as "70.5".
			for (float i = MIN_WEIGHT; i <= MAX_WEIGHT; i += 0.5f)
			{

				String format = String.format("%.1f", i);
				weightRange.add(format + WEIGHT_SUFFIX);
			}
		}

		int pos = getPosition(value, WEIGHT_SUFFIX, weightRange);

		weightPicker = new OptionsPickerView<String>(context);
		weightPicker.setTitle(context.getString(R.string.edit_select_weight));
		weightPicker.setPicker(weightRange);
		weightPicker.setSelectOptions(pos);
		weightPicker.setOnoptionsSelectListener(new OnOptionsSelectListener()
		{

			@Override
			public void onOptionsSelect(int options1, int option2, int options3)
			{
				String value = weightRange.get(options1);
				// Stripping "kg" leaves the one-decimal number, for example "70.5".
				value = value.substring(0, value.length() - WEIGHT_SUFFIX.length());
				callBack.select(value);
				weightPicker.dismiss();
			}
		});
		weightPicker.show();
	}
}
