/*
 * Renders the classification screen's product list. Row 0 is an advertising banner, rows with an
 * empty id are blank fillers, and every other row is a product card built from one map in the
 * shared list. Each card shows promotion tags, prices, sold-out state, a nested card for each
 * linked offer in promo_product, and cart controls. Every tap first changes the cart held by
 * DemoApplication (addCartCount, disCartCount or the cart list directly), then redraws the row
 * with setWareCell, then tells the host activity through wareBuy and freshCartCount. setBarWidth
 * and setAdvertUrl feed the banner, so they should be called before row 0 is drawn.
 */
package com.dorlalor.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.dorlalor.business.R;
import com.dorlalor.business.activitys.ClassificationActivity;
import com.dorlalor.business.activitys.WareinfoActivity;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SimpleAdapter only for its row count and list bookkeeping; getView is fully overridden
 * and never calls super, so the from/to mapping passed to the constructor binds nothing here.
 */
public class BusinessAdapter extends SimpleAdapter {
	/**
	 * The same list the superclass counts rows from, so positions passed to getView index straight
	 * into it; values are read by key and mostly compared with equals against string literals.
	 */
	ArrayList<Map<String, Object>> mdata;
	/**
	 * Held as the concrete activity because the click handlers call its wareBuy and
	 * freshCartCount.
	 */
	ClassificationActivity mContext;
	/**
	 * Volley queue handed to every loadBitmaps call, for banner, product and linked-offer images
	 * alike.
	 */
	RequestQueue mQueue;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	int mstatusHeight;

	/**
	 * Banner width in pixels; it stays 0 until setBarWidth runs, which gives the banner zero
	 * height.
	 */
	private int barwidth;

	public BusinessAdapter(ClassificationActivity classificationActivity,
			ArrayList<Map<String, Object>> temp, int layout, String[] menuitem,
			int[] title, RequestQueue mQueue) {
		super(classificationActivity, temp, layout, menuitem, title);
		this.mContext = classificationActivity;
		this.mQueue = mQueue;
		this.mdata = temp;
		sharedPreferences = classificationActivity.getSharedPreferences(
				"data_file", Context.MODE_APPEND);
		editor = classificationActivity.getSharedPreferences("data_file",
				Context.MODE_APPEND).edit();
	}

	public void setStatusHeight(int mstatusHeight) {
		this.mstatusHeight = mstatusHeight;
	}

	public void setCount() {
	}

	/**
	 * Banner image address; null, or a value of five characters or fewer, falls back to the
	 * default banner path.
	 */
	private String adverturl;

	/**
	 * Inflates a new row view on every call and ignores convertView, so each row's ViewHolder
	 * cache starts empty and every listener captures this row's position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// Position 0 is always the banner, and its map entry is never read.
		if (position == 0) {
			view = LayoutInflater.from(mContext).inflate(R.layout.layout_classification_show_ad_item,
					null);
			ImageView bar = (ImageView) view.findViewById(R.id.adimg);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bar
					.getLayoutParams();
			// Ad banner keeps a 500:148 aspect ratio
			params.height = barwidth * 148 / 500;
			bar.setLayoutParams(params);
			// Both the null case and a short string load the same path under the image_base string
			// resource.
			if (adverturl != null) {
				if (adverturl.length() > 5) {
					DemoApplication.getInstance().loadBitmaps(bar,
							adverturl, mQueue);
				} else {
					DemoApplication.getInstance().loadBitmaps(bar,
							bar.getContext().getString(R.string.image_base) + "/bar/bar_money.png", mQueue);
				}
			} else {
				DemoApplication.getInstance().loadBitmaps(bar,
						bar.getContext().getString(R.string.image_base) + "/bar/bar_money.png", mQueue);
			}
		} else {
			// An empty id marks a filler row, which gets only the blank layout and no listeners.
			if (mdata.get(position).get("id").equals("")) {
				view = LayoutInflater.from(mContext).inflate(R.layout.layout_null_item,
						null);
			} else {
				// Kind code 11 picks a separate card layout; both layouts must contain every id
				// looked up below, or the later casts and calls fail on null.
				if (!mdata.get(position).get("l_kind_code").equals("11")){
				
				view = LayoutInflater.from(mContext).inflate(R.layout.layout_classification_productlist_small_item,
						null);
				}else{
					view = LayoutInflater.from(mContext).inflate(R.layout.layout_classification_productlist_small_xiangyan_item,
							null);
				}
				DemoApplication.getInstance().getCartWareList();
				LinearLayout cuxiaolayout = (LinearLayout) ViewHolder.getView(
						view, R.id.cuxiaolayout);

				// promotion_name must hold a JSONArray; the cast throws ClassCastException for any
				// other type.
				JSONArray po_array = (JSONArray) mdata.get(position)
						.get("promotion_name");

				cuxiaolayout.removeAllViews();

				for (int p = 0; p < po_array.length(); p++) {
					try {
						JSONObject data_pro = (JSONObject) po_array.get(p);
						LayoutInflater inflater = LayoutInflater
								.from(mContext);
						View view2 = inflater.inflate(
								R.layout.activity_good_cuxiao_item,
								null);
						TextView cuxiao_title = (TextView) view2
								.findViewById(R.id.cuxiao_title);
						cuxiao_title.setText(data_pro.optString("tag"));
						// Each known tag text gets a fixed background colour, several tags share a
						// colour, and unknown tags keep the layout default. These checks use
						// getString, so a tag object without a tag key throws here and the catch
						// skips that tag, never adding its view.
						if (data_pro.getString("tag").equals("满减")) {
							cuxiao_title.setBackgroundColor(Color.rgb(244, 126,
									155));
						}
						if (data_pro.getString("tag").equals("满送")) {
							cuxiao_title.setBackgroundColor(Color.rgb(119, 200,
									235));
						}
						if (data_pro.getString("tag").equals("特价")) {
							cuxiao_title.setBackgroundColor(Color.rgb(252, 177,
									86));
						}
						if (data_pro.getString("tag").equals("秒杀")) {
							cuxiao_title.setBackgroundColor(Color.rgb(253, 89,
									87));
						}
						if (data_pro.getString("tag").equals("买赠")) {
							cuxiao_title.setBackgroundColor(Color.rgb(245, 130,
									199));
						}
						if (data_pro.getString("tag").equals("半价")) {
							cuxiao_title.setBackgroundColor(Color.rgb(255, 135,
									101));
						}
						if (data_pro.getString("tag").equals("换购")) {
							cuxiao_title.setBackgroundColor(Color.rgb(82, 201,
									235));
						}
						if (data_pro.getString("tag").equals("新品")) {
							cuxiao_title.setBackgroundColor(Color.rgb(0, 215,
									147));
						}
						if (data_pro.getString("tag").equals("月首")) {
							cuxiao_title.setBackgroundColor(Color.rgb(244, 126,
									155));
						}
						if (data_pro.getString("tag").equals("新人")) {
							cuxiao_title.setBackgroundColor(Color.rgb(0, 215,
									147));
						}
						if (data_pro.getString("tag").equals("折扣")) {
							cuxiao_title.setBackgroundColor(Color.rgb(255, 135,
									101));
						}
						cuxiaolayout.addView(view2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				ImageView sold_out = (ImageView) ViewHolder.getView(view,
						R.id.sold_out);

				// Only a stock_qty of "0" counts as sold out; the same test later dims the add
				// button and blocks both purchase paths.
				if (mdata.get(position).get("stock_qty").equals("0")) {
					sold_out.setVisibility(View.VISIBLE);
				} else {
					sold_out.setVisibility(View.GONE);
				}

				TextView warename = (TextView) view
						.findViewById(R.id.goodsname);
				warename.setText(mdata.get(position).get("name").toString());
				TextView capacity = (TextView) view
						.findViewById(R.id.capacity_description);
				capacity.setText(mdata.get(position).get("capacity_description")
						.toString());

				final TextView warePrice = (TextView) ViewHolder.getView(view,
						R.id.goodsvalue);
				TextView oldPrice = (TextView) ViewHolder.getView(view,
						R.id.goodsvalue_old);
				// ORs in the strike-through flag so the paint's other flags are kept.
				oldPrice.getPaint().setFlags(
						oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

				// Uses Object.equals, so the old price is hidden only when both values are equal
				// objects; if they were the strings "12.5" and "12.50", both prices would show.
				if (mdata.get(position).get("price")
						.equals(mdata.get(position).get("priceold"))) {
					oldPrice.setVisibility(View.GONE);
					warePrice.setText(NumberUtils.format(mdata
							.get(position).get("price")));
				} else {
					oldPrice.setVisibility(View.VISIBLE);
					oldPrice.setText("¥"
							+ NumberUtils.format(mdata.get(
									position).get("priceold")));
					warePrice.setText(NumberUtils.format(mdata
							.get(position).get("price")));
				}
				RelativeLayout rl = (RelativeLayout) ViewHolder.getView(view,
						R.id.activity_cart_ware_item);
				// Tapping the card body opens the detail screen with this row's id and
				// isagainorder fixed at "0".
				rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view1) {
						Intent intent = new Intent();
						intent.setClass(mContext, WareinfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("wareID", mdata.get(position)
								.get("id").toString());
						bundle.putString("isagainorder", "0");
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
				final TextView cartcount = (TextView) ViewHolder.getView(view, R.id.classification_cart_count);
				final ImageView addcartimg = (ImageView) ViewHolder.getView(view, R.id.addcartimg);
				final  ImageView discartimg = (ImageView) ViewHolder.getView(view, R.id.discartimg);
				// setWareCell draws the counter and both buttons from the application's cart state
				// for this id, so a redrawn row reflects earlier additions.
				DemoApplication.getInstance().setWareCell(cartcount, addcartimg, discartimg, mdata.get(position)
						.get("id").toString());
				
				discartimg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The cart count drops first so that setWareCell redraws from the new
						// value; the row id then goes to updateSonWareFromFarWare and to the
						// activity's static instance via updateView_huangou, and the header total
						// is refreshed last.
						DemoApplication.getInstance().disCartCount(
								mdata.get(position).get("id").toString());
						DemoApplication.getInstance().setWareCell(cartcount,addcartimg,discartimg,
								mdata.get(position).get("id").toString());
						DemoApplication.getInstance().updateSonWareFromFarWare(
								mdata.get(position).get("id").toString());
						
						ClassificationActivity.instance
								.updateView_huangou(mdata.get(position)
										.get("id").toString());
						mContext.freshCartCount();
					}
				});
				// Only "0" and "1" change the alpha; any other stock value leaves the inflated
				// default.
				if (mdata.get(position).get("stock_qty").equals("0")) {
					addcartimg.setAlpha(0.5f);
				} else if (mdata.get(position).get("stock_qty").equals("1")) {
					addcartimg.setAlpha(1);
				}
				addcartimg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view1) {
						// The checks run in order, so an item both off sale and sold out shows
						// only the off-sale message.
						if (!mdata.get(position).get("on_sale").equals("1")) {
							Toast.makeText(mContext, "该商品售卖时间有限，暂时无法购买",
									1000).show();
						} else if (mdata.get(position).get("stock_qty")
								.equals("0")) {
							Toast.makeText(mContext, "该商品已售罄", 1000)
									.show();
						} else {
							// A main item uses its id as both ware id and cart key, with an empty
							// parent id marking it as not tied to another product.
							CartWareItem cartWareItem = new CartWareItem();
							cartWareItem.setWareID(mdata.get(position)
									.get("id").toString());
							cartWareItem.setWareID_second(mdata.get(position)
									.get("id").toString());
							cartWareItem.setWareName(mdata.get(position)
									.get("name").toString());
							
							cartWareItem.setMobileSellPrice(mdata.get(position)
									.get("price").toString());
							cartWareItem.setWarePrice(mdata.get(position)
									.get("priceold").toString());
							cartWareItem.setCapacity_description(mdata.get(position)
									.get("capacity_description").toString());
							cartWareItem.setWareCount("1");
							cartWareItem.setWareID_fa("");
							DemoApplication.getInstance().addCartCount(cartWareItem,
									mdata.get(position).get("id").toString());
							
							DemoApplication.getInstance().setWareCell(cartcount,addcartimg,discartimg,
									mdata.get(position).get("id").toString());
							
							// The activity receives the id and the tapped button, then refreshes
							// its cart total once the application cart has already changed.
							mContext.wareBuy(mdata
									.get(position).get("id").toString(),
									addcartimg);

							mContext.freshCartCount();
						}
					}
				});

				LinearLayout layout_gift = (LinearLayout) ViewHolder.getView(
						view, R.id.layout_gift);

				// promo_product must also be a JSONArray; each entry becomes a nested card inside
				// layout_gift, which is cleared first.
				JSONArray promo_product = (JSONArray) mdata.get(position)
						.get("promo_product");

				layout_gift.removeAllViews();

				for (int p = 0; p < promo_product.length(); p++) {
					try {
						JSONObject data_pro = (JSONObject) promo_product
								.get(p);
						LayoutInflater inflater = LayoutInflater
								.from(mContext);
						View view2 = inflater
								.inflate(
										R.layout.layout_classification_gift_productlist_small_item,
										null);

						TextView tv_zengpin = (TextView) view2
								.findViewById(R.id.tv_zengpin);
						// Type 4 shows a buy/give label: with buy_count and give_count both "1"
						// the short tag is used; otherwise the counts are spliced in, so buy_count
						// 3 and give_count 1 give "买3赠1".
						if (data_pro.optString("type").equals("4")) {
							tv_zengpin.setVisibility(View.VISIBLE);
							if (data_pro.optString("buy_count").equals("1")
									&& data_pro.optString("give_count")
											.equals("1")) {
								tv_zengpin.setText("买赠");
							} else {
								tv_zengpin
										.setText("买"
												+ data_pro
														.optString("buy_count")
												+ "赠"
												+ data_pro
														.optString("give_count"));
							}
						} else {
							tv_zengpin.setVisibility(View.GONE);
						}
						TextView tv_zhekou = (TextView) view2
								.findViewById(R.id.tv_zhekou);

						// Type 5 places sa_ratio between a fixed prefix and suffix, so a ratio of
						// "8" gives "第二件8折".
						if (data_pro.optString("type").equals("5")) {
							tv_zhekou.setVisibility(View.VISIBLE);
							tv_zhekou.setText("第二件"
									+ data_pro.optString("sa_ratio") + "折");
						} else {
							tv_zhekou.setVisibility(View.GONE);
						}

						TextView goodsname = (TextView) view2
								.findViewById(R.id.goodsname);
						goodsname
								.setText(data_pro.optString("description"));

						TextView capacity_description = (TextView) view2
								.findViewById(R.id.capacity_description);
						capacity_description
								.setText(data_pro.optString("cap_description"));

						TextView goodsvalue = (TextView) view2
								.findViewById(R.id.goodsvalue);
						goodsvalue
								.setText(data_pro.optString("dis_price"));

						final TextView goodsvalue_old = (TextView) view2
								.findViewById(R.id.goodsvalue_old);
						goodsvalue_old.setText("¥"
								+ NumberUtils.format(data_pro
										.optString("sa_price")));
						goodsvalue_old.getPaint().setFlags(
								goodsvalue_old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

						// The struck-through sa_price shows only when it differs from dis_price as
						// text.
						if (data_pro.optString("dis_price").equals(
								data_pro.optString("sa_price"))) {
							goodsvalue_old.setVisibility(View.GONE);
						} else {
							goodsvalue_old.setVisibility(View.VISIBLE);
						}

						ImageView gift_img = (ImageView) view2
								.findViewById(R.id.gift_img);

						DemoApplication.getInstance().loadBitmaps(gift_img,
								data_pro.optString("product_url"), mQueue);

						final ImageView addcartimg_huangou = (ImageView) view2
								.findViewById(R.id.addcartimg);
						
						final TextView huangou_cart_count = (TextView) view2.findViewById(R.id.huangou_cart_count);
						final ImageView discartimg_huangou = (ImageView) view2.findViewById(R.id.discartimg);
						
						// Linked products use product_no plus "_" as their cart key, so the same
						// product bought as a main item keeps a separate cart entry.
						DemoApplication.getInstance().setWareCell(huangou_cart_count,addcartimg_huangou,discartimg_huangou,((String) data_pro.optString("product_no").toString() + "_"));
						
						discartimg_huangou.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								DemoApplication.getInstance().disCartCount(data_pro.optString("product_no").toString()+"_");
								DemoApplication.getInstance().setWareCell(huangou_cart_count,addcartimg_huangou,discartimg_huangou,(String) data_pro.optString("product_no").toString()+"_");
								mContext.freshCartCount();
							}
						});
						// Alias of the main row's counter, so the linked add button compares
						// against the main item's current quantity.
						final TextView cartcount1 = cartcount;
						addcartimg_huangou
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The discounted second item may not outnumber the main item
										if (Integer.valueOf(cartcount1.getText().toString())<=Integer.valueOf(huangou_cart_count.getText().toString())){
											Toast.makeText(mContext, "第二件折扣商品不能超过主商品，您需要再订购主商品",1000).show();
										}else{
										CartWareItem cartWareItem = new CartWareItem();
										cartWareItem.setWareID(data_pro
												.optString("product_no")
												.toString());
										cartWareItem.setWareID_second(data_pro
												.optString("product_no")
												.toString() + "_");
										cartWareItem.setWareName(data_pro
												.optString("description")
												.toString());
										
										cartWareItem.setMobileSellPrice(data_pro
												.optString("dis_price")
												.toString());
										cartWareItem.setWarePrice(data_pro
												.optString("sa_price")
												.toString());
										cartWareItem.setCapacity_description(data_pro
												.optString("cap_description")
												.toString());
										cartWareItem.setWareCount("1");
										// The parent id ties this linked cart entry to the main
										// product of this row.
										cartWareItem.setWareID_fa(mdata
												.get(position).get("id")
												.toString());
										DemoApplication.getInstance().addCartCount(cartWareItem,(String) data_pro.optString("product_no").toString()+"_");
										
										DemoApplication.getInstance().setWareCell(huangou_cart_count,addcartimg_huangou,discartimg_huangou,(String) data_pro.optString("product_no").toString()+"_");
										mContext.wareBuy(data_pro
												.optString("product_no")
												+ "_", addcartimg_huangou);
										mContext.freshCartCount();
									}}
								});

						// Type 4 entries get no add, remove or counter controls; other types only
						// force the add button visible, leaving the counter and remove button as
						// setWareCell set them.
						if (data_pro.optString("type").equals("4")) {
							addcartimg_huangou.setVisibility(View.GONE);
							huangou_cart_count.setVisibility(View.GONE);
							discartimg_huangou.setVisibility(View.GONE);
						} else {
							addcartimg_huangou.setVisibility(View.VISIBLE);
						}

						// Only an isOpen of "0" hides the controls; "1" and any other value leave
						// them as set above.
						if (!DemoApplication.getInstance().getIsOpen()
								.equals("1")) {
							if (DemoApplication.getInstance().getIsOpen()
									.equals("0")) {
								addcartimg_huangou.setVisibility(View.GONE);
								discartimg_huangou.setVisibility(View.GONE);
								huangou_cart_count.setVisibility(View.GONE);
							}
						}
						layout_gift.addView(view2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				TextView boxbuy = (TextView) ViewHolder.getView(view,
						R.id.boxbuy);
				// A box_unit of "0" hides whole-box buying; any other value shows the button and
				// is later parsed as the number of units to add.
				if (mdata.get(position).get("box_unit").equals("0")) {
					boxbuy.setVisibility(View.GONE);
				} else {
					boxbuy.setVisibility(View.VISIBLE);
				}
				boxbuy.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!mdata.get(position).get("on_sale").equals("1")) {
							Toast.makeText(mContext, "该商品售卖时间有限，暂时无法购买",
									1000).show();
						} else if (mdata.get(position).get("stock_qty")
								.equals("0")) {
							Toast.makeText(mContext, "该商品已售罄", 1000)
									.show();
						} else {
							// Parsed from the value's string form; non-numeric text throws
							// NumberFormatException before anything is added.
							int box_unit_count = Integer
									.valueOf(mdata.get(position).get(
											"box_unit")
											+ "");

							// Adds one whole box, one unit at a time
							for (int k = 0; k < box_unit_count; k++) {
								CartWareItem cartWareItem = new CartWareItem();
								cartWareItem.setWareID(mdata.get(position)
										.get("id").toString());
								cartWareItem.setWareID_second(mdata
										.get(position).get("id").toString());
								cartWareItem.setWareName(mdata
										.get(position).get("name")
										.toString());
								
								cartWareItem.setMobileSellPrice(mdata
										.get(position).get("price")
										.toString());
								cartWareItem.setWarePrice(mdata
										.get(position).get("priceold")
										.toString());
								cartWareItem.setCapacity_description(mdata.get(position)
										.get("capacity_description").toString());
								cartWareItem.setWareCount("1");
								cartWareItem.setWareID_fa("");

								// Unlike the single add button, this path skips addCartCount and
								// edits the visible counter and cart list directly. Each pass adds
								// one to the shown count, or starts it at 1 and reveals the remove
								// button when the counter was hidden, so box_unit 6 with a shown
								// count of 2 ends at 8.
								if (cartcount.getVisibility() == View.VISIBLE) {
									cartWareItem.setWareCount((Integer.valueOf(cartcount.getText().toString())+1)+"");
								cartcount.setText((Integer.valueOf(cartcount.getText().toString())+1)+"");
								} else {
								cartWareItem.setWareCount("1");
								cartcount.setVisibility(View.VISIBLE);
								cartcount.setText("1");
								discartimg.setVisibility(View.VISIBLE);
								}
								ArrayList<CartWareItem> clist = DemoApplication.getInstance().getCartWareList();
								Boolean iscontain=false;
								// Every entry whose cart key equals this row's id gets the new
								// total. The item is appended only when no entry matched.
								for (int i=0;i<clist.size();i++){
									// A match needs the stored id to equal a String key, since
									// getWareID_second's equals is given the raw map value.
									if (clist.get(i).getWareID_second().equals(mdata.get(position).get("id"))){
										iscontain=true;
										clist.get(i).setWareCount(cartWareItem.getWareCount());
									}
								}
								if (!iscontain){
									clist.add(cartWareItem);
								}	
								// The list is written back to the application on every pass, and
								// wareBuy and freshCartCount run once per unit, six times for a
								// box of six.
								DemoApplication.getInstance().setCartWareList(clist);
								System.out.println("shop clist:" + DemoApplication.getInstance().getCartWareList().toString()); 

								mContext.wareBuy(mdata.get(position).get("id")
										.toString(), addcartimg);

								mContext.freshCartCount();
							}
						}
					}
				});

				ImageView img = (ImageView) ViewHolder.getView(view,
						R.id.cartitemimg);
				// Loads the product thumbnail from the row's img address through the shared queue.
				DemoApplication.getInstance().loadBitmaps(img,
						mdata.get(position).get("img").toString(),
						mQueue);

				// As with linked offers, only "0" hides the main row's cart controls and box
				// button.
				if (!DemoApplication.getInstance().getIsOpen().equals("1")) {
					if (DemoApplication.getInstance().getIsOpen()
							.equals("0")) {
						addcartimg.setVisibility(View.GONE);
						discartimg.setVisibility(View.GONE);
						cartcount.setVisibility(View.GONE);
						boxbuy.setVisibility(View.GONE);
					}
				}

			}
		}

		return view;
	}

	/**
	 * Caches child views by id in a SparseArray stored as the view's tag, so repeated lookups on
	 * one row skip findViewById. The tag must be unset or such an array, and the caller's expected
	 * type must match the found view, or the casts throw ClassCastException. An id that is not
	 * found caches null and is searched again on the next call.
	 */
	public static class ViewHolder {

		@SuppressWarnings("unchecked")
		public static <T extends View> T getView(View convertView, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) convertView
					.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				convertView.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = convertView.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}

	/**
	 * Only the banner height uses this value, so it must be set before row 0 is drawn.
	 */
	public void setBarWidth(int i) {
		this.barwidth = i;

	}

	private String barstyle;

	public void setBarStyle(String type) {
		this.barstyle = type;
	}

	private String barstyle_item;

	public void setBarStyleItem(String type) {
		this.barstyle_item = type;
	}

	private Boolean isfreshImg = true;

	/**
	 * Takes effect the next time row 0 is drawn.
	 */
	public void setAdvertUrl(String url) {
		this.adverturl = url;
	}

	private View.OnClickListener clickEvent = new View.OnClickListener() {
		TextView nameView;
		TextView wareIdView;
		TextView wareSpec;
		TextView valueView;

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_addcart:
			case R.id.tv_addfav:
				LinearLayout layout1 = (LinearLayout) view.getParent();
				RelativeLayout layout2 = (RelativeLayout) layout1.getParent();
				LinearLayout layout3 = (LinearLayout) layout2.getParent();
				nameView = (TextView) layout2.findViewById(R.id.goodsname);
				wareIdView = (TextView) layout3.findViewById(R.id.ware_id);
				wareSpec = (TextView) layout2.findViewById(R.id.goodssize);
				valueView = (TextView) layout2.findViewById(R.id.goodsvalue);
				wareSpec.getText().toString();
				break;
			}			
		}
	};	
}
