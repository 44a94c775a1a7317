package com.torletor.location;

import android.location.Location;

public class Utils {
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	public static final String BAIDU_LBS_TYPE = "bd09ll"; 
	
	public static double pi = 3.14159265358979324;  
    public static double semiMajorAxis = 6378245.0;  
    public static double eccentricitySquared = 0.00669342162296594323;  
    // 百度坐标系 (BD-09) 与 火星坐标系 (GCJ-02) 的转换算法
	public static double[] bd09_To_Gcj02(double bd_lat, double bd_lon) {
		// Returns {lat, lon}, latitude first, like every converter in this class.
		double x = bd_lon - 0.0065, y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * (pi * 3000.0 / 180.0));
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * (pi * 3000.0 / 180.0));
		double gg_lng = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		double[] ret = {gg_lat, gg_lng};
		return ret;
	}

	/**
	 * The result is only as exact as the approximate inverse in gcj_To_Gps84.
	 */
	public static double[] bd09_To_Gps84(double bd_lat, double bd_lon) {
		// 百度坐标系 (BD-09) 转换为火星坐标系 (GCJ-02)
		double[] gcj02 = bd09_To_Gcj02(bd_lat, bd_lon);
		// 地球坐标偏移处理
		return gcj_To_Gps84(gcj02[0], gcj02[1]);
	}
	
	/**
	 * Reverse direction of bd09_To_Gcj02. Arguments and result are latitude first.
	 */
	public static double[] gcj02_To_Bd09(double gg_lat, double gg_lon) {
		double x = gg_lon, y = gg_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * (pi * 3000.0 / 180.0));
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * (pi * 3000.0 / 180.0));
		double bd_lng = z * Math.cos(theta) + 0.0065;
		double bd_lat = z * Math.sin(theta) + 0.006;
		double[] ret = {bd_lat, bd_lng};
		return ret;
	}
	
	public static double[] gcj_To_Gps84(double lat, double lon) {    
        // Approximate inverse: the forward shift computed at the GCJ-02 point is subtracted.
        // Example: input lat 30.0 shifted to 30.002 gives 2 * 30.0 - 30.002 = 29.998. Outside the
        // bounds, transform returns the input, so the result equals the input.
        double[] gps = transform(lat, lon);    
        double lontitude = lon * 2 - gps[1];    
        double latitude = lat * 2 - gps[0];    
        gps[0] = latitude;  
        gps[1] = lontitude;  
        return gps;    
    }  
	
	public static double[] gps84_To_Gcj02(double lat, double lon) {    
        // Outside the bounds this returns null, unlike transform, which returns the input
        // unchanged. Callers must handle null.
        if (outOfChina(lat, lon)) {    
            return null;    
        }    
        double dLat = transformLat(lon - 105.0, lat - 35.0);    
        double dLon = transformLon(lon - 105.0, lat - 35.0);    
        double radLat = lat / 180.0 * pi;    
        double magic = Math.sin(radLat);    
        magic = 1 - eccentricitySquared * magic * magic;    
        double sqrtMagic = Math.sqrt(magic);    
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);    
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);    
        double[] gcj_loc = new double[2];  
        gcj_loc[0] = lat + dLat;  
        gcj_loc[1] = lon + dLon;     
        return gcj_loc;    
    } 
	
	/**
	 * 判断新位置信息是否不比旧位置信息差
	 *
	 * @param location            比较对象
	 * @param currentBestLocation 对比对象
	 * @return 如果一样或者更好则返回true
	 */
	protected static boolean isBetterLocation(Location location,
	                                          Location currentBestLocation) {
		// With a null current fix, any candidate counts as better. Otherwise location must be
		// non-null.
		if (currentBestLocation != null) {
			//判断是否允许时间存在偏移
			long timeDelta = location.getTime() - currentBestLocation
					.getTime();
			// TWO_MINUTES is 120000 ms. A fix 130000 ms newer wins outright, and one 130000 ms
			// older loses outright.
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current
			// location, use the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {
				return true;
				// If the new location is more than two minutes older,
				// it must be worse
			} else if (isSignificantlyOlder) {
				return false;
			}

			// Check whether the new location fix is more or less
			// accurate
			int accuracyDelta = (int) (location.getAccuracy() -
					currentBestLocation.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			// A newer fix that is less accurate by up to 200 is still accepted, but only from the
			// same provider.
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;

			// Check if the old and new location are from the same
			// provider
			boolean isFromSameProvider =
					isSameProvider(location.getProvider(),
							currentBestLocation.getProvider());

			// Determine location quality using a combination of
			// timeliness and accuracy
			if (isMoreAccurate) {
				return true;
			} else if (isNewer && !isLessAccurate) {
				return true;
			} else if (isNewer && !isSignificantlyLessAccurate &&
					isFromSameProvider) {
				return true;
			}
			return false;
		}

		return true;
	}

	/**
	 * 判断一个位置信息是否更好
	 *
	 * @return 如果一样或者更好则返回true，否则返回false
	 */
	protected static boolean isBetterLocation(DLocation location,
	                                             DLocation currentBestLoc) {
		if (currentBestLoc != null) {
			// Against a non-null best fix, a null or invalid candidate always loses. With a null
			// best fix, even a null candidate counts as better.
			if (location == null || !location.isValid()) {
				return false;
			}
			//判断是否允许时间存在偏移
			long timeDelta = location.getTime() - currentBestLoc
					.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current
			// location, use the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {
				return true;
				// If the new location is more than two minutes older,
				// it must be worse
			} else if (isSignificantlyOlder) {
				return false;
			}

			// Check whether the new location fix is more or less
			// accurate
			int accuracyDelta = (int) (location.getAccuracy() -
					currentBestLoc.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;

			// Check if the old and new location are from the same
			// provider
			boolean isFromSameProvider =
					isSameProvider(location.getProvider(),
                            currentBestLoc.getProvider());

			// Determine location quality using a combination of
			// timeliness and accuracy
			if (isMoreAccurate) {
				return true;
			} else if (isNewer && !isLessAccurate) {
				return true;
			} else if (isNewer && !isSignificantlyLessAccurate &&
					isFromSameProvider) {
				return true;
			}
			return false;
		}

		return true;
	}

	private static boolean isSameProvider(String provider1, String provider2) {
		if (provider1 != null) {
			return provider1.equals(provider2);
		}
		// Two null providers count as the same.
		return provider2 == null;
	}

	public static boolean outOfChina(double lat, double lon) {    
        // 纬度0.8293~55.8271,经度72.004~137.8347
		if (lon < 72.004 || lon > 137.8347) {    
            return true;    
        }    
        if (lat < 0.8293 || lat > 55.8271) {    
            return true;    
        }    
        return false;    
    }    
  
    public static double[] transform(double lat, double lon) {    
        if (outOfChina(lat, lon)) {    
            return new double[]{lat, lon};    
        }    
        // Offsets from latitude 35 and longitude 105 are passed, with the longitude offset as x
        // and the latitude offset as y.
        double dLat = transformLat(lon - 105.0, lat - 35.0);    
        double dLon = transformLon(lon - 105.0, lat - 35.0);    
        double radLat = lat / 180.0 * pi;    
        double magic = Math.sin(radLat);    
        magic = 1 - eccentricitySquared * magic * magic;    
        double sqrtMagic = Math.sqrt(magic);    
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);    
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);  
        double[] loc = new double[2];  
        loc[0] = lat + dLat;  
        loc[1] = lon + dLon;     
        return loc;    
    }  
  
    /**
     * x is the longitude offset and y the latitude offset, in degrees, as passed by transform and
     * gps84_To_Gcj02.
     */
    public static double transformLat(double x, double y) {    
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));    
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;    
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;    
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;    
        return ret;    
    }    
  
    public static double transformLon(double x, double y) {    
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));    
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;    
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;    
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;    
        return ret;    
    }    

}
