package server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Test reads of the coupons, wallets and coupon stock the server holds; pages as a web view loads them. */
public class PointsState {

	public static JSONObject wallet(ShopServer s, String phone) {
		return s.data.wallets.get(phone);
	}

	public static JSONObject user(ShopServer s, String phone) {
		return s.data.userByPhone.get(phone);
	}

	public static List<JSONObject> userCoupons(ShopServer s) {
		return s.data.userCoupons;
	}

	/** The coupon template of a campaign (promotion_no). */
	public static JSONObject coupon(ShopServer s, String promotionNo) {
		for (JSONObject c : s.data.coupons) {
			if (c.optString("promotion_no").equals(promotionNo)) {
				return c;
			}
		}
		return null;
	}

	/** GET of a page with the headers a web view was given (null: none). */
	public static String get(String url, java.util.Map<String, String> headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (headers != null) {
			for (java.util.Map.Entry<String, String> h : headers.entrySet()) {
				c.setRequestProperty(h.getKey(), h.getValue());
			}
		}
		return read(c);
	}

	/** A form post as a web view submits it. */
	public static String postForm(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return read(c);
	}

	private static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}
