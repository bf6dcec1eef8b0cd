/*
 * Shows the shopping cart held in the application-wide ware list, lets the user change quantities
 * or remove wares, and shows one promotion hint for the cart total. Each refresh runs freshCart,
 * which wraps the whole shared list in a single CartStoreItem. showCartLayout then rebuilds one
 * row per ware, and freshCartCount recomputes the badge count, the total and the promotion text.
 * The quantity buttons edit the shared list directly, matching entries by their second ware ID.
 * They then refresh both this screen and the screen named by the "from" intent extra, and a
 * rebuild that finds the list empty closes the activity.
 */
package com.dorlalor.business.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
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

import com.dorlalor.business.R;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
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

/**
 * 购物车Activity
 */
public class CartNewScanActivity extends BaseFragmentActivity implements OnClickListener {
	private AlertDialog confirmDeleteDialog = null;
	private TextView gosettlement,deletebtn;
	private RelativeLayout layout_newcart,layout_title;
	private ScrollView allscroll = null;
	private int cartCount = 0;
	private int index = 0;
	/**
	 * After freshCart this holds exactly one CartStoreItem wrapping the whole shared ware list;
	 * showCartLayout reads element 0, so the list must be filled before any rebuild.
	 */
	private ArrayList<CartStoreItem> cartStoreList = new ArrayList<CartStoreItem>();
	/**
	 * Parallel to selectimglist: both receive one entry per ware row in the same order, and both
	 * are cleared at the start of each rebuild.
	 */
	private ArrayList<View> selectviewlist = new ArrayList<View>();
	private ArrayList<SelectImageView> selectimglist = new ArrayList<SelectImageView>();
	private TextView tv_commodityprice,number_textview_classification,reload;
	private LinearLayout alllayout,layout_nonetwork,cart_promo_list;
	private TextView priceAll;
	private SelectImageView selectAll;
	private EditText editText;
	/**
	 * Quantity bounds used by the text watcher and the minus and plus buttons; pressing minus at
	 * MIN_BUY_COUNT deletes the ware instead of going down to zero.
	 */
	private int MIN_BUY_COUNT = 1;
	private int MAX_BUY_COUNT = 9999;

	//监听EditText输入字数最大值
	TextWatcher textWatcher = new TextWatcher() {
		private String tempString;
		@Override//输入之前
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Snapshot used by onTextChanged to undo an edit that makes the text longer than four
			// characters.
			tempString = s.toString();
		}
		@Override//输入后
		public void afterTextChanged(Editable s) {
		}
		@Override//输入时
		public void onTextChanged (CharSequence s, int start, int before, int count){
			// Setting the text here fires the watcher again, but the replacement is already valid,
			// so the nested call changes nothing and the recursion stops. Example: typing a fifth
			// digit after 1234 restores 1234.
			if(s.length() > 4){
				s = tempString;
				editText.setText(s);
				editText.setSelection(s.length());
			}else{
				// Empty text is left alone so the field can be cleared while typing; a value such
				// as 0 is raised to 1.
				if(!"".equals(s.toString()) && Integer.valueOf(s.toString())<MIN_BUY_COUNT){
					s = String.valueOf(MIN_BUY_COUNT);
					editText.setText(s);
					editText.setSelection(s.length());
				}
				// With at most four digits the largest value is 9999, which equals MAX_BUY_COUNT,
				// so this clamp only acts if that bound is lowered.
				if(!"".equals(s.toString()) && Integer.valueOf(s.toString())> MAX_BUY_COUNT){
					s = String.valueOf(MAX_BUY_COUNT);
					editText.setText(s);
					editText.setSelection(s.length());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are bound here rather than in the base class's findViewById hook, which is left
		// empty below.
		setContentView(R.layout.activity_newcart);
		layout_newcart = (RelativeLayout) findViewById(R.id.layout_newcart);
		layout_newcart.setOnClickListener(this);
		layout_title = (RelativeLayout) findViewById(R.id.layout_title);
		layout_title.setOnClickListener(this);
		allscroll = (ScrollView) findViewById(R.id.scroll_view);
		alllayout = (LinearLayout) findViewById(R.id.alllayout);
		deletebtn= (TextView) findViewById(R.id.deleteall);
		cart_promo_list=(LinearLayout) findViewById(R.id.cart_promo_list);
		tv_commodityprice = (TextView) findViewById(R.id.commodity_price);
		reload = (TextView) findViewById(R.id.reloadbtn);
		layout_nonetwork = (LinearLayout) findViewById(R.id.layout_nonetwork);
		selectAll = (SelectImageView) findViewById(R.id.selectall);
		priceAll = (TextView) findViewById(R.id.priceall);
		gosettlement = (TextView) findViewById(R.id.gosettlement);
		number_textview_classification = (TextView) findViewById(R.id.number_textview_classification);
		selectAll.setOnClickListener(this);
		deletebtn.setOnClickListener(this);
		reload.setOnClickListener(this);
		gosettlement.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list and delete button are hidden first; freshCart shows them again or closes the
		// screen when the cart is empty. Rebuilding on every resume picks up changes made on other
		// screens, such as the ware detail page opened from a row.
		allscroll.setVisibility(View.GONE);
		deletebtn.setVisibility(View.GONE);
		freshCart(true, true, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void autoLogin(){
		// Runs the application's login and, only on success, rebuilds the cart; the failure and
		// no-network callbacks do nothing.
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {

			@Override
			public void LoginSuccess() {
				freshCart(true, true, true);
			}

			@Override
			public void LoginFail() {

			}

			@Override
			public void LoginNoNetWork() {
			}
		});
	}
	/**
	 * 显示促销信息
	 * @param cartmoney
	 */
	private void showcartprom(String cartmoney){
		// temp_cartmoney ends up as the amount of the first tier, in list order, that the total
		// has not reached, or as the total itself when no tier is above it.
		Float temp_cartmoney = Float.valueOf(cartmoney);
		String tempinfo = "";
		ArrayList<String> tempinfolist = new ArrayList<String>();
		ArrayList<String> temptaglist = new ArrayList<String>();
		cart_promo_list.removeAllViews();
		// Example with tier amounts 50 and 100 in that order: a total of 60 passes 50 and stops at
		// 100, so temp_cartmoney is 100; a total of 150 never breaks and keeps 150.
		for(int p = 0;p<DemoApplication.getInstance().getCartPrompList().size();p++){
			float amount = Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount());
			if(Float.valueOf(cartmoney) < amount){
				temp_cartmoney = amount;
				break;
			}else{
				temp_cartmoney = Float.valueOf(cartmoney);
			}
		}

		// A tier equal to temp_cartmoney gives an "already reached" hint when the total equals
		// that amount exactly, or else a "buy X more" hint with the gap. A total above every tier
		// only yields the reached hint for the last list entry. Continuing the example, 60 gives
		// "buy 40 more" for tier 100, and 150 gives the reached hint for tier 100.
		for(int p = 0;p<DemoApplication.getInstance().getCartPrompList().size();p++){
			float amount = Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount());
			if(temp_cartmoney == amount){
				if(Float.valueOf(cartmoney) == amount){
					String newtempinfo ="已满"+NumberUtils.format(Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount()))+"元，可"+DemoApplication.getInstance().getCartPrompList().get(p).getInfo();
					tempinfolist.add(newtempinfo);
					temptaglist.add(DemoApplication.getInstance().getCartPrompList().get(p).getPtag());
				}else{
					String newtempinfo ="再买"+NumberUtils.format(Float.valueOf(Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount())-Float.valueOf(cartmoney)))+"元，可"+DemoApplication.getInstance().getCartPrompList().get(p).getInfo();
					tempinfolist.add(newtempinfo);
					temptaglist.add(DemoApplication.getInstance().getCartPrompList().get(p).getPtag());
				}	
			}
			if(temp_cartmoney > amount){
				if(p == DemoApplication.getInstance().getCartPrompList().size()-1){
					System.out.println("tuuyuu商品详情购物车:"+temp_cartmoney);
					String newtempinfo ="已满"+NumberUtils.format(Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount()))+"元，可"+DemoApplication.getInstance().getCartPrompList().get(p).getInfo();
					tempinfolist.add(newtempinfo);
					temptaglist.add(DemoApplication.getInstance().getCartPrompList().get(p).getPtag());
				}
			}
		}
		System.out.println("tuuyuu商品详情购物车list:"+tempinfolist);
		// Every branch takes entry i and stops, so the first collected hint is shown whatever its
		// tag; with no hints tempinfo stays empty and an empty row is still added.
		for(int i = 0;i<temptaglist.size();i++){
			if(temptaglist.get(i).equals("jian")){
				tempinfo = tempinfolist.get(i);
				break;
			}else if(temptaglist.get(i).equals("song")){
				tempinfo = tempinfolist.get(i);
				break;
			}else if(temptaglist.get(i).equals("huan")){
				tempinfo = tempinfolist.get(i);
				break;
			}else{
				tempinfo = tempinfolist.get(i);
				break;
			}
		}

		// The promotion area was emptied above, so it holds just this one row after each call.
		LayoutInflater inflater2 = LayoutInflater.from(CartNewScanActivity.this);
		View view2 = inflater2.inflate(R.layout.activity_cart_cuxiao_item, null);
		TextView cuxiao_title = (TextView)view2.findViewById(R.id.cuxiao_title);
		cuxiao_title.setText(tempinfo);
		cart_promo_list.addView(view2);	
	}
	/**
	 * 刷新购物车
	 *
	 * @param needFresh
	 * @param needShowDialog
	 * @param needFreshSelect
	 */
	private void freshCart(boolean needFresh, boolean needShowDialog, boolean needFreshSelect) {
		layout_nonetwork.setVisibility(View.GONE);
		cartCount = 0;
		index = 0;
		cartStoreList.clear();
		// The whole shared list goes into one store item, so the cart is drawn as a single group.
		CartStoreItem cartStoreItem = new CartStoreItem();
		ArrayList<CartStoreItem> commodityItemList= new ArrayList<CartStoreItem>();
		ArrayList<CartWareItem> cartWareList = DemoApplication.getInstance().getCartWareList();

		cartStoreItem.setCartwarelist(cartWareList);
		cartStoreList.add(cartStoreItem);
		deletebtn.setVisibility(View.VISIBLE);
		allscroll.setVisibility(View.VISIBLE);
		// Order matters: showCartLayout fills selectimglist, which freshSettle then walks, and
		// freshCartCount recomputes the totals from the shared list.
		showCartLayout(true);
		freshSettle();
		freshCartCount();

	}
	/**
	 * 设置购物车上的数字
	 */
	private void freshCartCount(){
		// Sums quantities, and quantity times mobile sell price, over the shared list; both are
		// stored as strings and parsed each time. Example: wares with count 2 at 12.5 and count 1
		// at 3 give a badge of 3 and a total of 28.
		int tempcartcount = 0;
		float tempcartmoney = 0;
		for(int i = 0;i<DemoApplication.getInstance().getCartWareList().size();i++){
			tempcartcount = tempcartcount + Integer.valueOf(DemoApplication.getInstance().getCartWareList().get(i).getWareCount());
			float tempcartprice = Float.valueOf(DemoApplication.getInstance().getCartWareList().get(i).getMobileSellPrice());
			tempcartmoney = tempcartmoney + Float.valueOf(DemoApplication.getInstance().getCartWareList().get(i).getWareCount())*tempcartprice;
		}
		number_textview_classification.setText(tempcartcount+"");
		if(tempcartcount == 0){
			number_textview_classification.setVisibility(View.GONE);
		}else{
			number_textview_classification.setVisibility(View.VISIBLE);
		}
		// A zero total shows the empty-cart text and leaves the promotion row as it was; otherwise
		// the total, formatted by NumberUtils.format with 2, is also passed to showcartprom.
		if(tempcartmoney == 0){
			tv_commodityprice.setText("购物车空空如也");
		}else{	
			tv_commodityprice.setText("¥"+NumberUtils.format(Float.valueOf(tempcartmoney), 2));
			showcartprom(NumberUtils.format(Float.valueOf(tempcartmoney), 2));
		}

	}

	/**
	 * 当加减购物车数量时,刷新来源界面
	 *
	 * @param wareID
	 * @param wareIDfar
	 */
	private void freshWareCount(String wareID, String wareIDfar) {
		// Refreshes the screen that opened the cart, chosen by the "from" string extra, through
		// that activity's static instance; "index" and "scanbuy" trigger no refresh, and an
		// unmatched value does nothing.
		if (getIntent().getStringExtra("from").equals("eightcategory")) {
			EightCategoryActivity.instance.freshView();
		} else if (getIntent().getStringExtra("from").equals("classification")) {
			ClassificationActivity.instance.freshView();
		} else if (getIntent().getStringExtra("from").equals("wareinfo")) {
			WareinfoActivity.instance.freshWareCount();
		} else if (getIntent().getStringExtra("from").equals("search")) {
			SearchActivity.instance.freshView();
		} else if (getIntent().getStringExtra("from").equals("favware")) {
			FavWarelistActivity.instance.freshView();
		} else if (getIntent().getStringExtra("from").equals("index")) {
		} else if (getIntent().getStringExtra("from").equals("scanbuy")){
		}
	}

	/**
	 * 展示布局
	 */
	@SuppressLint("InflateParams")
	private void showCartLayout(Boolean needFreshSelect) {
		System.out.println("tuuyuu cart show:"+cartStoreList.size()); 
		// An empty list closes the screen without a transition instead of drawing rows.
		if(cartStoreList.get(0).getCartwarelist().size() == 0){
			this.finish();
			overridePendingTransition(0, 0);
		}else{

			allscroll.setVisibility(View.VISIBLE);
			deletebtn.setVisibility(View.VISIBLE);
			// Old rows and selection lists are cleared before adding, so repeated rebuilds don't
			// duplicate rows; the select-all box is reset to unselected each time.
			alllayout.removeAllViews();
			selectimglist.clear();
			selectviewlist.clear();
			selectAll.setStatus("0");
			selectAll.setImageResource(R.drawable.cart_selectallrect_no);
			int selectindex= 0;
			for (int i = 0; i < cartStoreList.size(); i++) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.activity_cart_storetitle_item, null);
				System.out.println("tuuyuu cart show:"+cartStoreList.size()); 
				for (int j = 0; j < cartStoreList.get(i).getCartwarelist().size(); j++) {
					View view2 = inflater.inflate(R.layout.activity_newcart_ware_item, null);
					// The SelectImageView carries the ware's data so that getSelectedCartId can
					// build order entries from the rows alone; its check status comes from the
					// ware's is_select value.
					final SelectImageView img_select = (SelectImageView) view2.findViewById(R.id.image_select);
					img_select.setSid(cartStoreList.get(i).getCartwarelist().get(j).getWareID());
					img_select.setWid(cartStoreList.get(i).getCartwarelist().get(j).getWareID());
					img_select.setStatus(cartStoreList.get(i).getCartwarelist().get(j).getIs_select());
					img_select.setTotalprice(cartStoreList.get(i).getCartwarelist().get(j).getTotalcash());
					img_select.setWareName(cartStoreList.get(i).getCartwarelist().get(j).getWareName());
					img_select.setCount(cartStoreList.get(i).getCartwarelist().get(j).getWareCount());
					img_select.setPrice(cartStoreList.get(i).getCartwarelist().get(j).getMobileSellPrice());
					img_select.setProduct_url(cartStoreList.get(i).getCartwarelist().get(j).getListImg());
					img_select.setStock_qty(cartStoreList.get(i).getCartwarelist().get(j).getStock_qty());
					// The ware ID is also written into a view in the row so the click handlers
					// below can read it back through the clicked view's parent layout.
					TextView ware_id =(TextView)view2.findViewById(R.id.ware_id);
					ware_id.setText(cartStoreList.get(i).getCartwarelist().get(j).getWareID());
					selectimglist.add(img_select);
					selectviewlist.add(view2);
					selectindex++;
					final TextView number = (TextView)view2.findViewById(R.id.number);
					number.setText(cartStoreList.get(i).getCartwarelist().get(j).getWareCount());
					// The ware item is stored as a tag on the count view so the minus and plus
					// handlers know which ware they change.
					number.setTag(R.string.cart_id_tag, cartStoreList.get(i).getCartwarelist().get(j));
					ImageView discountButton = (ImageView) view2.findViewById(R.id.cart_discount_btn);
					ImageView addButton = (ImageView) view2.findViewById(R.id.cart_addcount_btn);
					TextView tv_goodsname =(TextView)view2.findViewById(R.id.goodsname);
					// A non-empty WareID_fa marks a discounted second item linked to another ware,
					// which is shown with the 第二件 suffix.
					if(!cartStoreList.get(i).getCartwarelist().get(j).getWareID_fa().equals("")){
						tv_goodsname.setText(cartStoreList.get(i).getCartwarelist().get(j).getWareName()+"(第二件)");
					}else{
						tv_goodsname.setText(cartStoreList.get(i).getCartwarelist().get(j).getWareName());
					}
					TextView tv_goodsize =(TextView)view2.findViewById(R.id.goodssize);
					tv_goodsize.setText(cartStoreList.get(i).getCartwarelist().get(j).getPromotion_name());
					final TextView tv_goodvalue =(TextView)view2.findViewById(R.id.goodsvalue);
					// The line price is the parsed sell price times the parsed count, for example
					// 12.5 times 2 gives 25.
					tv_goodvalue.setText("¥"+NumberUtils.format(Double.valueOf(Double.valueOf(cartStoreList.get(i).getCartwarelist().get(j).getMobileSellPrice())*Double.valueOf(cartStoreList.get(i).getCartwarelist().get(j).getWareCount()))));
					TextView tv_goodssum =(TextView)view2.findViewById(R.id.goodsvaluesum);
					tv_goodssum.setText(cartStoreList.get(i).getCartwarelist().get(j).getTotalcash());
					ImageView img_good = (ImageView) view2.findViewById(R.id.cartitemimg);
					DemoApplication.getInstance().getgdjImage(ByklVolley.getInstance(
							getApplicationContext()).getRequestQueue(),
							cartStoreList.get(i).getCartwarelist().get(j).getListImg(),
							img_good);
					ImageView view1 = (ImageView) view2.findViewById(R.id.sold_out);
					img_good.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// The handler relies on the clicked view's parent being the
							// RelativeLayout that also holds ware_id.
							RelativeLayout rl = (RelativeLayout)v.getParent();
							//跳转到详情
							Intent intent = new Intent(CartNewScanActivity.this,
									WareinfoActivity.class);
							Bundle bundle1 = new Bundle();
							bundle1.putString("wareID", ((TextView)rl.findViewById(R.id.ware_id)).getText().toString());
							intent.putExtras(bundle1);
							startActivity(intent);
						}
					});
					tv_goodsname.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							RelativeLayout rl = (RelativeLayout)v.getParent();
							//跳转到详情
							Intent intent = new Intent(CartNewScanActivity.this,
									WareinfoActivity.class);
							Bundle bundle1 = new Bundle();
							bundle1.putString("wareID", ((TextView)rl.findViewById(R.id.ware_id)).getText().toString());
							intent.putExtras(bundle1);
							startActivity(intent);
						}
					});
					// Row IDs start at 1 because selectindex is incremented before this point; the
					// tag holds the user cart ID.
					view2.setId(selectindex);
					view2.setTag(cartStoreList.get(i).getCartwarelist().get(j).getUserCartID());
					/**
					 * 减一件商品(购物车)
					 */
					discountButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Above the minimum, every shared-list entry with the same second ware
							// ID is decremented, for example from 3 to 2. operateNumber then
							// writes that new count again and refreshes the totals. Linked second
							// items are updated from their main ware, and all rows are rebuilt.
							if (Integer.valueOf(number.getText().toString())>MIN_BUY_COUNT) {
								String numbercount = String.valueOf(Integer.valueOf(number.getText().toString())-1);
								if(Integer.valueOf(numbercount)>=MIN_BUY_COUNT){
									CartWareItem cst = (CartWareItem)number.getTag(R.string.cart_id_tag);
									for(int i = 0;i<DemoApplication.getInstance().getCartWareList().size();i++){
										if(DemoApplication.getInstance().getCartWareList().get(i).getWareID_second().equals(cst.getWareID_second())){
											DemoApplication.getInstance().getCartWareList().get(i).setWareCount(String.valueOf((Integer.valueOf(DemoApplication.getInstance().getCartWareList().get(i).getWareCount())-1)));
										}
									}
									operateNumber(cst, numbercount, number,tv_goodvalue, img_select,"0",cst.getIs_select());
									DemoApplication.getInstance().updateSonWareFromFarWare(cst.getWareID_second());
									showCartLayout(true);
								}
							}else{
								// 商品数量是1时点击的为删除按钮
								CartWareItem cst = (CartWareItem) number.getTag(R.string.cart_id_tag);
								// deleteOneCommodity removes every entry with this second ware ID
								// and may close the screen once the list is empty.
								deleteOneCommodity(cst.getWareID_second(),cst.getWareID_fa());
								DemoApplication.getInstance().updateSonWareFromFarWare(cst.getWareID_second());
								showCartLayout(true);
							}
							// Totals are recomputed after either branch.
							freshCartCount();
						}
					});
					/**
					 * 加一件商品(购物车)
					 */
					addButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// The count never goes past MAX_BUY_COUNT. If the application reports
							// that this second item may not grow, a toast says the discounted item
							// can't exceed its main item and nothing changes. Unlike minus, the
							// rows are not rebuilt: operateNumber updates this row's count and
							// price in place.
							if (Integer.valueOf(number.getText().toString())<MAX_BUY_COUNT) {
								String numbercount = String.valueOf(Integer.valueOf(number.getText().toString())+1);
								if(Integer.valueOf(numbercount)<=MAX_BUY_COUNT){
									CartWareItem cst = (CartWareItem) number.getTag(R.string.cart_id_tag);
									if(!DemoApplication.getInstance().isWarefarEachWareson(cst.getWareID_second())){
										Toast.makeText(CartNewScanActivity.this, "第二件折扣商品不能超过主商品，您需要再订购主商品", 1000).show();
										return;
									}
									operateNumber(cst, numbercount, number,tv_goodvalue, img_select,"1",cst.getIs_select());
								} 
								freshCartCount();
							}
						}
					});
					alllayout.addView(view2);
				}
			}
		}
	}

	/**
	 * 操作数量,加减购物车
	 *
	 * @param cartID
	 * @param number
	 * @param op_number
	 * @param op_total
	 * @param selectimg
	 * @param type
	 * @param is_select 
	 */
	private void operateNumber(CartWareItem cartID, String number, TextView op_number, TextView op_total,
			SelectImageView selectimg,String type, String is_select) {
		// Writes the new count to every shared-list entry with the same second ware ID and updates
		// the row's count and line price from that entry.
		for(int i = 0;i<DemoApplication.getInstance().getCartWareList().size();i++){
			if(DemoApplication.getInstance().getCartWareList().get(i).getWareID_second().equals(cartID.getWareID_second())){
				DemoApplication.getInstance().getCartWareList().get(i).setWareCount(number);
				op_number.setText(number);
				op_total.setText("¥"+NumberUtils.format(Double.valueOf(Double.valueOf(DemoApplication.getInstance().getCartWareList().get(i).getMobileSellPrice())*Double.valueOf(DemoApplication.getInstance().getCartWareList().get(i).getWareCount()))));
			}
		}
		// Afterwards the opening screen is refreshed, and then this screen's badge, total and
		// promotion hint.
		freshWareCount(cartID.getWareID_second(), cartID.getWareID_fa());
		freshCartCount();
	}

	/**
	 * 获取已选定列表(提交订单或去结算)
	 * 
	 * @return
	 */
	private List<Map<String, String>> getSelectedCartId() {
		// Builds one map per row whose check status is "1", in row order, from the data stored on
		// each SelectImageView; product_no takes the wid, which was set to the ware ID.
		ArrayList<Map<String, String>> selectlist = new ArrayList<Map<String, String>>();
		for(int i = 0;i<selectimglist.size();i++){
			if(selectimglist.get(i).getStatus().equals("1")){
				Map<String, String> map = new HashMap<String, String>();
				map.put("product_no",selectimglist.get(i).getWid());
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
	 * 删除单件商品(购物车)
	 * 
	 * @param wid
	 * @param widfar
	 */
	private void deleteOneCommodity(String wid,String widfar) {
		// Removes every entry whose second ware ID matches; i-- keeps the loop from skipping the
		// element that shifts into the removed slot. Each removal rebuilds the cart and refreshes
		// the opening screen, and an emptied list closes this one.
		for(int i = 0;i<DemoApplication.getInstance().getCartWareList().size();i++){
			if(DemoApplication.getInstance().getCartWareList().get(i).getWareID_second().equals(wid)){
				DemoApplication.getInstance().getCartWareList().remove(i);
				i--;
				freshCart(true, true, true);

				freshWareCount(wid, widfar);
				if (DemoApplication.getInstance().getCartWareList().size() == 0) {
					this.finish();
					overridePendingTransition(0, 0);
				}

			}
		}
	}

	/**
	 * 清空购物车中的全部商品
	 */
	private void deleteSelectedCommodity() {
		// Empties the whole shared list, not only the checked rows; freshCart then finds it empty
		// and showCartLayout closes the screen.
		DemoApplication.getInstance().getCartWareList().clear();
		freshCart(true, true, true);
	}


	/**
	 * 根据状态显示选择框
	 * 
	 * @param selectimg
	 */
	private void freshSelectImageView(SelectImageView selectimg) {
		// Statuses other than "0" and "1" leave the image unchanged.
		if (selectimg.getStatus().equals("0")) {
			selectimg.setImageResource(R.drawable.btn_add_uncheck);
		} else if (selectimg.getStatus().equals("1")) {
			selectimg.setImageResource(R.drawable.btn_add_check);
		}
	}

	/**
	 * 设置结算按钮文字
	 */
	private void freshSettle() {
		int settlecount = 0;
		for (int i = 0; i < selectimglist.size(); i++) {
			settlecount++;
		}
		// The label is the same fixed text whatever number of rows was counted.
		gosettlement.setText("去结算");

	}

	/**
	 *  无网络时,隐藏列表
	 */
	private void noNetWork() {
		// Hides only the ware list; the no-network layout is not made visible here.
		allscroll.setVisibility(View.GONE);
	}

	/**
	 * 去结算
	 */
	private void goSettle() {
		// Without a login this opens the login screen. Otherwise it logs in again and, only on
		// success, opens the order screen with isagainorder set to "0". A login failure falls back
		// to the login screen, and no network shows a toast.
		if (!DemoApplication.getInstance().isLogined()) {
			
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			 DemoApplication.getInstance().ty_zd_login(new
			 OutoLoginInterface() {
			 
			 @Override
			 public void LoginSuccess() {

					Intent intent = new Intent(CartNewScanActivity.this, OrderActivity.class);	
					intent.putExtra("isagainorder", "0");
					startActivity(intent);
			 }
			 
			 @Override
			 public void LoginFail() {
				 Intent intent = new Intent();
				 intent.setClass(CartNewScanActivity.this, LoginActivity.class);
				 startActivity(intent);
			 }
			 
			 @Override
			 public void LoginNoNetWork() {
			 Toast.makeText(getApplicationContext(),
			 getString(R.string.text_error_exception),
			 Toast.LENGTH_SHORT).show();
			 }
			 });
		}
	}

	@Override
	protected void findViewById() {
	}


	@Override
	public void onClick(View v) {
		// Dispatches by view ID. Both delete-all and confirm-delete empty the whole cart, and
		// tapping the outer cart layout closes the screen without a transition, as back does.
		switch (v.getId()) {
		case R.id.reloadbtn:
			freshCart(true, true, true);
			break;
		case R.id.deleteall:
			deleteSelectedCommodity();
			break;
		case R.id.go_to_lgoin_button:// 主界面登陆按钮
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.go_to_choose_commodity_button:// 去首页选购按钮
			ListenerManager.updateUIListener.updateHomeActivity(HomeActivity.bottomMenuTexts[0]);
			break;
		case R.id.gosettlement:// 去结算
			goSettle();
			break;
		case R.id.tv_cancel_delete:
			confirmDeleteDialog.dismiss();
			break;
		case R.id.tv_confirm_delete:
			deleteSelectedCommodity();
			confirmDeleteDialog.dismiss();
			break;
		case R.id.layout_newcart:
			finish();
			overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes with no transition animation, matching the other close paths.
		finish();
		overridePendingTransition(0, 0);
	}
}
