package com.amap.location.demo;

import com.amap.api.location.AMapLocation;

/**
 * Readable text of an AMap location result, for the log.
 */
public class Utils {

	/**
	 * For a fix (errorCode 0): type, coordinates, accuracy, provider, address and place name.
	 * Otherwise the error code, its description and the SDK's detail. Null gives null.
	 */
	public static String getLocationStr(AMapLocation location) {
		if (location == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		if (location.getErrorCode() == 0) {
			sb.append("定位成功\n");
			sb.append("定位类型: ").append(location.getLocationType()).append("\n");
			sb.append("经    度: ").append(location.getLongitude()).append("\n");
			sb.append("纬    度: ").append(location.getLatitude()).append("\n");
			sb.append("精    度: ").append(location.getAccuracy()).append("米\n");
			sb.append("提供者: ").append(location.getProvider()).append("\n");
			sb.append("地    址: ").append(location.getAddress()).append("\n");
			sb.append("兴趣点: ").append(location.getPoiName()).append("\n");
		} else {
			sb.append("定位失败\n");
			sb.append("错误码: ").append(location.getErrorCode()).append("\n");
			sb.append("错误信息: ").append(location.getErrorInfo()).append("\n");
			sb.append("错误描述: ").append(location.getLocationDetail()).append("\n");
		}
		return sb.toString();
	}
}
