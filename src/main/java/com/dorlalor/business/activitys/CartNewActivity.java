/*
 * Shows the shopping cart held in the application-wide cart ware list, lets the user change
 * quantities or empty the cart, and starts checkout. On each resume a logged-in user's cart is
 * posted to a stock-check endpoint; a successful reply fills cartstocklist and calls freshCart,
 * which rebuilds the rows through showCartLayout and the totals through freshCartCount. Quantity
 * buttons change the shared list first, then refresh this screen and tell the screen named by the
 * "from" extra to refresh as well. Several methods call equals on the "from" extra, so the
 * starting intent must carry it.
 */
package com.dorlalor.business.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CartCheckInterface;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.OutoLoginInterface;
import com.dorlalor.business.interfaces.ListenerManager;
import com.dorlalor.business.request.CartStoreItem;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the title area, reload, delete-all, settle and the delete dialog's own
 * buttons, dispatching on the clicked view's id.
 */
public class CartNewActivity extends BaseFragmentActivity implements
		OnClickListener
{
	private ScrollView allscroll = null;
	private LinearLayout alllayout;
	private TextView reload;
	private LinearLayout layout_nonetwork;

	private int cartCount = 0;
	private int index = 0;
	/**
	 * Holds a single CartStoreItem wrapping the application's cart ware list; showCartLayout reads
	 * element 0 to decide whether the cart is empty.
	 */
	private ArrayList<CartStoreItem> cartStoreList = new ArrayList<CartStoreItem>();
	/**
	 * Rebuilt together with selectimglist on every showCartLayout call, one entry per ware row in
	 * display order.
	 */
	private ArrayList<View> selectviewlist = new ArrayList<View>();
	/**
	 * Each SelectImageView carries its row's ware id, name, count, price, image and stock, which
	 * getSelectedCartId later reads back by status.
	 */
	private ArrayList<SelectImageView> selectimglist = new ArrayList<SelectImageView>();

	private TextView deletebtn;
	private SelectImageView selectAll;
	private TextView priceAll;
	private TextView gosettlement;
	private TextView gosettlementno;
	private TextView number_textview_classification;

	private RelativeLayout layout_newcart;
	private RelativeLayout layout_title;

	/**
	 * Stock-check results as maps with keys "id" and "stock". showCartLayout uses them to grey
	 * rows, and the plus button uses them to refuse increments.
	 */
	ArrayList<Map<String, String>> cartstocklist = new ArrayList<Map<String, String>>();
	
	private TextView tv_commodityprice;
	private TextView freight;
	private TextView feightnogood;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Every view is looked up here once. All listeners route to onClick, apart from the
		// per-row listeners built in showCartLayout.
		setContentView(R.layout.activity_newcart);
		layout_newcart = (RelativeLayout) findViewById(R.id.layout_newcart);
		layout_newcart.setOnClickListener(this);
		layout_title = (RelativeLayout) findViewById(R.id.layout_title);
		layout_title.setOnClickListener(this);
		allscroll = (ScrollView) findViewById(R.id.scroll_view);
		alllayout = (LinearLayout) findViewById(R.id.alllayout);
		deletebtn = (TextView) findViewById(R.id.deleteall);
		// This promo container field is declared lower in the class; showcartprom empties and
		// refills it.
		cart_promo_list = (LinearLayout) findViewById(R.id.cart_promo_list);

		
		
		tv_commodityprice = (TextView) findViewById(R.id.commodity_price);
		freight = (TextView) findViewById(R.id.freight);
		feightnogood = (TextView) findViewById(R.id.feightnogood);

		reload = (TextView) findViewById(R.id.reloadbtn);
		layout_nonetwork = (LinearLayout) findViewById(R.id.layout_nonetwork);
		selectAll = (SelectImageView) findViewById(R.id.selectall);
		priceAll = (TextView) findViewById(R.id.priceall);

		gosettlement = (TextView) findViewById(R.id.gosettlement);
		gosettlementno = (TextView) findViewById(R.id.gosettlement_no);// 差额
		// This badge shows the summed ware count and is hidden by freshCartCount when that sum is
		// 0.
		number_textview_classification = (TextView) findViewById(R.id.number_textview_classification);

		selectAll.setOnClickListener(this);
		deletebtn.setOnClickListener(this);
		reload.setOnClickListener(this);
		gosettlement.setOnClickListener(this);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The list and delete button stay hidden until the stock check succeeds and freshCart
		// shows them again, so a failed or non-zero-status check leaves the cart hidden.
		allscroll.setVisibility(View.GONE);
		deletebtn.setVisibility(View.GONE);
		// A logged-out user is sent to login and this activity closes, so checkStock only runs
		// with a session.
		if (!DemoApplication.getInstance().isLogined())
		{
			Intent intent = new Intent();
			intent.setClass(CartNewActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			checkStock();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Re-logs in through the application object and rebuilds the cart on success; the failure and
	 * no-network callbacks leave the screen as it is.
	 */
	private void autoLogin()
	{
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface()
		{

			@Override
			public void LoginSuccess()
			{
				freshCart(true, true, true);
			}

			@Override
			public void LoginFail()
			{
			}

			@Override
			public void LoginNoNetWork()
			{
			}
		});
	}

	private void noNetWork()
	{
		allscroll.setVisibility(View.GONE);
	}

	/**
	 * Picks one promotion line for the cart amount from the application's promotion list, whose
	 * amounts are compared as tiers in list order. The first loop finds the first tier above the
	 * cart amount; if none is higher, temp_cartmoney stays the cart amount. Example with tiers 50
	 * and 100: a cart of 70 gives temp 100, and the second loop emits "再买30元" for the 100 tier; a
	 * cart of 120 keeps temp 120, and only the last tier emits "已满100元"; a cart of exactly 100
	 * matches the equal branch with "已满100元".
	 */
	private void showcartprom(String cartmoney)
	{
		Float temp_cartmoney = Float.valueOf(cartmoney);
		String tempinfo = "";
		ArrayList<String> tempinfolist = new ArrayList<String>();
		ArrayList<String> temptaglist = new ArrayList<String>();
		// Removes the previous call's line so that at most one promotion row is shown after each
		// refresh.
		cart_promo_list.removeAllViews();
		for (int p = 0; p < DemoApplication.getInstance().getCartPrompList()
				.size(); p++)
		{
			float amount = Float.valueOf(DemoApplication.getInstance()
					.getCartPrompList().get(p).getAmount());
			if (Float.valueOf(cartmoney) < amount)
			{
				temp_cartmoney = amount;
				break;
			}
			else
			{
				temp_cartmoney = Float.valueOf(cartmoney);
			}
		}
		for (int p = 0; p < DemoApplication.getInstance().getCartPrompList()
				.size(); p++)
		{
			float amount = Float.valueOf(DemoApplication.getInstance()
					.getCartPrompList().get(p).getAmount());// 当前规定多少元可以享受
			if (temp_cartmoney == amount)// 如果是多少元满的范围
			{
				if (Float.valueOf(cartmoney) == amount)
				{
					String newtempinfo = "已满"
							+ NumberUtils.format(Float.valueOf(DemoApplication
									.getInstance().getCartPrompList().get(p)
									.getAmount())) + "元，"
							+ "可"
							+ DemoApplication.getInstance().getCartPrompList()
									.get(p).getInfo();
					tempinfolist.add(newtempinfo);
					temptaglist.add(DemoApplication.getInstance()
							.getCartPrompList().get(p).getPtag());
				}
				else
				{
					String newtempinfo = "再买"
							+ NumberUtils
									.format((Float.valueOf(DemoApplication
											.getInstance().getCartPrompList()
											.get(p).getAmount())
											- Float.valueOf(Float
													.valueOf(cartmoney))))
							+ "元，"
							+ "可"
							+ DemoApplication.getInstance().getCartPrompList()
									.get(p).getInfo();
					tempinfolist.add(newtempinfo);
					temptaglist.add(DemoApplication.getInstance()
							.getCartPrompList().get(p).getPtag());
				}
			}
			// A cart above every tier is reported only against the last list entry, so lower tiers
			// that are also exceeded add nothing.
			if (temp_cartmoney > amount)
			{
				if (p == DemoApplication.getInstance().getCartPrompList()
						.size() - 1)
				{
					System.out.println("tuuyuu商品详情购物车:" + temp_cartmoney);
					String newtempinfo = "已满"
							+ NumberUtils.format(Float.valueOf(DemoApplication
									.getInstance().getCartPrompList().get(p)
									.getAmount())) + "元，"
							+ "可"
							+ DemoApplication.getInstance().getCartPrompList()
									.get(p).getInfo();
					tempinfolist.add(newtempinfo);
					temptaglist.add(DemoApplication.getInstance()
							.getCartPrompList().get(p).getPtag());
				}
			}
		}
		System.out.println("tuuyuu商品详情购物车list:" + tempinfolist);
		// 只显示第一条促销信息
		for (int i = 0; i < temptaglist.size(); i++)
		{
			if (temptaglist.get(i).equals("jian"))
			{
				tempinfo = tempinfolist.get(i);
			}
			else if (temptaglist.get(i).equals("song"))
			{
				tempinfo = tempinfolist.get(i);
			}
			else if (temptaglist.get(i).equals("huan"))
			{
				tempinfo = tempinfolist.get(i);
			}
			else
			{
				tempinfo = tempinfolist.get(i);
			}
			break;
		}
		// A row is inflated and added even when tempinfo is empty, so the container always ends
		// with exactly one child.
		View view2 = LayoutInflater.from(this).inflate(
				R.layout.activity_cart_cuxiao_item, null);
		TextView cuxiao_title = (TextView) view2
				.findViewById(R.id.cuxiao_title);
		cuxiao_title.setText(tempinfo);
		cart_promo_list.addView(view2);
	}

	/**
	 * 重新刷新购物车
	 */
	private void freshCart(boolean needFresh, boolean needShowDialog,
			boolean needFreshSelect)
	{
		// Rebuilds cartStoreList as one store that wraps the list returned by getCartWareList,
		// then redraws the rows and the totals. showCartLayout runs first and finishes the
		// activity when that list is empty; freshCartCount still runs afterwards on the closing
		// screen.
		layout_nonetwork.setVisibility(View.GONE);
		cartCount = 0;
		index = 0;
		cartStoreList.clear();
		CartStoreItem cartStoreItem = new CartStoreItem();
		ArrayList<CartWareItem> cartwarelist = new ArrayList<CartWareItem>();

		System.out.println("tuuyuu保存的购物车数量:"
				+ DemoApplication.getInstance().getCartWareList().size());
		cartwarelist = DemoApplication.getInstance().getCartWareList();
		cartStoreItem.setCartwarelist(cartwarelist);
		cartStoreList.add(cartStoreItem);
		deletebtn.setVisibility(View.VISIBLE);
		allscroll.setVisibility(View.VISIBLE);
		showCartLayout(true);
		freshSettle();
		freshCartCount();
	}

	/**
	 * Sums counts and price times count over the shared list; each count must parse as an integer
	 * and each price as a float. Example: counts "2" and "1" at prices "3.5" and "10" give a badge
	 * of 3 and a total of 17.0.
	 */
	private void freshCartCount()
	{
		int tempcartcount = 0;
		float tempcartmoney = 0;
		for (int i = 0; i < DemoApplication.getInstance().getCartWareList()
				.size(); i++)
		{
			tempcartcount += Integer.valueOf(DemoApplication.getInstance()
					.getCartWareList().get(i).getWareCount());
			float floatValue = Float.valueOf(DemoApplication.getInstance()
					.getCartWareList().get(i).getMobileSellPrice());
			tempcartmoney += Float.valueOf(DemoApplication.getInstance()
					.getCartWareList().get(i).getWareCount())
					* floatValue;
		}
		number_textview_classification.setText(tempcartcount + "");
		if (tempcartcount == 0)
		{
			number_textview_classification.setVisibility(View.GONE);
		}
		else
		{
			number_textview_classification.setVisibility(View.VISIBLE);
		}

		// A qisong of 0 means no minimum order. It stays 0 for carts opened from scanbuy or when
		// backQiSong is empty, which skips the settle-button logic further down.
		double qisong = 0;
		if (!getIntent().getStringExtra("from").equals("scanbuy"))// 扫描进入时不计算起送价
		{
			DemoApplication.getInstance().gettFreight();
			DemoApplication.getInstance().gettFreight1();
			DemoApplication.getInstance().gettFreight2();
			if (!DemoApplication.getInstance().backQiSong().equals(""))
				qisong = Double.valueOf(DemoApplication.getInstance()
						.getInitial_price());
		}

		// An empty total hides the price and freight texts and shows only the freight message,
		// with promotions computed for an amount of "0".
		if (tempcartmoney == 0)
		{
			feightnogood.setVisibility(View.VISIBLE);
			tv_commodityprice.setVisibility(View.INVISIBLE);
			freight.setVisibility(View.INVISIBLE);
			feightnogood.setText(DemoApplication.getInstance().getFreightMsg());
			showcartprom("0");
		}
		else
		{
			feightnogood.setVisibility(View.INVISIBLE);
			tv_commodityprice.setVisibility(View.VISIBLE);
			freight.setVisibility(View.VISIBLE);
			tv_commodityprice.setText("¥"
					+ DemoApplication.getInstance().getNoZero(
							NumberUtils.format(tempcartmoney, 1)));
			freight.setText(DemoApplication.getInstance().getFreightMsg());
			// The total is passed as text with two decimals, and showcartprom parses it back with
			// Float.valueOf.
			showcartprom(NumberUtils.format(tempcartmoney, 2));
		}

		// With a minimum of 20: a total of 17 shows the disabled text "差¥3起送", a total of 0 shows
		// "¥20起送", and a total of 20 or more shows the real settle button. When qisong is 0,
		// neither button's visibility is touched here.
		if (qisong != 0)// 有起送价时
		{
			if (tempcartmoney >= qisong)// 大于起送或者等于
			{
				gosettlementno.setVisibility(View.GONE);
				gosettlement.setVisibility(View.VISIBLE);
			}
			else
			{
				gosettlementno.setVisibility(View.VISIBLE);
				gosettlement.setVisibility(View.GONE);
				if (tempcartmoney == 0)
				{
					gosettlementno.setText("¥"
							+ DemoApplication.getInstance().getNoZero(
									NumberUtils.format(qisong, 1)) + "起送");
				}
				else
				{
					gosettlementno.setText("差¥"
							+ DemoApplication.getInstance().getNoZero(
									NumberUtils.format(qisong - tempcartmoney,
											1)) + "起送");
				}
			}
		}
	}

	/**
	 * Refreshes the screen that opened the cart through that screen's static instance, chosen by
	 * the "from" extra. "index", "scanbuy" and any unlisted value do nothing, and a listed origin
	 * needs its instance to be set.
	 */
	private void freshWareCount(String wareID, String wareIDfar)
	{
		if (getIntent().getStringExtra("from").equals("eightcategory"))
		{

			EightCategoryActivity.instance.freshView();
		}
		else if (getIntent().getStringExtra("from").equals("classification"))
		{

			ClassificationActivity.instance.freshView();
		}
		else if (getIntent().getStringExtra("from").equals("wareinfo"))
		{

			WareinfoActivity.instance.freshWareCount();
		}
		else if (getIntent().getStringExtra("from").equals("search"))
		{

			SearchActivity.instance.freshView();
		}
		else if (getIntent().getStringExtra("from").equals("favware"))
		{

			FavWarelistActivity.instance.freshView();
		}
		else if (getIntent().getStringExtra("from").equals("index"))
		{

		}
		else if (getIntent().getStringExtra("from").equals("scanbuy"))
		{

		}
	}

	/**
	 * Closes the screen without animation when the cart is empty. Otherwise it clears all rows,
	 * resets select-all to status "0" and inflates one row per ware. Each row shows the name,
	 * promotion name, line price, server total and image, and is greyed when a stock entry for
	 * that ware id is below the row's count. The minus and plus buttons change the shared list and
	 * redraw the cart.
	 */
	@SuppressLint("InflateParams")
	private void showCartLayout(Boolean needFreshSelect)
	{
		System.out.println("tuuyuu cart show:" + cartStoreList.size());
		if (cartStoreList.get(0).getCartwarelist().size() == 0)
		{
			this.finish();
			this.overridePendingTransition(0, 0);
		}
		else
		{
			allscroll.setVisibility(View.VISIBLE);
			deletebtn.setVisibility(View.VISIBLE);
			alllayout.removeAllViews();
			selectimglist.clear();
			selectviewlist.clear();
			selectAll.setStatus("0");
			selectAll.setImageResource(R.drawable.cart_selectallrect_no);
			int selectindex = 0;
			for (int i = 0; i < cartStoreList.size(); i++)
			{
				LayoutInflater inflater = LayoutInflater
						.from(CartNewActivity.this);
				inflater.inflate(R.layout.activity_cart_storetitle_item, null);
				System.out.println("tuuyuu cart show:" + cartStoreList.size());
				for (int j = 0; j < cartStoreList.get(i).getCartwarelist()
						.size(); j++)
				{

					final View itemView = inflater.inflate(
							R.layout.activity_newcart_ware_item, null);
					final SelectImageView img_select = (SelectImageView) itemView
							.findViewById(R.id.image_select);
					// Both the sid and the wid receive getWareID; getSelectedCartId reports the
					// wid as "product_no".
					img_select.setSid(cartStoreList.get(i).getCartwarelist()
							.get(j).getWareID());
					img_select.setWid(cartStoreList.get(i).getCartwarelist()
							.get(j).getWareID());
					img_select.setStatus(cartStoreList.get(i).getCartwarelist()
							.get(j).getIs_select());
					img_select.setTotalprice(cartStoreList.get(i)
							.getCartwarelist().get(j).getTotalcash());
					img_select.setWareName(cartStoreList.get(i)
							.getCartwarelist().get(j).getWareName());
					img_select.setCount(cartStoreList.get(i).getCartwarelist()
							.get(j).getWareCount());
					img_select.setPrice(cartStoreList.get(i).getCartwarelist()
							.get(j).getMobileSellPrice());
					img_select.setProduct_url(cartStoreList.get(i)
							.getCartwarelist().get(j).getListImg());
					img_select.setStock_qty(cartStoreList.get(i)
							.getCartwarelist().get(j).getStock_qty());
					TextView ware_id = (TextView) itemView
							.findViewById(R.id.ware_id);
					ware_id.setText(cartStoreList.get(i).getCartwarelist()
							.get(j).getWareID());
					selectimglist.add(img_select);
					selectviewlist.add(itemView);
					selectindex++;
					final RelativeLayout layout_cart_item = (RelativeLayout) itemView
							.findViewById(R.id.layout_cart_item);
					final TextView number = (TextView) itemView
							.findViewById(R.id.number);
					number.setText(cartStoreList.get(i).getCartwarelist()
							.get(j).getWareCount());
					// The click handlers read the CartWareItem from this tag, not from loop
					// indices, because i and j are not usable inside the listeners.
					number.setTag(R.string.cart_id_tag, cartStoreList.get(i)
							.getCartwarelist().get(j));
					ImageView discountButton = (ImageView) itemView
							.findViewById(R.id.cart_discount_btn);
					ImageView addButton = (ImageView) itemView
							.findViewById(R.id.cart_addcount_btn);
					TextView tv_goodsname = (TextView) itemView
							.findViewById(R.id.goodsname);
					// A non-empty WareID_fa marks a discounted second item, which gets the "(第二件)"
					// suffix.
					if (!cartStoreList.get(i).getCartwarelist().get(j)
							.getWareID_fa().equals(""))
					{
						tv_goodsname.setText(cartStoreList.get(i)
								.getCartwarelist().get(j).getWareName()
								+ "(第二件)");
					}
					else
					{
						tv_goodsname.setText(cartStoreList.get(i)
								.getCartwarelist().get(j).getWareName());
					}
					// Stock and count must both parse as integers. Example: stock "1" with count
					// "3" turns the row grey, and stock "5" turns it white; a row with no matching
					// id keeps the layout's own background.
					for (int s = 0; s < cartstocklist.size(); s++)
					{
						if (cartstocklist.get(s)
								.get("id")
								.equals(cartStoreList.get(i).getCartwarelist()
										.get(j).getWareID()))
						{
							if (Integer.valueOf(cartstocklist.get(s).get(
									"stock"))< Integer.valueOf(cartStoreList
													.get(i).getCartwarelist()
													.get(j).getWareCount()))
							{	layout_cart_item.setBackgroundColor(Color.rgb(220, 220, 220));
								System.out.println("tuuyuu库存不够");
							}else
							{
								layout_cart_item.setBackgroundColor(Color.WHITE);
								System.out.println("tuuyuu库存够");
							}
							
						}

					}
					
					TextView tv_goodsize = (TextView) itemView
							.findViewById(R.id.goodssize);
					tv_goodsize.setText(cartStoreList.get(i).getCartwarelist()
							.get(j).getPromotion_name());
					final TextView tv_goodvalue = (TextView) itemView
							.findViewById(R.id.goodsvalue);
					// The line price is recomputed locally from price times count, e.g. "3.5" ×
					// "2" gives 7, while goodsvaluesum below shows the stored total cash text
					// unchanged.
					tv_goodvalue
							.setText("¥"
									+ NumberUtils
											.format(Double.valueOf(cartStoreList
													.get(i).getCartwarelist()
													.get(j)
													.getMobileSellPrice())
													* Double.valueOf(cartStoreList
															.get(i)
															.getCartwarelist()
															.get(j)
															.getWareCount())));
					TextView tv_goodssum = (TextView) itemView
							.findViewById(R.id.goodsvaluesum);
					tv_goodssum.setText(cartStoreList.get(i).getCartwarelist()
							.get(j).getTotalcash());
					ImageView img_good = (ImageView) itemView
							.findViewById(R.id.cartitemimg);
					DemoApplication.getInstance().getgdjImage(
							ByklVolley.getInstance(getApplicationContext())
									.getRequestQueue(),
							cartStoreList.get(i).getCartwarelist().get(j)
									.getListImg(), img_good);

					final ImageView soldOutView = (ImageView) itemView
							.findViewById(R.id.sold_out);
					// The detail screen gets its ware id from the hidden ware_id text, so the
					// clicked view's direct parent must be a RelativeLayout that contains ware_id.
					img_good.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							RelativeLayout rl = (RelativeLayout) v.getParent();
							Intent intent = new Intent(CartNewActivity.this,
									WareinfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("wareID",
									((TextView) rl.findViewById(R.id.ware_id))
											.getText().toString());
							intent.putExtras(bundle);
							startActivity(intent);

						}
					});
					tv_goodsname.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							RelativeLayout rl = (RelativeLayout) v.getParent();
							Intent intent = new Intent(CartNewActivity.this,
									WareinfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("wareID",
									((TextView) rl.findViewById(R.id.ware_id))
											.getText().toString());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					// selectindex was already incremented, so the first row gets id 1.
					itemView.setId(selectindex);
					itemView.setTag(cartStoreList.get(i).getCartwarelist()
							.get(j).getUserCartID());
					// Above the minimum, every shared entry with this row's WareID_second is
					// decremented, then operateNumber writes numbercount to those same entries and
					// updates the texts. At the minimum of 1, the ware is deleted instead. Both
					// paths call updateSonWareFromFarWare and then rebuild every row, which
					// replaces the views captured by this listener.
					discountButton.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							if (Integer.valueOf(number.getText().toString()) > MIN_BUY_COUNT)
							{
								String numbercount = (Integer.valueOf(number
										.getText().toString()) - 1) + "";
								if (Integer.valueOf(numbercount) >= MIN_BUY_COUNT)
								{
									CartWareItem cst = (CartWareItem) number
											.getTag(R.string.cart_id_tag);

									for (int i = 0; i < DemoApplication
											.getInstance().getCartWareList()
											.size(); i++)
									{

										if (DemoApplication
												.getInstance()
												.getCartWareList().get(i)
												.getWareID_second()
												.equals(cst.getWareID_second()))
										{
											DemoApplication
													.getInstance()
													.getCartWareList()
													.get(i)
													.setWareCount(
															String.valueOf(Integer
																	.valueOf(DemoApplication
																			.getInstance()
																			.getCartWareList()
																			.get(i)
																			.getWareCount()) - 1));
										}
									}
									operateNumber(cst, numbercount, number,
											tv_goodvalue, img_select, "0",
											cst.getIs_select());
									DemoApplication
											.getInstance()
											.updateSonWareFromFarWare(
													cst.getWareID_second());
									showCartLayout(true);
								}
							}
							else
							{
								CartWareItem cst = (CartWareItem) number
										.getTag(R.string.cart_id_tag);
								deleteOneCommodity(cst.getWareID_second(),
										cst.getWareID_fa());
								DemoApplication
										.getInstance()
										.updateSonWareFromFarWare(
												cst.getWareID_second());
								showCartLayout(true);
							}
							freshCartCount();
						}
					});
					// An increment is refused with a toast when isWarefarEachWareson is false for
					// the second id, or when a stock entry for the ware id is at or below the
					// item's current count; for example, stock "3" with count "3" shows "库存不够".
					// Otherwise operateNumber stores the new count, and the totals are refreshed.
					addButton.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							if (Integer.valueOf(number.getText().toString()) < MAX_BUY_COUNT)
							{
								String numbercount = (Integer.valueOf(number
										.getText().toString()) + 1) + "";
								if (Integer.valueOf(numbercount) <= MAX_BUY_COUNT)
								{
									CartWareItem cst = (CartWareItem) number
											.getTag(R.string.cart_id_tag);

									if (DemoApplication.getInstance()
											.isWarefarEachWareson(
													cst.getWareID_second()))
									{

									}
									else
									{
										Toast.makeText(
												CartNewActivity.this,
												"第二件折扣商品不能超过主商品，您需要再订购主商品",
												1000).show();
										return;
									}
									for (int s = 0; s < cartstocklist.size(); s++)
									{
										if (cartstocklist.get(s)
												.get("id")
												.equals(cst.getWareID())
												&& Integer.valueOf(cartstocklist
														.get(s).get("stock")) <= Integer
														.valueOf(cst.getWareCount()))
										{
											Toast.makeText(
													CartNewActivity.this,
													"库存不够", 1000).show();
											return;
										}
									}

									operateNumber(cst, numbercount, number,
											tv_goodvalue, img_select, "1",
											cst.getIs_select());
								}
								freshCartCount();
							}

						}
					});
					alllayout.addView(itemView);
				}
			}
		}
	}

	/**
	 * Writes the new count to each shared entry whose WareID_second matches and redraws that row's
	 * number and line price from the stored price. It then refreshes the originating screen and
	 * the totals, but does not rebuild the rows.
	 */
	private void operateNumber(CartWareItem cartID, String number,
			TextView op_number, TextView op_total, SelectImageView selectimg,
			String type, String is_select)
	{

		for (int i = 0; i < DemoApplication.getInstance().getCartWareList()
				.size(); i++)
		{
			if (DemoApplication.getInstance().getCartWareList().get(i)
					.getWareID_second().equals(cartID.getWareID_second()))
			{
				DemoApplication.getInstance().getCartWareList().get(i)
						.setWareCount(number);
				op_number.setText(number);
				op_total.setText("¥"
						+ NumberUtils.format(Double.valueOf(DemoApplication
								.getInstance().getCartWareList().get(i)
								.getMobileSellPrice())
								* Double.valueOf(DemoApplication.getInstance()
										.getCartWareList().get(i).getWareCount())));
			}
		}

		freshWareCount(cartID.getWareID_second(), cartID.getWareID_fa());
		freshCartCount();
	}

	/**
	 * 获得选中状态的商品信息
	 */
	private List<Map<String, String>> getSelectedCartId()
	{
		// Collects one map per row whose SelectImageView status is "1", with keys product_no,
		// description, stock_qty, count, price and product_url.
		List<Map<String, String>> selectlist = new ArrayList<Map<String, String>>();
		for (int i = 0; i < selectimglist.size(); i++)
		{
			if (selectimglist.get(i).getStatus().equals("1"))
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("product_no", selectimglist.get(i).getWid());
				map.put("description", selectimglist.get(i).getWareName());
				map.put("stock_qty", selectimglist.get(i).getStock_qty());
				map.put("count", selectimglist.get(i).getCount());
				map.put("price", selectimglist.get(i).getPrice());
				map.put("product_url", selectimglist.get(i).getProduct_url());
				selectlist.add(map);
			}
		}
		return selectlist;
	}

	/**
	 * 删除单个购物项
	 * 
	 * @param wid
	 * @param widfar
	 */
	private void deleteOneCommodity(String wid, String widfar)
	{
		// Removes each entry whose WareID_second equals wid. The i-- keeps the loop on the element
		// that shifted into the removed slot. Each removal also rebuilds the cart and refreshes
		// the origin screen, and the screen closes once the list is empty.
		for (int i = 0; i < DemoApplication.getInstance().getCartWareList()
				.size(); i++)
		{
			if (DemoApplication.getInstance().getCartWareList().get(i)
					.getWareID_second().equals(wid))
			{
				DemoApplication.getInstance().getCartWareList().remove(i);
				i--;
				freshCart(true, true, true);
				freshWareCount(wid, widfar);
				if (DemoApplication.getInstance().getCartWareList().size() == 0)
				{
					this.finish();
					this.overridePendingTransition(0, 0);
				}
			}
		}
	}

	/**
	 * 删除所有购物项
	 */
	private void deleteSelectedCommodity()
	{
		// Clears the whole shared list, not just the selected rows. The following freshCart
		// reaches showCartLayout with an empty list, which closes the screen.
		DemoApplication.getInstance().getCartWareList().clear();
		freshCart(true, true, true);
	}

	private void freshSelectImageView(SelectImageView selectimg)
	{
		// Status "0" and "1" map to the unchecked and checked drawables; any other status leaves
		// the image unchanged.
		if (selectimg.getStatus().equals("0"))
		{
			selectimg.setImageResource(R.drawable.btn_add_uncheck);
		}
		else if (selectimg.getStatus().equals("1"))
		{
			selectimg.setImageResource(R.drawable.btn_add_check);
		}
	}

	private void freshSettle()
	{
		// The settle button ends up with the fixed label 去结算 whatever the row count.
		int settlecount = 0;
		for (int i = 0; i < selectimglist.size(); i++)
		{

			settlecount++;
		}
		gosettlement.setText("去结算");

	}

	private void goSettle()
	{
		// A logged-out user is sent to login while the cart stays open. Otherwise the session is
		// renewed and the cart is checked again on the server. Only HaveStockQty opens the order
		// screen and closes the cart; getSuccess and getFail do nothing.
		if (!DemoApplication.getInstance().isLogined())
		{
			Intent intent = new Intent();
			intent.setClass(CartNewActivity.this, LoginActivity.class);
			startActivity(intent);
		}
		else
		{
			DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface()
			{

				@Override
				public void LoginSuccess()
				{
					DemoApplication.getInstance().ty_cartcheck(new CartCheckInterface()
					{

						@Override
						public void getSuccess()
						{

						}

						@Override
						public void getNoNetWork()
						{
							Toast.makeText(getApplicationContext(),
									"网络错误", 1000).show();
						}

						@Override
						public void getFail()
						{

						}

						@Override
						public void NoStockQty()
						{
							Toast.makeText(getApplicationContext(),
									"购物车部分商品没有库存", 1000).show();
						}

						@Override
						public void HaveStockQty()
						{

							Intent intent = new Intent(CartNewActivity.this,
									OrderActivity.class);

							// isagainorder is "1" only for carts opened from scanbuy, which is
							// also the case where freshCartCount skips the minimum order amount.
							if (getIntent().getStringExtra("from").equals(
									"scanbuy"))
							{
								intent.putExtra("isagainorder", "1");
							}
							else
							{
								intent.putExtra("isagainorder", "0");
							}
							startActivity(intent);
							finish();
						}
					});

				}

				@Override
				public void LoginFail()
				{

					Intent intent = new Intent();
					intent.setClass(CartNewActivity.this, LoginActivity.class);
					startActivity(intent);
				}

				@Override
				public void LoginNoNetWork()
				{
					Toast.makeText(getApplicationContext(),
							getString(R.string.text_error_exception),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Bounds for the row buttons and the text watcher; the 4-character limit in the watcher
	 * matches the 9999 maximum.
	 */
	private int MIN_BUY_COUNT = 1;// 最小购买数
	private int MAX_BUY_COUNT = 9999;// 最大购买数
	/**
	 * Created each time deleteall is tapped and dismissed by either dialog button through onClick.
	 */
	private AlertDialog confirmDeleteDialog = null;
	private EditText editText;
	private LinearLayout cart_promo_list;

	/**
	 * Keeps a quantity entry within 4 characters and within MIN_BUY_COUNT to MAX_BUY_COUNT. A
	 * fifth character restores the text saved in beforeTextChanged, and "0" becomes "1". An empty
	 * entry is allowed so the field can be cleared. Each setText re-enters this watcher, but the
	 * corrected text passes every check, so the corrections stop there.
	 */
	TextWatcher textWatcher = new TextWatcher()
	{
		private String temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{

			if (s.length() > 4)
			{
				s = temp;
				editText.setText(s);
				editText.setSelection(s.length());
			}
			else
			{
				if (!"".equals(s.toString())
						&& Integer.valueOf(s.toString()) < MIN_BUY_COUNT)
				{
					s = String.valueOf(MIN_BUY_COUNT);
					editText.setText(s);
					editText.setSelection(s.length());
				}
				if (!"".equals(s.toString())
						&& Integer.valueOf(s.toString()) > MAX_BUY_COUNT)
				{
					s = String.valueOf(MAX_BUY_COUNT);
					editText.setText(s);
					editText.setSelection(s.length());
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
			temp = s.toString();

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	/**
	 * Views are looked up in onCreate, so the base class's findViewById hook is left empty.
	 */
	@Override
	protected void findViewById()
	{

	}

	/**
	 * Clicks on layout_title reach the default case and do nothing, while layout_newcart closes
	 * the screen. The dialog's confirm and cancel buttons use this same handler.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.reloadbtn:
			freshCart(true, true, true);
			break;
		case R.id.deleteall:
			// Asks first; tv_confirm_delete below empties the cart.
			confirmDeleteDialog = new AlertDialog.Builder(this).create();
			// The dialog is shown before its window content is replaced, because an AlertDialog
			// sets up its own layout when it is first shown.
			confirmDeleteDialog.show();
			confirmDeleteDialog.getWindow().setContentView(R.layout.activity_confirm_delete_dialog);
			confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete).setOnClickListener(this);
			confirmDeleteDialog.getWindow().findViewById(R.id.tv_cancel_delete).setOnClickListener(this);
			break;
		case R.id.go_to_lgoin_button:
			intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.go_to_choose_commodity_button:
			ListenerManager.updateUIListener
					.updateHomeActivity(HomeActivity.bottomMenuTexts[0]);
			break;
		case R.id.gosettlement:
			goSettle();
			break;
		case R.id.tv_cancel_delete:
			confirmDeleteDialog.dismiss();
			break;
		case R.id.tv_confirm_delete:
			// The cart is emptied before dismiss; emptying it already starts closing the screen
			// through showCartLayout.
			deleteSelectedCommodity();
			confirmDeleteDialog.dismiss();
			break;
		case R.id.layout_newcart:
			this.finish();
			this.overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
	}

	/***
	 * 
	 * onBackPressed: 手机返回按钮.
	 * 
	 ***/
	@Override
	public void onBackPressed()
	{
		// The screen closes without a transition animation, the same as the other exits in this
		// class.
		this.finish();
		this.overridePendingTransition(0, 0);
	}

	
	/**
	 * 校验购物车商品库存
	 * */
	private void checkStock()
	{

		// Posts {"cartcheck":[{"product_no","count"}…],"cvs_no"} with the session id header. Only
		// a reply with status "0" refills cartstocklist and draws the cart; any other status
		// changes nothing, and a network error shows a toast. A JSONException while building the
		// body is printed, and the request is still sent with whatever was built.
		JSONObject jsonObject = new JSONObject();
		JSONArray cartCheckArray = new JSONArray();
		JSONObject itemJson = null;
		try
		{
			for (int i = 0; i < DemoApplication.getInstance()
					.getCartWareList().size(); i++)
			{
				itemJson = new JSONObject();
				itemJson.put(
						"product_no",
						DemoApplication.getInstance().getCartWareList().get(i)
								.getWareID());
				itemJson.put(
						"count",
						DemoApplication.getInstance().getCartWareList().get(i)
								.getWareCount());
				cartCheckArray.put(itemJson);
			}
			jsonObject.put("cartcheck", cartCheckArray);
			jsonObject.put("cvs_no", DemoApplication
					.getInstance().getTuuyuu_cvs_no());

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
                new StringBuilder().append(getResources().getString(R.string.address_base)).append("/cartcheck").toString(),
                jsonObject,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        System.out.println("tuuyuu cartcheck:" + response.toString());
                        // optString returns an empty string for a missing status, so such a reply
                        // is ignored rather than throwing.
                        if (response.optString("status").equals("0")){
                    
                            try {
                                JSONArray ja_cartcheck = response.getJSONArray("cartcheck");
                                // The list is cleared only after getJSONArray succeeds. A reply
                                // without "cartcheck" keeps the old stock entries, and freshCart
                                // still runs.
                                cartstocklist.clear();
                                for(int i=0;i<ja_cartcheck.length();i++){
                                    JSONObject jo_cartcheck = ja_cartcheck.getJSONObject(i);
                                    Map<String,String> map_stock = new HashMap<String, String>();
                                    map_stock.put("id",jo_cartcheck.optString("product_no"));
                                    map_stock.put("stock",jo_cartcheck.optString("stock_qty"));
                                    // Entries are refilled from each check's response.
                                    // showCartLayout applies every entry whose id matches, so the
                                    // last one decides a row's colour.
                                    cartstocklist.add(map_stock);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            freshCart(true, true, true);
                        }                      									
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
                toast.show();
                System.out.println("tuuyuu fail:" + error.toString());
            }
        })
        {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders()
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
                return headers;
            }
        };
        // Volley runs the request off the main thread and delivers both callbacks on the main
        // thread, so they can touch the views directly.
        ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
    }
	
	
}
