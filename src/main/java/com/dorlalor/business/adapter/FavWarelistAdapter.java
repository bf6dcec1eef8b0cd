/*
 * Builds the rows of a product list from maps of string fields and nested JSON arrays, and wires
 * each row's controls to cart, detail and removal actions. getView picks a layout per row and
 * fills in promotion chips, prices, stock state and a nested list of promotion products, each with
 * its own add and remove buttons. Cart state lives in the DemoApplication singleton: every click
 * changes it there, then calls setWareCell to redraw the count and buttons and asks the activity
 * to refresh its cart total. The delete button opens a shared confirmation dialog whose confirm
 * action posts a removal request; a successful reply makes the activity reload its data.
 * ViewHolder.getView memoises child-view lookups in each row view's tag.
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.activitys.FavWarelistActivity;
import com.dorlalor.business.activitys.WareinfoActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SimpleAdapter subclass whose getView ignores the from/to binding and fills every field by hand
 * from the backing maps.
 */
public class FavWarelistAdapter extends SimpleAdapter {

		
		/**
		 * The same list handed to the superclass; getView reads rows by position, so each
		 * non-placeholder map must hold every key used below, or toString/equals on a null value
		 * throws.
		 */
		ArrayList<Map<String, Object>> mdata;
		
		/**
		 * The owning activity, used for inflating, toasts and starting activities, and called back
		 * through freshCartCount, wareBuy, loadWare and updateView_huangou.
		 */
		FavWarelistActivity mContext;
		
		/**
		 * Passed to loadBitmaps for row and promotion images; the delete request goes through
		 * ByklVolley's queue instead.
		 */
		RequestQueue mQueue;
		
		FinalBitmap mFinalBitmap;
		
		/**
		 * One dialog shared by every row, so at most one removal confirmation is open at a time.
		 */
		private AlertDialog confirmDeleteDialog = null;

		public FavWarelistAdapter(FavWarelistActivity context,
				ArrayList<Map<String, Object>> data, int resource, String[] from,
				int[] to, RequestQueue mQueue) {
			super(context, data, resource, from, to);
			this.mContext = context;
			this.mQueue = mQueue;

			this.mdata = data;	
			
			// Created empty here; its custom layout is installed each time it is shown.
			confirmDeleteDialog = new AlertDialog.Builder(mContext).create();

		}

		/**
		 * Rows whose "id" is "" get a placeholder layout and no listeners. Other rows get one of
		 * two layouts, and both must contain every id looked up below.
		 */
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			if (!mdata.get(position).get("id").equals("")) 
			{
				
				// The kind code "11" selects the alternate item layout; any other value, or a
				// non-string, uses the standard one.
				if (!mdata.get(position).get("l_kind_code").equals("11")) {
					LayoutInflater inflater = LayoutInflater.from(mContext);
				// A new row view is inflated on every call, so the ViewHolder tag cache starts
				// empty for each bound row.
				convertView = inflater.inflate(R.layout.layout_favwarelist_item,
						null);
				} else {
					LayoutInflater inflater = LayoutInflater.from(mContext);
					convertView = inflater.inflate(
							R.layout.layout_favwarelist_xiangyan_item, null);
				}
			ImageView img = ViewHolder.getView(convertView, R.id.cartitemimg);
			DemoApplication.getInstance().loadBitmaps(img, mdata.get(position).get("img").toString(), mQueue);
			LinearLayout cuxiaolayout = (LinearLayout) ViewHolder.getView(convertView, R.id.cuxiaolayout);
			// The cast requires "promotion_name" to hold a JSONArray; a null value would throw on
			// length().
			final JSONArray po_array = (JSONArray) mdata.get(position).get("promotion_name");
			// Cleared before chips are added so the container holds only this row's promotions.
			cuxiaolayout.removeAllViews();
			for (int i = 0; i < po_array.length(); i++) {
				try {
					JSONObject data_pro = (JSONObject) po_array.get(i);
					LayoutInflater inflater = LayoutInflater.from(mContext);

					View view2 = inflater.inflate(
							R.layout.activity_good_cuxiao_item, null);
					TextView cuxiao_title = (TextView) view2
							.findViewById(R.id.cuxiao_title);
					// The text comes from optString, but each comparison uses getString. If "tag"
					// is missing, the first getString throws, the catch skips addView, and that
					// chip is left out.
					cuxiao_title.setText(data_pro.optString("tag"));
					// Each recognised tag string sets its own background colour, and several tags
					// share one (the first and ninth checks both use 244,126,155). An unmatched
					// tag keeps the layout's default background.
					if (data_pro.getString("tag").equals("\u6ee1\u51cf")) {
						cuxiao_title.setBackgroundColor(
								Color.rgb(244, 126, 155));
					}
					if (data_pro.getString("tag").equals("\u6ee1\u9001")) {
						cuxiao_title.setBackgroundColor(
								Color.rgb(119, 200, 235));
					}
					if (data_pro.getString("tag").equals("\u7279\u4ef7")) {
						cuxiao_title.setBackgroundColor(
								Color.rgb(252, 177, 86));
					}
					if (data_pro.getString("tag").equals("\u79d2\u6740")) {
						cuxiao_title.setBackgroundColor(
								Color.rgb(253, 89, 87));
					}
					if (data_pro.getString("tag").equals("\u4e70\u8d60")) {
						cuxiao_title.setBackgroundColor(
								Color.rgb(245, 130, 199));
					}
					if (data_pro.getString("tag").equals("\u534a\u4ef7")) {
						cuxiao_title.setBackgroundColor(
								Color.rgb(255, 135, 101));
					}
					if (data_pro.getString("tag").equals("\u6362\u8d2d")) {
						cuxiao_title.setBackgroundColor(
								Color.rgb(82, 201, 235));
					}
					if (data_pro.getString("tag").equals("\u65b0\u54c1")) {
						cuxiao_title.setBackgroundColor(
								Color.rgb(0, 215, 147));
					}
					if (data_pro.getString("tag").equals("\u6708\u9996")) {
						cuxiao_title.setBackgroundColor(
								Color.rgb(244, 126, 155));
					}
					if (data_pro.getString("tag").equals("\u65b0\u4eba")) {
						cuxiao_title.setBackgroundColor(
								Color.rgb(0, 215, 147));
					}
					if (data_pro.getString("tag").equals("\u6298\u6263")) {
						cuxiao_title.setBackgroundColor(
								Color.rgb(255, 135, 101));
					}

					// Reached only when every getString above succeeded.
					cuxiaolayout.addView(view2);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			TextView goodsname = (TextView)convertView.findViewById(R.id.goodsname);			
			goodsname.setText(mdata.get(position).get("name").toString());
			
			TextView capacity_description = (TextView)convertView.findViewById(R.id.capacity_description);			
			capacity_description.setText(mdata.get(position).get("capacity_description").toString());
			
			TextView price = (TextView)convertView.findViewById(R.id.goodsvalue);			
			price.setText(mdata.get(position).get("price").toString());
			
			
			TextView oldPrice = (TextView)ViewHolder.getView(convertView, R.id.goodsvalue_old);
			// Strike-through is added to the existing paint flags, which are kept.
			oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// Compared with Object.equals on the raw values, so "10" and "10.00" count as
			// different and the old price stays visible.
			if (mdata.get(position).get("price").equals(
					mdata.get(position).get("priceold"))) {
				oldPrice.setVisibility(View.GONE);
			} else {
				oldPrice.setVisibility(View.VISIBLE);
			}
			// The old price is formatted by NumberUtils and given a fixed prefix; the
			// strike-through flag set above stays on it.
			oldPrice.setText("\u00a5"+NumberUtils.format(mdata.get(position).get("priceold")));

			ImageView img_sold_out = (ImageView) ViewHolder.getView(convertView, R.id.sold_out);
			// Out of stock means the string "0" exactly; a numeric 0 or "0.0" does not show the
			// sold-out image.
			if(mdata.get(position).get("stock_qty").equals("0")){
				img_sold_out.setVisibility(View.VISIBLE);}
			else {
				img_sold_out.setVisibility(View.GONE);
			}
			final TextView cartcount = (TextView) ViewHolder.getView(convertView, R.id.classification_cart_count);
			final ImageView addcartimg = (ImageView) ViewHolder.getView(convertView, R.id.addcartimg);
			final ImageView discartimg = (ImageView) ViewHolder.getView(convertView, R.id.discartimg);
			// Redraws count, add and remove buttons from the application's cart state for this row
			// id; every click handler below repeats this after changing the cart.
			DemoApplication.getInstance().setWareCell(cartcount, addcartimg, discartimg, mdata.get(position).get("id").toString());
			// Remove order matters: decrement the cart, redraw this cell, update the linked
			// sub-items, then let the activity refresh its promotion views and the cart total.
			discartimg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					DemoApplication.getInstance().disCartCount(mdata.get(position).get("id").toString());
					DemoApplication.getInstance().setWareCell(cartcount, addcartimg, discartimg, mdata.get(position).get("id").toString());
					DemoApplication.getInstance().updateSonWareFromFarWare(mdata.get(position).get("id").toString());
					System.out.println("tuuyuu \u5b50\u5546\u54c1id\uff1a"+DemoApplication.getInstance().getsonWareIDFromFarWare(mdata.get(position).get("id").toString()));
					FavWarelistActivity.instance.updateView_huangou(mdata.get(position).get("id").toString());
		    		
					mContext.freshCartCount();
				}
			});

			// Out-of-stock items only get a dimmed add button; the click is still delivered and
			// answered with a toast below.
			if(mdata.get(position).get("stock_qty").equals("0"))
			{
				addcartimg.setAlpha((float) 0.5);
			}
			else {
				addcartimg.setAlpha((float) 1);
			}
			
			addcartimg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The on-sale flag is checked before stock, so an item that is both off sale
					// and out of stock shows the on-sale message.
					if (!mdata.get(position).get("on_sale").equals("1")) {
						Toast.makeText(mContext, "\u8be5\u5546\u54c1\u552e\u5356\u65f6\u95f4\u6709\u9650\uff0c\u6682\u65f6\u65e0\u6cd5\u8d2d\u4e70", 1000).show();
					} else {
						if(mdata.get(position).get("stock_qty").equals("0"))
						{
							Toast.makeText(mContext, "\u8be5\u5546\u54c1\u5df2\u552e\u7f44", 1000).show();
						}
						else {
							// A main-row cart item uses the row id as both IDs and an empty parent
							// ID, whereas promotion items below store this row's id as their
							// parent.
							CartWareItem cartWareItem = new CartWareItem();
							cartWareItem.setWareID(mdata.get(position).get("id".toString()).toString());
							cartWareItem.setWareID_second(mdata.get(position).get("id".toString()).toString());
							cartWareItem.setWareName(mdata.get(position).get("name".toString()).toString());
							cartWareItem.setMobileSellPrice(mdata.get(position).get("price".toString()).toString());
							cartWareItem.setWarePrice(mdata.get(position).get("priceold".toString()).toString());
							cartWareItem.setCapacity_description(mdata.get(position).get("capacity_description").toString());
							cartWareItem.setWareCount("1");
							cartWareItem.setWareID_fa("");


							// The cart is keyed by the plain row id; promotion items use a key
							// with an underscore appended.
							DemoApplication.getInstance().addCartCount(cartWareItem, mdata.get(position).get("id").toString());

							DemoApplication.getInstance().setWareCell(cartcount, addcartimg, discartimg, mdata.get(position).get("id").toString());
							mContext.wareBuy(mdata.get(position).get("id").toString(), addcartimg);
							mContext.freshCartCount();
						}
					
				}
				}
			});
			final TextView boxbuy = (TextView) ViewHolder.getView(convertView, R.id.boxbuy);
			// The box button appears only when "box_unit" is not "0"; the open-state check at the
			// end may still hide it.
			if(mdata.get(position).get("box_unit").equals("0")){
				boxbuy.setVisibility(View.GONE);
			} else {
				boxbuy.setVisibility(View.VISIBLE);
			}
			boxbuy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!mdata.get(position).get("on_sale").equals("1")) {
						Toast.makeText(mContext, "\u8be5\u5546\u54c1\u552e\u5356\u65f6\u95f4\u6709\u9650\uff0c\u6682\u65f6\u65e0\u6cd5\u8d2d\u4e70", 1000).show();
					} else {
						if(mdata.get(position).get("stock_qty").equals("0"))
						{
							Toast.makeText(mContext, "\u8be5\u5546\u54c1\u5df2\u552e\u7f44", 1000).show();
						}
						else {
							// The box size is parsed from its string form, so a non-numeric value
							// throws NumberFormatException on click.
							int box_unit_count = Integer.valueOf(""+mdata.get(position).get("box_unit"));
							// Adds box_unit single units in a loop. Example: box_unit "6" with a
							// shown count of "2" ends at "8", after six wareBuy and freshCartCount
							// calls.
							for(int k=0;k<box_unit_count;k++){
								CartWareItem cartWareItem = new CartWareItem();
								cartWareItem.setWareID(mdata.get(position).get("id".toString()).toString());
								cartWareItem.setWareID_second(mdata.get(position).get("id".toString()).toString());
								cartWareItem.setWareName(mdata.get(position).get("name".toString()).toString());
								cartWareItem.setMobileSellPrice(mdata.get(position).get("price".toString()).toString());
								cartWareItem.setWarePrice(mdata.get(position).get("priceold".toString()).toString());
								cartWareItem.setCapacity_description(mdata.get(position).get("capacity_description").toString());
								cartWareItem.setWareCount("1");
								cartWareItem.setWareID_fa("");
								// The visible count text is the running total. When the count is
								// hidden it starts at "1", and the remove button is shown.
								if(cartcount.getVisibility() == View.VISIBLE)
								{
									cartWareItem.setWareCount(""+(Integer.valueOf(cartcount.getText().toString())+1));
									cartcount.setText(""+(Integer.valueOf(cartcount.getText().toString())+1));
								}
								else
								{
									cartWareItem.setWareCount("1");
									cartcount.setVisibility(View.VISIBLE);
									cartcount.setText("1");
									discartimg.setVisibility(View.VISIBLE);
								}

								// The cart list is taken from the application, edited in place and
								// stored back, so the counts in the cart and on screen stay in
								// step.
								ArrayList<CartWareItem> clist = DemoApplication.getInstance().getCartWareList();
								Boolean iscontain = false;
								for(int i=0;i<clist.size();i++)
								{
									// Every cart entry whose cart key matches gets the new count. A
									// new entry is appended only when none matched, so the cart
									// list is edited here directly instead of through
									// addCartCount.
									if(clist.get(i).getWareID_second().equals(mdata.get(position).get("id")))
									{
										iscontain = true;
										clist.get(i).setWareCount(cartWareItem.getWareCount());
									}
								}
								if(!iscontain)
								{
									clist.add(cartWareItem);
								}
								// Writes the edited list back.
								DemoApplication.getInstance().setCartWareList(clist);
								System.out.println("tuuyuu clist:"+DemoApplication.getInstance().getCartWareList().toString());

								mContext.wareBuy(mdata.get(position).get("id").toString(), addcartimg);
								mContext.freshCartCount();
							}

						}

					}
				}
			});
			
			// Holds promotion products tied to this row, rebuilt from "promo_product" on each
			// bind.
			LinearLayout layout_gift = (LinearLayout)ViewHolder.getView(convertView, R.id.layout_gift);
			// Must be a JSONArray, like "promotion_name".
			final JSONArray promo_product = (JSONArray) mdata.get(position).get("promo_product");
			layout_gift.removeAllViews();
			for (int k = 0; k < promo_product.length(); k++) {
				try {
					final JSONObject data_pro = (JSONObject) promo_product.get(k);
					LayoutInflater inflater = LayoutInflater.from(mContext);

					View view2 = inflater.inflate(R.layout.layout_classification_gift_productlist_item, null);
					TextView tv_zengpin = (TextView) view2.findViewById(R.id.tv_zengpin);
					// Type "4" shows a buy/give label: a fixed text when both counts are "1",
					// otherwise text built from buy_count and give_count.
					if (data_pro.optString("type").equals("4")) {
						tv_zengpin.setVisibility(View.VISIBLE);
						if (data_pro.optString("buy_count").equals("1") && data_pro.optString("give_count").equals("1")) {
							tv_zengpin.setText("\u4e70\u8d60");
						} else {
							tv_zengpin.setText("\u4e70"+data_pro.optString("buy_count")+"\u8d60"+data_pro.optString("give_count"));
						}
					} else {
						tv_zengpin.setVisibility(View.GONE);
					}

					TextView tv_zhekou = (TextView) view2.findViewById(R.id.tv_zhekou);
					// Type "5" shows a label built around "sa_ratio"; other types hide it.
					if (data_pro.optString("type").equals("5")) {
						tv_zhekou.setVisibility(View.VISIBLE);
						tv_zhekou.setText("\u7b2c\u4e8c\u4ef6"+data_pro.optString("sa_ratio")+"\u6298");
					} else {
						tv_zhekou.setVisibility(View.GONE);
					}

					// Reuses the outer goodsname and capacity_description variables for the
					// promotion item's own views; the main row's texts are already set.
					goodsname = (TextView) view2.findViewById(R.id.goodsname);
					goodsname.setText(data_pro.optString("description"));

					capacity_description = (TextView) view2.findViewById(R.id.capacity_description);
					capacity_description.setText(data_pro.optString("cap_description"));

					TextView goodsvalue = (TextView) view2.findViewById(R.id.goodsvalue);
					goodsvalue.setText(data_pro.optString("dis_price"));
					
					
					TextView goodsvalue_old = (TextView) view2.findViewById(R.id.goodsvalue_old);
					goodsvalue_old.setText("\u00a5"+NumberUtils.format(data_pro.optString("sa_price")));
					goodsvalue_old.getPaint().setFlags(goodsvalue_old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					// Hidden when the two price strings match exactly.
					if (data_pro.optString("dis_price").equals(
							data_pro.optString("sa_price"))) {
						goodsvalue_old.setVisibility(View.GONE);
					} else {
						goodsvalue_old.setVisibility(View.VISIBLE);
					}
					
					
					ImageView gift_img = (ImageView) view2
							.findViewById(R.id.gift_img);

					DemoApplication.getInstance().loadBitmaps(gift_img, data_pro.optString("product_url"), mQueue);
					
					final ImageView addcartimg_huangou = (ImageView) view2.findViewById(R.id.addcartimg);
					final TextView huangou_cart_count = (TextView) view2.findViewById(R.id.huangou_cart_count);
					final ImageView discartimg_huangou = (ImageView)view2.findViewById(R.id.discartimg);

					// Promotion items are keyed by product_no plus "_", which keeps their cart
					// count apart from the plain product_no key.
					DemoApplication.getInstance().setWareCell(huangou_cart_count, addcartimg_huangou, discartimg_huangou, data_pro.optString("product_no").toString() + "_");

					// After a removal, type "4" items hide all their cart controls again, matching
					// their initial state below.
					discartimg_huangou.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							DemoApplication.getInstance().disCartCount(data_pro.optString("product_no").toString() + "_");
							DemoApplication.getInstance().setWareCell(huangou_cart_count, addcartimg_huangou, discartimg_huangou, data_pro.optString("product_no").toString() + "_");
							mContext.freshCartCount();
							if (data_pro.optString("type").equals("4")) {
								addcartimg_huangou.setVisibility(View.GONE);
								huangou_cart_count.setVisibility(View.GONE);
								discartimg_huangou.setVisibility(View.GONE);
							}
						}
					});
					
					addcartimg_huangou.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							
							// A promotion item's count may not reach the main item's count.
							// Example: main "3", promotion "2" adds one; main "2", promotion "2"
							// shows the toast. Both texts must parse as integers.
							if (Integer.valueOf(cartcount.getText().toString()) <= Integer.valueOf(huangou_cart_count.getText().toString())) {
								Toast.makeText(mContext, "\u7b2c\u4e8c\u4ef6\u6298\u6263\u5546\u54c1\u4e0d\u80fd\u8d85\u8fc7\u4e3b\u5546\u54c1\uff0c\u60a8\u9700\u8981\u518d\u8ba2\u8d2d\u4e3b\u5546\u54c1", 1000).show();
							} else {
								CartWareItem cartWareItem = new CartWareItem();
								cartWareItem.setWareID(data_pro.optString("product_no").toString());
								cartWareItem.setWareID_second(data_pro.optString("product_no").toString() + "_");
								cartWareItem.setWareName(data_pro.optString("description").toString());
								cartWareItem.setMobileSellPrice(data_pro.optString("dis_price").toString());
								cartWareItem.setWarePrice(data_pro.optString("sa_price").toString());
								cartWareItem.setCapacity_description(data_pro.optString("cap_description").toString());
								cartWareItem.setWareCount("1");
								// Links the promotion cart item to this row's id as its parent.
								cartWareItem.setWareID_fa(mdata.get(position).get("id".toString()).toString());

								DemoApplication.getInstance().addCartCount(cartWareItem, data_pro.optString("product_no").toString() + "_");;

								DemoApplication.getInstance().setWareCell(huangou_cart_count, addcartimg_huangou, discartimg_huangou, data_pro.optString("product_no").toString() + "_");
								mContext.wareBuy(data_pro.optString("product_no").toString() + "_", addcartimg_huangou);
								mContext.freshCartCount();
							}
						}
					});
					// Type "4" items never show cart controls. For other types only the add button
					// is forced visible; the count and remove button keep what setWareCell chose.
					if (data_pro.optString("type").equals("4")) {
						addcartimg_huangou.setVisibility(View.GONE);
						huangou_cart_count.setVisibility(View.GONE);
						discartimg_huangou.setVisibility(View.GONE);
					} else {
						addcartimg_huangou.setVisibility(View.VISIBLE);
					}

					// Hide the cart controls when isOpen is "0"
					if (DemoApplication.getInstance().getIsOpen().equals("1")) {
						
					} else {
						// Only "0" hides the controls; any value other than "1" or "0" leaves them
						// as they are.
						if (DemoApplication.getInstance().getIsOpen().equals("0")) {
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
			
			// Tapping anywhere on the row opens the detail screen, passing the row id as "wareID".
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							WareinfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("wareID", mdata.get(position).get("id".toString()).toString());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			
			// The removal button asks for confirmation in the shared dialog before anything is
			// sent.
			ImageView deletbtn = (ImageView)ViewHolder.getView(convertView, R.id.deletebtn);
			deletbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Skips setup while the dialog is open, so a second tap cannot rebind its
					// buttons to another row.
					if (!confirmDeleteDialog.isShowing()) {
						confirmDeleteDialog.show();
						// The custom layout replaces the window content after show(), and the
						// title and buttons are looked up in that layout.
						confirmDeleteDialog.getWindow().setContentView(R.layout.activity_confirm_delete_dialog);
						confirmDeleteDialog.setCanceledOnTouchOutside(false);
						((TextView) confirmDeleteDialog.getWindow().findViewById(R.id.title)).setText("\u786e\u5b9a\u53d6\u6d88\u6536\u85cf\u5417?");
						TextView tv_confirm_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete);
						TextView tv_cancel_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_cancel_delete);
						
						tv_confirm_delete.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Sends the removal for this row's id; the dialog closes at once,
								// without waiting for the reply.
								delete(position, mdata.get(position).get("id").toString());
								confirmDeleteDialog.dismiss();
							}
						});
						tv_cancel_delete.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								confirmDeleteDialog.dismiss();
							}
						});
					}
				}
			});
			
			// Applies the same open-state rule to the main row's controls, box button included; it
			// runs last so it overrides the visibility set earlier.
			if (DemoApplication.getInstance().getIsOpen().equals("1")) {
				
			} else {
				if (DemoApplication.getInstance().getIsOpen().equals("0")) {
					addcartimg.setVisibility(View.GONE);
					discartimg.setVisibility(View.GONE);
					cartcount.setVisibility(View.GONE);
					boxbuy.setVisibility(View.GONE);
				}
			}
		
			
			} 
			else
			{
				// Placeholder rows get no data and no listeners.
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.layout_null_item,
						null);
			}

			return convertView;
		}
		
		/**
		 * Posts {"product_no": id} to the base address plus "/wishlistdelete", sending the session
		 * id in the headers. A reply with status "0" shows a toast and reloads the list; any other
		 * status is ignored, and a network error is shown as a toast.
		 */
		private void delete(int position,String addressID) {
			
			System.out.println("tuuyuu favdelte");

			JSONObject jsonObject_add =new JSONObject();
			// put only throws for a null key or a non-finite number, neither possible here, so the
			// body always holds product_no.
			try {
				jsonObject_add.put("product_no", addressID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, mContext.getResources().getString(R.string.address_base)+"/wishlistdelete", jsonObject_add,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							System.out.println("tuuyuu favdelte success:"+response.toString());
							// Only status "0" counts as success; the row is not removed locally.
							if (response.optString("status").equals("0")){
								Toast.makeText(mContext, "\u53d6\u6d88\u6210\u529f", 1000).show();
								// The activity fetches the list again, which replaces the adapter
								// data.
								mContext.loadWare();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(mContext, error.toString(), 1000).show();
							System.out.println("tuuyuu fail:"+error.toString());
						}
					}){
				@SuppressWarnings("deprecation")
				public Map<String, String> getHeaders() {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
					return headers;
				};
			};
			// Queued on the ByklVolley singleton queue; the reply arrives later on Volley's
			// delivery thread.
			ByklVolley.getInstance(mContext).getRequestQueue().add(jsonRequest);
		}
		
		/**
		 * Caches a row's child views in the row's tag.
		 */
		public static class ViewHolder {

			/**
			 * Creates a SparseArray tag the first time and looks up each id once per row view. The
			 * row's tag must not be used for anything else, or the cast throws ClassCastException.
			 * The unchecked cast to T means a wrong expected type fails at the caller.
			 */
			@SuppressWarnings("unchecked")
			public static <T extends View> T getView(View convertView, int id) {
				SparseArray<View> viewHolder = (SparseArray<View>) convertView
						.getTag();
				if (viewHolder == null) {
					viewHolder = new SparseArray<View>();
					convertView.setTag(viewHolder);
				}

				View childView = viewHolder.get(id);
				// A null lookup is stored too but fails this check again, so a missing id is
				// looked up anew on each call.
				if (childView == null) {
					childView = convertView.findViewById(id);
					viewHolder.put(id, childView);
				}

				return (T) childView;
			}
		}

	}
