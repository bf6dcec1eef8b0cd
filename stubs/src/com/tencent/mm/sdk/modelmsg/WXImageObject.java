/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served by any registry): WXImageObject, a shared image.
 * It keeps the bitmap it was given (the real one compresses it to bytes).
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	/** The shared image. */
	public Bitmap bitmap;

	public WXImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
