package com.dorlalor.business.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * 释放控件上的图片。
 */
public class RecycleBitmap {

	/**
	 * An ImageView's own bitmap is taken off and recycled. A background is only taken off the view:
	 * it usually comes from resources, whose bitmap the resource cache shares with later screens.
	 */
	public static void recycleImageView(View view) {
		if (view == null) {
			return;
		}
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				imageView.setImageDrawable(null);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
			view.setBackground(null);
		}
	}
}
