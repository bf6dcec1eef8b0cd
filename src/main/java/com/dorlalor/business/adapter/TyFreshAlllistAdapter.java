/*
 * Fills a product list in which each row shows one or two products side by side, reading every
 * value from string-keyed maps in which the second product's keys end in "2". For each row,
 * getView sets the name, prices, units, sales count, promotion banner and video icon. It then
 * picks which action buttons show from the promotion, box and group flags, and last from stock.
 * Button clicks call back into the owning TYFreshAllActivity (quantity popup or order list), or
 * start the detail or video activity with the row's product number or video path. ViewHolder
 * caches child-view lookups in the row view's tag.
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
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
import com.dorlalor.business.activitys.TYFreshAllActivity;
import com.dorlalor.business.activitys.WareinfoFreshActivity;
import com.dorlalor.business.common.DemoApplication;

import java.util.ArrayList;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * Rows are bound by hand from mdata in the overridden getView, which does not call the superclass
 * version, so the from/to mapping given to the constructor fills no views.
 */
public class TyFreshAlllistAdapter extends SimpleAdapter {
	RequestQueue mQueue;
	FinalBitmap mFinalBitmap;
	/**
	 * Typed as TYFreshAllActivity rather than a plain Context because the click handlers call its
	 * initPopuWindow_selectcount and getFreshOrderList methods.
	 */
	TYFreshAllActivity mContext;// 上下文对象
	private AlertDialog confirmDeleteDialog = null;
	/**
	 * The same list object handed to the superclass, so the row count SimpleAdapter reports and
	 * the maps read in getView come from one list; each map must hold every key that getView
	 * reads.
	 */
	ArrayList<Map<String, Object>> mdata;

	/**
	 * 重载SimpleAdapter添加跳转
	 *
	 * @param context
	 *            上下文对象
	 * @param data
	 *            数据
	 * @param resource
	 *            item的布局xml
	 * @param from
	 *            数据字段名称，为字段列表
	 * @param to
	 *            item布局的id列表
	 */
	public TyFreshAlllistAdapter(TYFreshAllActivity context,ArrayList<Map<String, Object>> data, int resource,
                                 String[] from, int[] to,RequestQueue Queue) {
		// SimpleAdapter keeps this list for its count and item lookups; from and to are stored
		// there but are not used by the getView below.
		super(context, data, resource, from, to);
		mContext = context;
		mQueue = Queue;
		mdata = data;
		confirmDeleteDialog = new AlertDialog.Builder(mContext).create();
	}

	/**
	 * Inflates a new row on each call with a null parent, so convertView is not reused and the
	 * layout root's params are not applied. Slot one is filled first, then slot two only when
	 * product_no2 is present, then the shared image and hot-sale click handlers. Each listener
	 * captures the final position and reads mdata when tapped, so it acts on whatever map sits at
	 * that index at click time.
	 */
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The view is new, so its ViewHolder cache starts empty and the first lookup of each id
		// still runs findViewById.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.layout_fresh_warelist_item, null);
		LinearLayout layout2 = (LinearLayout)ViewHolder.getView(view,R.id.layout2);
		ImageView img = (ImageView)ViewHolder.getView(view,R.id.cartitemimg);
		// summary_url must be present, since toString on a missing value throws a
		// NullPointerException; image fetching is handed to the application object with the shared
		// request queue.
		DemoApplication.getInstance().loadBitmaps(img, mdata.get(position).get("summary_url").toString(), mQueue);

		ImageView newimg = (ImageView)ViewHolder.getView(view,R.id.newimg);
		ImageView newimg2 = (ImageView)ViewHolder.getView(view,R.id.newimg2);
		// Map values are Objects, so equals("1") matches only the String "1"; an Integer 1 would
		// hide the badge. mark_type must not be null, whereas mark_type2 is checked first and,
		// when absent, newimg2 keeps the layout's default visibility.
		if (mdata.get(position).get("mark_type").equals("1")) {
			newimg.setVisibility(View.VISIBLE);
		} else {
			newimg.setVisibility(View.GONE);
		}
		if (mdata.get(position).get("mark_type2") != null) {
			if (mdata.get(position).get("mark_type2").equals("1")) {
				newimg2.setVisibility(View.VISIBLE);
			} else {
				newimg2.setVisibility(View.GONE);
			}
		}

		// Builds the name as grade-area-name(size), dropping any empty part: grade "A", area "Y",
		// name "P", size "5kg" gives "A-Y-P(5kg)". The area is left out whenever l_kind_code is
		// "21".
		final TextView goodsname1 = (TextView)view.findViewById(R.id.goodsname);
		String str_grade = "";
		if(!mdata.get(position).get("grade").equals("")){
			str_grade = mdata.get(position).get("grade")+"-";
		}
		String str_producing_area = "";
		if(!mdata.get(position).get("producing_area").equals("") && !mdata.get(position).get("l_kind_code").equals("21")){
			str_producing_area = mdata.get(position).get("producing_area")+"-";
		}
		String str_prod_size = "";
		if(!mdata.get(position).get("prod_size").equals("")){
			str_prod_size = "("+mdata.get(position).get("prod_size")+")";
		}
		goodsname1.setText(str_grade+str_producing_area+mdata.get(position).get("product_name")+str_prod_size);
		
		final TextView product_sumary = (TextView)view.findViewById(R.id.product_sumary);
		product_sumary.setText(mdata.get(position).get("product_sumary").toString());
		final TextView goodsvalue = (TextView)view.findViewById(R.id.goodsvalue);
		goodsvalue.setText(mdata.get(position).get("unit_price").toString());
		final TextView oldprice = (TextView)view.findViewById(R.id.oldprice);
		oldprice.setText(mdata.get(position).get("market_price").toString());
		// setFlags adds strike-through to the paint's existing flags.
		oldprice.getPaint().setFlags(oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		final TextView size = (TextView) view.findViewById(R.id.size);
		// Unit text: sku "U" with sku_desc "D" gives "/U(D)", and an empty sku_desc gives "/U".
		if(!mdata.get(position).get("sku_desc").toString().equals("")){			
			size.setText("/"+mdata.get(position).get("sku").toString()+"("+mdata.get(position).get("sku_desc").toString()+")");
		}else{
			size.setText("/"+mdata.get(position).get("sku").toString());
		}
		final TextView sales_qty = (TextView) view.findViewById(R.id.sales_qty);
		String sq = mdata.get(position).get("sales_qty").toString();
		// Html.fromHtml renders the font tag so only the sales number is coloured; the count is
		// inserted unescaped, so any markup in it would also be rendered.
		sales_qty.setText(Html.fromHtml("已拼<font color='#ff0031'>"+sq+"</font>"+mdata.get(position).get("sku").toString()));
		final TextView sales_qty_right = (TextView) view.findViewById(R.id.sales_qty_right);
		// Net weight and unit, then the box unit: net_weight "10", sku "U", box_sku "B",
		// box_sku_desc "D" give "10U/B(D)".
		if(!mdata.get(position).get("box_sku_desc").toString().equals("")){
			sales_qty_right.setText(mdata.get(position).get("net_weight").toString()+mdata.get(position).get("sku").toString()+"/"+
					mdata.get(position).get("box_sku").toString()+"("+mdata.get(position).get("box_sku_desc").toString()+")");
		}else{
			sales_qty_right.setText(mdata.get(position).get("net_weight").toString()+mdata.get(position).get("sku").toString()+"/"+
					mdata.get(position).get("box_sku").toString());
		}
		
		final ImageView videoimg = (ImageView)view.findViewById(R.id.video);
		// INVISIBLE keeps the icon's space so the row does not shift; the listener below is still
		// attached, but an invisible view receives no taps.
		if(mdata.get(position).get("video_url").toString().equals("")){
			videoimg.setVisibility(View.INVISIBLE);
		}else{
			videoimg.setVisibility(View.VISIBLE);
		}
		videoimg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The path is read at tap time from the map at the captured position.
				Intent in = new Intent(mContext, FreshVideoActivity.class);
				in.putExtra("path", mdata
						.get(position).get("video_url").toString());
				mContext.startActivity(in);
			}
		});
		
		// Two parallel sets of banner views, one per product slot; the second set is filled by the
		// same rules using the "2" keys.
		final TextView redbg_count = (TextView)view.findViewById(R.id.redbg_count);
		final TextView redbg_price = (TextView)view.findViewById(R.id.redbg_price);
		final TextView red_qiang = (TextView)view.findViewById(R.id.red_qiang);
		final TextView red_xianliang = (TextView)view.findViewById(R.id.red_xianliang);
		final TextView red_guige = (TextView)view.findViewById(R.id.red_guige);
		final ImageView yellow_bg = (ImageView)view.findViewById(R.id.yellow_bg);
		final TextView yellow_xstj = (TextView)view.findViewById(R.id.yellow_xstj);
		final TextView yellow_time = (TextView)view.findViewById(R.id.yellow_time);
		
		final TextView redbg_count2 = (TextView)view.findViewById(R.id.redbg_count2);
		final TextView redbg_price2 = (TextView)view.findViewById(R.id.redbg_price2);
		final TextView red_qiang2 = (TextView)view.findViewById(R.id.red_qiang2);
		final TextView red_xianliang2 = (TextView)view.findViewById(R.id.red_xianliang2);
		final TextView red_guige2 = (TextView)view.findViewById(R.id.red_guige2);
		final ImageView yellow_bg2 = (ImageView)view.findViewById(R.id.yellow_bg2);
		final TextView yellow_xstj2 = (TextView)view.findViewById(R.id.yellow_xstj2);
		final TextView yellow_time2 = (TextView)view.findViewById(R.id.yellow_time2);
			
		// 绑定红包数据
		if (mdata.get(position).get("hot_sale_price") != null) {
			// Only the exact string "0.00" hides the banner; "0" or "0.0" would show it. When
			// hot_sale_price is null, neither branch runs and these views keep the layout's
			// visibility.
			if (mdata.get(position).get("hot_sale_price").equals("0.00")) {
				redbg_count.setVisibility(View.GONE);
				redbg_price.setVisibility(View.GONE);
				red_qiang.setVisibility(View.GONE);
				red_xianliang.setVisibility(View.GONE);
				red_guige.setVisibility(View.GONE);
				yellow_bg.setVisibility(View.GONE);
				yellow_xstj.setVisibility(View.GONE);
				yellow_time.setVisibility(View.GONE);
			} else {
				redbg_count.setVisibility(View.VISIBLE);
				redbg_price.setVisibility(View.VISIBLE);
				red_qiang.setVisibility(View.VISIBLE);
				red_xianliang.setVisibility(View.VISIBLE);
				yellow_bg.setVisibility(View.VISIBLE);
				yellow_xstj.setVisibility(View.VISIBLE);
				yellow_time.setVisibility(View.VISIBLE);
				
				// This runs after the mark_type check, so an active promotion hides the new badge
				// even when mark_type is "1".
				newimg.setVisibility(View.GONE);

				// The banner shows profit_hot_sale_price, not the hot_sale_price that was compared
				// above: "8.80" with sku "U" gives "¥8.80/U".
				redbg_count.setText("¥"+mdata.get(position)
						.get("profit_hot_sale_price").toString()+"/"+mdata.get(position).get("sku").toString());
				redbg_price.setText(mdata.get(position)
						.get("market_price").toString());
				// setFlags here sets the paint's flags to strike-through alone, clearing any
				// others, whereas oldprice ORs the flag into its existing flags.
				redbg_price.getPaint()
						.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				
				// 时间为当天的秒数，显示为 时:分
				String beg_time;
				String end_time;
				// Times must be integer strings, or Integer.valueOf throws NumberFormatException.
				// For 32400, the remainder is 0, so this gives "9:00". For 30600, the remainder is
				// 1800 and the else branch gives "8:30". Hours are not zero-padded, so 25200 gives
				// "7:00".
				if(Integer.valueOf(mdata.get(position).get("hot_sale_beg_time").toString()) % 3600 ==0){
						beg_time = (Integer.valueOf(mdata.get(position).get("hot_sale_beg_time").toString())/3600)+":00";
					}else{
						// %02d pads the minutes, so 3900 gives "1:05"; leftover seconds are
						// dropped by integer division, so 3930 also gives "1:05".
						beg_time = (Integer.valueOf(mdata.get(position).get("hot_sale_beg_time").toString())/3600)+":"+
								String.format("%02d", (Integer.valueOf(mdata.get(position).get("hot_sale_beg_time").toString())%3600)/60);
				}
				if(Integer.valueOf(mdata.get(position).get("hot_sale_end_time").toString()) % 3600 ==0){
					end_time = (Integer.valueOf(mdata.get(position).get("hot_sale_end_time").toString())/3600)+":00";
				}else{
					end_time = (Integer.valueOf(mdata.get(position).get("hot_sale_end_time").toString())/3600)+":"+
							String.format("%02d", (Integer.valueOf(mdata.get(position).get("hot_sale_end_time").toString())%3600)/60);
				}
				yellow_time.setText(beg_time+"-"+end_time);
				// Per-person limit followed by the quantity and unit, e.g. hot_sale_qty "2" with
				// sku "U" gives "每人限量2U".
				red_xianliang.setText("每人限量"
						+mdata.get(position).get("hot_sale_qty").toString()+mdata.get(position).get("sku").toString());
				red_guige.setText(mdata.get(position).get("sku_desc").toString());
			}
		}

		// Runs before the product_no2 check, so a row without a second product still sets these
		// views; they sit inside layout2 and are hidden with it.
		if (mdata.get(position).get("hot_sale_price2") != null) {
			if (mdata.get(position).get("hot_sale_price2").equals("0.00")) {
				redbg_count2.setVisibility(View.GONE);
				redbg_price2.setVisibility(View.GONE);
				red_qiang2.setVisibility(View.GONE);
				red_xianliang2.setVisibility(View.GONE);
				red_guige2.setVisibility(View.GONE);
				yellow_bg2.setVisibility(View.GONE);
				yellow_xstj2.setVisibility(View.GONE);
				yellow_time2.setVisibility(View.GONE);		
			} else {
				redbg_count2.setVisibility(View.VISIBLE);
				redbg_price2.setVisibility(View.VISIBLE);
				red_qiang2.setVisibility(View.VISIBLE);
				red_xianliang2.setVisibility(View.VISIBLE);
				yellow_bg2.setVisibility(View.VISIBLE);
				yellow_xstj2.setVisibility(View.VISIBLE);
				yellow_time2.setVisibility(View.VISIBLE);
				
				// Hides the second badge after its mark_type2 check, as in slot one.
				newimg2.setVisibility(View.GONE);
				
				redbg_count2.setText("¥"+mdata.get(position)
						.get("profit_hot_sale_price2").toString()+"/"+mdata.get(position).get("sku2").toString());
				redbg_price2.setText(mdata.get(position)
						.get("market_price2").toString());
				redbg_price2.getPaint()
						.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				
				String beg_time;
				String end_time;
				if(Integer.valueOf(mdata.get(position).get("hot_sale_beg_time2").toString()) % 3600 ==0){
						beg_time = (Integer.valueOf(mdata.get(position).get("hot_sale_beg_time2").toString())/3600)+":00";
					}else{
						beg_time = (Integer.valueOf(mdata.get(position).get("hot_sale_beg_time2").toString())/3600)+":"+
								String.format("%02d", (Integer.valueOf(mdata.get(position).get("hot_sale_beg_time2").toString())%3600)/60);
				}
				if(Integer.valueOf(mdata.get(position).get("hot_sale_end_time2").toString()) % 3600 ==0){
					end_time = (Integer.valueOf(mdata.get(position).get("hot_sale_end_time2").toString())/3600)+":00";
				}else{
					end_time = (Integer.valueOf(mdata.get(position).get("hot_sale_end_time2").toString())/3600)+":"+
							String.format("%02d", (Integer.valueOf(mdata.get(position).get("hot_sale_end_time2").toString())%3600)/60);
				}
				yellow_time2.setText(beg_time+"-"+end_time);
				red_xianliang2.setText("每人限量"
						+mdata.get(position).get("hot_sale_qty2").toString()+mdata.get(position).get("sku2").toString());
				red_guige2.setText(mdata.get(position).get("sku_desc2").toString());	
			}
		}

		final TextView tv_pifajiagou = (TextView)view.findViewById(R.id.tv_pifajiagou);
		tv_pifajiagou.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Box purchase: passes box_price and box_sku_desc, the literals "1", "2", "0",
				// product_no, four empty strings where the group call passes counts, box_sku, a
				// fee label, market_price, box_p_price and net_weight. The label with box_p_price
				// "1.50", box_sku "B" and box_profit "5" reads "跑腿费 ¥1.50/B(5%)".
				mContext.initPopuWindow_selectcount(mdata.get(position)
						.get("summary_url").toString(), mdata.get(position)
						.get("box_price").toString(), mdata.get(position)
						.get("sku").toString(), mdata.get(position)
						.get("box_sku_desc").toString(), "1", "2", "0",mdata.get(position)
						.get("product_no").toString(),"","","","",mdata.get(position)
						.get("box_sku").toString(),
						"跑腿费 ¥"
								+ mdata.get(position)
										.get("box_p_price").toString()
								+ "/"
								+ mdata.get(position).get("box_sku")
										.toString() + "("
								+ mdata.get(position).get("box_profit")
										.toString() + "%)", mdata.get(
								position).get("market_price").toString(),mdata.get(
								position).get("box_p_price").toString(),
								mdata.get(position).get("net_weight").toString());
			}
		});
		
		final TextView tv_qupindan = (TextView)view.findViewById(R.id.tv_qupindan);
		tv_qupindan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The "one" tag tells the activity the tap came from the first slot; the second
				// slot passes "two" with the same position.
				mContext.getFreshOrderList(mdata.get(position)
						.get("product_no").toString(),position,"one");
			}
		});
		
		final TextView tv_faqipindan = (TextView)view.findViewById(R.id.tv_faqipindan);
		tv_faqipindan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Group purchase: same argument order as the box call, but passes unit_price,
				// sku_desc and sku_sales_count where that call has box_price, box_sku_desc and
				// "1", then "3" and "0". It also fills the four group counts and builds the fee
				// from group_p_price per sku with group_profit.
				mContext.initPopuWindow_selectcount(mdata.get(position)
						.get("summary_url").toString(), mdata.get(position)
						.get("unit_price").toString(), mdata.get(position)
						.get("sku").toString(), mdata.get(position)
						.get("sku_desc").toString(),mdata.get(position)
						.get("sku_sales_count").toString(),"3", "0",mdata.get(position)
						.get("product_no").toString(),mdata.get(position)
						.get("g_sku_cnt").toString(),mdata.get(position)
						.get("g_box_cnt").toString(),mdata.get(position)
						.get("remain_count").toString(),mdata.get(position)
						.get("ready_count").toString(),mdata.get(position)
						.get("box_sku").toString(),
						"跑腿费 ¥"
								+ mdata.get(position)
										.get("group_p_price").toString()
								+ "/"
								+ mdata.get(position).get("sku")
										.toString() + "("
								+ mdata.get(position).get("group_profit")
										.toString() + "%)", mdata.get(
								position).get("market_price").toString(),mdata.get(
								position).get("group_p_price").toString(),
								mdata.get(position).get("net_weight").toString());
			}
		});
		
		final TextView tv_hotsale = (TextView)view.findViewById(R.id.tv_hotsale);
			// A promotion counts as active only when hot_sale_price is non-null, not "0.00", and
			// hot_sale_count_down is "0". Short-circuiting means the countdown key is read only
			// when the first two hold. The active case replaces the unit_price shown earlier with
			// hot_sale_price and leaves only the hot-sale button.
			if(mdata.get(position).get("hot_sale_price") != null && !mdata.get(position).get("hot_sale_price").equals("0.00") && mdata.get(position).get("hot_sale_count_down").equals("0")){
				goodsvalue.setText(mdata.get(position).get("hot_sale_price").toString());
				tv_hotsale.setVisibility(View.VISIBLE);
				tv_pifajiagou.setVisibility(View.GONE);
				tv_qupindan.setVisibility(View.GONE);
				tv_faqipindan.setVisibility(View.GONE);
			}else{
				tv_hotsale.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the buttons' places fixed; box_enable and
				// group_enable must be present here.
				if(mdata.get(position).get("box_enable").equals("1")){
					tv_pifajiagou.setVisibility(View.VISIBLE);
				}else{
					tv_pifajiagou.setVisibility(View.INVISIBLE);
				}
				
				if(mdata.get(position).get("group_enable").equals("1")){
					tv_qupindan.setVisibility(View.VISIBLE);
					tv_faqipindan.setVisibility(View.VISIBLE);
				}else{
					tv_qupindan.setVisibility(View.INVISIBLE);
					tv_faqipindan.setVisibility(View.INVISIBLE);
				}
			}
		
		final ImageView freshnogood = (ImageView)ViewHolder.getView(view,R.id.freshnogood);
		final ImageView freshnogood2 = (ImageView)ViewHolder.getView(view,R.id.freshnogood2);
		final TextView tv_nostock = (TextView)view.findViewById(R.id.tv_nostock);
		final TextView tv_nostock2 = (TextView)view.findViewById(R.id.tv_nostock2);
		// Reset before the stock test. The test comes after the button logic on purpose, because
		// running out of stock overrides every button choice made above.
		tv_nostock.setVisibility(View.GONE);
		// stock_qty must parse as an integer and is not null-checked, unlike stock_qty2; "0" or a
		// negative count shows the sold-out image and label.
		if (Integer.valueOf(mdata.get(position).get("stock_qty").toString()) > 0) {
			freshnogood.setVisibility(View.GONE);
		} else {
			freshnogood.setVisibility(View.VISIBLE);
			tv_nostock.setVisibility(View.VISIBLE);
			tv_hotsale.setVisibility(View.GONE);
			tv_pifajiagou.setVisibility(View.GONE);
			tv_qupindan.setVisibility(View.GONE);
			tv_faqipindan.setVisibility(View.GONE);
		}
		// product_no2 alone decides whether the second slot exists. INVISIBLE keeps its space, so
		// a lone product keeps the same width, and the other "2" keys are read only in the else
		// branch.
		if (mdata.get(position).get("product_no2") == null) {
			layout2.setVisibility(View.INVISIBLE);
		} else {
			layout2.setVisibility(View.VISIBLE);
			// The second image is loaded only for rows that show a second product.
			ImageView img2 = (ImageView)ViewHolder.getView(view,R.id.cartitemimg2);
			DemoApplication.getInstance().loadBitmaps(img2, mdata.get(position).get("summary_url2").toString(), mQueue);
			final TextView goodsname2 = (TextView)view.findViewById(R.id.goodsname2);
			String str_grade2 = "";
			if(!mdata.get(position).get("grade2").equals("")){
				str_grade2 = mdata.get(position).get("grade2")+"-";
			}
			String str_producing_area2 = "";
			if(!mdata.get(position).get("producing_area2").equals("") && !mdata.get(position).get("l_kind_code2").equals("21")){
				str_producing_area2 = mdata.get(position).get("producing_area2")+"-";
			}
			String str_prod_size2 = "";
			if(!mdata.get(position).get("prod_size2").equals("")){
				str_prod_size2 = "("+mdata.get(position).get("prod_size2")+")";
			}
			
			goodsname2.setText(str_grade2+str_producing_area2+mdata.get(position).get("product_name2")+str_prod_size2);
			
			final TextView product_sumary2 = (TextView)view.findViewById(R.id.product_sumary2);
			product_sumary2.setText(mdata.get(position).get("product_sumary2").toString());
			final TextView goodsvalue2 = (TextView)view.findViewById(R.id.goodsvalue2);
			goodsvalue2.setText(mdata.get(position).get("unit_price2").toString());
			final TextView oldprice2 = (TextView)view.findViewById(R.id.oldprice2);
			oldprice2.setText(mdata.get(position).get("market_price2").toString());
			oldprice2.getPaint().setFlags(oldprice2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			final TextView size2 = (TextView) view.findViewById(R.id.size2);
			if(!mdata.get(position).get("sku_desc2").toString().equals("")){			
				size2.setText("/"+mdata.get(position).get("sku2").toString()+"("+mdata.get(position).get("sku_desc2").toString()+")");
			}else{
				size2.setText("/"+mdata.get(position).get("sku2").toString());
			}
			final TextView sales_qty2 = (TextView) view.findViewById(R.id.sales_qty2);
			String sq_2 = mdata.get(position).get("sales_qty2").toString();
			sales_qty2.setText(Html.fromHtml("已拼<font color='#ff0031'>"+sq_2+"</font>"+mdata.get(position).get("sku2").toString()));
			final TextView sales_qty_right2 = (TextView) view.findViewById(R.id.sales_qty_right2);
			if(!mdata.get(position).get("box_sku_desc2").toString().equals("")){
				sales_qty_right2.setText(mdata.get(position).get("net_weight2").toString()+mdata.get(position).get("sku2").toString()+"/"+
						mdata.get(position).get("box_sku2").toString()+"("+mdata.get(position).get("box_sku_desc2").toString()+")");
			}else{
				sales_qty_right2.setText(mdata.get(position).get("net_weight2").toString()+mdata.get(position).get("sku2").toString()+"/"+
						mdata.get(position).get("box_sku2").toString());
			}
			
			final ImageView videoimg2 = (ImageView)view.findViewById(R.id.video2);
			if(mdata.get(position).get("video_url2").toString().equals("")){
				videoimg2.setVisibility(View.INVISIBLE);
			}else{
				videoimg2.setVisibility(View.VISIBLE);
			}
			videoimg2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in = new Intent(mContext, FreshVideoActivity.class);
					in.putExtra("path", mdata
							.get(position).get("video_url2").toString());
					mContext.startActivity(in);
				}
			});
			final TextView tv_pifajiagou2 = (TextView)view.findViewById(R.id.tv_pifajiagou2);
			tv_pifajiagou2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.initPopuWindow_selectcount(mdata.get(position)
							.get("summary_url2").toString(), mdata.get(position)
							.get("box_price2").toString(), mdata.get(position)
							.get("sku2").toString(), mdata.get(position)
							.get("box_sku_desc2").toString(), "1", "2", "0",mdata.get(position)
							.get("product_no2").toString(),"","","","",mdata.get(position)
							.get("box_sku2").toString(),
							"跑腿费 ¥"
									+ mdata.get(position)
											.get("box_p_price2").toString()
									+ "/"
									+ mdata.get(position).get("box_sku2")
											.toString() + "("
									+ mdata.get(position).get("box_profit2")
											.toString() + "%)", mdata.get(
									position).get("market_price2").toString(),mdata.get(
									position).get("box_p_price2").toString(),
									mdata.get(position).get("net_weight2").toString());
				}
			});
			
			final TextView tv_faqipindan2 = (TextView)view.findViewById(R.id.tv_faqipindan2);
			tv_faqipindan2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.initPopuWindow_selectcount(mdata.get(position)
							.get("summary_url2").toString(), mdata.get(position)
							.get("unit_price2").toString(), mdata.get(position)
							.get("sku2").toString(), mdata.get(position)
							.get("sku_desc2").toString(),mdata.get(position)
							.get("sku_sales_count2").toString(), "3", "0",mdata.get(position)
							.get("product_no2").toString(),mdata.get(position)
							.get("g_sku_cnt2").toString(),mdata.get(position)
							.get("g_box_cnt2").toString(),mdata.get(position)
							.get("remain_count2").toString(),mdata.get(position)
							.get("ready_count2").toString(),mdata.get(position)
							.get("box_sku2").toString(),
							"跑腿费 ¥"
									+ mdata.get(position)
											.get("group_p_price2").toString()
									+ "/"
									+ mdata.get(position).get("sku2")
											.toString() + "("
									+ mdata.get(position).get("group_profit2")
											.toString() + "%)", mdata.get(
									position).get("market_price2").toString(),mdata.get(
									position).get("group_p_price2").toString(),
									mdata.get(position).get("net_weight2").toString());
				}
			});
			
			final TextView tv_qupindan2 = (TextView)view.findViewById(R.id.tv_qupindan2);
			tv_qupindan2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.getFreshOrderList(mdata.get(position)
							.get("product_no2").toString(),position,"two");
				}
			});
			
			final TextView tv_hotsale2 = (TextView)view.findViewById(R.id.tv_hotsale2);
				// Same activation rule as slot one, using hot_sale_count_down2; goodsvalue2
				// switches to the promotion price when it holds.
				if(mdata.get(position).get("hot_sale_price2") != null && !mdata.get(position).get("hot_sale_price2").equals("0.00") && mdata.get(position).get("hot_sale_count_down2").equals("0")){
					goodsvalue2.setText(mdata.get(position).get("hot_sale_price2").toString());
					tv_hotsale2.setVisibility(View.VISIBLE);
					tv_pifajiagou2.setVisibility(View.GONE);
					tv_qupindan2.setVisibility(View.GONE);
					tv_faqipindan2.setVisibility(View.GONE);
				}else{
					tv_hotsale2.setVisibility(View.GONE);
					if(mdata.get(position).get("box_enable2").equals("1")){
						tv_pifajiagou2.setVisibility(View.VISIBLE);
					}else{
						tv_pifajiagou2.setVisibility(View.INVISIBLE);
					}
					
					if(mdata.get(position).get("group_enable2").equals("1")){
						tv_qupindan2.setVisibility(View.VISIBLE);
						tv_faqipindan2.setVisibility(View.VISIBLE);
					}else{
						tv_qupindan2.setVisibility(View.INVISIBLE);
						tv_faqipindan2.setVisibility(View.INVISIBLE);
					}
				}
			// Reset first. When stock_qty2 is absent the stock test is skipped, and freshnogood2
			// and the buttons keep the states set above.
			tv_nostock2.setVisibility(View.GONE);
			if(mdata.get(position).get("stock_qty2") != null){
				if (Integer.valueOf(mdata.get(position).get("stock_qty2").toString()) > 0) {
					freshnogood2.setVisibility(View.GONE);
				} else {
					freshnogood2.setVisibility(View.VISIBLE);
					tv_nostock2.setVisibility(View.VISIBLE);
					tv_hotsale2.setVisibility(View.GONE);
					tv_pifajiagou2.setVisibility(View.GONE);
					tv_qupindan2.setVisibility(View.GONE);
					tv_faqipindan2.setVisibility(View.GONE);
				}
			}
			// Opens the detail screen with product_no2 under "wareID", the same extra key the
			// first slot uses, so the target tells the slots apart only by the value.
			img2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							WareinfoFreshActivity.class);
					Bundle bundle1 = new Bundle();
					System.out.println("tuuyuu fresh wareinfo id:"
							+ mdata.get(position).get("product_no2")
									.toString());
					bundle1.putString("wareID",
							mdata.get(position).get("product_no2").toString());
					intent.putExtras(bundle1);
					mContext.startActivity(intent);
				}
			});
			
			// In the second slot the hot-sale button opens the detail screen rather than the
			// quantity popup.
			tv_hotsale2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							WareinfoFreshActivity.class);
					Bundle bundle1 = new Bundle();
					System.out.println("tuuyuu fresh wareinfo id:"
							+ mdata.get(position).get("product_no2")
									.toString());
					bundle1.putString("wareID",
							mdata.get(position).get("product_no2").toString());
					intent.putExtras(bundle1);
					mContext.startActivity(intent);
				}
			});
		}

		// Attached for every row, with or without a second product; passes product_no under
		// "wareID".
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						WareinfoFreshActivity.class);
				Bundle bundle1 = new Bundle();
				System.out.println("tuuyuu fresh wareinfo id:"
						+ mdata.get(position).get("product_no").toString());
				bundle1.putString("wareID",
						mdata.get(position).get("product_no").toString());
				intent.putExtras(bundle1);
				mContext.startActivity(intent);
			}
		});
		
		// Same target and extra as the image tap, so an active promotion leads to the product
		// detail.
		tv_hotsale.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						WareinfoFreshActivity.class);
				Bundle bundle1 = new Bundle();
				System.out.println("tuuyuu fresh wareinfo id:"
						+ mdata.get(position).get("product_no").toString());
				bundle1.putString("wareID",
						mdata.get(position).get("product_no").toString());
				intent.putExtras(bundle1);
				mContext.startActivity(intent);
			}
		});
		// Returns the newly inflated row; the list view is responsible for placing it.
		return view;
	}

	/**
	 * 功能：抽取的viewholder.
	 */
	public static class ViewHolder {

		/**
		 * Stores a SparseArray of id-to-view in the row's tag, creating it on first use. The first
		 * request for an id runs findViewById and caches the result, so later calls on the same
		 * view skip the search. The tag must not hold any other object, or the cast throws
		 * ClassCastException. The result is cast unchecked to the caller's type, so a wrong type
		 * fails at the caller's assignment.
		 */
		@SuppressWarnings("unchecked")
		public static <T extends View> T getView(View convertView, int id) {
			// Returns null for a view whose tag was never set; the branch below then attaches a
			// new cache.
			SparseArray<View> viewHolder = (SparseArray<View>) convertView
					.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				convertView.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			// A null result is stored but reads back as null, so an id missing from the layout is
			// searched again on each call.
			if (childView == null) {
				childView = convertView.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}
}
