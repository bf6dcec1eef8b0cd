/*
 * The entered code goes to getWareinfo, whose answer fills the product panel and sets product and
 * productNo together. addToCart then edits the cart list that DemoApplication shares with the
 * other screens. freshCartCount recounts that list after each add and on every onResume, so a
 * count changed elsewhere shows on return. Checkout opens only while that shared list has at least
 * one line.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码购 (buy in the store): the product's bar code (its product_no) is entered, looked up with
 * /productinfo in the current store and added to the local cart; "去结算" opens the cart with
 * from = "scanbuy" (no minimum order).
 */
public class ScanBuyActivity extends BaseFragmentActivity {
	private ImageView iv_back;
	private EditText wareCode;
	private TextView checkBtn;
	private LinearLayout commoditylayout;
	private TextView wareName;
	private TextView warePrice;
	private TextView capacity_description;
	private TextView addcart;
	private TextView count;
	private TextView gosettlement;
	/** The product last found, and its code. */
	private JSONObject product;
	/**
	 * Set only together with product, from the code that was searched, so a later edit of the
	 * input box does not change which product gets added.
	 */
	private String productNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanbuy);
		// This is the no-argument BaseFragmentActivity hook, not the view lookup, and it must run
		// after setContentView because it looks up ids in that layout.
		findViewById();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recounts each time the screen comes back, because other screens edit the same shared
		// cart list.
		freshCartCount();
	}

	@Override
	protected void findViewById() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wareCode = (EditText) findViewById(R.id.wareCode);
		checkBtn = (TextView) findViewById(R.id.checkBtn);
		checkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so a code of only spaces counts as empty and sends no
				// request.
				if (wareCode.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入商品条形码", Toast.LENGTH_SHORT).show();
				} else {
					getWareinfo(wareCode.getText().toString().trim());
				}
			}
		});
		commoditylayout = (LinearLayout) findViewById(R.id.commoditylayout);
		wareName = (TextView) findViewById(R.id.wareName);
		warePrice = (TextView) findViewById(R.id.warePrice);
		capacity_description = (TextView) findViewById(R.id.capacity_description);
		addcart = (TextView) findViewById(R.id.addcart);
		addcart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToCart();
			}
		});
		count = (TextView) findViewById(R.id.count);
		gosettlement = (TextView) findViewById(R.id.gosettlement);
		gosettlement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DemoApplication.getInstance().getCartWareList().size() > 0) {
					Intent intent = new Intent(getApplicationContext(), CartNewActivity.class);
					intent.putExtra("from", "scanbuy");
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "购物车还是空的", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Looks the code up in the current store. An answer without a name means no such product.
	 */
	private void getWareinfo(final String code) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_no", code);
			jsonObject.put("cvs_no", DemoApplication.getInstance().getTuuyuu_cvs_no());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Shown before the request is queued; both listeners hide it, so it closes on an answer
		// and on a network error alike.
		showCustomProgrssDialog();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
				getResources().getString(R.string.address_base) + "/productinfo", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideCustomProgressDialog();
						System.out.println("tuuyuu scanbuy productinfo:" + response.toString());
						// optString gives "" for a missing description, so any answer without one,
						// including an error body, counts as not found; product is cleared so a
						// stale earlier result cannot be added.
						if (response.optString("description").equals("")) {
							product = null;
							commoditylayout.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "没有找到该商品", Toast.LENGTH_SHORT).show();
						} else {
							product = response;
							productNo = code;
							wareName.setText(response.optString("description"));
							warePrice.setText("¥" + NumberUtils.format(response.optString("dis_price"), 2));
							capacity_description.setText(response.optString("capacity_description"));
							commoditylayout.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideCustomProgressDialog();
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				// The session id is read when Volley asks for the headers, so it is the one
				// current at sending time.
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}

	/**
	 * Adds one of the found product to the cart, as the product page does: one main row per
	 * product (wareID = wareID_second = code), whose count goes up by one.
	 */
	private void addToCart() {
		// Nothing found yet, or the last lookup found nothing.
		if (product == null) {
			return;
		}
		// on_sale must be exactly "1", so a missing field blocks the add; stock_qty blocks only
		// when exactly "0", so a missing one ("") lets the add through.
		if (!product.optString("on_sale").equals("1")) {
			Toast.makeText(getApplicationContext(), "该商品售卖时间有限，暂时无法购买", Toast.LENGTH_SHORT).show();
		} else if (product.optString("stock_qty").equals("0")) {
			Toast.makeText(getApplicationContext(), "该商品已售罄", Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<CartWareItem> clist = DemoApplication.getInstance().getCartWareList();
			Boolean iscontain = false;
			for (int i = 0; i < clist.size(); i++) {
				// Both ids must equal the code, so a second-item add-on line (WareID_second is
				// product_no+"_") never matches; the loop does not stop at the first match.
				// Integer.valueOf throws on a count that is not a number.
				if (clist.get(i).getWareID().equals(productNo) && clist.get(i).getWareID_second().equals(productNo)) {
					iscontain = true;
					// A count of "2" becomes "3".
					clist.get(i).setWareCount(String.valueOf(Integer.valueOf(clist.get(i).getWareCount()) + 1));
				}
			}
			if (!iscontain) {
				CartWareItem cartWareItem = new CartWareItem();
				cartWareItem.setWareID(productNo);
				cartWareItem.setWareID_second(productNo);
				// An empty parent marks a main line, which isWarefarEachWareson lets grow without
				// limit.
				cartWareItem.setWareID_fa("");
				cartWareItem.setWareName(product.optString("description"));
				cartWareItem.setMobileSellPrice(product.optString("dis_price"));
				cartWareItem.setWarePrice(product.optString("dis_price"));
				cartWareItem.setCapacity_description(product.optString("capacity_description"));
				cartWareItem.setWareCount("1");
				clist.add(cartWareItem);
			}
			// Hands back the same list it got, so the edits above are already in place and this
			// keeps the same object.
			DemoApplication.getInstance().setCartWareList(clist);
			Toast.makeText(getApplicationContext(), "已加入购物车", Toast.LENGTH_SHORT).show();
			freshCartCount();
		}
	}

	/**
	 * Shows how many pieces the cart holds.
	 */
	private void freshCartCount() {
		int sum = 0;
		ArrayList<CartWareItem> clist = DemoApplication.getInstance().getCartWareList();
		for (int i = 0; i < clist.size(); i++) {
			// Lines with counts "2" and "1" give "购物车共3件"; an empty cart gives 0.
			sum += Integer.valueOf(clist.get(i).getWareCount());
		}
		count.setText("购物车共" + sum + "件");
	}
}
