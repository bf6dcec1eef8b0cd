/*
 * A result overlay that shows one of two images, chosen by the "signtype" intent extra, and plays
 * a short grow-then-shrink pop on it. A tap on the root layout closes the screen with no exit
 * animation. Both bitmaps are loaded from the same drawable and are recycled in onDestroy.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlalor.business.R;
import com.dorlalor.business.utils.ViewUtil;

public class SignFreshActivity extends Activity {

	private RelativeLayout layout_sign;
	ImageView sign_yes;
	ImageView sign_no;
	Bitmap bitmap_sign_yes;
	Bitmap bitmap_sign_no;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signfresh);
		init();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		layout_sign = (RelativeLayout) findViewById(R.id.layout_sign);
		layout_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SignFreshActivity.this.finish();
				// Passing 0 for both animations right after finish makes the overlay vanish
				// without a transition.
				SignFreshActivity.this.overridePendingTransition(0, 0);
			}
		});
		sign_yes = (ImageView) findViewById(R.id.sign_yes);
		sign_no = (ImageView) findViewById(R.id.sign_no);
		bitmap_sign_yes = ViewUtil.readBitMap(getApplicationContext(), R.drawable.returnhelp);
		bitmap_sign_no = ViewUtil.readBitMap(getApplicationContext(), R.drawable.returnhelp);
		sign_yes.setImageBitmap(bitmap_sign_yes);    
		sign_no.setImageBitmap(bitmap_sign_no);
		// The caller must pass signtype. Values other than "1" or "0" leave both images at their
		// layout visibility with no animation.
		if (getIntent().getStringExtra("signtype").equals("1")) {
			sign_yes.setVisibility(View.VISIBLE);
			sign_no.setVisibility(View.GONE);
			animation_sign(sign_yes);
		}
		if (getIntent().getStringExtra("signtype").equals("0")) {
			sign_yes.setVisibility(View.GONE);
			sign_no.setVisibility(View.VISIBLE);
			animation_sign(sign_no);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap_sign_yes != null && !bitmap_sign_yes.isRecycled()) {
			bitmap_sign_yes.recycle();
			bitmap_sign_yes = null;
		}
		if (bitmap_sign_no != null && !bitmap_sign_no.isRecycled()) {
			bitmap_sign_no.recycle();
			bitmap_sign_no = null;
		}
		// Requests a collection after the two bitmaps are recycled and their references dropped.
		System.gc();
	}
	
	/**
	 * Scales the view from 1 to 1.3 around its center over 200 ms. The end listener then starts
	 * the reverse scale back to 1, so the pop takes 400 ms in all. clearAnimation stops any
	 * animation still running first. Setting the listener after startAnimation still catches the
	 * end, because the animation only runs on later frames.
	 */
	private void animation_sign(final ImageView sign){
		Animation animation = new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        final Animation animation2 = new ScaleAnimation(1.3f, 1, 1.3f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation2.setDuration(200);
		sign.clearAnimation();
        sign.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				sign.startAnimation(animation2);
			}
		});
	}
	
}
