package com.amap.map2d.demo.util;

import com.amap.api.maps2d.model.LatLng;

/**
 * Fixed map points.
 */
public class Constants {

	/**
	 * Where the map screens put their marker: a plain point in the centre of Shenyang, the city
	 * of the stores. It matches no store record.
	 */
	public static final LatLng shop5 = new LatLng(41.8057, 123.4315);
}
