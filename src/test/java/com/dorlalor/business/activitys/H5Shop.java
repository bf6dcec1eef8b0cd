package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.request.CartWareItem;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import server.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers of the catalogue, detail and cart tests. */
class H5Shop {

	/** The store state that the home page leaves behind for store S001 (open, ¥20 minimum). */
	static void atStore() {
		DemoApplication app = DemoApplication.getInstance();
		app.setTuuyuu_cvs_no("S001");
		app.setIsOpen("1");
		app.setInitial_price("20");
		app.getCartWareList().clear();
	}

	/** The cart promotion tiers that the home page's /index leaves behind (seed cart_promos). */
	static void cartPromos() {
		java.util.ArrayList<com.dorlalor.business.request.CartPrompItem> tiers = new java.util.ArrayList<>();
		String[][] seed = { { "30", "减", "减5元", "jian" }, { "50", "送", "送可口可乐1瓶", "song" },
				{ "80", "换", "加1元换购维达抽纸", "huan" } };
		for (String[] s : seed) {
			com.dorlalor.business.request.CartPrompItem tier = new com.dorlalor.business.request.CartPrompItem();
			tier.setAmount(s[0]);
			tier.setTag(s[1]);
			tier.setInfo(s[2]);
			tier.setPtag(s[3]);
			tiers.add(tier);
		}
		DemoApplication.getInstance().setCartPrompList(tiers);
	}

	/** HomeActivity's category tab: the intent it starts, then that screen. */
	static ClassificationActivity openCategories() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.getTabHost().getTabWidget().getChildAt(1).performClick();
		Intent started = shadowOf((Activity) home).getNextStartedActivity();
		return Robolectric.buildActivity(ClassificationActivity.class, started).setup().get();
	}

	/** Starts the activity that the given one started last, with that intent. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		if (!type.getName().equals(started.getComponent().getClassName())) {
			throw new AssertionError("started " + started.getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** The row view of an adapter position, as the list would make it. */
	static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The position of the row whose goods name is the given one (-1 when absent). */
	static int find(AdapterView<?> list, int nameId, String name) {
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			View t = v.findViewById(nameId);
			if (t instanceof TextView && ((TextView) t).getText().toString().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Count of the local cart line with the key (product_no, or product_no+"_" for an add-on). */
	static int inCart(String key) {
		for (CartWareItem item : DemoApplication.getInstance().getCartWareList()) {
			if (key.equals(item.getWareID_second())) {
				return Integer.valueOf(item.getWareCount());
			}
		}
		return 0;
	}

	/** Puts a second-item add-on line beside its main line, as the list screens do. */
	static void addSecond(String no, String name, String price, String count) {
		addToCart(no, name, price, count);
		CartWareItem item = DemoApplication.getInstance().getCartWareList()
				.get(DemoApplication.getInstance().getCartWareList().size() - 1);
		item.setWareID_second(no + "_");
		item.setWareID_fa(no);
	}

	/** Puts a line into the local cart as the list screens do. */
	static void addToCart(String no, String name, String price, String count) {
		CartWareItem item = new CartWareItem();
		item.setWareID(no);
		item.setWareID_second(no);
		item.setWareName(name);
		item.setMobileSellPrice(price);
		item.setWarePrice(price);
		item.setCapacity_description("");
		item.setWareCount(count);
		item.setWareID_fa("");
		DemoApplication.getInstance().getCartWareList().add(item);
	}

	/** Asks the server directly, in the app's session, to see what it now holds. */
	static JSONObject post(ShopServer server, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}
}
