package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the fresh-store tests: store context, login, popups, pulls and direct server calls. */
class FreshTestSupport {

	/**
	 * Installs a WeChat app that the OpenSDK accepts (its signature as the SDK checks it, read
	 * from the SDK's own class), so that sendReq hands its message to WeChat's entry activity.
	 */
	static void installWeChat() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = FreshTestSupport.class
				.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
			in.transferTo(buf);
		}
		Matcher m = Pattern.compile("308202eb[0-9a-f]+").matcher(buf.toString("ISO-8859-1"));
		m.find();
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.signatures = new Signature[] { new Signature(m.group()) };
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
	}

	/** What the app last handed to WeChat (the SendMessageToWX request as a bundle). */
	static Bundle sentToWeChat() {
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (!sent.getComponent().getPackageName().equals("com.tencent.mm")) {
			throw new AssertionError("started " + sent.getComponent());
		}
		return sent.getExtras();
	}

	/** The store the home page picked, as IndexActivity sets it from /storenearby. */
	static void atStore(String no, String name, String lat, String lon, String km) {
		DemoApplication app = DemoApplication.getInstance();
		app.setTuuyuu_cvs_no(no);
		app.setTuuyuu_cvs_name(name);
		app.setTuuyuu_cvs_no_lat(lat);
		app.setTuuyuu_cvs_no_lon(lon);
		app.setTuuyuu_service_distance(km);
	}

	/** The activities the test opened, destroyed after it so that their tickers stop. */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		opened.add(controller);
		return controller.setup().get();
	}

	static void closeAll() {
		for (ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
		opened.clear();
	}

	/** Opens the activity the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (!next.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + next.getComponent().getClassName());
		}
		return open(type, next);
	}

	/** The content of the popup shown last. */
	static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	static String text(View root, int id) {
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** A pull up from the end of a pull-to-refresh view, far enough to load the next page. */
	static void pullUp(View v) {
		// first scroll the list to its end, as the user would before pulling
		android.widget.AbsListView list = (android.widget.AbsListView) ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) v)
				.getRefreshableView();
		if (list.getHeight() > 0) {
			list.setSelection(list.getAdapter().getCount() - 1);
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		}
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 2000, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 0, 0, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Asks the server directly (as another client would), with the given session ("" = none). */
	static JSONObject post(String path, String body, String session) throws Exception {
		String base = RuntimeEnvironment.getApplication().getString(R.string.address_base);
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("SessionID", session);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(buf);
		}
		return new JSONObject(buf.toString("UTF-8"));
	}

	/** The comment list of FreshCommentListActivity. */
	static android.widget.GridView listOf(FreshCommentListActivity a) {
		return ((com.handmark.pulltorefresh.library.PullToRefreshGridView) a.findViewById(R.id.couponList))
				.getRefreshableView();
	}

	/** The session of the logged-in app. */
	static String session() {
		return DemoApplication.getInstance().getTuuuu_session_id();
	}
}
