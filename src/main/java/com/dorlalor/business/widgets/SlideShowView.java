package com.dorlalor.business.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorlalor.business.activitys.TYWXDetailActivity;
import com.dorlalor.business.activitys.WareinfoActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.DemoApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 轮播图: shows the banner images one at a time and moves to the next every few seconds. A tap
 * opens the page of the slide shown, taken from the map at the same position in initWebUrls:
 * "trans_param" is the link, "type" what it points at ("1" a product number, opened in
 * WareinfoActivity; any other type a web address, opened in TYWXDetailActivity), "name" the
 * slide's title. A slide without a link does nothing on tap.
 */
public class SlideShowView extends FrameLayout {

	/** Time each slide stays, in milliseconds. */
	private static final int INTERVAL = 5000;

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<Map<String, String>> webUrls = new ArrayList<Map<String, String>>();
	private int currentItem = 0;
	private boolean playing = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable nextSlide = new Runnable() {
		@Override
		public void run() {
			showSlide((currentItem + 1) % imageViews.size());
			handler.postDelayed(this, INTERVAL);
		}
	};

	public SlideShowView(Context context) {
		super(context);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds one slide per image URL, shows the first and starts the rotation when there is more
	 * than one.
	 */
	public void initImg(List<String> imageUrls) {
		stopPlay();
		removeAllViews();
		imageViews.clear();
		currentItem = 0;
		for (int i = 0; i < imageUrls.size(); i++) {
			ImageView view = new ImageView(getContext());
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			final int position = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openPage(position);
				}
			});
			DemoApplication.getInstance().loadBitmaps(view, imageUrls.get(i),
					ByklVolley.getInstance(getContext()).getRequestQueue());
			view.setVisibility(i == 0 ? VISIBLE : GONE);
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			imageViews.add(view);
		}
		startPlay();
	}

	/**
	 * Sets the link of each slide, in the order of the images: keys "trans_param", "name" and
	 * "type".
	 */
	public void initWebUrls(List<Map<String, String>> webUrls) {
		this.webUrls = webUrls;
	}

	/** Starts (or resumes) moving to the next slide every INTERVAL ms. */
	public void startPlay() {
		if (!playing && imageViews.size() > 1) {
			playing = true;
			handler.postDelayed(nextSlide, INTERVAL);
		}
	}

	/** Stops the rotation; the current slide stays. */
	public void stopPlay() {
		playing = false;
		handler.removeCallbacks(nextSlide);
	}

	private void showSlide(int position) {
		imageViews.get(currentItem).setVisibility(GONE);
		imageViews.get(position).setVisibility(VISIBLE);
		currentItem = position;
	}

	private void openPage(int position) {
		if (position >= webUrls.size()) {
			return;
		}
		Map<String, String> slide = webUrls.get(position);
		String link = slide.get("trans_param");
		if (link == null || link.equals("")) {
			return;
		}
		Intent intent;
		if ("1".equals(slide.get("type"))) {
			intent = new Intent(getContext(), WareinfoActivity.class);
			intent.putExtra("wareID", link);
		} else {
			intent = new Intent(getContext(), TYWXDetailActivity.class);
			intent.putExtra("url", link);
		}
		getContext().startActivity(intent);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopPlay();
	}
}
