/*
 * Binds rows of a search-result list where each row map can hold one product under plain keys and
 * an optional second product under the same keys with a "2" suffix. For each position, getView
 * inflates the row layout and fills both halves from that map: names, prices, units, sales count
 * and the hot-sale badge. It also wires click listeners that open the video or detail screens or
 * call back into the owning search activity. Every listener reads mdata again at click time using
 * the captured position. ViewHolder caches child-view lookups in a SparseArray kept in the row
 * view's tag.
 */
package com.dorlalor.business.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dorlalor.business.R;
import com.dorlalor.business.activitys.FreshVideoActivity;
import com.dorlalor.business.activitys.TYFreshSearchActivity;
import com.dorlalor.business.activitys.WareinfoFreshActivity;
import com.dorlalor.business.common.DemoApplication;

import java.util.ArrayList;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * SimpleAdapter keeps the from/to binding arguments, but getView below is overridden and fills
 * every field itself from mdata.
 */
public class TyFreshSearchAdapter extends SimpleAdapter {
	/**
	 * Typed as the concrete search activity rather than a plain Context, so the button listeners
	 * can call its popup and order-list methods directly.
	 */
	TYFreshSearchActivity mContext;
	private AlertDialog confirmDeleteDialog = null;
	/**
	 * Same list reference handed to the SimpleAdapter constructor. Each element is one row,
	 * holding up to two products keyed by name with values compared as strings.
	 */
	ArrayList<Map<String, Object>> mdata;
	FinalBitmap mFinalBitmap;
	/**
	 * Request queue passed through to DemoApplication.loadBitmaps for each product image.
	 */
	RequestQueue mQueue;
	
	/**
	 * The queue is kept so image loads for each row share the caller's queue; context, data and
	 * the binding arrays go to SimpleAdapter unchanged.
	 */
	public TyFreshSearchAdapter(TYFreshSearchActivity context, ArrayList<Map<String, Object>> data, int resource,
			String[] from, int[] to, RequestQueue Queue) {
		super(context, data, resource, from, to);
		mContext = context;
		mQueue = Queue;
		mdata = data;
		confirmDeleteDialog = new AlertDialog.Builder(mContext).create();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_fresh_warelist_item, null);
		// layout2 is the container for the second product; its visibility is decided further down
		// by whether "product_no2" is present.
		LinearLayout layout2 = ViewHolder.getView(view, R.id.layout2);
		ImageView img = ViewHolder.getView(view, R.id.cartitemimg);
		DemoApplication.getInstance().loadBitmaps(img,
				mdata.get(position).get("summary_url").toString(), mQueue);
		ImageView newimg = ViewHolder.getView(view, R.id.newimg);
		ImageView newimg2 = ViewHolder.getView(view, R.id.newimg2);
		// The "new" marker shows only when mark_type is exactly the string "1". It can be hidden
		// again later if the product has a hot-sale price.
		if(mdata.get(position).get("mark_type").equals("1")){
			newimg.setVisibility(View.VISIBLE);
		}else{
			newimg.setVisibility(View.GONE);
		}
		// mark_type2 is checked for null first because single-product rows carry no "2" keys. When
		// it is absent, newimg2 keeps the visibility set in the layout.
		if(mdata.get(position).get("mark_type2") != null){
			if(mdata.get(position).get("mark_type2").equals("1")){
				newimg2.setVisibility(View.VISIBLE);
			}else{
				newimg2.setVisibility(View.GONE);
			}
		}
		TextView goodsname1 = (TextView) view.findViewById(R.id.goodsname);
		// Builds the display name as grade-area-name(size), skipping each empty part. Example:
		// grade "A", producing_area "North", product_name "Apple", prod_size "L" gives
		// "A-North-Apple(L)"; an empty prod_size gives "A-North-Apple".
		String str_grade = "";
		if(!mdata.get(position).get("grade").equals("")){
			str_grade = mdata.get(position).get("grade") + "-";
		}
		String str_producing_area = "";
		if(!mdata.get(position).get("producing_area").equals("")){
			str_producing_area = mdata.get(position).get("producing_area") + "-";
		}
		String str_prod_size = "";
		if(!mdata.get(position).get("prod_size").equals("")){
			str_prod_size = "(" + mdata.get(position).get("prod_size") + ")";
		}
		goodsname1.setText(str_grade + str_producing_area + mdata.get(position).get("product_name") + str_prod_size);
		TextView product_sumary = (TextView) view.findViewById(R.id.product_sumary);
		product_sumary.setText(mdata.get(position).get("product_sumary").toString());
		TextView goodsvalue = (TextView) view.findViewById(R.id.goodsvalue);
		goodsvalue.setText(mdata.get(position).get("unit_price").toString());
		TextView oldprice = (TextView) view.findViewById(R.id.oldprice);
		oldprice.setText(mdata.get(position).get("market_price").toString());
		// setFlags keeps the paint's existing flags and adds strike-through.
		oldprice.getPaint().setFlags(oldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		TextView size = (TextView) view.findViewById(R.id.size);
		// Unit text after the price. Example: sku "kg" and sku_desc "5 per bag" give "/kg(5 per
		// bag)"; an empty sku_desc gives "/kg".
		if(!mdata.get(position).get("sku_desc").toString().equals("")){
			size.setText("/" + mdata.get(position).get("sku").toString() + "(" + mdata.get(position).get("sku_desc").toString() + ")");
		}else{
			size.setText("/" + mdata.get(position).get("sku").toString());
		}
		TextView sales_qty = (TextView) view.findViewById(R.id.sales_qty);
		String sq = mdata.get(position).get("sales_qty").toString();
		// Html.fromHtml renders the sales count inside a font tag so only the number takes the red
		// color; the unit follows it as plain text.
		sales_qty.setText(Html.fromHtml("已拼<font color='#ff0031'>" + sq + "</font>" + mdata.get(position).get("sku").toString()));
		TextView sales_qty_right = (TextView) view.findViewById(R.id.sales_qty_right);
		// Shows net weight per box. Example: net_weight "10", sku "kg", box_sku "box" give
		// "10kg/box", followed by "(desc)" when box_sku_desc is not empty.
		if(!mdata.get(position).get("box_sku_desc").toString().equals("")){
			sales_qty_right.setText(mdata.get(position).get("net_weight").toString() + mdata.get(position).get("sku").toString() + "/" 
					+ mdata.get(position).get("box_sku").toString() + "(" + mdata.get(position).get("box_sku_desc").toString() + ")");
		}else{
			sales_qty_right.setText(mdata.get(position).get("net_weight").toString() + mdata.get(position).get("sku").toString() + "/" 
					+ mdata.get(position).get("box_sku").toString());
		}
		ImageView videoimg = (ImageView) view.findViewById(R.id.video);
		// Opens the video screen with this product's video_url passed as the "path" extra.
		videoimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,FreshVideoActivity.class);
		        intent.putExtra("path", mdata.get(position).get("video_url").toString());
		        mContext.startActivity(intent);
			}
		});
		
		TextView tv_pifajiagou = (TextView) view.findViewById(R.id.tv_pifajiagou);
		tv_pifajiagou.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bulk-purchase popup: passes box_price as the price, fixed codes "1", "2", "0"
				// and four empty strings where the group call passes counts. The label is built as
				// prefix + box_p_price + "/" + box_sku + "(" + box_profit + "%)"; for example
				// "5.00", "box", "10" give "...5.00/box(10%)".
				mContext.initPopuWindow_selectcount(mdata.get(position).get("summary_url").toString(), mdata.get(position).get("box_price").toString()
						,mdata.get(position).get("sku").toString(), mdata.get(position).get("box_sku_desc").toString(), "1", "2", "0",
						mdata.get(position).get("product_no").toString(),"","","","",mdata.get(position).get("box_sku").toString()
						,"跑腿费 ¥" + mdata.get(position).get("box_p_price").toString() + "/" + mdata.get(position).get("box_sku").toString()
						+ "(" + mdata.get(position).get("box_profit").toString() + "%)",mdata.get(position).get("market_price").toString()
						,mdata.get(position).get("box_p_price").toString()
						,mdata.get(position).get("net_weight").toString());
			}
		});
		
		TextView tv_qupindan = (TextView) view.findViewById(R.id.tv_qupindan);
		tv_qupindan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "one" tag tells the activity this request is for the first product of the
				// row, alongside the row position.
				mContext.getFreshOrderList(mdata.get(position).get("product_no").toString(), position, "one");
			}
		});
		
		TextView tv_faqipindan = (TextView) view.findViewById(R.id.tv_faqipindan);
		tv_faqipindan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Group-purchase popup: same argument order as the bulk call, but with unit_price,
				// sku_desc, sku_sales_count, code "3" and the four group counts (g_sku_cnt,
				// g_box_cnt, remain_count, ready_count). The label uses group_p_price per single
				// sku instead of per box.
				mContext.initPopuWindow_selectcount(mdata.get(position).get("summary_url").toString(), mdata.get(position).get("unit_price").toString()
						,mdata.get(position).get("sku").toString(), mdata.get(position).get("sku_desc").toString(), mdata.get(position).get("sku_sales_count").toString()
						, "3", "0",mdata.get(position).get("product_no").toString(),mdata.get(position).get("g_sku_cnt").toString(),
						mdata.get(position).get("g_box_cnt").toString(),mdata.get(position).get("remain_count").toString(),
						mdata.get(position).get("ready_count").toString(),mdata.get(position).get("box_sku").toString()
						,"跑腿费 ¥" + mdata.get(position).get("group_p_price").toString() + "/" + mdata.get(position).get("sku").toString()
						+ "(" + mdata.get(position).get("group_profit").toString() + "%)",mdata.get(position).get("market_price").toString()
						,mdata.get(position).get("group_p_price").toString()
						,mdata.get(position).get("net_weight").toString());
			}
		});
		

		TextView tv_hotsale = (TextView) view.findViewById(R.id.tv_hotsale);
		// An active hot sale needs both a price other than "0.00" and a countdown of exactly "0".
		// Then the hot-sale price replaces unit_price and the three purchase buttons are hidden
		// with GONE, leaving only the hot-sale button.
		if (!mdata.get(position).get("hot_sale_price").equals("0.00") && mdata.get(position).get("hot_sale_count_down").equals("0")) {
			goodsvalue.setText(mdata.get(position).get("hot_sale_price").toString());
			tv_hotsale.setVisibility(View.VISIBLE);
			tv_pifajiagou.setVisibility(View.GONE);
			tv_qupindan.setVisibility(View.GONE);
			tv_faqipindan.setVisibility(View.GONE);
		}else{
			tv_hotsale.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps a disabled button's space, so the remaining buttons
			// stay in their layout positions.
			if (mdata.get(position).get("box_enable").equals("1")){
				tv_pifajiagou.setVisibility(View.VISIBLE);
			}else{
				tv_pifajiagou.setVisibility(View.INVISIBLE);
			}
			if (mdata.get(position).get("group_enable").equals("1")){
				tv_qupindan.setVisibility(View.VISIBLE);
				tv_faqipindan.setVisibility(View.VISIBLE);
			}else{
				tv_qupindan.setVisibility(View.INVISIBLE);
				tv_faqipindan.setVisibility(View.INVISIBLE);
			}
		}
		
		// Tapping the first product's image opens the detail screen, with product_no passed under
		// "wareID" in a Bundle.
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WareinfoFreshActivity.class);
				Bundle bundle = new Bundle();
				System.out.println("tuuyuu fresh wareinfo id:" + mdata.get(position).get("product_no").toString());
				bundle.putString("wareID", mdata.get(position).get("product_no").toString());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		// The hot-sale button opens the same detail screen as the image, not a popup.
		tv_hotsale.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WareinfoFreshActivity.class);
				Bundle bundle = new Bundle();
				System.out.println("tuuyuu fresh wareinfo id:" + mdata.get(position).get("product_no").toString());
				bundle.putString("wareID", mdata.get(position).get("product_no").toString());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		// A null product_no2 marks a single-product row. The second half is made INVISIBLE so the
		// first product keeps its half-width position. None of the "2" keys below are read in that
		// case.
		if(mdata.get(position).get("product_no2") == null){
			layout2.setVisibility(View.INVISIBLE);
		}else{
			layout2.setVisibility(View.VISIBLE);
			// The second half repeats the first half's binding, with the "2" keys and the second
			// set of view ids.
			ImageView img2 = ViewHolder.getView(view, R.id.cartitemimg2);
			DemoApplication.getInstance().loadBitmaps(img2,
					mdata.get(position).get("summary_url2").toString(), mQueue);
			TextView goodsname2 = (TextView) view.findViewById(R.id.goodsname2);
			String str_grade2 = "";
			if(!mdata.get(position).get("grade2").equals("")){
				str_grade2 = mdata.get(position).get("grade2") + "-";
			}
			String str_producing_area2 = "";
			if(!mdata.get(position).get("producing_area2").equals("")){
				str_producing_area2 = mdata.get(position).get("producing_area2") + "-";
			}
			String str_prod_size2 = "";
			if(!mdata.get(position).get("prod_size2").equals("")){
				str_prod_size2 = "(" + mdata.get(position).get("prod_size2") + ")";
			}
			goodsname2.setText(str_grade2 + str_producing_area2 + mdata.get(position).get("product_name2") + str_prod_size2);
			TextView product_sumary2 = (TextView) view.findViewById(R.id.product_sumary2);
			product_sumary2.setText(mdata.get(position).get("product_sumary2").toString());
			TextView goodsvalue2 = (TextView) view.findViewById(R.id.goodsvalue2);
			goodsvalue2.setText(mdata.get(position).get("unit_price2").toString());
			TextView oldprice2 = (TextView) view.findViewById(R.id.oldprice2);
			oldprice2.setText(mdata.get(position).get("market_price2").toString());
			// Adds strike-through to the second market price while keeping the paint's existing
			// flags.
			oldprice2.getPaint().setFlags(oldprice2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			TextView size2 = (TextView) view.findViewById(R.id.size2);
			if(!mdata.get(position).get("sku_desc2").toString().equals("")){
				size2.setText("/" + mdata.get(position).get("sku2").toString() + "(" + mdata.get(position).get("sku_desc2").toString() + ")");
			}else{
				size2.setText("/" + mdata.get(position).get("sku2").toString());
			}
			TextView sales_qty2 = (TextView) view.findViewById(R.id.sales_qty2);
			String sq_2 = mdata.get(position).get("sales_qty2").toString();
			// Same red-count rendering as the first product, using sales_qty2 and sku2.
			sales_qty2.setText(Html.fromHtml("已拼<font color='#ff0031'>" + sq_2 + "</font>" + mdata.get(position).get("sku2").toString()));
			TextView sales_qty_right2 = (TextView) view.findViewById(R.id.sales_qty_right2);
			if(!mdata.get(position).get("box_sku_desc2").toString().equals("")){
				sales_qty_right2.setText(mdata.get(position).get("net_weight2").toString() + mdata.get(position).get("sku2").toString() + "/" 
						+ mdata.get(position).get("box_sku2").toString() + "(" + mdata.get(position).get("box_sku_desc2").toString() + ")");
			}else{
				sales_qty_right2.setText(mdata.get(position).get("net_weight2").toString() + mdata.get(position).get("sku2").toString() + "/" 
						+ mdata.get(position).get("box_sku2").toString());
			}
			ImageView videoimg2 = (ImageView) view.findViewById(R.id.video2);
			videoimg2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,FreshVideoActivity.class);
					// Opens the video screen with video_url2 as the "path" extra.
					intent.putExtra("path", mdata.get(position).get("video_url2").toString());
					mContext.startActivity(intent);
				}
			});
			
			// The argument order here matches the first product's bulk call. This call places
			// four blanks before box_sku2 and then the label, with no net weight in that
			// position.
			TextView tv_pifajiagou2 = (TextView) view.findViewById(R.id.tv_pifajiagou2);
			tv_pifajiagou2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Bulk popup for the second product: same argument layout as the first
					// product's bulk call, built from box_price2, box_p_price2, box_profit2 and
					// ending with net_weight2.
					mContext.initPopuWindow_selectcount(mdata.get(position).get("summary_url2").toString(), mdata.get(position).get("box_price2").toString()
							,mdata.get(position).get("sku2").toString(), mdata.get(position).get("box_sku_desc2").toString(), "1", "2", "0",
							mdata.get(position).get("product_no2").toString(),"","","","",mdata.get(position).get("box_sku2").toString()
							,"跑腿费 ¥" + mdata.get(position).get("box_p_price2").toString() + "/" + mdata.get(position).get("box_sku2").toString()
							+ "(" + mdata.get(position).get("box_profit2").toString() + "%)",mdata.get(position).get("market_price2").toString()
							,mdata.get(position).get("box_p_price2").toString()
							,mdata.get(position).get("net_weight2").toString());
				}
			});
		
			TextView tv_faqipindan2 = (TextView) view.findViewById(R.id.tv_faqipindan2);
			tv_faqipindan2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Group popup for the second product, built from the "2" group counts and
					// group_p_price2 in the same order as the first product's group call.
					mContext.initPopuWindow_selectcount(mdata.get(position).get("summary_url2").toString(), mdata.get(position).get("unit_price2").toString()
							,mdata.get(position).get("sku2").toString(), mdata.get(position).get("sku_desc2").toString(), mdata.get(position).get("sku_sales_count2").toString(), 
							"3", "0",mdata.get(position).get("product_no2").toString(),mdata.get(position).get("g_sku_cnt2").toString(),
							mdata.get(position).get("g_box_cnt2").toString(),mdata.get(position).get("remain_count2").toString(),
							mdata.get(position).get("ready_count2").toString(),mdata.get(position).get("box_sku2").toString()
							,"跑腿费 ¥" + mdata.get(position).get("group_p_price2").toString() + "/" + mdata.get(position).get("sku2").toString()
							+ "(" + mdata.get(position).get("group_profit2").toString() + "%)",mdata.get(position).get("market_price2").toString()
							,mdata.get(position).get("group_p_price2").toString()
							,mdata.get(position).get("net_weight2").toString());
				}
			});
			
			TextView tv_qupindan2 = (TextView) view.findViewById(R.id.tv_qupindan2);
			tv_qupindan2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "two" tag lets the activity tell this request apart from the first
					// product's request for the same row position.
					mContext.getFreshOrderList(mdata.get(position).get("product_no2").toString(), position, "two");
				}
			});
			
			TextView tv_hotsale2 = (TextView) view.findViewById(R.id.tv_hotsale2);
			// Same hot-sale rule as the first product: a price other than "0.00" with countdown
			// "0" replaces unit_price2 and hides the three purchase buttons.
			if (!mdata.get(position).get("hot_sale_price2").equals("0.00") && mdata.get(position).get("hot_sale_count_down2").equals("0")) {
				goodsvalue2.setText(mdata.get(position).get("hot_sale_price2").toString());
				tv_hotsale2.setVisibility(View.VISIBLE);
				tv_pifajiagou2.setVisibility(View.GONE);
				tv_qupindan2.setVisibility(View.GONE);
				tv_faqipindan2.setVisibility(View.GONE);
			}else{
				tv_hotsale2.setVisibility(View.GONE);
				if (mdata.get(position).get("box_enable2").equals("1")){
					tv_pifajiagou2.setVisibility(View.VISIBLE);
				}else{
					tv_pifajiagou2.setVisibility(View.INVISIBLE);
				}
				if (mdata.get(position).get("group_enable2").equals("1")){
					tv_qupindan2.setVisibility(View.VISIBLE);
					tv_faqipindan2.setVisibility(View.VISIBLE);
				}else{
					tv_qupindan2.setVisibility(View.INVISIBLE);
					tv_faqipindan2.setVisibility(View.INVISIBLE);
				}
			}
			
			img2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WareinfoFreshActivity.class);
					Bundle bundle = new Bundle();
					System.out.println("tuuyuu fresh wareinfo id:" + mdata.get(position).get("product_no2").toString());
					bundle.putString("wareID", mdata.get(position).get("product_no2").toString());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			
			tv_hotsale2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WareinfoFreshActivity.class);
					Bundle bundle = new Bundle();
					System.out.println("tuuyuu fresh wareinfo id:" + mdata.get(position).get("product_no2").toString());
					bundle.putString("wareID", mdata.get(position).get("product_no2").toString());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			
		}
		
		// Sets the first image's click listener again with the same behavior; the last listener
		// set is the one that takes effect.
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WareinfoFreshActivity.class);
				Bundle bundle = new Bundle();
				System.out.println("tuuyuu fresh wareinfo id:" + mdata.get(position).get("product_no").toString());
				bundle.putString("wareID", mdata.get(position).get("product_no").toString());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		// 热销价格、限量与时段显示
		TextView redbg_count = (TextView)view.findViewById(R.id.redbg_count);
		TextView redbg_price = (TextView)view.findViewById(R.id.redbg_price);
		TextView red_qiang = (TextView)view.findViewById(R.id.red_qiang);
		TextView red_xianliang = (TextView)view.findViewById(R.id.red_xianliang);
		TextView red_guige = (TextView)view.findViewById(R.id.red_guige);
		ImageView yellow_bg = (ImageView) view.findViewById(R.id.yellow_bg);
		TextView yellow_xstj = (TextView) view.findViewById(R.id.yellow_xstj);
		TextView yellow_time = (TextView) view.findViewById(R.id.yellow_time);
		
		TextView redbg_count2 = (TextView)view.findViewById(R.id.redbg_count2);
		TextView redbg_price2 = (TextView)view.findViewById(R.id.redbg_price2);
		TextView red_qiang2 = (TextView)view.findViewById(R.id.red_qiang2);
		TextView red_xianliang2 = (TextView)view.findViewById(R.id.red_xianliang2);
		TextView red_guige2 = (TextView)view.findViewById(R.id.red_guige2);
		ImageView yellow_bg2 = (ImageView) view.findViewById(R.id.yellow_bg2);
		TextView yellow_xstj2 = (TextView) view.findViewById(R.id.yellow_xstj2);
		TextView yellow_time2 = (TextView) view.findViewById(R.id.yellow_time2);
		
		// Badge visibility depends only on hot_sale_price being "0.00", not on the countdown. So a
		// product with a pending countdown still shows the badge while its normal purchase buttons
		// stay visible.
		if(mdata.get(position).get("hot_sale_price").equals("0.00")){
			redbg_count.setVisibility(View.GONE);
			redbg_price.setVisibility(View.GONE);
			red_qiang.setVisibility(View.GONE);
			red_xianliang.setVisibility(View.GONE);
			red_guige.setVisibility(View.GONE);
			yellow_bg.setVisibility(View.GONE);
			yellow_xstj.setVisibility(View.GONE);
			yellow_time.setVisibility(View.GONE);
		}else{
			redbg_count.setVisibility(View.VISIBLE);
			redbg_price.setVisibility(View.VISIBLE);
			red_qiang.setVisibility(View.VISIBLE);
			red_xianliang.setVisibility(View.VISIBLE);
			yellow_bg.setVisibility(View.VISIBLE);
			yellow_xstj.setVisibility(View.VISIBLE);
			yellow_time.setVisibility(View.VISIBLE);
			
			// With a hot-sale badge, the "new" marker is hidden even when mark_type is "1".
			newimg.setVisibility(View.GONE);
			
			// Badge price is profit_hot_sale_price per sku, for example "¥8.50/kg", with the
			// market price struck through beside it.
			redbg_count.setText("¥" + mdata.get(position).get("profit_hot_sale_price").toString() + "/" + mdata.get(position).get("sku").toString());
			redbg_price.setText(mdata.get(position).get("market_price").toString());
			redbg_price.getPaint().setFlags(redbg_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			String beg_time = "";
			// hot_sale_beg_time is parsed as a seconds count and shown as hours:minutes, with the
			// hour not zero-padded. Example: 28800 gives "8:00"; 30600 has remainder 1800, which
			// gives 30 minutes, so "8:30". A non-numeric string throws NumberFormatException.
			if(Integer.valueOf(mdata.get(position).get("hot_sale_beg_time").toString()) % 3600 == 0){
				beg_time = Integer.valueOf(mdata.get(position).get("hot_sale_beg_time").toString()) / 3600 + ":" + "00";
			}else{
				beg_time = Integer.valueOf(mdata.get(position).get("hot_sale_beg_time").toString()) / 3600 + ":" + String.format("%02d", Integer.valueOf(mdata.get(position).get("hot_sale_beg_time").toString()) % 3600 / 60);
			}
			String end_time = "";
			// A missing end time leaves end_time empty, so the label reads like "8:30-".
			if(mdata.get(position).get("hot_sale_end_time") != null){
				if(Integer.valueOf(mdata.get(position).get("hot_sale_end_time").toString()) % 3600 == 0){
					end_time = Integer.valueOf(mdata.get(position).get("hot_sale_end_time").toString()) / 3600 + ":" + "00";
				}else{
					end_time = Integer.valueOf(mdata.get(position).get("hot_sale_end_time").toString()) / 3600 + ":" + String.format("%02d", Integer.valueOf(mdata.get(position).get("hot_sale_end_time").toString()) % 3600 / 60);
				}
			}
			// Combines start and end as "start-end", for example "8:30-17:00".
			yellow_time.setText(beg_time + "-" + end_time);
			red_xianliang.setText("限量" + mdata.get(position).get("hot_sale_qty").toString() + mdata.get(position).get("sku").toString());
			red_guige.setText(mdata.get(position).get("sku_desc").toString());
		}
		// The null check skips rows without a second product. When the key is present, the badge
		// logic mirrors the first product's block using the "2" keys and views.
		if(mdata.get(position).get("hot_sale_price2") != null){
			if(mdata.get(position).get("hot_sale_price2").equals("0.00")){
				redbg_count2.setVisibility(View.GONE);
				redbg_price2.setVisibility(View.GONE);
				red_qiang2.setVisibility(View.GONE);
				red_xianliang2.setVisibility(View.GONE);
				red_guige2.setVisibility(View.GONE);
				yellow_bg2.setVisibility(View.GONE);
				yellow_xstj2.setVisibility(View.GONE);
				yellow_time2.setVisibility(View.GONE);
			}else{
				redbg_count2.setVisibility(View.VISIBLE);
				redbg_price2.setVisibility(View.VISIBLE);
				red_qiang2.setVisibility(View.VISIBLE);
				red_xianliang2.setVisibility(View.VISIBLE);
				yellow_bg2.setVisibility(View.VISIBLE);
				yellow_xstj2.setVisibility(View.VISIBLE);
				yellow_time2.setVisibility(View.VISIBLE);
				
				newimg2.setVisibility(View.GONE);
				
				redbg_count2.setText("¥" + mdata.get(position).get("profit_hot_sale_price2").toString() + "/" + mdata.get(position).get("sku2").toString());
				redbg_price2.setText(mdata.get(position).get("market_price2").toString());
				redbg_price2.getPaint().setFlags(redbg_price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				String beg_time2 = "";
				// Same seconds-to-hours:minutes conversion as the first product. For example,
				// 61200 divides evenly by 3600 and gives "17:00".
				if(Integer.valueOf(mdata.get(position).get("hot_sale_beg_time2").toString()) % 3600 == 0){
					beg_time2 = Integer.valueOf(mdata.get(position).get("hot_sale_beg_time2").toString()) / 3600 + ":" + "00";
				}else{
					beg_time2 = Integer.valueOf(mdata.get(position).get("hot_sale_beg_time2").toString()) / 3600 + ":" + String.format("%02d", Integer.valueOf(mdata.get(position).get("hot_sale_beg_time2").toString()) % 3600 / 60);
				}
				String end_time2 = "";
				if(mdata.get(position).get("hot_sale_end_time2") != null){
					if(Integer.valueOf(mdata.get(position).get("hot_sale_end_time2").toString()) % 3600 == 0){
						end_time2 = Integer.valueOf(mdata.get(position).get("hot_sale_end_time2").toString()) / 3600 + ":" + "00";
					}else{
						end_time2 = Integer.valueOf(mdata.get(position).get("hot_sale_end_time2").toString()) / 3600 + ":" + String.format("%02d", Integer.valueOf(mdata.get(position).get("hot_sale_end_time2").toString()) % 3600 / 60);
					}
				}
				yellow_time2.setText(beg_time2 + "-" + end_time2);
				red_xianliang2.setText("限量" + mdata.get(position).get("hot_sale_qty2").toString() + mdata.get(position).get("sku2").toString());
				red_guige2.setText(mdata.get(position).get("sku_desc2").toString());
			}
		}
		// The returned row is a new view each time; its ViewHolder cache is attached as the view's
		// tag.
		return view;
	}

	/**
	 * 针对listview 的holder
	 */
	public static class ViewHolder {

		/**
		 * Returns the child with this id, typed to the caller's variable, so no cast is needed at
		 * the call site. The unchecked cast fails with ClassCastException at the call site if the
		 * view's real type differs.
		 */
		@SuppressWarnings("unchecked")
		public static <T extends View> T getView(View convertView, int id) {
			// The row view's tag must be either null or a SparseArray created here. Any other tag
			// object would fail this cast, and setTag below replaces whatever tag was there.
			SparseArray<View> viewHolder = (SparseArray<View>) convertView
					.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				convertView.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			// On the first request for an id the result of findViewById is cached; later calls
			// return the cached view without another tree search. A null lookup result is stored,
			// but it fails the null check, so the search is retried on the next call.
			if (childView == null) {
				childView = convertView.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}

	}

}
