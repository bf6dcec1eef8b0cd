/*
 * Builds each row of a product list from a list of string-keyed maps, one map per product:
 * promotion badges, name, prices, stock state, image, cart controls and a nested list of linked
 * gift or discount items. Per-product cart state lives in the DemoApplication singleton. Each row
 * first has its count view and plus/minus buttons set up through setWareCell, and every cart click
 * refreshes them through setWareCell as well. Clicks then report back to the hosting
 * EightCategoryScanActivity through wareBuy and freshCartCount. Gift rows use the parent's cart
 * key with a trailing underscore, and their plus button compares the parent row's count with their
 * own.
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
import com.dorlalor.business.activitys.EightCategoryActivity;
import com.dorlalor.business.activitys.EightCategoryScanActivity;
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
 * A SimpleAdapter subclass that keeps its own reference to the data list, so getView can read
 * typed values such as JSONArray from each map rather than only the bound strings.
 */
public class EightCategoryScanAdapter extends SimpleAdapter {

    /**
     * Kept as the concrete activity type rather than Context because the click handlers call its
     * wareBuy and freshCartCount methods.
     */
    EightCategoryScanActivity mContext;

    /**
     * Passed to every loadBitmaps call, for both the main image and each gift image.
     */
    RequestQueue mQueue;
    int mstatusHeight;
    /**
     * The same list given to the superclass. Positions passed to getView index into it directly,
     * and click handlers read it again at click time.
     */
    ArrayList<Map<String,Object>> mdata;
    /**
     * Both this and the editor below open the same "data_file" preferences.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public EightCategoryScanAdapter(EightCategoryScanActivity context,
                                    ArrayList<Map<String, Object>> data, int resource,
                                    String[] from, int[] to, RequestQueue Queue) {
        super(context, data, resource, from, to);
        this.mContext = context;
        this.mQueue = Queue;
        this.mdata = data;
        sharedPreferences = context.getSharedPreferences("data_file", Context.MODE_APPEND);
        editor = context.getSharedPreferences("data_file",Context.MODE_APPEND).edit();
    }
    /**
     * Only stores the value; getView does not read it.
     */
    public void setStatusHeight(int strstatusHeight1){
        this.mstatusHeight = strstatusHeight1;
    }

    /**
     * Inflates a fresh row on every call and never reuses convertView, so the ViewHolder cache
     * below lives only on that new row. Each map must hold the keys read here, otherwise toString
     * or the casts fail.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view ;

        // Rows whose id is an empty string are placeholders: they get the empty layout and skip
        // all binding and listeners.
        if(mdata.get(position).get("id").equals("")){
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_null_item, null);
            return view;
        }
        // Products whose l_kind_code is exactly "11" use an alternate row layout. Both layouts
        // must contain every view id looked up below.
        if(!mdata.get(position).get("l_kind_code").equals("11")){
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_classification_productlist_small_item, null);
        }else{
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_classification_productlist_small_xiangyan_item, null);
        }

        DemoApplication.getInstance().getCartWareList();

        LinearLayout cuxiaolayout = ViewHolder.getView(view, R.id.cuxiaolayout);
        JSONArray po_array;
        // The map value must already be a JSONArray, or this cast throws.
        po_array = (JSONArray) mdata.get(position).get("promotion_name");
        // Clears any badges left in the layout so that repeated binding does not duplicate them.
        cuxiaolayout.removeAllViews();
        for(int p = 0;p < po_array.length();p++){
            try{
                JSONObject data_pro = (JSONObject) po_array.get(p);
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View view2 = inflater.inflate(R.layout.activity_good_cuxiao_item, null);
                TextView cuxiao_title = (TextView) view2.findViewById(R.id.cuxiao_title);
                // optString sets the text first. The getString calls after it throw when "tag" is
                // missing, so a badge without a tag is caught below and never added.
                cuxiao_title.setText(data_pro.optString("tag"));
                // Every tag is tested independently, and an unknown tag keeps the layout's default
                // background. Some tags share a colour, for example the first and the ninth both
                // use (244,126,155).
                if(data_pro.getString("tag").equals("满减")) cuxiao_title.setBackgroundColor(Color.rgb(244, 126, 155));
                if(data_pro.getString("tag").equals("满送")) cuxiao_title.setBackgroundColor(Color.rgb(119, 200, 235));
                if(data_pro.getString("tag").equals("特价")) cuxiao_title.setBackgroundColor(Color.rgb(252, 177, 86));
                if(data_pro.getString("tag").equals("秒杀")) cuxiao_title.setBackgroundColor(Color.rgb(253, 89, 87));
                if(data_pro.getString("tag").equals("买赠")) cuxiao_title.setBackgroundColor(Color.rgb(245, 130, 199));
                if(data_pro.getString("tag").equals("半价")) cuxiao_title.setBackgroundColor(Color.rgb(255, 135, 101));
                if(data_pro.getString("tag").equals("换购")) cuxiao_title.setBackgroundColor(Color.rgb(82, 201, 235));
                if(data_pro.getString("tag").equals("新品")) cuxiao_title.setBackgroundColor(Color.rgb(153, 255, 205));
                if(data_pro.getString("tag").equals("月首")) cuxiao_title.setBackgroundColor(Color.rgb(244, 126, 155));
                if(data_pro.getString("tag").equals("新人")) cuxiao_title.setBackgroundColor(Color.rgb(0, 215, 147));
                if(data_pro.getString("tag").equals("折扣")) cuxiao_title.setBackgroundColor(Color.rgb(255, 135, 101));

                cuxiaolayout.addView(view2);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        TextView goodsname = (TextView) view.findViewById(R.id.goodsname);
        goodsname.setText(mdata.get(position).get("name").toString());
        TextView capacity_description = (TextView) view.findViewById(R.id.capacity_description);
        capacity_description.setText(mdata.get(position).get("capacity_description").toString());
        TextView price = (TextView) view.findViewById(R.id.goodsvalue);
        price.setText(mdata.get(position).get("price").toString());

        // Compares with the string "0". A numeric 0 or any other value counts as in stock.
        ImageView sold_out = ViewHolder.getView(view, R.id.sold_out);
        if(mdata.get(position).get("stock_qty").equals("0")){
            sold_out.setVisibility(View.VISIBLE);
        }else{
            sold_out.setVisibility(View.GONE);
        }

        final TextView warePrice = ViewHolder.getView(view, R.id.goodsvalue);
        final TextView oldPrice = ViewHolder.getView(view, R.id.goodsvalue_old);
        // ORs the strike-through bit into the existing paint flags, so other text flags stay set.
        oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);  //加中间的横线

        final ImageView img = ViewHolder.getView(view, R.id.cartitemimg);

        DemoApplication.getInstance().loadBitmaps(img, mdata.get(position).get("img").toString(), mQueue);


        final ImageView img_sold_out = ViewHolder.getView(view, R.id.sold_out);
        if(mdata.get(position).get("stock_qty").equals("0")){
            img_sold_out.setVisibility(View.VISIBLE);
        }else{
            img_sold_out.setVisibility(View.GONE);
        }
        // Compares the two map values with equals, so "10" and "10.00" count as different.
        // Example: price "9.9" and priceold "12" show 9.9 as the current price and "¥12" struck
        // through; equal values hide the old price.
        if(mdata.get(position).get("price").equals(mdata.get(position).get("priceold"))){
            oldPrice.setVisibility(View.GONE);
            warePrice.setText(NumberUtils.format(mdata.get(position).get("price")));
        }else{
            oldPrice.setVisibility(View.VISIBLE);
            oldPrice.setText("¥" + NumberUtils.format(mdata.get(position).get("priceold")));
            warePrice.setText(NumberUtils.format(mdata.get(position).get("price")));
        }

        RelativeLayout rl = ViewHolder.getView(view, R.id.activity_cart_ware_item);
        // position is final and captured, so the handler opens the product whose id sits at that
        // index when clicked.
        rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, WareinfoActivity.class);
                Bundle bundle = new Bundle();

                bundle.putString("wareID", mdata.get(position).get("id").toString());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        final TextView cartcount = ViewHolder.getView(view, R.id.classification_cart_count);
        final ImageView addcartimg = ViewHolder.getView(view, R.id.addcartimg);
        final ImageView discartimg = ViewHolder.getView(view, R.id.discartimg);
        // Sets up the count text and both buttons for this product's cart entry, keyed by the bare
        // id.
        DemoApplication.getInstance().setWareCell(cartcount, addcartimg, discartimg, mdata.get(position).get("id").toString());

        discartimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Order matters: the count is decremented before the cell is redrawn, and linked
                // child items are updated afterwards. EightCategoryActivity.instance is a static
                // field and must be non-null when this runs.
                DemoApplication.getInstance().disCartCount(mdata.get(position).get("id").toString());
                DemoApplication.getInstance().setWareCell(cartcount, addcartimg, discartimg, mdata.get(position).get("id").toString());
                DemoApplication.getInstance().updateSonWareFromFarWare(mdata.get(position).get("id").toString());
                System.out.println("tuuyuu 子商品id：" + DemoApplication.getInstance().getsonWareIDFromFarWare(mdata.get(position).get("id").toString()));
                EightCategoryActivity.instance.updateView_huangou(mdata.get(position).get("id").toString());
                mContext.freshCartCount();
            }
        });

        // A sold-out add button is only dimmed, not disabled, so taps still reach the handler and
        // show the sold-out message.
        if(mdata.get(position).get("stock_qty").equals("0")){
            addcartimg.setAlpha(0.5f);
        }else{
            addcartimg.setAlpha(1.0f);
        }
        addcartimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // on_sale is checked before stock, so an off-sale item that is also sold out shows
                // the off-sale message.
                if(!mdata.get(position).get("on_sale").equals("1")){
                    Toast.makeText(mContext, "该商品售卖时间有限，暂时无法购买", 1000).show();
                }else if(mdata.get(position).get("stock_qty").equals("0")){
                    Toast.makeText(mContext, "该商品已售罄", 1000).show();
                }else{
                    // Both the id and the second id get the product id. The empty parent id marks
                    // this as a main item, unlike gift items, which carry their parent's id.
                    CartWareItem cartWareItem = new CartWareItem();
                    cartWareItem.setWareID(mdata.get(position).get("id").toString());
                    cartWareItem.setWareID_second(mdata.get(position).get("id").toString());
                    cartWareItem.setWareName(mdata.get(position).get("name").toString());
                    cartWareItem.setMobileSellPrice(mdata.get(position).get("price").toString());
                    cartWareItem.setWarePrice(mdata.get(position).get("priceold").toString());
                    cartWareItem.setCapacity_description(mdata.get(position).get("capacity_description").toString());
                    cartWareItem.setWareCount("1");
                    cartWareItem.setWareID_fa("");

                    DemoApplication.getInstance().addCartCount(cartWareItem,mdata.get(position).get("id").toString());
                    // The cell is refreshed after addCartCount so it shows the new count, and
                    // wareBuy then gets the plus button view to work with.
                    DemoApplication.getInstance().setWareCell(cartcount, addcartimg, discartimg, mdata.get(position).get("id").toString());
                    mContext.wareBuy(mdata.get(position).get("id").toString(), addcartimg);
                    mContext.freshCartCount();
                }
            }
        });

        // 整箱购买：按箱规数量逐件加入购物车
        TextView boxbuy = ViewHolder.getView(view, R.id.boxbuy);
        // A box_unit of "0" hides box buying. Any other value shows the button, and the click
        // handler parses it as an int.
        if (mdata.get(position).get("box_unit").equals("0")) {
            boxbuy.setVisibility(View.GONE);
        }else{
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
                    // Concatenating with "" turns the map value into a string before parsing. A
                    // non-numeric value throws NumberFormatException here.
                    int box_unit_count = Integer.valueOf("" + mdata.get(position).get("box_unit"));
                    // Adds one unit per pass. Example: box_unit "6" with the count showing "2"
                    // runs six passes, setting the count to 3, 4, 5, 6, 7 and finally 8. wareBuy
                    // and freshCartCount are also called six times.
                    for (int k = 0; k < box_unit_count; k++) {
                        CartWareItem cartWareItem = new CartWareItem();
                        cartWareItem.setWareID(mdata.get(position).get("id").toString());
                        cartWareItem.setWareID_second(mdata.get(position).get("id").toString());
                        cartWareItem.setWareName(mdata.get(position).get("name").toString());
                        cartWareItem.setMobileSellPrice(mdata.get(position).get("price").toString());
                        cartWareItem.setWarePrice(mdata.get(position).get("priceold").toString());
                        cartWareItem.setCapacity_description(mdata.get(position).get("capacity_description").toString());
                        cartWareItem.setWareCount("1");
                        cartWareItem.setWareID_fa("");

                        // The visible count text is the running total. A hidden count means
                        // nothing is in the cart yet, so the count starts at 1 and the minus
                        // button is shown.
                        if (cartcount.getVisibility() == View.VISIBLE) {
                            cartWareItem.setWareCount(""+(Integer.valueOf(cartcount.getText().toString()) + 1));
                            cartcount.setText("" + (Integer.valueOf(cartcount.getText().toString()) + 1));

                        } else {
                            cartWareItem.setWareCount("1");
                            cartcount.setVisibility(View.VISIBLE);
                            cartcount.setText("1");
                            discartimg.setVisibility(View.VISIBLE);

                        }

                        // This path writes the cart list directly instead of going through
                        // addCartCount. An existing entry whose cart key equals this id gets the
                        // new count, otherwise the item is appended.
                        ArrayList<CartWareItem> clist = DemoApplication.getInstance().getCartWareList();
                        Boolean iscontain = false;
                        for (int i = 0; i < clist.size(); i++) {
                            // Every matching entry is updated, not only the first. The comparison
                            // is against the raw map value, so it matches only when that value is
                            // a String equal to the stored key.
                            if (clist.get(i).getWareID_second().equals(mdata.get(position).get("id"))) {
                                iscontain = true;
                                clist.get(i).setWareCount(cartWareItem.getWareCount());
                            }
                        }
                        if (!iscontain) {
                            clist.add(cartWareItem);
                        }
                        // Writes the list back after the change, whether an entry was updated or
                        // the item was appended.
                        DemoApplication.getInstance().setCartWareList(clist);
                        System.out.println("tuuyuu clist:" + DemoApplication.getInstance().getCartWareList().toString());

                        mContext.wareBuy(mdata.get(position).get("id").toString(), addcartimg);

                        mContext.freshCartCount();
                    }
                }
            }
        });

        // Only an open flag of exactly "0" hides the cart controls. "1" or any other value leaves
        // them as set above.
        if (!DemoApplication.getInstance().getIsOpen().equals("1")) {

            if(DemoApplication.getInstance().getIsOpen().equals("0")){

                addcartimg.setVisibility(View.GONE);
                discartimg.setVisibility(View.GONE);
                cartcount.setVisibility(View.GONE);
                boxbuy.setVisibility(View.GONE);
            }
        }

        LinearLayout layout_gift = ViewHolder.getView(view, R.id.layout_gift);
        JSONArray promo_product;
        // Like promotion_name, this must already be a JSONArray. An empty array leaves the gift
        // area empty.
        promo_product = (JSONArray) mdata.get(position).get("promo_product");
        layout_gift.removeAllViews();

        // Each entry inflates its own sub-row. A JSONException while reading one entry skips only
        // that entry.
        for(int p = 0;p < promo_product.length();p++){
            try{
                final JSONObject data_pro = (JSONObject) promo_product.get(p);
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View view2 = inflater.inflate(R.layout.layout_classification_gift_productlist_item, null);
                //赠品
                TextView tv_zengpin_another = (TextView) view2.findViewById(R.id.tv_zengpin);
                // Type "4" is buy-N-get-M. Example: buy_count "2" and give_count "1" give the text
                // 买2赠1. Type "5" uses the ratio text, and other types show neither label.
                if(data_pro.optString("type").equals("4")){
                    tv_zengpin_another.setVisibility(View.VISIBLE);
                    tv_zengpin_another.setText("买"+ data_pro.optString("buy_count") +"赠" + data_pro.optString("give_count"));
                }else{
                    tv_zengpin_another.setVisibility(View.GONE);
                }
                //折扣
                TextView tv_zhekou_another = (TextView) view2.findViewById(R.id.tv_zhekou);
                if(data_pro.optString("type").equals("5")){
                    tv_zhekou_another.setVisibility(View.VISIBLE);
                    tv_zhekou_another.setText("第二件" + data_pro.optString("sa_ratio") + "折");
                }else{
                    tv_zhekou_another.setVisibility(View.GONE);
                }
                TextView goodsname_another = (TextView) view2.findViewById(R.id.goodsname);
                goodsname_another.setText(data_pro.optString("description"));
                TextView capacity_description_another = (TextView) view2.findViewById(R.id.capacity_description);
                capacity_description_another.setText(data_pro.optString("cap_description"));
                TextView goodsvalue_another = (TextView) view2.findViewById(R.id.goodsvalue);
                goodsvalue_another.setText(data_pro.optString("dis_price"));

                TextView goodsvalue_old_another = (TextView) view2.findViewById(R.id.goodsvalue_old);
                // The old price is formatted through NumberUtils but the current price is shown
                // raw. When the two raw strings are equal, the struck-through price is hidden.
                goodsvalue_old_another.setText( "¥" + NumberUtils.format(data_pro.optString("sa_price")));
                goodsvalue_old_another.getPaint().setFlags(goodsvalue_old_another.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);  //加中间的横线
                if(data_pro.optString("dis_price").equals(data_pro.optString("sa_price"))){
                    goodsvalue_old_another.setVisibility(View.GONE);
                }else{
                    goodsvalue_old_another.setVisibility(View.VISIBLE);
                }
                ImageView gift_img = (ImageView) view2.findViewById(R.id.gift_img);

                DemoApplication.getInstance().loadBitmaps(gift_img, data_pro.optString("product_url"), mQueue);

                final ImageView addcartimg_huangou = (ImageView) view2.findViewById(R.id.addcartimg);
                final TextView huangou_cart_count = (TextView) view2.findViewById(R.id.huangou_cart_count);
                final ImageView discartimg_huangou = (ImageView) view2.findViewById(R.id.discartimg);

                // The trailing underscore keeps a gift's cart key apart from a main row keyed by
                // the same bare number.
                DemoApplication.getInstance().setWareCell(huangou_cart_count, addcartimg_huangou, discartimg_huangou, data_pro.optString("product_no").toString() + "_");

                discartimg_huangou.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Decrements only the gift entry and redraws its cell. The parent count is
                        // left unchanged.
                        DemoApplication.getInstance().disCartCount(data_pro.optString("product_no").toString() + "_");
                        DemoApplication.getInstance().setWareCell(huangou_cart_count, addcartimg_huangou, discartimg_huangou, data_pro.optString("product_no").toString() + "_");

                        mContext.freshCartCount();
                    }
                });

                addcartimg_huangou.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A gift may not reach the parent's count. Example: parent 3 and gift 2
                        // allow one more, while parent 2 and gift 2 show the limit message. Both
                        // texts must parse as integers, so an empty count text throws.
                        if(Integer.valueOf(cartcount.getText().toString()) <= Integer.valueOf(huangou_cart_count.getText().toString())){
                            Toast.makeText(mContext, "第二件折扣商品不能超过主商品，您需要再订购主商品", 1000).show();
                        }else{
                            CartWareItem cartWareItem = new CartWareItem();
                            // The plain product number goes in the first id and the underscored
                            // key in the second. The parent id links the gift to its main product.
                            cartWareItem.setWareID(data_pro.optString("product_no").toString());
                            cartWareItem.setWareID_second(data_pro.optString("product_no").toString() + "_");
                            cartWareItem.setWareName(data_pro.optString("description").toString());
                            cartWareItem.setMobileSellPrice(data_pro.optString("dis_price").toString());
                            cartWareItem.setWarePrice(data_pro.optString("sa_price").toString());
                            cartWareItem.setCapacity_description(data_pro.optString("cap_description").toString());
                            cartWareItem.setWareCount("1");
                            cartWareItem.setWareID_fa(mdata.get(position).get("id").toString());

                            DemoApplication.getInstance().addCartCount(cartWareItem,data_pro.optString("product_no").toString() + "_");
                            DemoApplication.getInstance().setWareCell(huangou_cart_count, addcartimg_huangou, discartimg_huangou, data_pro.optString("product_no").toString() + "_");
                            // The key passed to wareBuy uses the same underscore suffix as the
                            // cart entry.
                            mContext.wareBuy(data_pro.optString("product_no") + "_", addcartimg_huangou);
                            mContext.freshCartCount();
                        }
                    }
                });
                // Buy-and-get gifts (type "4") hide all of their cart controls. Other types show
                // the plus button, while the count and minus keep whatever setWareCell chose.
                if(data_pro.optString("type").equals("4")){
                    addcartimg_huangou.setVisibility(View.GONE);
                    huangou_cart_count.setVisibility(View.GONE);
                    discartimg_huangou.setVisibility(View.GONE);
                }else{
                    addcartimg_huangou.setVisibility(View.VISIBLE);
                }
                // Applied after the type check, so a closed flag of "0" hides the gift controls
                // whatever the type.
                if (!DemoApplication.getInstance().getIsOpen().equals("1")) {
                    if(DemoApplication.getInstance().getIsOpen().equals("0")){
                        addcartimg_huangou.setVisibility(View.GONE);
                        discartimg_huangou.setVisibility(View.GONE);
                        huangou_cart_count.setVisibility(View.GONE);
                    }
                }

                layout_gift.addView(view2);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        return view;
    }

    /**
     * Caches child views per row in a SparseArray stored as the row's tag.
     */
    public static class ViewHolder {
        @SuppressWarnings("unchecked")
        public static <T extends View> T getView(View convertView, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
            // On first use the cache is created and attached, so later lookups on the same row
            // reuse it.
            if (viewHolder == null) {
                viewHolder = new SparseArray<>();
                convertView.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            // A missing id yields null, which is stored but looked up again on the next call
            // because null counts as not yet cached.
            if (childView == null) {
                childView = convertView.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }

}
