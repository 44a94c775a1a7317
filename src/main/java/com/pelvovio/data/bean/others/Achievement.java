package com.pelvovio.data.bean.others;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.utils.ConvertUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Achievement from the server plus local display data. Index 0, 1 and 2 of the icon, unit and name
 * arrays all belong to max_range, max_velocity and max_surging_run, so the three arrays must keep
 * the same order. The names are loaded from app resources when the class is first used (the decoder builds the
 * object without running its initializers, so the constant tables are static).
 */
public class Achievement {
	/*********** 接口返回字段 **********/

	private int ImageRes;
	// 成就名称
	private String name;
	// 成就类型
	private String type;
	// 相关比赛 id
	private long match_id;
	// 时间
	private long time;
	// 相关数值
	private long value;
	// 相关单位
	private String unit;
	/*********** 接口返回字段 end **********/

	// 成就图标资源
	private static final int[] achievemnetIconRes = { R.drawable.ic_pelvovio_run_2x,
			R.drawable.ic_pelvovio_rate_2x, R.drawable.ic_pelvovio_raid_2x };
	// 本地数据单位资源
	private static final String[] achievemnetUnits = { "km", "m/s", "m" };
	// 成就名称 使用本地化
	private static final String[] achievementTypeName = RuntimeContext.getAppContext()
			.getResources().getStringArray(R.array.achievement_type);

	/*********** static **********/
	private final String MAX_RANGE = "max_range";
	private final String MAX_VELOCITY = "max_velocity";
	private final String MAX_RUSH = "max_surging_run";

	// 获取填充成就参数
	private void inflateData(int imageRes, String unit, String name) {
		this.setImageRes(imageRes);
		this.setUnit(unit);
		this.setName(name);
	}

	/**
	 * Formats the time field as epoch milliseconds. If formatting fails, this returns an empty
	 * string.
	 */
	public String conversionTime() {
		Date date = new Date(time);
		String data = "";
		try {
			data = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	// 数据转换 (使用单位)
	public String convertValue() {
		String data = "";
		String type = this.getType();
		if (type.equals(MAX_RANGE)) {
			data = ConvertUtil.convertKM(this.value);
		} else if (type.equals(MAX_VELOCITY)) {
			data = ConvertUtil.convertM(this.value);
		} else if (type.equals(MAX_RUSH)) {
			data = ConvertUtil.convertM(this.value);// 暂定
		}
		return data;
	}

	public int getImageRes() {
		return ImageRes;
	}

	public long getMatch_id() {
		return match_id;
	}

	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	public String getUnit() {
		return unit;
	}

	// 根据类型获取 单位和图标
	public void getUnitAndIcon() {
		String type = this.getType();
		if (type.equals(MAX_RANGE)) {
			inflateData(achievemnetIconRes[0], achievemnetUnits[0],
					achievementTypeName[0]);
		} else if (type.equals(MAX_VELOCITY)) {
			inflateData(achievemnetIconRes[1], achievemnetUnits[1],
					achievementTypeName[1]);
		} else if (type.equals(MAX_RUSH)) {
			inflateData(achievemnetIconRes[2], achievemnetUnits[2],
					achievementTypeName[2]);
		}
	}

	public long getValue() {
		return value;
	}

	public void setImageRes(int imageRes) {
		ImageRes = imageRes;
	}

	public void setMatch_id(long match_id) {
		this.match_id = match_id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setValue(long value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "AchievementInfo{" + "ImageRes=" + ImageRes + ", name='" + name
				+ '\'' + ", type='" + type + '\'' + ", match_id=" + match_id
				+ ", value=" + value + ", unit='" + unit + '\'' + '}';
	}
}
