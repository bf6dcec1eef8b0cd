/*
 * Turns each row of a list of search results (maps keyed by strings such as "id", "price" and
 * "stock_qty") into a product row for SearchActivity. Each getView call inflates a new row and
 * fills in promotion tags, prices, stock state, gift or discount sub-rows and images. It also
 * wires click handlers. Every cart handler follows the same order: change the shared cart held by
 * DemoApplication, then call setWareCell to redraw the count and buttons from that cart, then ask
 * the activity to refresh its cart total. ViewHolder caches child-view lookups in each row's tag.
 */
package com.dorlalor.business.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.dorlalor.business.R;
import com.dorlalor.business.activitys.SearchActivity;
import com.dorlalor.business.activitys.WareinfoActivity;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//搜索商品的适配器
public class SearchAdapter extends SimpleAdapter {

	/**
	 * Same list object given to super; click handlers read mdata.get(position) when clicked, not
	 * when bound, so changes to the list between binding and clicking change what a click acts on.
	 */
	ArrayList<Map<String, Object>> mdata;
	SearchActivity mContext;
	FinalBitmap mFinalBitmap;
	/**
	 * Passed to DemoApplication.loadBitmaps for both the main product image and each gift image.
	 */
	RequestQueue mQueue;

	/**
	 * Takes SearchActivity rather than a plain Context because handlers call its freshCartCount
	 * and wareBuy methods.
	 */
	public SearchAdapter(SearchActivity context,
			ArrayList<Map<String, Object>> data, int resource, String[] from,
			int[] to, RequestQueue Queue) {
		super(context, data, resource, from, to);
		mContext = context;
		mQueue = Queue;
		mdata = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// An empty-string "id" marks a placeholder row, which gets layout_null_item; any other id
		// builds a full product row, and a missing id (null) would throw here.
		if (!mdata.get(position).get("id").equals(""))// 根据id是否为空来判断显示空白项还是商品
		{
			// Both layouts must contain every id looked up below, since the lookups are used
			// without null checks.
			if (!mdata.get(position).get("l_kind_code").equals("11")) {// 判断是否是香烟
				view = LayoutInflater.from(mContext).inflate(
						R.layout.layout_classification_productlist_small_item,
						null);
			} else {
				view = LayoutInflater
						.from(mContext)
						.inflate(
								R.layout.layout_classification_productlist_small_xiangyan_item,
								null);
			}

			DemoApplication.getInstance().getCartWareList();
			RelativeLayout rl = ViewHolder.getView(view,
					R.id.activity_cart_ware_item);
			// Tapping anywhere on the row opens WareinfoActivity, passing the row's id as the
			// "wareID" extra.
			rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							WareinfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("wareID", mdata.get(position).get("id")
							.toString());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			LinearLayout cuxiaolayout = ViewHolder.getView(view,
					R.id.cuxiaolayout);// 促销标签的线性布局
			// Each row must carry a JSONArray under this key; another type fails the cast and null
			// fails at length().
			JSONArray po_array = (JSONArray) mdata.get(position).get(
					"promotion_name");
			// Clears the container so it holds only the tags added by the loop below.
			cuxiaolayout.removeAllViews();
			for (int p = 0; p < po_array.length(); p++) {
				JSONObject data_pro;
				try {
					data_pro = (JSONObject) po_array.get(p);
					LayoutInflater inflater = LayoutInflater.from(mContext);
					View view2 = inflater.inflate(
							R.layout.activity_good_cuxiao_item, null);
					TextView cuxiao_title = (TextView) view2
							.findViewById(R.id.cuxiao_title);
					// The text uses optString, which gives an empty string when "tag" is missing,
					// but the checks below use getString, which throws; the catch then skips
					// addView, so a tag without "tag" is never shown.
					cuxiao_title.setText(data_pro.optString("tag"));
					// Tags not matched by any branch keep the layout's default background; several
					// tags share a colour, for example 满减 and 月首.
					if (data_pro.getString("tag").equals("满减")) {
						cuxiao_title.setBackgroundColor(Color.rgb(244, 126,
								155));
					}
					if (data_pro.getString("tag").equals("满送")) {
						cuxiao_title.setBackgroundColor(Color.rgb(119, 200,
								235));
					}
					if (data_pro.getString("tag").equals("特价")) {
						cuxiao_title
								.setBackgroundColor(Color.rgb(252, 177, 86));
					}
					if (data_pro.getString("tag").equals("秒杀")) {
						cuxiao_title.setBackgroundColor(Color.rgb(253, 89, 87));
					}
					if (data_pro.getString("tag").equals("买赠")) {
						cuxiao_title
								.setBackgroundColor(Color.rgb(245, 130, 199));
					}
					if (data_pro.getString("tag").equals("半价")) {
						cuxiao_title
								.setBackgroundColor(Color.rgb(255, 135, 101));
					}
					if (data_pro.getString("tag").equals("换购")) {
						cuxiao_title.setBackgroundColor(Color.rgb(82, 201, 235));
					}
					if (data_pro.getString("tag").equals("新品")) {
						cuxiao_title.setBackgroundColor(Color.rgb(0, 215, 147));
					}
					if (data_pro.getString("tag").equals("月首")) {
						cuxiao_title.setBackgroundColor(Color.rgb(244, 126,
								155));
					}
					if (data_pro.getString("tag").equals("新人")) {
						cuxiao_title.setBackgroundColor(Color.rgb(0, 215, 147));
					}
					if (data_pro.getString("tag").equals("折扣")) {
						cuxiao_title
								.setBackgroundColor(Color.rgb(255, 135, 101));
					}
					cuxiaolayout.addView(view2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			final ImageView sold_out = ViewHolder.getView(view, R.id.sold_out);
			// Compared as a String: an Integer 0 or "0.0" in the map would not match, so the badge
			// would stay hidden.
			if (mdata.get(position).get("stock_qty").equals("0")) {
				sold_out.setVisibility(View.VISIBLE);
			} else {
				sold_out.setVisibility(View.GONE);
			}
			TextView goodsname = (TextView) view.findViewById(R.id.goodsname);
			goodsname.setText(mdata.get(position).get("name").toString());
			TextView capacity_description = (TextView) view
					.findViewById(R.id.capacity_description);
			capacity_description.setText(mdata.get(position)
					.get("capacity_description").toString());
			TextView price = (TextView) view.findViewById(R.id.goodsvalue);
			price.setText(mdata.get(position).get("price").toString());
			TextView oldPrice = ViewHolder.getView(view,
					R.id.goodsvalue_old);
			// ORs the strike-through flag into the existing paint flags so other flags on the
			// old-price text stay set.
			oldPrice.getPaint().setFlags(
					oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// Object equality of the raw values, so "12.5" and "12.50" count as different and the
			// old price is shown.
			if (mdata.get(position).get("price")
					.equals(mdata.get(position).get("priceold"))) {
				oldPrice.setVisibility(View.GONE);
			} else {
				oldPrice.setVisibility(View.VISIBLE);
			}
			oldPrice.setText("¥"
					+ NumberUtils.format(mdata.get(position).get(
							"priceold")));// 显示原价
			final TextView cartcount = ViewHolder.getView(view,
					R.id.classification_cart_count);
			final ImageView addcartimg = ViewHolder.getView(view,
					R.id.addcartimg);
			final ImageView discartimg = ViewHolder.getView(view,
					R.id.discartimg);

			// Draws the count, plus and minus controls from the current cart before any listener
			// exists, so a rebuilt row shows what is already in the cart.
			DemoApplication.getInstance().setWareCell(cartcount, addcartimg,
					discartimg, mdata.get(position).get("id").toString());
			discartimg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击减少购物车数量
					DemoApplication.getInstance()
							.disCartCount(
									mdata.get(position).get("id").toString());
					DemoApplication.getInstance().setWareCell(cartcount,
							addcartimg, discartimg,
							mdata.get(position).get("id").toString());
					// After the main ware's count drops, the application is asked to update the
					// entries that depend on it; the activity then redraws the gift rows for this
					// id through its static instance, not through mContext.
					DemoApplication.getInstance().updateSonWareFromFarWare(
							mdata.get(position).get("id").toString());
					System.out.println("tuuyuu 子商品id："
							+ DemoApplication.getInstance()
									.getsonWareIDFromFarWare(
											mdata.get(position).get("id")
													.toString()));
					SearchActivity.instance.updateView_huangou(mdata.get(
							position).get("id").toString());
					mContext.freshCartCount();// 刷新购物车中的商品数目
				}

			});
			if (mdata.get(position).get("stock_qty").equals("0")) {
				// A sold-out add button is only dimmed, not disabled; a click still reaches the
				// listener, which shows the sold-out toast.
				addcartimg.setAlpha((float) 0.5);
			} else {
				addcartimg.setAlpha((float) 1);
			}
			addcartimg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The on-sale check comes first, so an item that is both off sale and sold out
					// shows the time-limit message.
					if (!mdata.get(position).get("on_sale").equals("1")) {
						Toast.makeText(mContext, "该商品售卖时间有限，暂时无法购买",
								1000).show();
					} else if (mdata.get(position).get("stock_qty")
							.equals("0")) {
						Toast.makeText(mContext, "该商品已售罄", 1000).show();
					} else {
						// WareID and WareID_second are both the row id, and the cart key passed to
						// addCartCount is that same id.
						CartWareItem cartWareItem = new CartWareItem();
						cartWareItem.setWareID(mdata.get(position).get("id")
								.toString());
						cartWareItem.setWareID_second(mdata.get(position)
								.get("id").toString());
						cartWareItem.setWareName(mdata.get(position).get("name")
								.toString());
						cartWareItem.setMobileSellPrice(mdata.get(position)
								.get("price").toString());
						cartWareItem.setWarePrice(mdata.get(position)
								.get("priceold").toString());
						cartWareItem.setCapacity_description(mdata
								.get(position).get("capacity_description")
								.toString());
						cartWareItem.setWareCount("1");
						cartWareItem.setWareID_fa("");// 该商品为主商品
						DemoApplication.getInstance().addCartCount(
								cartWareItem,
								mdata.get(position).get("id").toString());
						DemoApplication.getInstance().setWareCell(cartcount,
								addcartimg, discartimg,
								mdata.get(position).get("id").toString());
						mContext.wareBuy(mdata.get(position).get("id")
								.toString(), addcartimg);
						mContext.freshCartCount();// 刷新购物车中的商品数目
					}
				}
			});

			final TextView boxbuy = ViewHolder.getView(view, R.id.boxbuy);
			// box_unit "0" means the item has no box purchase option.
			if (mdata.get(position).get("box_unit").equals("0")) {
				boxbuy.setVisibility(View.GONE);
			} else {
				boxbuy.setVisibility(View.VISIBLE);
			}
			boxbuy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!mdata.get(position).get("on_sale").equals("1")) {
						Toast.makeText(mContext, "该商品售卖时间有限，暂时无法购买",
								1000).show();
					} else if (mdata.get(position).get("stock_qty")
							.equals("0")) {
						Toast.makeText(mContext, "该商品已售罄", 1000).show();
					} else {
						// Parses box_unit through string concatenation, so a non-numeric value
						// throws NumberFormatException. Each loop pass adds one unit: with
						// box_unit 6 and the count showing "2", the count ends at "8" and wareBuy
						// runs six times.
						int box_unit_count = Integer.valueOf(""
								+ mdata.get(position).get("box_unit"));
						for (int k = 0; k < box_unit_count; k++) {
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
							cartWareItem.setCapacity_description(mdata.get(
									position).get("capacity_description")
									.toString());
							cartWareItem.setWareCount("1");
							cartWareItem.setWareID_fa("");// 该商品为主商品

							// The visible count text is taken as the current quantity, not the
							// cart list. When the count is hidden, the first pass starts it at 1
							// and shows the minus button, so later passes take the increment
							// branch.
							if (cartcount.getVisibility() == View.VISIBLE) {
								cartWareItem.setWareCount((Integer.valueOf(cartcount.getText().toString())+1)+"");
								cartcount.setText((Integer.valueOf(cartcount
										.getText().toString()) + 1) + "");
							}else{
								cartWareItem.setWareCount("1");
								cartcount.setVisibility(View.VISIBLE);
								cartcount.setText("1");
								discartimg.setVisibility(View.VISIBLE);
							}
							ArrayList<CartWareItem> clist = DemoApplication
									.getInstance().getCartWareList();
							Boolean iscontain = false;
							// Every entry whose WareID_second equals this id gets the new count. A new
							// entry is added only when none matches.
							for (int i = 0; i < clist.size(); i++) {
								if (clist
										.get(i)
										.getWareID_second()
										.equals(mdata.get(position).get("id"))) {// 比较购物车中是否已经有了该商品
									{
										iscontain = true;
										clist.get(i).setWareCount(
												cartWareItem.getWareCount());
									}
								}
							}
							// Only when no cart entry matched is the new one-unit item appended.
							if (iscontain == false) {
								clist.add(cartWareItem);
							}
							// Writes the changed list back to the application so other screens see
							// the new count.
							DemoApplication.getInstance()
									.setCartWareList(clist);// 把list传到全局变量
							System.out.println("tuuyuu clist:"
									+ DemoApplication.getInstance()
											.getCartWareList().toString());
							mContext.wareBuy(mdata.get(position).get("id")
									.toString(), addcartimg);
							mContext.freshCartCount();// 刷新购物车中的商品数目
						}
					}
				}
			});

			LinearLayout layout_gift = ViewHolder.getView(view,
					R.id.layout_gift);

			// Gift or discount offers tied to this product; like promotion_name, it must be a
			// JSONArray.
			JSONArray promo_product = (JSONArray) mdata.get(position).get(
					"promo_product");

			layout_gift.removeAllViews();// 移除以前的view
			for (int p = 0; p < promo_product.length(); p++) {
				JSONObject data_pro;
				try {
					data_pro = (JSONObject) promo_product.get(p);
					LayoutInflater inflater = LayoutInflater.from(mContext);
					View view2 = inflater.inflate(
							R.layout.layout_classification_gift_productlist_item,
							null);
					TextView tv_zengpin = (TextView) view2
							.findViewById(R.id.tv_zengpin);
					// Type "4" is buy-and-get: buy_count 1 with give_count 1 shows 买赠, while
					// buy_count 2 with give_count 1 shows 买2赠1.
					if (data_pro.optString("type").equals("4")) {// 买赠标签
						tv_zengpin.setVisibility(View.VISIBLE);
						if (data_pro.optString("buy_count").equals("1")
								&& data_pro.optString("give_count").equals("1")) {
							tv_zengpin.setText("买赠");
						} else {
							tv_zengpin.setText("买"
									+ data_pro.optString("buy_count") + "赠"
									+ data_pro.optString("give_count"));
						}
					} else {
						tv_zengpin.setVisibility(View.GONE);
					}

					TextView tv_zhekou = (TextView) view2
							.findViewById(R.id.tv_zhekou);
					// Type "5" is a second-item discount: sa_ratio "8" shows 第二件8折.
					if (data_pro.optString("type").equals("5")) {
						tv_zhekou.setVisibility(View.VISIBLE);
						tv_zhekou.setText("第二件"
								+ data_pro.optString("sa_ratio") + "折");
					} else {
						tv_zhekou.setVisibility(View.GONE);
					}
					// Reuses the outer goodsname and capacity_description variables to point at
					// the sub-row's views. The main row's texts were set earlier, so they stay as
					// they are.
					goodsname = (TextView) view2
							.findViewById(R.id.goodsname);
					goodsname.setText(data_pro.optString("description"));
					capacity_description = (TextView) view2
							.findViewById(R.id.capacity_description);
					capacity_description.setText(data_pro
							.optString("cap_description"));
					TextView goodsvalue = (TextView) view2
							.findViewById(R.id.goodsvalue);
					goodsvalue.setText(data_pro.optString("dis_price"));
					TextView goodsvalue_old = (TextView) view2
							.findViewById(R.id.goodsvalue_old);
					goodsvalue_old.setText("¥"
							+ NumberUtils.format(data_pro
									.optString("sa_price")));// 原价
					goodsvalue_old.getPaint().setFlags(
							goodsvalue_old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					if (data_pro.optString("dis_price").equals(
							data_pro.optString("sa_price"))) {
						goodsvalue_old.setVisibility(View.GONE);
					} else {
						goodsvalue_old.setVisibility(View.VISIBLE);
					}
					ImageView gift_img = (ImageView) view2
							.findViewById(R.id.gift_img);// 小图片
					DemoApplication.getInstance().loadBitmaps(gift_img,
							data_pro.optString("product_url"), mQueue);

					final ImageView addcartimg_huangou = (ImageView) view2
							.findViewById(R.id.addcartimg);
					final TextView huangou_cart_count = (TextView) view2
							.findViewById(R.id.huangou_cart_count);
					final ImageView discartimg_huangou = (ImageView) view2
							.findViewById(R.id.discartimg);

					// Gift entries are keyed as product_no plus "_"; for example, "123" becomes
					// "123_". This keeps their cart state apart from a main ware whose id is
					// "123", while WareID below keeps the plain number.
					DemoApplication.getInstance().setWareCell(
							huangou_cart_count, addcartimg_huangou,
							discartimg_huangou,
							data_pro.optString("product_no").toString() + "_");
					discartimg_huangou.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 点击减少购物车数量
							DemoApplication.getInstance().disCartCount(
									data_pro.optString("product_no").toString()
											+ "_");
							DemoApplication.getInstance().setWareCell(
									huangou_cart_count, addcartimg_huangou,
									discartimg_huangou,
									data_pro.optString("product_no").toString()
											+ "_");
							mContext.freshCartCount();// 刷新购物车中的商品数目
						}

					});
					addcartimg_huangou.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 副商品数量不能超过主商品数量
							if (Integer.valueOf(cartcount.getText().toString()) <= Integer
									.valueOf(huangou_cart_count.getText()
											.toString())) {
								Toast.makeText(mContext, "第二件折扣商品不能超过主商品，您需要再订购主商品",
										1000).show();
							} else {
								CartWareItem cartWareItem = new CartWareItem();
								cartWareItem.setWareID(data_pro
										.optString("product_no").toString());
								cartWareItem.setWareID_second(data_pro
										.optString("product_no").toString()
										+ "_");
								cartWareItem.setWareName(data_pro.optString(
										"description").toString());
								cartWareItem.setMobileSellPrice(data_pro
										.optString("dis_price").toString());
								cartWareItem.setWarePrice(data_pro.optString(
										"sa_price").toString());
								cartWareItem.setCapacity_description(data_pro
										.optString("cap_description")
										.toString());
								cartWareItem.setWareCount("1");
								// A non-empty WareID_fa links this gift entry to the main ware of
								// the row it was added from.
								cartWareItem.setWareID_fa(mdata.get(position)
										.get("id").toString());// 该商品为副商品
								DemoApplication.getInstance().addCartCount(
										cartWareItem,
										data_pro.optString("product_no")
												.toString() + "_");
								DemoApplication.getInstance().setWareCell(
										huangou_cart_count,
										addcartimg_huangou,
										discartimg_huangou,
										data_pro.optString("product_no")
												.toString() + "_");
								mContext.wareBuy(data_pro
										.optString("product_no") + "_",
										addcartimg_huangou);
								mContext.freshCartCount();// 刷新购物车中的商品数目
							}
						}
					});

					// 根据营业状态判断是否显示副商品的购买键
					if (DemoApplication.getInstance().getIsOpen().equals("1")) {

					} else if (DemoApplication.getInstance().getIsOpen()
							.equals("0")) {
						addcartimg_huangou.setVisibility(View.GONE);
						discartimg_huangou.setVisibility(View.GONE);
						huangou_cart_count.setVisibility(View.GONE);
					}
					// Runs after the open-state check, so type "4" rows never show gift buttons.
					// Other types show the add button again unless the store state is "0".
					if (data_pro.optString("type").equals("4")) {// 买赠的时候，去除购买键
						addcartimg_huangou.setVisibility(View.GONE);
						huangou_cart_count.setVisibility(View.GONE);
						discartimg_huangou.setVisibility(View.GONE);
					} else if (!DemoApplication.getInstance().getIsOpen()
							.equals("0")) {
						addcartimg_huangou.setVisibility(View.VISIBLE);
					}

					layout_gift.addView(view2);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			ImageView img = ViewHolder.getView(view, R.id.cartitemimg);

			// The main image is loaded through the same queue as the gift images.
			DemoApplication.getInstance().loadBitmaps(img,
					mdata.get(position).get("img").toString(), mQueue);

			final ImageView img_sold_out = ViewHolder.getView(view,
					R.id.sold_out);
			if (mdata.get(position).get("stock_qty").equals("0")) {
				img_sold_out.setVisibility(View.VISIBLE);
			} else {
				img_sold_out.setVisibility(View.GONE);
			}

			// Runs last so that a closed store ("0") hides the buy controls and box button even
			// after earlier code made them visible; values other than "1" and "0" leave them as
			// set above.
			if (DemoApplication.getInstance().getIsOpen().equals("1")) {

			} else if (DemoApplication.getInstance().getIsOpen().equals("0")) {
				addcartimg.setVisibility(View.GONE);
				discartimg.setVisibility(View.GONE);
				cartcount.setVisibility(View.GONE);
				boxbuy.setVisibility(View.GONE);
			}
		} else {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.layout_null_item, null);
		}

		return view;
	}

	/**
	 * Scans the shared cart by WareID, not WareID_second. If several entries match, the last one
	 * wins; the result is "0" when none match.
	 */
	private String getWareCountFromCart(String mwareID) {
		String tempcount = "0";
		for (int i = 0; i < DemoApplication.getInstance().getCartWareList()
				.size(); i++) {
			if (mwareID.equals(DemoApplication.getInstance().getCartWareList()
					.get(i).getWareID())) {
				tempcount = DemoApplication.getInstance().getCartWareList()
						.get(i).getWareCount();
			}
		}

		return tempcount;
	}

	// 获得某个商品的赠品数量
	private String getSecondGoodCountFromCart(String mwareID) {
		// Same scan as getWareCountFromCart, but returns the matching entry's second-goods count;
		// the last match wins, and "0" when none matches.
		String tempcount = "0";
		for (int i = 0; i < DemoApplication.getInstance().getCartWareList()
				.size(); i++) {
			if (mwareID.equals(DemoApplication.getInstance().getCartWareList()
					.get(i).getWareID())) {
				tempcount = DemoApplication.getInstance().getCartWareList()
						.get(i).getSecondgoodscount();
			}
		}

		return tempcount;
	}

	/**
	 * Caches child views in a SparseArray stored as the row's tag, so repeated lookups of one id
	 * skip findViewById. The tag must hold nothing else, since any other tag object fails the
	 * cast. An id not found is cached as null and returned as null.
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

}
