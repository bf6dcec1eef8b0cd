package tmpcheck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.dorlalor.business.activitys.HomeActivity;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.OutoLoginInterface;
import com.dorlalor.business.host.Host;
import com.dorlalor.business.request.CartWareItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/** TEMPORARY check: every manifest activity opens with its caller's extras. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class OpenEveryScreenCheck {
	private static final String PKG = "com.dorlalor.business";
	private static final List<String> TABS = Arrays.asList(PKG + ".activitys.IndexActivity",
			"tab:" + PKG + ".activitys.ClassificationActivity", PKG + ".activitys.TywxActivity",
			PKG + ".activitys.ForderActivity", PKG + ".activitys.MyActivity");
	private static final List<String> NO_LOGIN = Arrays.asList("LoginActivity", "LoginPhoneActivity",
			"LoginWXActivity", "RegisterActivity", "RegisterWXActivity", "RegisterWebviewActivity",
			"FindpwdActivity", "WXEntryActivity", "WXEntryPhoneActivity", "WXEntryWXOneActivity");

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> names() throws Exception {
		String man = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
		Matcher m = Pattern.compile("activity android:name=\"([^\"]+)\"").matcher(man);
		List<Object[]> out = new ArrayList<Object[]>();
		while (m.find()) {
			String n = m.group(1);
			out.add(new Object[] { n.startsWith(".") ? PKG + n : n });
		}
		out.add(new Object[] { "tab:" + PKG + ".activitys.ClassificationActivity" });
		String a = PKG + ".activitys.";
		String[] variants = { "AddressActivity#fromorder=1", "AddressnewActivity#fromorder=1",
				"CartNewActivity#from=eightcategory", "CartNewActivity#from=favware", "CartNewActivity#from=search",
				"CartNewActivity#from=classification", "ClassificationActivity#from=classification",
				"ClassificationActivity#from=sorder", "EightCategoryActivity#type=1", "EightCategoryActivity#type=3",
				"EightCategoryActivity#type=4", "EightCategoryActivity#type=10", "EightCategoryActivity#type=11",
				"EightCategoryActivity#type=12", "EightCategoryActivity#type=13", "EightCategoryActivity#type=14",
				"EightCategoryActivity#type=15", "EightCategoryScanActivity#type=13", "SignFreshActivity#signtype=1",
				"OrderActivity#isagainorder=1", "SorderActivity#-state,-payMoney",
				"SorderFreshStartActivity#-state,-payMoney", "../wxapi.WXPayEntryActivity#fromactivity=sorderactivity,order_type=2",
				"../wxapi.WXPayEntryActivity#order_type=fresh,order_id=2000000000001", "TYFreshAllActivity#id2=101",
				"IndexActivity#!nologin", "TywxActivity#!nologin", "ForderActivity#!nologin", "MyActivity#!nologin",
				"CouponlistActivity#!nologin", "WareinfoActivity#!nologin", "WareinfoFreshActivity#!nologin",
				"FreshCommentListActivity#!nologin", "TYFreshActivity#!nologin", "SearchActivity#!nologin",
				"EightCategoryActivity#!nologin", "ClassificationActivity#!nologin", "IndexNoticeActivity#!nologin",
				"SearchAddressActivity#!nostore,!nologin", "IndexLocationFailActivity#!nostore,!nologin",
				"SearchAddressFromLocationFailActivity#!nostore,!nologin" };
		for (String v : variants) {
			out.add(new Object[] { v.startsWith("../") ? PKG + "." + v.substring(3) : a + v });
		}
		return out;
	}

	private final String name;
	private ShopServer server;

	public OpenEveryScreenCheck(String name) {
		this.name = name;
	}

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void idle(int rounds) throws Exception {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(25);
		}
	}

	private static CartWareItem ware(String id, String nm, String price, String count) {
		CartWareItem c = new CartWareItem();
		c.setWareID(id);
		c.setWareID_second("");
		c.setWareName(nm);
		c.setWarePrice(price);
		c.setMobileSellPrice(price);
		c.setWareCount(count);
		c.setStock_qty("10");
		c.setCapacity_description("330ml");
		c.setListImg("");
		c.setWareID_fa("");
		return c;
	}

	private Intent intentFor(Context ctx, Class<?> cls) {
		Intent i = new Intent(ctx, cls);
		switch (cls.getSimpleName()) {
		case "CameraActivity":
		case "CameraActivity2":
			i.putExtra("lat", "41.796");
			i.putExtra("lon", "123.401");
			break;
		case "AddressActivity":
			i.putExtra("fromorder", "0");
			break;
		case "AddressnewActivity":
			i.putExtra("fromorder", "0");
			break;
		case "BusinessUbrushPayOrder":
		case "TYWXDetailActivity":
			i.putExtra("url", "http://127.0.0.1:1/share");
			break;
		case "CartNewActivity":
			i.putExtra("from", "wareinfo");
			break;
		case "CartNewScanActivity":
			i.putExtra("from", "eightcategory");
			break;
		case "ClassificationActivity":
			i.putExtra("from", "index_class");
			break;
		case "CommentActivity":
		case "CommentFreshActivity":
			i.putExtra("order_id", "1000000000006");
			break;
		case "CommentShareActivity":
			i.putExtra("url", "http://127.0.0.1:1/share");
			i.putExtra("cvs_name", "和平北大街店");
			i.putExtra("cvs_rate", "5");
			i.putExtra("rate_msg", "很好");
			break;
		case "CouponOrderlistActivity": {
			ArrayList<CartWareItem> coupons = new ArrayList<CartWareItem>();
			CartWareItem c = ware("C01", "新人专享券", "5", "30");
			c.setStock_qty("2026-12-31");
			coupons.add(c);
			ArrayList<CartWareItem> settle = new ArrayList<CartWareItem>();
			settle.add(ware("P1001", "可口可乐", "3.0", "2"));
			i.putExtra("couponlist", coupons);
			i.putExtra("selectlist", new ArrayList<CartWareItem>());
			i.putExtra("settle", settle);
			break;
		}
		case "HgWarelistActivity": {
			ArrayList<CartWareItem> hg = new ArrayList<CartWareItem>();
			CartWareItem c = ware("P1002", "农夫山泉饮用天然水", "2.0", "0");
			hg.add(c);
			i.putExtra("hglist", hg);
			i.putExtra("selectlist", new ArrayList<CartWareItem>());
			break;
		}
		case "EightCategoryActivity":
		case "EightCategoryScanActivity":
			i.putExtra("isagainorder", "0");
			i.putExtra("type", "2");
			break;
		case "FreshCommentListActivity":
			i.putExtra("product_no", "F001");
			break;
		case "FreshVideoActivity":
			i.putExtra("path", "http://127.0.0.1:1/v.mp4");
			break;
		case "IndexCouponActivity":
			i.putExtra("count", "2");
			for (int k = 0; k < 2; k++) {
				i.putExtra("title" + k, "新人专享券");
				i.putExtra("full" + k, "30");
				i.putExtra("off" + k, "5");
				i.putExtra("description" + k, "全场通用，满30元可用");
				i.putExtra("valid_time" + k, "2026-12-31");
			}
			break;
		case "IndexLocationFailActivity":
			i.putExtra("failtype", "1");
			i.putExtra("indextofailaddress", "");
			break;
		case "IntegralMrgActivity":
			i.putExtra("grade", "1");
			i.putExtra("month_avg", "10");
			i.putExtra("need_avg", "20");
			break;
		case "IntegralzupuLevelTwoActivity":
			i.putExtra("user_id", "13800000000");
			i.putExtra("type", "2");
			break;
		case "MyCommentActivity":
			i.putExtra("sex", "1");
			break;
		case "MyDetialEditActivity":
			i.putExtra("type", "name");
			i.putExtra("nickname", "小明");
			break;
		case "OrderActivity":
		case "OrderXiangyanActivity":
			i.putExtra("isagainorder", "0");
			break;
		case "OrderBZActivity":
			i.putExtra("bz", "");
			break;
		case "OrderFreshStartActivity":
			i.putExtra("isagainorder", "0");
			i.putExtra("fresh_type", "1");
			i.putExtra("count", "1");
			i.putExtra("group_id", "");
			i.putExtra("group_type", "1");
			i.putExtra("wareID", "F001");
			break;
		case "ReturnDetailActivity":
			i.putExtra("forderID", "1000000000007");
			break;
		case "ReturnDetailFreshActivity":
			i.putExtra("forderID", "2000000000003");
			break;
		case "ReturnWebviewActivity":
			i.putExtra("order_id", "1000000000006");
			break;
		case "ReturnWebviewFreshActivity":
			i.putExtra("forderID", "2000000000002");
			i.putExtra("order_id", "2000000000002");
			i.putExtra("product_no", "F001");
			i.putExtra("count", "1");
			break;
		case "ShareSelectActivity":
			i.putExtra("url", "http://127.0.0.1:1/share");
			i.putExtra("title", "分享");
			i.putExtra("subhead", "副标题");
			break;
		case "SignFreshActivity":
			i.putExtra("signtype", "0");
			break;
		case "SorderActivity":
			i.putExtra("forderID", "1000000000008");
			i.putExtra("state", "0");
			i.putExtra("payMoney", "19.50");
			break;
		case "SorderFreshStartActivity":
		case "SorderFreshAssembleActivity":
			i.putExtra("forderID", "2000000000001");
			i.putExtra("state", "0");
			i.putExtra("payMoney", "14.60");
			break;
		case "TYFreshAllActivity":
			i.putExtra("id1", "10");
			i.putExtra("id2", "-1");
			break;
		case "WareinfoActivity":
		case "WareinfoFreshActivity": {
			Bundle b = new Bundle();
			b.putString("wareID", cls.getSimpleName().equals("WareinfoActivity") ? "P1001" : "F001");
			i.putExtras(b);
			break;
		}
		case "WXPayEntryActivity":
			i.putExtra("money", "19.50");
			i.putExtra("order_id", "1000000000008");
			i.putExtra("fromactivity", "orderactivity");
			break;
		default:
		}
		return i;
	}

	private void login() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("data_file", Context.MODE_PRIVATE).edit()
				.putString("phoneNo", "13800000000").putString("passWord", "e10adc3949ba59abbe56e057f20f883e")
				.commit();
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {
			public void LoginSuccess() {
			}

			public void LoginFail() {
			}

			public void LoginNoNetWork() {
			}
		});
		Host.idleUntil(() -> !DemoApplication.getInstance().getTuuuu_session_id().isEmpty());
	}

	private static String frame(Throwable t) {
		Throwable root = t;
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		StringBuilder sb = new StringBuilder(root.toString());
		for (StackTraceElement e : root.getStackTrace()) {
			String c = e.getClassName();
			if (c.startsWith(PKG) || c.startsWith("com.amap.map2d.demo") || c.startsWith("com.handmark")
					|| c.startsWith("server.")) {
				sb.append(" @ ").append(e);
				break;
			}
		}
		return sb.toString();
	}

	private static int layoutOf(Class<?> cls) throws Exception {
		for (Class<?> k = cls; k != null && k.getName().startsWith("com."); k = k.getSuperclass()) {
			Path p = Paths.get("src/main/java/" + k.getName().replace('.', '/') + ".java");
			if (!Files.exists(p)) {
				continue;
			}
			Matcher m = Pattern.compile("setContentView\\(\\s*R\\.layout\\.(\\w+)").matcher(
					new String(Files.readAllBytes(p), "UTF-8"));
			if (m.find()) {
				return RuntimeEnvironment.getApplication().getResources().getIdentifier(m.group(1), "layout", PKG);
			}
		}
		return 0;
	}

	private static String missingIds(Activity a, int layout) throws Exception {
		if (layout == 0) {
			return "no layout found";
		}
		String lname = a.getResources().getResourceEntryName(layout);
		String xml = new String(Files.readAllBytes(Paths.get("src/main/res/layout/" + lname + ".xml")), "UTF-8");
		Matcher m = Pattern.compile("android:id=\"@\\+id/(\\w+)\"").matcher(xml);
		List<String> missing = new ArrayList<String>();
		int all = 0;
		View root = a.getWindow().getDecorView();
		while (m.find()) {
			all++;
			int id = a.getResources().getIdentifier(m.group(1), "id", PKG);
			if (root.findViewById(id) == null) {
				missing.add(m.group(1));
			}
		}
		return lname + " ids " + (all - missing.size()) + "/" + all + (missing.isEmpty() ? "" : " missing " + missing);
	}

	private static String lists(View v) {
		String r = "";
		if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
			r += " list" + ((ViewGroup) v).getChildCount() + "/" + ((android.widget.AdapterView<?>) v).getAdapter().getCount();
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				r += lists(((ViewGroup) v).getChildAt(k));
			}
		}
		return r;
	}

	@Test
	public void opens() throws Exception {
		String result;
		boolean tab = name.startsWith("tab:") || TABS.contains(name.replaceAll("#.*", ""));
		String cn = name.startsWith("tab:") ? name.substring(4) : name;
		String variant = "";
		if (cn.contains("#")) {
			variant = cn.substring(cn.indexOf('#') + 1);
			cn = cn.substring(0, cn.indexOf('#'));
		}
		Class<?> cls = Class.forName(cn);
		DemoApplication app = DemoApplication.getInstance();
		boolean noLogin = variant.contains("!nologin");
		boolean noStore = variant.contains("!nostore");
		variant = variant.replaceAll("!\\w+,?", "").replaceAll(",$", "");
		try {
			if (!noStore) {
			app.setTuuyuu_cvs_no("S001");
			app.setTuuyuu_cvs_name("和平北大街店");
			app.setTuuyuu_tel("024-23456701");
			app.setTuuyuu_cvs_no_lat("41.796");
			app.setTuuyuu_cvs_no_lon("123.401");
			app.setTuuyuu_service_distance("3");
			app.setInitial_price("20");
			app.setIsOpen("1");
			RuntimeEnvironment.getApplication().getSharedPreferences("data_file", Context.MODE_PRIVATE).edit()
					.putString("latitude", "41.796").putString("longitude", "123.401").commit();
			ArrayList<CartWareItem> cart = new ArrayList<CartWareItem>();
			cart.add(ware("P1001", "可口可乐", "3.0", "2"));
			app.setCartWareList(cart);
			}
			if (!noLogin && !NO_LOGIN.contains(cls.getSimpleName())) {
				login();
			}
			Activity a;
			if (tab) {
				HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
				idle(10);
				TabHost tabs = home.getTabHost();
				tabs.setCurrentTab(TABS.indexOf(name.replaceAll("#.*", "")));
				idle(10);
				a = home.getCurrentActivity();
				if (a == null || a.getClass() != cls) {
					throw new AssertionError("tab shows " + a);
				}
			} else {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> ac = (Class<? extends Activity>) cls;
				Intent in = intentFor(RuntimeEnvironment.getApplication(), cls);
				for (String kv : variant.isEmpty() ? new String[0] : variant.split(",")) {
					if (kv.startsWith("-")) {
						in.removeExtra(kv.substring(1));
					} else {
						in.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
					}
				}
				a = Robolectric.buildActivity(ac, in).setup().get();
				idle(20);
			}
			String extra = "";
			if (a.isFinishing()) {
				extra += " FINISHING";
			}
			Intent next = shadowOf(a).peekNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				extra += " started " + next.getComponent().getShortClassName();
			}
			String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
			if (toast != null) {
				extra += " toast=" + toast;
			}
			for (org.robolectric.shadows.ShadowLog.LogItem li : org.robolectric.shadows.ShadowLog.getLogs()) {
				if (li.msg != null && li.msg.contains("Unexpected response code")) {
					extra += " [" + li.msg + "]";
				}
			}
			extra += lists(a.getWindow().getDecorView());
			View content = a.findViewById(android.R.id.content);
			if (content == null || ((ViewGroup) content).getChildCount() == 0) {
				extra += " EMPTY CONTENT";
			}
			result = "OK   " + cls.getSimpleName() + (variant.isEmpty() ? "" : "#" + variant) + (noLogin ? " nologin" : "") + (noStore ? " nostore" : "") + (tab ? "(tab)" : "") + " [" + missingIds(a, layoutOf(cls)) + "]" + extra;
		} catch (Throwable t) {
			result = "FAIL " + cls.getSimpleName() + (variant.isEmpty() ? "" : "#" + variant) + (noLogin ? " nologin" : "") + (noStore ? " nostore" : "") + (tab ? "(tab)" : "") + ": " + frame(t);
		}
		try (FileWriter w = new FileWriter("/tmp/v_results.txt", true)) {
			w.write(result + "\n");
		}
		if (result.startsWith("FAIL")) {
			throw new AssertionError(result);
		}
	}
}
