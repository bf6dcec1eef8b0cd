/*
 * Builds each row of a product category list: a main product cell with promotion labels, price,
 * sold-out state and cart buttons, plus a nested list of linked gift or discount items. getView
 * reads the row's map from the shared data list by position and hands cart changes to the
 * DemoApplication singleton through addCartCount, disCartCount and setWareCell. After a cart
 * change it calls back into the hosting EightCategoryActivity through wareBuy and freshCartCount.
 * Gift items are stored in the cart under their product_no plus an underscore and carry the main
 * row's id as their parent, which keeps a gift entry separate from a main entry for the same
 * product. ViewHolder caches child-view lookups in a view's tag.
 */
package com.dorlalor.business.adapter;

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
import com.dorlalor.business.activitys.EightCategoryActivity;
import com.dorlalor.business.activitys.WareinfoActivity;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EightCategoryAdapter extends SimpleAdapter {
    /**
     * Hosting activity. It is the inflation context and supplies getIntent extras, wareBuy and
     * freshCartCount, so this adapter can only be used inside EightCategoryActivity.
     */
    EightCategoryActivity mContext;

    /**
     * The same list reference is passed to SimpleAdapter, so the row count the base class reports
     * and the maps getView reads by position come from one list. Values are compared with
     * String.equals, so fields such as id, stock_qty, on_sale and box_unit must be stored as
     * Strings. For example, an Integer 0 under stock_qty would not count as sold out.
     */
    ArrayList<Map<String, Object>> mdata;
    /**
     * Volley queue passed to loadBitmaps for every main and gift image drawn by getView.
     */
    RequestQueue mQueue;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    int mstatusHeight;

    public EightCategoryAdapter(final EightCategoryActivity context,
                                final ArrayList<Map<String, Object>> data, int resource,
                                final String from[], final int[] to, RequestQueue queue) {
        // The data list goes to SimpleAdapter unchanged, so getCount and getItem in the base class
        // track the same maps that mdata indexes.
        super(context, data, resource, from, to);
        this.mContext = context;
        this.mQueue = queue;
        this.mdata = data;
        // Both the preferences object and its editor are opened on the same file name, data_file,
        // with the activity's MODE_APPEND constant.
        sharedPreferences = context.getSharedPreferences("data_file",
                context.MODE_APPEND);
        editor = context.getSharedPreferences("data_file",
                context.MODE_APPEND).edit();
    }

    /**
     * @param statusHeight the statusHeight to set
     */
    public void setStatusHeight(int statusHeight) {
        this.mstatusHeight = statusHeight;
    }

    /**
     * Inflates a fresh row on every call and ignores convertView, so the ViewHolder cache lives
     * only on the new view. The row is filled in a fixed order: promotion labels, name and prices,
     * sold-out state, click handlers, the open/again-order visibility override, and then the gift
     * list. The visibility override must stay after setWareCell and the box_unit check, because it
     * overwrites what they set.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A row whose id is the empty string gets the empty layout_null_item layout and skips
        // every lookup below. Any other id, including one that is not a String, takes the full
        // product path.
        if (!mdata.get(position).get("id").equals("")) {
            // An l_kind_code of exactly "11" selects the separate xiangyan item layout. Every
            // other code, including a missing one, uses the small item layout. Both layouts must
            // contain every view id used below.
            if (!mdata.get(position).get("l_kind_code").equals("11")) {
                view = (View) LayoutInflater.from(mContext).inflate(R.layout.layout_classification_productlist_small_item, null);
            } else {
                view = (View) LayoutInflater.from(mContext).inflate(R.layout.layout_classification_productlist_small_xiangyan_item, null);
            }

            DemoApplication.getInstance().getCartWareList();

            LinearLayout cuxiaolayout = (LinearLayout) ViewHolder.getView(view, R.id.cuxiaolayout);
            // The row map must hold a JSONArray under promotion_name. The cast fails for any other
            // type, and a missing entry fails at length() before any label is added.
            JSONArray po_array = (JSONArray) mdata.get(position).get("promotion_name");
            cuxiaolayout.removeAllViews();
            for (int p = 0; p < po_array.length(); p++) {
                try {
                    JSONObject data_pro = (JSONObject) po_array.get(p);
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    View view1 = inflater.inflate(R.layout.activity_good_cuxiao_item, null);

                    // Promotion tag label, coloured by tag type
                    TextView cuxiao_title = (TextView) view1.findViewById(R.id.cuxiao_title);
                    // The text comes from optString, but the colour checks use getString. A
                    // promotion with no tag therefore throws at the first check, jumps to the
                    // catch, and is never added to cuxiaolayout.
                    cuxiao_title.setText(data_pro.optString("tag"));
                    // Exact string matches pick the label background. A tag that matches none of
                    // these keeps the layout's default background. 满减 and 月首 share one colour, and
                    // so do 半价 and 折扣.
                    if (data_pro.getString("tag").equals("满减")) {
                        cuxiao_title.setBackgroundColor(Color.rgb(244, 126, 155));
                    }
                    if (data_pro.getString("tag").equals("满送")) {
                        cuxiao_title.setBackgroundColor(Color.rgb(119, 200, 235));
                    }
                    if (data_pro.getString("tag").equals("特价")) {
                        cuxiao_title.setBackgroundColor(Color.rgb(252, 177, 86));
                    }
                    if (data_pro.getString("tag").equals("秒杀")) {
                        cuxiao_title.setBackgroundColor(Color.rgb(253, 89, 87));
                    }
                    if (data_pro.getString("tag").equals("买赠")) {
                        cuxiao_title.setBackgroundColor(Color.rgb(245, 130, 199));
                    }
                    if (data_pro.getString("tag").equals("半价")) {
                        cuxiao_title.setBackgroundColor(Color.rgb(255, 135, 101));
                    }
                    if (data_pro.getString("tag").equals("换购")) {
                        cuxiao_title.setBackgroundColor(Color.rgb(82, 201, 235));
                    }
                    if (data_pro.getString("tag").equals("新品")) {
                        cuxiao_title.setBackgroundColor(Color.rgb(153, 255, 205));
                    }
                    if (data_pro.getString("tag").equals("月首")) {
                        cuxiao_title.setBackgroundColor(Color.rgb(244, 126, 155));
                    }
                    if (data_pro.getString("tag").equals("新人")) {
                        cuxiao_title.setBackgroundColor(Color.rgb(0, 215, 147));
                    }
                    if (data_pro.getString("tag").equals("折扣")) {
                        cuxiao_title.setBackgroundColor(Color.rgb(255, 135, 101));
                    }
                    // Reached only when every getString call above succeeded, so each promotion
                    // yields at most one label.
                    cuxiaolayout.addView(view1);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            TextView warenametxt = (TextView) view.findViewById(
                    R.id.goodsname);
            warenametxt.setText(
                    mdata.get(position).get("name").toString());

            TextView boxmodetxt = (TextView) view.findViewById(
                    R.id.capacity_description);
            boxmodetxt.setText(
                    mdata.get(position).get("capacity_description").toString());

            TextView warevaluetxt = (TextView) view.findViewById(
                    R.id.goodsvalue);
            // The raw price text is only temporary: the same goodsvalue view is looked up again
            // below and overwritten with the formatted price.
            warevaluetxt.setText(
                    mdata.get(position).get("price").toString());

            ImageView img_soldout = (ImageView) ViewHolder.getView(view,
                    R.id.sold_out);
            // Sold out means stock_qty equals the String "0". Any other value, such as "-1" or
            // "00", shows the item as in stock.
            if (mdata.get(position).get("stock_qty").equals("0")) {
                img_soldout.setVisibility(View.VISIBLE);
            } else {
                img_soldout.setVisibility(View.GONE);
            }

            TextView warevaluetxt_cur = (TextView) ViewHolder.getView(view,
                    R.id.goodsvalue);
            TextView warevaluetxt_old = (TextView) ViewHolder.getView(view,
                    R.id.goodsvalue_old);
            // ORs the strike-through bit into the existing paint flags, so the old price is
            // crossed out without clearing the paint's other flags.
            warevaluetxt_old.getPaint().setFlags(
                    warevaluetxt_old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ImageView imageview = (ImageView) ViewHolder.getView(view,
                    R.id.cartitemimg);
            DemoApplication.getInstance().loadBitmaps(imageview,
                    mdata.get(position).get("img").toString(), mQueue);
            ImageView img_sold_out = (ImageView) ViewHolder.getView(view,
                    R.id.sold_out);
            if (mdata.get(position).get("stock_qty").equals("0")) {
                img_sold_out.setVisibility(View.VISIBLE);
            } else {
                img_sold_out.setVisibility(View.GONE);
            }

            // Compares price and priceold as map objects. "12" and "12" hide the old price, but
            // "12" and "12.0" count as different, so the crossed-out "¥" old price is shown next
            // to the current one.
            if (mdata.get(position).get("price").equals(mdata.get(position).get("priceold"))) {
                warevaluetxt_old.setVisibility(View.GONE);
                warevaluetxt_cur.setText(
                        NumberUtils.format(mdata.get(position).get("price")));
            } else {
                warevaluetxt_old.setVisibility(View.VISIBLE);
                warevaluetxt_old.setText(
                        "¥" + NumberUtils.format(mdata.get(position).get("priceold")));
                warevaluetxt_cur.setText(
                        NumberUtils.format(mdata.get(position).get("price")));
            }

            RelativeLayout rl = (RelativeLayout) ViewHolder.getView(view,
                    R.id.activity_cart_ware_item);
            // Tapping anywhere on the row opens WareinfoActivity for this product. The listener
            // reads mdata at tap time, so it uses the list contents as they are then, not as they
            // were when the row was drawn.
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WareinfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("wareID", mdata.get(position).get("id").toString());
                    // Forwards the activity's own isagainorder extra, so the detail screen opens
                    // in the same mode as this list.
                    bundle.putString("isagainorder", mContext.getIntent().getStringExtra("isagainorder"));
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });

            TextView cartcount = (TextView) ViewHolder.getView(view,
                    R.id.classification_cart_count);
            ImageView addcartimg = (ImageView) ViewHolder.getView(view,
                    R.id.addcartimg);
            ImageView discartimg = (ImageView) ViewHolder.getView(view,
                    R.id.discartimg);
            // Cart state for a main product is keyed by its plain id. Gift entries below use
            // product_no followed by an underscore, so the two never share a cell.
            DemoApplication.getInstance().setWareCell(cartcount, addcartimg,
                    discartimg, mdata.get(position).get("id").toString());

            discartimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The count is lowered first and the cell redrawn from it. Only then are the
                    // linked gift entries updated by parent id, the activity's gift views
                    // refreshed through the static instance, and the activity's cart total
                    // refreshed. If this order changes, the counts shown lag behind the stored
                    // ones.
                    DemoApplication.getInstance().disCartCount(mdata.get(position).get("id").toString());
                    DemoApplication.getInstance().setWareCell(cartcount,
                            addcartimg,
                            discartimg, mdata.get(position).get("id").toString());

                    //删除缓存中副商品id
                    DemoApplication.getInstance().updateSonWareFromFarWare(mdata.get(position).get("id").toString());
                    System.out.println("tuuyuu 子商品id：" + DemoApplication.getInstance().getsonWareIDFromFarWare(mdata.get(position).get("id").toString()));
                    EightCategoryActivity.instance.updateView_huangou(mdata.get(position).get("id").toString());
                    mContext.freshCartCount();
                }
            });

            // Stock checks, not on_sale, dim the add button to half opacity. An item that is off
            // sale but in stock looks enabled, and the toast in the listener is what blocks the
            // purchase.
            if (mdata.get(position).get("stock_qty").equals("0")) {
                addcartimg.setAlpha(0.5f);
            } else {
                addcartimg.setAlpha(1.0f);
            }

            addcartimg
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // on_sale is checked before stock, so an item that is both off sale
                            // and sold out shows the off-sale toast. Only on_sale equal to "1"
                            // lets the add go ahead.
                            if (!mdata.get(position).get("on_sale").equals("1")) {
                                Toast.makeText(mContext, "该商品售卖时间有限，暂时无法购买", 1000).show();
                            } else if (mdata.get(position).get("stock_qty").equals("0")) {
                                Toast.makeText(mContext, "该商品已售罄", 1000).show();
                            } else {
                                // Both the id and the second id are the row id. The second id is
                                // the key the box-buy loop matches against in the cart list.
                                CartWareItem cartWareItem = new CartWareItem();
                                cartWareItem.setWareID(
                                        mdata.get(position).get("id").toString());
                                cartWareItem.setWareID_second(mdata.get(position).get("id").toString());
                                cartWareItem.setWareName(
                                        mdata.get(position).get("name").toString());
                                cartWareItem.setMobileSellPrice(
                                        mdata.get(position).get("price").toString());
                                cartWareItem.setWarePrice(
                                        mdata.get(position).get("priceold").toString());
                                cartWareItem.setCapacity_description(
                                        mdata.get(position).get("capacity_description").toString());
                                cartWareItem.setWareCount("1");
                                // An empty parent id marks this as a main product. Gift items set
                                // it to the main row's id instead.
                                cartWareItem.setWareID_fa("");
                                DemoApplication.getInstance().addCartCount(cartWareItem,
                                        mdata.get(position).get("id").toString());
                                DemoApplication.getInstance().setWareCell(cartcount,
                                        addcartimg,
                                        discartimg, mdata.get(position).get("id").toString());
                                // wareBuy receives the pressed button as well as the id, and the
                                // cart total is refreshed after the stored count has changed.
                                mContext.wareBuy(mdata.get(position).get("id").toString(), addcartimg);
                                mContext.freshCartCount();
                            }
                        }
                    });

            TextView boxbuy = (TextView) ViewHolder.getView(view,
                    R.id.boxbuy);
            // A box_unit of "0" hides the box-buy button. Any other value shows it, and the value
            // is parsed as the number of single units to add.
            if (mdata.get(position).get("box_unit").equals("0")) {
                boxbuy.setVisibility(View.GONE);
            } else {
                boxbuy.setVisibility(View.VISIBLE);
            }
            boxbuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mdata.get(position).get("on_sale").equals("1")) {
                        Toast.makeText(mContext, "该商品售卖时间有限，暂时无法购买", 1000).show();
                    } else if (mdata.get(position).get("stock_qty").equals("0")) {
                        Toast.makeText(mContext, "该商品已售罄", 1000).show();
                    } else {
                        // Add one item per unit of the box
                        int box_unit_count = Integer.valueOf(mdata
                                .get(position).get("box_unit")
                                + "");
                        // Each pass adds one unit. For example, with box_unit "6" and a visible
                        // count of 2, the loop leaves the count at 8 and calls wareBuy and
                        // freshCartCount six times. A non-numeric box_unit throws at the parse
                        // above before any unit is added.
                        for (int k = 0; k < box_unit_count; k++) {
                            CartWareItem cartWareItem = new CartWareItem();
                            cartWareItem.setWareID(
                                    mdata.get(position).get("id").toString());
                            cartWareItem.setWareID_second(mdata.get(position).get("id").toString());
                            cartWareItem.setWareName(
                                    mdata.get(position).get("name").toString());
                            cartWareItem.setMobileSellPrice(
                                    mdata.get(position).get("price").toString());
                            cartWareItem.setWarePrice(
                                    mdata.get(position).get("priceold").toString());
                            cartWareItem.setCapacity_description(
                                    mdata.get(position).get("capacity_description").toString());
                            cartWareItem.setWareCount("1");
                            cartWareItem.setWareID_fa("");

                            // While the count view is visible, its text is the running total and
                            // must parse as an integer. When the view is hidden, the first pass
                            // starts at 1 and makes the count and minus button visible, so later
                            // passes increment. For example, a hidden count with box_unit "3" goes
                            // 1, 2, 3.
                            if (cartcount.getVisibility() == View.VISIBLE) {
                                cartWareItem.setWareCount(Integer
                                        .valueOf(cartcount.getText().toString())
                                        + 1
                                        + "");
                                cartcount.setText(Integer
                                        .valueOf(cartcount.getText().toString())
                                        + 1
                                        + "");
                            } else {
                                cartWareItem.setWareCount("1");
                                cartcount.setVisibility(View.VISIBLE);
                                cartcount.setText("1");
                                discartimg.setVisibility(View.VISIBLE);
                            }
                            // The list returned by getCartWareList is updated in place and then
                            // passed back through setCartWareList, so the new count is also
                            // written through the application's setter.
                            ArrayList<CartWareItem> clist = DemoApplication
                                    .getInstance().getCartWareList();
                            Boolean iscontain = false;
                            // Every cart entry whose cart key equals this row's id gets the new
                            // count, not just the first match. The item is appended only when
                            // nothing matched. The comparison is String.equals against the map
                            // value, so the id must be stored as a String.
                            for (int i = 0; i < clist.size(); i++) {
                                if (clist.get(i).getWareID_second().equals(mdata.get(position).get("id"))) {
                                    iscontain = true;
                                    (clist.get(i)).setWareCount(cartWareItem
                                            .getWareCount());
                                }
                            }
                            // Without this check every pass would append a duplicate entry. After
                            // the first pass the item is found by its second id, and later passes
                            // only overwrite its count.
                            if (!iscontain)
                                clist.add(cartWareItem);
                            DemoApplication.getInstance().setCartWareList(
                                    clist);
                            System.out.println("tuuyuu clist:" + DemoApplication.getInstance().getCartWareList().toString());
                            mContext.wareBuy(mdata.get(position).get("id").toString(), addcartimg);
                            mContext.freshCartCount();
                        }
                    }
                }
            });

            // getStringExtra returns null when the activity was started without isagainorder, and
            // the equals call then throws, so every caller must supply that extra. Only
            // isagainorder "0" combined with isOpen "0" hides the cart controls. All other
            // combinations leave the visibility set above unchanged.
            if (mContext.getIntent().getStringExtra("isagainorder").equals("0")) {
                if (DemoApplication.getInstance().getIsOpen().equals("1")) {

                } else if (DemoApplication.getInstance().getIsOpen()
                        .equals("0")) {
                    // Runs after setWareCell and the box_unit check, so it overrides whatever
                    // visibility they set for these four views.
                    addcartimg.setVisibility(View.GONE);
                    discartimg.setVisibility(View.GONE);
                    cartcount.setVisibility(View.GONE);
                    boxbuy.setVisibility(View.GONE);
                }
            } else if (mContext.getIntent().getStringExtra("isagainorder").equals("1")) {
            }

            LinearLayout layout_gift = (LinearLayout) ViewHolder.getView(view,
                    R.id.layout_gift);
            // The row must hold a JSONArray under promo_product, like promotion_name above. Each
            // entry becomes one nested gift row under the main product.
            JSONArray promo_product = (JSONArray) mdata.get(position).get("promo_product");
            layout_gift.removeAllViews();
            for (int p = 0; p < promo_product.length(); p++) {
                try {
                    JSONObject data_pro = (JSONObject) promo_product.get(p);
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    View view_huangou = (View) inflater.inflate(R.layout.layout_classification_gift_productlist_item, null);

                    TextView tv_zengpin = (TextView) view_huangou.findViewById(R.id.tv_zengpin);
                    // Type "4" shows the zengpin label. A buy_count and give_count of 1 and 1 use
                    // the fixed text. Otherwise the text is built from both counts, for example
                    // buy_count 2 and give_count 1 give 买2赠1.
                    if (data_pro.optString("type").equals("4")) {
                        tv_zengpin.setVisibility(View.VISIBLE);
                        if (data_pro.optString("buy_count").equals("1") && data_pro.optString("give_count").equals("1")) {
                            tv_zengpin.setText("买赠");
                        } else {
                            tv_zengpin.setText("买" + data_pro.optString("buy_count") + "赠" + data_pro.optString("give_count"));
                        }
                    } else {
                        tv_zengpin.setVisibility(View.GONE);
                    }

                    TextView tv_zhekou = (TextView) view_huangou.findViewById(R.id.tv_zhekou);
                    // Type "5" shows the zhekou label built around sa_ratio. For example, sa_ratio
                    // "8" gives 第二件8折. Other types hide it.
                    if (data_pro.optString("type").equals("5")) {
                        tv_zhekou.setVisibility(View.VISIBLE);
                        tv_zhekou.setText("第二件" + data_pro.optString("sa_ratio") + "折");
                    } else {
                        tv_zhekou.setVisibility(View.GONE);
                    }

                    TextView warenametxt_huangou = (TextView) view_huangou
                            .findViewById(R.id.goodsname);
                    warenametxt_huangou
                            .setText(data_pro.optString("description"));

                    TextView boxmodetxt_huangou = (TextView) view_huangou
                            .findViewById(R.id.capacity_description);
                    boxmodetxt_huangou.setText(data_pro
                            .optString("cap_description"));
                    TextView warevaluetxt_huangou = (TextView) view_huangou
                            .findViewById(R.id.goodsvalue);
                    warevaluetxt_huangou
                            .setText(data_pro.optString("dis_price"));
                    TextView warevaluetxt_melt = (TextView) view_huangou
                            .findViewById(R.id.goodsvalue_old);
                    warevaluetxt_melt.setText("¥" + NumberUtils.format(data_pro.optString("sa_price")));
                    warevaluetxt_melt.getPaint().setFlags(
                            warevaluetxt_melt.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // The raw strings are compared before formatting, so dis_price "10" and
                    // sa_price "10.00" count as different and the crossed-out price stays visible.
                    if (data_pro.optString("dis_price").equals(
                            data_pro.optString("sa_price"))) {
                        warevaluetxt_melt.setVisibility(View.GONE);
                    } else {
                        warevaluetxt_melt.setVisibility(View.VISIBLE);
                    }
                    ImageView imageview_goodsimg = (ImageView) view_huangou
                            .findViewById(R.id.gift_img);
                    DemoApplication.getInstance().loadBitmaps(
                            imageview_goodsimg,
                            data_pro.optString("product_url"), mQueue);
                    ImageView addcartimg_huangou = (ImageView) view_huangou
                            .findViewById(R.id.addcartimg);
                    final TextView huangou_cart_count = (TextView) view_huangou.findViewById(R.id.huangou_cart_count);
                    ImageView discartimg_huangou = (ImageView) view_huangou.findViewById(R.id.discartimg);
                    // The gift's cart key is product_no plus an underscore, for example "123_".
                    // The same key must be used by the add, remove and wareBuy calls for this
                    // gift.
                    DemoApplication.getInstance().setWareCell(huangou_cart_count,
                            addcartimg_huangou, discartimg_huangou,
                            data_pro.optString("product_no").toString()+"_");
                    discartimg_huangou.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener captures data_pro and the gift's views from this loop
                            // pass, so each nested row updates only its own cart entry.
                            DemoApplication.getInstance().disCartCount(data_pro.optString("product_no").toString() + "_");
                            DemoApplication.getInstance()
                                    .setWareCell(huangou_cart_count,
                                            addcartimg_huangou,
                                            discartimg_huangou,
                                            data_pro.optString("product_no").toString() + "_");
                            mContext.freshCartCount();
                        }
                    });
                    addcartimg_huangou.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A gift can be added only while the main product's count is greater
                            // than the gift's count, with both parsed from the visible texts. For
                            // example, main 3 and gift 2 allow the add, while main 2 and gift 2
                            // show the toast. Either text being non-numeric throws.
                            if (Integer.valueOf(cartcount.getText().toString()) > Integer.valueOf(huangou_cart_count.getText().toString())) {
                                CartWareItem cartWareItem = new CartWareItem();
                                cartWareItem.setWareID(data_pro.optString("product_no").toString());
                                cartWareItem.setWareID_second(data_pro.optString("product_no").toString() + "_");
                                cartWareItem.setWareName(data_pro.optString("description").toString());
                                cartWareItem.setMobileSellPrice(data_pro.optString("dis_price").toString());
                                cartWareItem.setWarePrice(data_pro.optString("sa_price").toString());
                                cartWareItem.setCapacity_description(data_pro.optString("cap_description").toString());
                                cartWareItem.setWareCount("1");
                                // Records the main row's id as the parent. The main product's
                                // minus handler passes that id to updateSonWareFromFarWare to
                                // update the linked gift entries.
                                cartWareItem.setWareID_fa(mdata.get(position).get("id").toString());
                                DemoApplication.getInstance().addCartCount(
                                        cartWareItem, data_pro.optString("product_no").toString() + "_");
                                DemoApplication.getInstance()
                                        .setWareCell(huangou_cart_count,
                                                addcartimg_huangou,
                                                discartimg_huangou,
                                                data_pro.optString("product_no").toString() + "_");
                                mContext.wareBuy(data_pro.optString("product_no").toString() + "_", addcartimg_huangou);
                                mContext.freshCartCount();
                            } else {
                                Toast.makeText(mContext, "第二件折扣商品不能超过主商品，您需要再订购主商品", 1000).show();
                            }

                        }
                    });
                    // Type "4" gifts are display-only, so all three cart controls are hidden.
                    // Other types show the add button, and the count and minus button keep what
                    // setWareCell gave them.
                    if (data_pro.optString("type").equals("4")) {
                        addcartimg_huangou.setVisibility(View.GONE);
                        huangou_cart_count.setVisibility(View.GONE);
                        discartimg_huangou.setVisibility(View.GONE);
                    } else {
                        addcartimg_huangou.setVisibility(View.VISIBLE);
                    }
                    // The same isagainorder and isOpen rule as for the main row, applied after the
                    // type check so a closed state also hides gift controls. It needs the same
                    // non-null isagainorder extra.
                    if (mContext.getIntent().getStringExtra("isagainorder")
                            .equals("0")) {
                        if (DemoApplication.getInstance().getIsOpen()
                                .equals("1")) {

                        } else if (DemoApplication.getInstance().getIsOpen()
                                .equals("0")) {
                            addcartimg_huangou.setVisibility(View.GONE);
                            discartimg_huangou.setVisibility(View.GONE);
                            huangou_cart_count.setVisibility(View.GONE);
                        }
                    } else if (mContext.getIntent().getStringExtra("isagainorder")
                            .equals("1")) {
                    }

                    // Reached only when no JSONException was thrown while filling this gift, so an
                    // entry that fails JSONArray.get is skipped and the remaining gifts are still
                    // shown.
                    layout_gift.addView(view_huangou);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Placeholder row for an empty id. It has no listeners and no cart state.
            view = (View) LayoutInflater.from(mContext).inflate(R.layout.layout_null_item, null);
        }
        return view;
    }

    /**
     * Looks up a child view by id and keeps the result in a SparseArray stored as the parent
     * view's tag, so repeated lookups on the same view skip findViewById.
     */
    public static class ViewHolder {
        // Caches looked-up child views in the parent view's tag
        @SuppressWarnings("unchecked")
        public static <T extends View> T getView(View convertView, int id) {
            // The parent's tag must be unset or already this SparseArray. A tag of any other type
            // makes the cast throw.
            SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                convertView.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            // A missing id stores null, so a later call for that id searches the view tree again
            // instead of returning a cached result.
            if (childView == null) {
                childView = convertView.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }
}
