package server;

import static server.ShopServer.fail;
import static server.ShopServer.needLogin;
import static server.ShopServer.num;
import static server.ShopServer.ok;


import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Addresses, store lists and the place search (§11, §13.4, §13.17). Two paths are GETs: the
 * old address list (§13.17) and the map service's place search ("/v3/place/text", which the app
 * asks of this machine in place of the map service's web API), answered from the "places" of the
 * seed file, all in the stores' city.
 */
class AddressApi {

	/** The fields of an ADDRESS record the client sends on add and modify. */
	private static final String[] FIELDS = { "name", "tel_no", "address", "building", "flag", "is_default",
			"longitude", "latitude" };

	/** City, district and rest of an address text such as "沈阳市和平区北京街12号". */
	private static final Pattern CITY_COUNTY = Pattern.compile("(.*?市)?(.*?[区县])?(.*)");

	private final Data d;
	/** The place list of the place search. */
	private final List<JSONObject> places;
	/** The last address id given out. */
	private int addressSeq = 0;

	AddressApi(ShopServer s) {
		d = s.data;
		places = Data.list(d.seed.optJSONArray("places"));
		JSONObject seeded = d.seed.optJSONObject("addresses");
		if (seeded != null) {
			for (Iterator<String> it = seeded.keys(); it.hasNext();) {
				String phone = it.next();
				List<JSONObject> rows = Data.list(seeded.optJSONArray(phone));
				for (JSONObject a : rows) {
					addressSeq = Math.max(addressSeq, Integer.parseInt(a.optString("address_id")));
				}
				d.addresses.put(phone, rows);
			}
		}
		s.route("/address", this::address);
		s.route("/addressadd", this::addressadd);
		s.route("/addressmodify", this::addressmodify);
		s.route("/addressdelete", this::addressdelete);
		s.route("/storelist", this::storelist);
		s.route("/storeaddress2", this::storeaddress2);
		s.routeGet("/addresslist", this::addresslist);
		s.routeGet("/v3/place/text", this::placeText);
	}

	/** The user's addresses, creating the empty list on first use. */
	private List<JSONObject> of(JSONObject user) {
		return d.addresses.computeIfAbsent(user.optString("phone"), k -> new ArrayList<>());
	}

	/** The user's address with the id, or null. */
	private JSONObject find(JSONObject user, String id) {
		for (JSONObject a : of(user)) {
			if (a.optString("address_id").equals(id)) {
				return a;
			}
		}
		return null;
	}

	/** Copies the sent fields into the record; a new default clears the others. */
	private void fill(JSONObject user, JSONObject a, ShopServer.Req r) throws Exception {
		for (String k : FIELDS) {
			a.put(k, r.str(k));
		}
		if (a.optString("is_default").equals("1")) {
			for (JSONObject other : of(user)) {
				if (other != a) {
					other.put("is_default", "0");
				}
			}
		}
	}

	/** The checks the server makes on a sent address; null when it is fine. */
	private static String invalid(ShopServer.Req r) {
		if (r.str("name").trim().isEmpty()) {
			return "请填写收货人姓名";
		}
		if (!r.str("tel_no").matches("1\\d{10}")) {
			return "请填写正确的手机号";
		}
		if (r.str("address").isEmpty() || r.str("longitude").isEmpty() || r.str("latitude").isEmpty()) {
			return "请选择收货地址";
		}
		return null;
	}

	/** The user's addresses. */
	JSONObject address(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		JSONArray list = new JSONArray();
		for (JSONObject a : of(r.user)) {
			list.put(new JSONObject(a.toString()));
		}
		return ok().put("address", list);
	}

	/** Adds an address for the user. */
	JSONObject addressadd(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		String bad = invalid(r);
		if (bad != null) {
			return fail("1", bad);
		}
		JSONObject a = new JSONObject().put("address_id", String.valueOf(++addressSeq));
		of(r.user).add(a);
		fill(r.user, a, r);
		return ok().put("address_id", a.optString("address_id"));
	}

	/** Changes one of the user's addresses. */
	JSONObject addressmodify(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		JSONObject a = find(r.user, r.str("address_id"));
		if (a == null) {
			return fail("1", "地址不存在");
		}
		String bad = invalid(r);
		if (bad != null) {
			return fail("1", bad);
		}
		fill(r.user, a, r);
		return ok();
	}

	/** Deletes one of the user's addresses. */
	JSONObject addressdelete(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		JSONObject a = find(r.user, r.str("address_id"));
		if (a == null) {
			return fail("1", "地址不存在");
		}
		of(r.user).remove(a);
		return ok();
	}

	/** The user's addresses in the old list's shape {cityName, countyName, receiptAddr, receiptPerson, receiptTel}. */
	JSONObject addresslist(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin().put("data", new JSONArray());
		}
		JSONArray list = new JSONArray();
		for (JSONObject a : of(r.user)) {
			Matcher m = CITY_COUNTY.matcher(a.optString("address"));
			m.matches();
			list.put(new JSONObject().put("cityName", m.group(1) == null ? "" : m.group(1))
					.put("countyName", m.group(2) == null ? "" : m.group(2))
					.put("receiptAddr", m.group(3) + a.optString("building").trim())
					.put("receiptPerson", a.optString("name")).put("receiptTel", a.optString("tel_no")));
		}
		return ok().put("data", list);
	}

	/** A store as the store lists show it, with its distance in km from the point. */
	private static JSONObject storeRow(JSONObject store, double km) throws Exception {
		return new JSONObject().put("cvs_no", store.optString("cvs_no")).put("cvs_name", store.optString("cvs_name"))
				.put("distance", num(new BigDecimal(km).setScale(2, RoundingMode.HALF_UP)))
				.put("store_tel", store.optString("store_tel"))
				.put("service_distance", num(store.optString("service_distance")))
				.put("longitude", num(store.optString("longitude"))).put("latitude", num(store.optString("latitude")));
	}

	/** The stores by distance from the request's point (null when it has none), each with its km. */
	private List<Object[]> byDistance(ShopServer.Req r) {
		if (r.str("latitude").isEmpty() || r.str("longitude").isEmpty()) {
			return null;
		}
		double lat = Double.parseDouble(r.str("latitude"));
		double lon = Double.parseDouble(r.str("longitude"));
		List<Object[]> out = new ArrayList<>();
		for (JSONObject store : d.stores) {
			out.add(new Object[] { store,
					StoreApi.distanceKm(lat, lon, store.optDouble("latitude"), store.optDouble("longitude")) });
		}
		out.sort(Comparator.comparingDouble(o -> (Double) o[1]));
		return out;
	}

	/** The stores whose service distance covers the point, nearest first. */
	JSONObject storelist(ShopServer.Req r) throws Exception {
		List<Object[]> stores = byDistance(r);
		if (stores == null) {
			return fail("1", "无法获取您的位置");
		}
		List<JSONObject> rows = new ArrayList<>();
		for (Object[] o : stores) {
			JSONObject store = (JSONObject) o[0];
			if ((Double) o[1] <= store.optDouble("service_distance")) {
				rows.add(storeRow(store, (Double) o[1]));
			}
		}
		return ok().put("storelist", new JSONArray(ShopServer.page(rows, r))).put("total", String.valueOf(rows.size()));
	}

	/** Every store, nearest first, when none serves the point: the nearest is the recommended one. */
	JSONObject storeaddress2(ShopServer.Req r) throws Exception {
		List<Object[]> stores = byDistance(r);
		if (stores == null) {
			return fail("1", "无法获取您的位置");
		}
		List<JSONObject> rows = new ArrayList<>();
		for (Object[] o : stores) {
			rows.add(storeRow((JSONObject) o[0], (Double) o[1]).put("is_recommend", rows.isEmpty() ? "1" : "0"));
		}
		return ok().put("rec_list", new JSONArray(ShopServer.page(rows, r))).put("total", String.valueOf(rows.size()));
	}

	/**
	 * The place search: the places whose name or address holds the keywords, or whose name the
	 * keywords hold (a whole address text names the place in it). AMap's form: status "1", count,
	 * pois[] {id, name, type, address, location "lon,lat", pname, cityname, adname}.
	 */
	JSONObject placeText(ShopServer.Req r) throws Exception {
		String key = r.str("keywords").trim();
		JSONArray pois = new JSONArray();
		for (JSONObject p : places) {
			String name = p.optString("name");
			String address = p.optString("adname") + p.optString("address");
			if (!key.isEmpty() && (name.contains(key) || address.contains(key) || key.contains(name))) {
				pois.put(new JSONObject(p.toString()).put("pname", "辽宁省").put("cityname", "沈阳市"));
			}
		}
		return new JSONObject().put("status", "1").put("info", "OK").put("count", String.valueOf(pois.length()))
				.put("pois", pois);
	}
}
