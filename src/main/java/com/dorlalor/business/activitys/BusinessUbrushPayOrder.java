/*
 * Encodes the "url" extra with ZXing into a 450×450 BitMatrix and copies each module into an ARGB
 * pixel array. The bitmap built from that array is shown and kept in a field so onDestroy can free
 * it.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dorlalor.business.R;

/**
 * 面对面邀请: shows the invite link ("url" extra) as a QR code for a friend to scan.
 */
public class BusinessUbrushPayOrder extends Activity {
	private int QR_WIDTH = 450;
	private int QR_HEIGHT = 450;
	private ImageView iv_back;
	private ImageView ewmimg;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_ubrush_pay_order);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ewmimg = (ImageView) findViewById(R.id.ewmimg);
		bitmap = createQRImage(getIntent().getStringExtra("url"));
		// On encoding failure the bitmap is null, and the image view is left empty.
		ewmimg.setImageBitmap(bitmap);
	}

	/**
	 * Black where a module is set, white elsewhere; null if encoding throws (e.g. no url).
	 */
	private Bitmap createQRImage(String url) {
		try {
			BitMatrix bm = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
			// Row-major layout: pixel (x, y) sits at y*QR_WIDTH+x, so (2, 1) is index 452.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bm.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			// ARGB_8888 so the opaque black and white ints from the loop are stored exactly.
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips a null bitmap from a failed encode, and the isRecycled test stops a second
		// recycle.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
