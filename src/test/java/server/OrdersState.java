package server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Test reads of the orders the server holds, and requests made as another client would. */
public class OrdersState {

	public static List<JSONObject> orders(ShopServer s) {
		return s.data.orders;
	}

	/** The server's record of an order. */
	public static JSONObject order(ShopServer s, String id) {
		return s.data.order(id);
	}

	/** A JSON request with the session, as the app sends them. */
	public static JSONObject post(ShopServer s, String sid, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(s.base() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		c.setRequestProperty("SessionID", sid);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(read(c));
	}

	/** A page as a web view loads it, with the session header. */
	public static String get(String url, String sid) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("SessionID", sid);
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
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
