package com.dorlalor.business.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes large background pictures with less memory than ImageView.setImageResource. The caller
 * keeps the bitmap and recycles it when its screen is destroyed.
 */
public class ViewUtil {

	/**
	 * Reads a drawable resource as an RGB_565 bitmap at full size.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		return decode(context, resId, 1);
	}

	/**
	 * Same as readBitMap, but at half width and height (a quarter of the memory), for the
	 * empty-list and no-network pictures.
	 */
	public static Bitmap readBitMap_small(Context context, int resId) {
		return decode(context, resId, 2);
	}

	private static Bitmap decode(Context context, int resId, int sampleSize) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inSampleSize = sampleSize;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// nothing more to release
			}
		}
	}
}
