/*
 * Feeds a TYFreshActivity list screen with three kinds of rows. Row 0 is a header showing either
 * one special advert image or a grid of up to ten category cells. Row 1 is an advert carousel, or
 * a single banner, built from a JSON array. Every later row shows one or two products taken from a
 * map in mdata, with the second product's keys carrying a "2" suffix. The setters hold state that
 * getView reads for rows 0 and 1, so setToplist, setSliderArray and the grid-size setters must run
 * before those rows are drawn. Product buttons call back into the activity's
 * initPopuWindow_selectcount and getFreshOrderList, or start the detail and video activities.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dorlalor.business.R;
import com.dorlalor.business.activitys.FreshVideoActivity;
import com.dorlalor.business.activitys.TYFreshActivity;
import com.dorlalor.business.activitys.TYFreshAllActivity;
import com.dorlalor.business.activitys.WareinfoFreshActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.widgets.SlideShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getView is overridden without calling super, so SimpleAdapter's from/to binding never draws
 * anything. getCount still comes from SimpleAdapter over the same list kept in mdata, so a
 * position p here is always mdata.get(p).
 */
public class TyFreshlistAdapter extends SimpleAdapter {
    private AlertDialog confirmDeleteDialog = null;
    /**
     * Same list object handed to the superclass. Rows 0 and 1 therefore need placeholder entries
     * in it, even though their content comes from toplist and ja.
     */
    ArrayList<Map<String, Object>> mdata;
    TYFreshActivity mContext;
    /**
     * Volley queue used for product pictures; the header advert, the category icons and the single
     * carousel banner load through ByklVolley's queue instead.
     */
    RequestQueue mQueue;
    /**
     * Total height of the header category grid; freshHotSellUI gives each of its two rows half of
     * it.
     */
    int itemheight;
    /**
     * Total width of the header category grid; freshHotSellUI gives each of its five columns a
     * fifth of it, using integer division.
     */
    int itemwidth;
    /**
     * Category entries for the header grid, each read by the keys "url", "name" and "id". It is
     * null until setToplist runs, and row 0 reads its size, so it must be set before that row is
     * drawn.
     */
    ArrayList<HashMap<String,String>> toplist;
    /**
     * Carousel entries for row 1, each read for advert_url, transf_param and name. It must be set
     * through setSliderArray before row 1 is drawn, because getView calls length() on it.
     */
    JSONArray ja;
    FinalBitmap mFinalBitmap;
    /**
     * Sent as the "id1" extra when a header grid cell is tapped. The listeners read the field at
     * tap time, so a later setid1 call also applies to cells already built.
     */
    String id1 = "";
    /**
     * Compared against "yes" at row 0; starting as an empty string lets that equals call run
     * before setIsSpecial has been called.
     */
    String isSpecial="";
    String SpecialUrl="";

    /**
     * Keeps the host as its concrete TYFreshActivity type, because the product buttons call that
     * activity's own methods.
     */
    @SuppressWarnings("deprecation")
    public TyFreshlistAdapter(TYFreshActivity context,
                              ArrayList<Map<String, Object>> data, int resource, String[] from,
                              int[] to,RequestQueue Queue) {
        // SimpleAdapter supplies getCount from this list, so the list needs one entry for each of
        // rows 0 and 1 plus one per product row.
        super(context, data, resource, from, to);
        this.mContext=context;
        this.mQueue=Queue;
        this.mdata = data;
        confirmDeleteDialog = new AlertDialog.Builder(mContext).create();
    }

    /**
     * Chooses the layout from the position and the row's data, and inflates a new view on every
     * call instead of reusing the recycled convertView. Nothing set on an earlier row carries
     * over, and the freshly inflated view is the one returned.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // More than five category entries selects the taller two-row header layout; five or fewer
        // select the small layout. A null toplist fails here, so setToplist must come first.
        if (position == 0) {
            if (toplist.size() > 5) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_freshlist_top_item, null);


            } else {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_freshlist_topsmall_item, null);
            }
            ImageView specialad=(ImageView)convertView.findViewById(R.id.specialad);
            RelativeLayout layout_fresh_two_classification =
                    (RelativeLayout) convertView.findViewById(R.id.layout_fresh_two_classification);
            // Only the exact string "yes" shows the advert. The advert and the category grid are
            // mutually exclusive: one is made GONE whenever the other is made VISIBLE.
            if(isSpecial.equals("yes")){
                layout_fresh_two_classification.setVisibility(View.GONE);
                specialad.setVisibility(View.VISIBLE);
                // The advert image loads through ByklVolley's queue, and FIT_XY stretches it to
                // fill the image view whatever its aspect ratio.
                DemoApplication.getInstance().loadBitmaps(specialad,SpecialUrl,ByklVolley.getInstance(mContext).getRequestQueue());
                specialad.setScaleType(ImageView.ScaleType.FIT_XY);

            }else{
                specialad.setVisibility(View.GONE);
                layout_fresh_two_classification.setVisibility(View.VISIBLE);
                // The grid is rebuilt from scratch on each header redraw; freshHotSellUI first
                // clears the container.
                freshHotSellUI(layout_fresh_two_classification,toplist);
            }
        } else if (position == 1) {
            // An empty array selects the layout variant without a carousel. Both the carousel and
            // the static image view are then still looked up in whichever layout was inflated.
            if (ja.length() != 0) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_freshlist_slider_item, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_freshlist_slider_item_no, null);
            }
            SlideShowView slideView = (SlideShowView) convertView.findViewById(R.id.slideshowView);//轮播

            ImageView slideshowViewimg=(ImageView)convertView.findViewById(R.id.slideshowViewimg);
            slideshowViewimg.setScaleType(ImageView.ScaleType.FIT_XY);
            // With no entries, the carousel is hidden, and the loop and count checks below leave
            // it that way.
            if(ja.length()==0){//服务器返回的图片url节点中的对象为空
                slideView.setVisibility(View.GONE);//隐藏轮播
            }

            try {
                List<String> imageUrls =new ArrayList<String>();
                List<Map<String,String>> webUrls =new ArrayList<Map<String,String>>();
                // Builds two parallel lists in array order, so carousel image i and link map i
                // always describe the same entry.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = (JSONObject) ja.getJSONObject(i);
                    System.out.println("tuuyuu轮播url:"+jo.toString());
                    String img_url=jo.optString("advert_url");
                    imageUrls.add(img_url);
                    String web_url=jo.optString("transf_param");
                    String web_name=jo.optString("name");
                    String web_type=jo.optString("type");
                    // Overwrites the value just read from the JSON, so every link map stores type
                    // "3" whatever the server sent.
                    web_type="3";
                    Map<String,String> map =new HashMap<String,String>();
                    // The JSON's transf_param value is stored under the key trans_param, and name
                    // and type keep their own names.
                    map.put("trans_param",web_url);
                    map.put("name",web_name);
                    map.put("type",web_type);
                    webUrls.add(map);

                }
                // Both lists are handed to the carousel even when the single-entry branch below
                // hides it.
                slideView.initImg(imageUrls);//初始化图片url
                slideView.initWebUrls(webUrls);//初始化轮播图网页url
                // Exactly one entry is shown as a static banner in place of a one-slide carousel.
                // Two or more show the carousel and hide the banner. Zero matches neither branch,
                // so the banner keeps the visibility its layout gave it.
                if(ja.length()==1){//服务器返回的图片url节点中的对象只有1个
                    JSONObject jo = (JSONObject) ja.getJSONObject(0);
                    String img_url=jo.optString("advert_url");
                    slideshowViewimg.setVisibility(View.VISIBLE);
                    slideView.setVisibility(View.GONE);
                    DemoApplication.getInstance().loadBitmaps(slideshowViewimg,img_url,ByklVolley.getInstance(mContext).getRequestQueue());


                }else if(ja.length()>1){
                    slideshowViewimg.setVisibility(View.GONE);
                    slideView.setVisibility(View.VISIBLE);

                }
            } catch (JSONException e) {
                // A malformed entry throws before initImg runs, so the carousel is left
                // uninitialised and the visibility settings above stay as they were.
                e.printStackTrace();
            }
        } else {
            // Product rows: a row whose product_no is empty is inflated from the header item
            // layout, and any other row from the product layout.
            if (mdata.get(position).get("product_no").equals("")) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_freshlist_top_item, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_fresh_warelist_item, null);
            }
            // ViewHolder caches lookups in the view's tag. Because convertView was just inflated,
            // the cache starts empty, so each lookup here still runs findViewById once.
            LinearLayout layout2= (LinearLayout)ViewHolder.getView(convertView, R.id.layout2);

            ImageView img = (ImageView) ViewHolder.getView(convertView, R.id.cartitemimg);
            // summary_url must be present, or toString() fails. The picture loads through the
            // constructor's queue.
            DemoApplication.getInstance().loadBitmaps(img,mdata.get(position).get("summary_url").toString(),mQueue);
            //带图的标签
            ImageView newimg = (ImageView)ViewHolder.getView(convertView, R.id.newimg);
            ImageView newimg2 = (ImageView)ViewHolder.getView(convertView, R.id.newimg2);
            // mark_type is compared directly, so it must be in the map. mark_type2 is null-checked
            // first, and when it is absent newimg2 keeps the visibility from its layout.
            if (mdata.get(position).get("mark_type").equals("1")) {
                newimg.setVisibility(View.VISIBLE);
            } else {
                newimg.setVisibility(View.GONE);
            }
            if (mdata.get(position).get("mark_type2")!=null) {
                if (mdata.get(position).get("mark_type2").equals("1")) {
                    newimg2.setVisibility(View.VISIBLE);
                } else {
                    newimg2.setVisibility(View.GONE);
                }
            }//卖完了的商品显示此浮层
            ImageView freshnogood=(ImageView)ViewHolder.getView(convertView, R.id.freshnogood);
            ImageView freshnogood2=(ImageView)ViewHolder.getView(convertView, R.id.freshnogood2);
            //卖完了的标签
            TextView tv_nostock=(TextView)convertView.findViewById(R.id.tv_nostock);
            TextView tv_nostock2=(TextView)convertView.findViewById(R.id.tv_nostock2);

            //热销商品标签
            TextView tv_hotsale=(TextView)convertView.findViewById(R.id.tv_hotsale);

            //商品名称
            TextView goodsname1=(TextView)convertView.findViewById(R.id.goodsname);
            // The title is joined as grade-, origin-, name and (size), dropping each optional part
            // whose value is empty. Origin is also dropped when l_kind_code is "21". Grade "A",
            // origin "X", name "Pear", size "L" and kind "10" give "A-X-Pear(L)"; with kind "21"
            // the result is "A-Pear(L)".
            String str_grade="";
            if(!mdata.get(position).get("grade").equals("")){
                str_grade=mdata.get(position).get("grade")+"-";
            }
            String str_producing_area="";
            System.out.println("tuuyuu l_kind_code"+mdata.get(position).get("l_kind_code"));
            if(!mdata.get(position).get("producing_area").equals("")&&!mdata.get(position).get("l_kind_code").equals("21")){
                str_producing_area=mdata.get(position).get("producing_area")+"-";
            }
            String str_prod_size="";
            if(!mdata.get(position).get("prod_size").equals("")){
                str_prod_size="("+mdata.get(position).get("prod_size")+")";
            }
            goodsname1.setText(str_grade+str_producing_area+mdata.get(position).get("product_name")+str_prod_size);
            //副标题
            TextView product_sumary=(TextView)convertView.findViewById(R.id.product_sumary);
            // product_sumary, unit_price and market_price are read with toString(), so each must
            // exist in the map.
            product_sumary.setText(mdata.get(position).get("product_sumary").toString());
            //商品价格
            TextView goodsvalue = (TextView) convertView.findViewById(R.id.goodsvalue);
            goodsvalue.setText(mdata.get(position).get("unit_price").toString() );
            //原价
            TextView oldprice=(TextView)convertView.findViewById(R.id.oldprice);
            oldprice.setText(mdata.get(position).get("market_price").toString());
            // ORing the strike-through flag into the paint's current flags adds the line without
            // clearing flags already set.
            oldprice.getPaint().setFlags(oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线

            //规格描述
            TextView size=(TextView)convertView.findViewById(R.id.size);
            // The unit text is "/" plus sku, with sku_desc in parentheses when it is non-empty;
            // sku "bag" and desc "5kg" give "/bag(5kg)", and an empty desc gives "/bag".
            if(!mdata.get(position).get("sku_desc").toString().equals("")) {
                size.setText("/"+mdata.get(position).get("sku").toString() + "(" + mdata.get(position).get("sku_desc").toString() + ")");
            }else{
                size.setText("/"+mdata.get(position).get("sku").toString());
            }
            //拼团单位销售数量
            TextView sales_qty=(TextView)convertView.findViewById(R.id.sales_qty);
            String sq=mdata.get(position).get("sales_qty").toString();
            // Html.fromHtml renders the sales_qty figure in red between the fixed prefix and the
            // sku unit. The values are concatenated into the markup as they are.
            sales_qty.setText(Html.fromHtml("已拼<font color='#ff0031'>"+sq+"</font>"+mdata.get(position).get("sku").toString()));

            //箱规
            TextView sales_qty_right=(TextView)convertView.findViewById(R.id.sales_qty_right);
            // The box spec is net_weight and sku, then "/" and box_sku, plus box_sku_desc in
            // parentheses when it is non-empty; "2", "kg", "box" and "6 per box" give "2kg/box(6
            // per box)".
            if(!mdata.get(position).get("box_sku_desc").toString().equals("")) {
                sales_qty_right.setText(mdata.get(position).get("net_weight").toString()+mdata.get(position).get("sku").toString() + "/" + mdata.get(position).get("box_sku").toString() + "(" + mdata.get(position).get("box_sku_desc").toString() + ")");
            }else{
                sales_qty_right.setText(mdata.get(position).get("net_weight").toString()+mdata.get(position).get("sku").toString() + "/" + mdata.get(position).get("box_sku").toString());
            }
            //视频图标
            ImageView videoimg=(ImageView)convertView.findViewById(R.id.video);
            // INVISIBLE rather than GONE keeps the icon's space, so the row does not shift when a
            // product has no video.
            if(mdata.get(position).get("video_url").toString().equals("")){
                videoimg.setVisibility(View.INVISIBLE);
            }else{
                videoimg.setVisibility(View.VISIBLE);
            }
            // Each listener captures the final position and reads mdata only when tapped, so it
            // uses whatever map sits at that position at tap time.
            videoimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, FreshVideoActivity.class);
                    // The video URL is passed as the "path" extra to FreshVideoActivity.
                    intent.putExtra("path",mdata.get(position).get("video_url").toString());
                    mContext.startActivity(intent);
                }
            });
            //批发加购按钮
            TextView tv_pifajiagou=(TextView)convertView.findViewById(R.id.tv_pifajiagou);
            tv_pifajiagou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wholesale add passes box-level values: box_price, box_sku_desc, box_sku, and
                    // a fee label built as "跑腿费 ¥" + box_p_price + "/" + box_sku + "(" +
                    // box_profit + "%)". Values 3.50, box and 12 give "跑腿费 ¥3.50/box(12%)". The
                    // fixed strings "1", "2", "0" and four empty strings sit where the group path
                    // passes its counts.
                    mContext.initPopuWindow_selectcount(
                            mdata.get(position).get("summary_url").toString(),//图片url
                            mdata.get(position).get("box_price").toString(),//商品价格
                            mdata.get(position).get("sku").toString(),//用于描述按钮中的“件”
                            mdata.get(position).get("box_sku_desc").toString(),//商品描述
                            "1",
                            "2",
                            "0",
                            mdata.get(position).get("product_no").toString(),//商品id
                            "",
                            "",
                            "",
                            "",
                            mdata.get(position).get("box_sku").toString(),
                            "跑腿费 ¥" + mdata.get(position).get("box_p_price").toString() + "/" + mdata.get(position).get("box_sku").toString() + "(" + mdata.get(position).get("box_profit").toString() + "%)",//利润
                            mdata.get(position).get("market_price").toString(),//市场价（划线价）
                            mdata.get(position).get("box_p_price").toString(),//掌柜价
                            mdata.get(position).get("net_weight").toString()//重量
                    );

                }
            });
            TextView tv_qupindan=(TextView)convertView.findViewById(R.id.tv_qupindan);
            //去拼单按钮
            tv_qupindan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second product's button passes the same position, with "two" in place of
                    // "one".
                    mContext.getFreshOrderList(mdata.get(position).get("product_no").toString(), position,"one");

                }
            });
            //拼团发起按钮
            TextView tv_faqipindan=(TextView)convertView.findViewById(R.id.tv_faqipindan);
            tv_faqipindan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Group launch takes the same argument slots as the wholesale call but fills
                    // them with unit-level values. These are unit_price, sku_desc,
                    // sku_sales_count, "3", "0", then g_sku_cnt, g_box_cnt, remain_count and
                    // ready_count, plus a fee label built from group_p_price, sku and
                    // group_profit.
                    mContext.initPopuWindow_selectcount(
                            mdata.get(position).get("summary_url").toString(),
                            mdata.get(position).get("unit_price").toString(),
                            mdata.get(position).get("sku").toString(),
                            mdata.get(position).get("sku_desc").toString(),
                            mdata.get(position).get("sku_sales_count").toString(),
                            "3",
                            "0",
                            mdata.get(position).get("product_no").toString(),
                            mdata.get(position).get("g_sku_cnt").toString(),
                            mdata.get(position).get("g_box_cnt").toString(),
                            mdata.get(position).get("remain_count").toString(),//剩余量
                            mdata.get(position).get("ready_count").toString(),//预定量
                            mdata.get(position).get("box_sku").toString(),
                            "跑腿费 ¥" + mdata.get(position).get("group_p_price").toString() + "/" + mdata.get(position).get("sku").toString() + "(" + mdata.get(position).get("group_profit").toString() + "%)",
                            mdata.get(position).get("market_price").toString(),
                            mdata.get(position).get("group_p_price").toString(),
                            mdata.get(position).get("net_weight").toString()
                    );
                }
            });

            //热销商品
            if(!mdata.get(position).get("hot_sale_price").equals("0.00")&&mdata.get(position).get("hot_sale_count_down").equals("0")){
                // Reached only when hot_sale_price is not the literal "0.00" and
                // hot_sale_count_down is "0". The shown price is then replaced by the hot-sale
                // price, and all three purchase buttons are hidden. A zero price written any other
                // way, such as "0", also counts as a hot sale.
                goodsvalue.setText(mdata.get(position).get("hot_sale_price").toString());
                tv_hotsale.setVisibility(View.VISIBLE);
                tv_pifajiagou.setVisibility(View.GONE);
                tv_qupindan.setVisibility(View.GONE);
                tv_faqipindan.setVisibility(View.GONE);
            }else{
                tv_hotsale.setVisibility(View.GONE);
                // Outside a hot sale each purchase path is shown only when its enable flag is "1".
                // INVISIBLE keeps a disabled button's slot, so the others stay in place.
                if (mdata.get(position).get("box_enable").equals("1")) {
                    tv_pifajiagou.setVisibility(View.VISIBLE);
                } else {
                    tv_pifajiagou.setVisibility(View.INVISIBLE);
                }
                if (mdata.get(position).get("group_enable").equals("1")) {
                    tv_qupindan.setVisibility(View.VISIBLE);
                    tv_faqipindan.setVisibility(View.VISIBLE);
                } else {
                    tv_qupindan.setVisibility(View.INVISIBLE);
                    tv_faqipindan.setVisibility(View.INVISIBLE);
                }
            }
            // The stock check runs after the button logic, so a sold-out product overrides it and
            // hides every purchase button, even during a hot sale. A missing stock_qty skips the
            // check, and a non-numeric value throws NumberFormatException out of getView.
            tv_nostock.setVisibility(View.GONE);
            if(mdata.get(position).get("stock_qty")!=null){
                int stock_qty=Integer.valueOf(mdata.get(position).get("stock_qty").toString()).intValue();
                if(stock_qty>0){
                    freshnogood.setVisibility(View.GONE);
                }else{
                    // Zero or negative stock counts as sold out: the overlay and the sold-out
                    // label show, and the hot-sale label is hidden too.
                    freshnogood.setVisibility(View.VISIBLE);
                    tv_nostock.setVisibility(View.VISIBLE);
                    tv_hotsale.setVisibility(View.GONE);
                    tv_pifajiagou.setVisibility(View.GONE);
                    tv_qupindan.setVisibility(View.GONE);
                    tv_faqipindan.setVisibility(View.GONE);
                }
            }
            //查看热销商品详情
            tv_hotsale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,
                            WareinfoFreshActivity.class);
                    Bundle bundle1 = new Bundle();// 创建Bundle对象
                    // The hot-sale label and the product picture both open WareinfoFreshActivity
                    // with product_no as the "wareID" extra.
                    System.out.println("tuuyuu fresh wareinfo id:" + mdata.get(position).get("product_no").toString());// 获取要传入的商品的id
                    bundle1.putString("wareID",mdata.get(position).get("product_no").toString());
                    intent.putExtras(bundle1);// 传入Bundle对象
                    mContext.startActivity(intent);
                }
            });
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,
                            WareinfoFreshActivity.class);
                    Bundle bundle1 = new Bundle();// 创建Bundle对象
                    System.out.println("tuuyuu fresh wareinfo id:" + mdata.get(position).get("product_no").toString());// 获取要传入的商品的id
                    bundle1.putString("wareID",mdata.get(position).get("product_no").toString());
                    intent.putExtras(bundle1);// 传入Bundle对象
                    mContext.startActivity(intent);
                }
            });

            //热销商品
            //爆款购
            TextView redbg_count=(TextView)convertView.findViewById(R.id.redbg_count);
            //市场价
            TextView redbg_price=(TextView)convertView.findViewById(R.id.redbg_price);
            //疯抢
            TextView red_qiang=(TextView)convertView.findViewById(R.id.red_qiang);
            //限量
            TextView red_xianliang=(TextView)convertView.findViewById(R.id.red_xianliang);
            //规格
            TextView red_guige=(TextView)convertView.findViewById(R.id.red_guige);
            //黄色貌似1/4部分背景
            ImageView yellow_bg=(ImageView)convertView.findViewById(R.id.yellow_bg);
            //限时特价
            TextView yellow_xstj=(TextView)convertView.findViewById(R.id.yellow_xstj);
            //时间
            TextView yellow_time=(TextView)convertView.findViewById(R.id.yellow_time);

            System.out.println("tuuyuu hot_sale_price:"+mdata.get(position).get("hot_sale_price")+mdata.get(position).get("product_name"));
            // The promotion overlay depends only on hot_sale_price, unlike the button switch
            // above, which also needs count-down "0". A product whose hot sale has not started
            // shows the overlay while keeping its normal buttons. The overlay also hides the new
            // badge.
            if(!mdata.get(position).get("hot_sale_price").equals("0.00")){
                redbg_count.setVisibility(View.VISIBLE);
                redbg_price.setVisibility(View.VISIBLE);
                red_qiang.setVisibility(View.VISIBLE);
                red_xianliang.setVisibility(View.VISIBLE);
                yellow_bg.setVisibility(View.VISIBLE);
                yellow_xstj.setVisibility(View.VISIBLE);
                yellow_time.setVisibility(View.VISIBLE);
                newimg.setVisibility(View.GONE);
                //爆款购
                redbg_count.setText("¥"+mdata.get(position).get("profit_hot_sale_price").toString()+"/"+mdata.get(position).get("sku").toString());
                //市场价
                redbg_price.setText(mdata.get(position).get("market_price").toString());
                // Same flag OR as the old price above, striking through the market price inside
                // the overlay.
                redbg_price.getPaint().setFlags(redbg_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                //时间
                String beg_time,end_time;
                // Begin and end are counts of seconds shown as hours:minutes, with hours unpadded
                // and minutes padded to two digits. 30600 gives 30600/3600 = 8 and 30600%3600/60 =
                // 30, so "8:30". 28800 divides evenly and takes the ":00" branch, giving "8:00". A
                // non-numeric value throws NumberFormatException.
                if(Integer.valueOf(mdata.get(position).get("hot_sale_beg_time").toString()).intValue()%3600==0){
                    beg_time=String.valueOf(Integer.valueOf(mdata.get(position).get("hot_sale_beg_time").toString()).intValue()/3600)+":00";
                }else{
                    beg_time=String.valueOf(Integer.valueOf(mdata.get(position).get("hot_sale_beg_time").toString()).intValue()/3600)+":"+String.format("%02d", Integer.valueOf(mdata.get(position).get("hot_sale_beg_time").toString()).intValue()%3600/60);
                }
                if(Integer.valueOf(mdata.get(position).get("hot_sale_end_time").toString()).intValue()%3600==0){
                    end_time=String.valueOf(Integer.valueOf(mdata.get(position).get("hot_sale_end_time").toString()).intValue()/3600)+":00";
                }else{
                    end_time=String.valueOf(Integer.valueOf(mdata.get(position).get("hot_sale_end_time").toString()).intValue()/3600)+":"+String.format("%02d", Integer.valueOf(mdata.get(position).get("hot_sale_end_time").toString()).intValue()%3600/60);
                }
                // Displayed as begin-end, for example "8:30-10:00".
                yellow_time.setText(beg_time+"-"+end_time);

                //限量
                red_xianliang.setText("每人限量"+mdata.get(position).get("hot_sale_qty").toString()+mdata.get(position).get("sku").toString());
                //规格
                red_guige.setText(mdata.get(position).get("sku_desc").toString());
            }else{
                // Without a hot sale, every overlay piece, including the spec text, is hidden.
                redbg_count.setVisibility(View.GONE);
                redbg_price.setVisibility(View.GONE);
                red_qiang.setVisibility(View.GONE);
                red_xianliang.setVisibility(View.GONE);
                red_guige.setVisibility(View.GONE);
                yellow_bg.setVisibility(View.GONE);
                yellow_xstj.setVisibility(View.GONE);
                yellow_time.setVisibility(View.GONE);
            }
            // A row may hold a single product. When product_no2 is missing, the second card is
            // INVISIBLE, so its half of the row stays empty, and none of the "2" keys are read.
            if(mdata.get(position).get("product_no2")==null){
                layout2.setVisibility(View.INVISIBLE);
            }else{
                layout2.setVisibility(View.VISIBLE);
                //商品2
                //商品图片


                ImageView img2 = (ImageView) convertView.findViewById(R.id.cartitemimg2);
                // Everything from here mirrors the first product, using the "2"-suffixed keys and
                // views; the same presence rules apply to those keys.
                DemoApplication.getInstance().loadBitmaps(img2,mdata.get(position).get("summary_url2").toString(),mQueue);
                //商品名称
                TextView goodsname2=(TextView)convertView.findViewById(R.id.goodsname2);
                String str_grade2="";
                if(!mdata.get(position).get("grade2").equals("")){
                    str_grade2=mdata.get(position).get("grade2")+"-";
                }
                String str_producing_area2="";
                // Same title rule as the first product: origin is dropped when it is empty or when
                // l_kind_code2 is "21".
                if(!mdata.get(position).get("producing_area2").equals("")&&!mdata.get(position).get("l_kind_code2").equals("21")){
                    str_producing_area2=mdata.get(position).get("producing_area2")+"-";
                }
                String str_prod_size2="";
                if(!mdata.get(position).get("prod_size2").equals("")){
                    str_prod_size2="("+mdata.get(position).get("prod_size2")+")";
                }
                goodsname2.setText(str_grade2+str_producing_area2+mdata.get(position).get("product_name2")+str_prod_size2);
                //副标题
                TextView product_sumary2=(TextView)convertView.findViewById(R.id.product_sumary2);
                product_sumary2.setText(mdata.get(position).get("product_sumary2").toString());
                //商品价格
                TextView goodsvalue2 = (TextView) convertView.findViewById(R.id.goodsvalue2);
                goodsvalue2.setText(mdata.get(position).get("unit_price2").toString() );
                //原价
                TextView oldprice2=(TextView)convertView.findViewById(R.id.oldprice2);
                oldprice2.setText(mdata.get(position).get("market_price2").toString());
                oldprice2.getPaint().setFlags(oldprice2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线

                //规格描述
                TextView size2=(TextView)convertView.findViewById(R.id.size2);
                if(!mdata.get(position).get("sku_desc2").toString().equals("")) {
                    size2.setText("/"+mdata.get(position).get("sku2").toString() + "(" + mdata.get(position).get("sku_desc2").toString() + ")");
                }else{
                    size2.setText("/"+mdata.get(position).get("sku2").toString());
                }
                //拼团单位销售数量
                TextView sales_qty2=(TextView)convertView.findViewById(R.id.sales_qty2);
                String sq_2=mdata.get(position).get("sales_qty2").toString();
                sales_qty2.setText(Html.fromHtml("已拼<font color='#ff0031'>"+sq_2+"</font>"+mdata.get(position).get("sku2").toString()));

                //箱规
                TextView sales_qty_right2=(TextView)convertView.findViewById(R.id.sales_qty_right2);
                if(!mdata.get(position).get("box_sku_desc2").toString().equals("")) {
                    sales_qty_right2.setText(mdata.get(position).get("net_weight2").toString()+mdata.get(position).get("sku2").toString() + "/" + mdata.get(position).get("box_sku2").toString() + "(" + mdata.get(position).get("box_sku_desc2").toString() + ")");
                }else{
                    sales_qty_right2.setText(mdata.get(position).get("net_weight2").toString()+mdata.get(position).get("sku2").toString() + "/" + mdata.get(position).get("box_sku2").toString());
                }
                //视频图标
                ImageView videoimg2=(ImageView)convertView.findViewById(R.id.video2);
                if(mdata.get(position).get("video_url2").toString().equals("")){
                    videoimg2.setVisibility(View.INVISIBLE);
                }else{
                    videoimg2.setVisibility(View.VISIBLE);
                }
                videoimg2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(mContext, FreshVideoActivity.class);
                        intent.putExtra("path",mdata.get(position).get("video_url2").toString());
                        mContext.startActivity(intent);
                    }
                });

                //热销商品
                //爆款购
                TextView redbg_count2=(TextView)convertView.findViewById(R.id.redbg_count2);
                //市场价
                TextView redbg_price2=(TextView)convertView.findViewById(R.id.redbg_price2);
                //疯抢
                TextView red_qiang2=(TextView)convertView.findViewById(R.id.red_qiang2);
                //限量
                TextView red_xianliang2=(TextView)convertView.findViewById(R.id.red_xianliang2);
                //规格
                TextView red_guige2=(TextView)convertView.findViewById(R.id.red_guige2);
                //黄色貌似1/4部分背景
                ImageView yellow_bg2=(ImageView)convertView.findViewById(R.id.yellow_bg2);
                //限时特价
                TextView yellow_xstj2=(TextView)convertView.findViewById(R.id.yellow_xstj2);
                //时间
                TextView yellow_time2=(TextView)convertView.findViewById(R.id.yellow_time2);
                System.out.println("tuuyuu_sale_count_down2:"+mdata.get(position).get("hot_sale_count_down2"));
                if(!mdata.get(position).get("hot_sale_price2").equals("0.00")){
                    redbg_count2.setVisibility(View.VISIBLE);
                    redbg_price2.setVisibility(View.VISIBLE);
                    red_qiang2.setVisibility(View.VISIBLE);
                    red_xianliang2.setVisibility(View.VISIBLE);
                    yellow_bg2.setVisibility(View.VISIBLE);
                    yellow_xstj2.setVisibility(View.VISIBLE);
                    yellow_time2.setVisibility(View.VISIBLE);
                    newimg2.setVisibility(View.GONE);
                    //爆款购
                    redbg_count2.setText("¥"+mdata.get(position).get("profit_hot_sale_price2").toString()+"/"+mdata.get(position).get("sku2").toString());
                    //市场价
                    redbg_price2.setText(mdata.get(position).get("market_price2").toString());
                    redbg_price2.getPaint().setFlags(redbg_price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    //时间
                    String beg_time2,end_time2;
                    // Same seconds-to-time formatting as the first product; 45000 gives 12 hours
                    // and 30 minutes, shown as "12:30".
                    if(Integer.valueOf(mdata.get(position).get("hot_sale_beg_time2").toString()).intValue()%3600==0){
                        beg_time2=String.valueOf(Integer.valueOf(mdata.get(position).get("hot_sale_beg_time2").toString()).intValue()/3600)+":00";
                    }else{
                        beg_time2=String.valueOf(Integer.valueOf(mdata.get(position).get("hot_sale_beg_time2").toString()).intValue()/3600)+":"+String.format("%02d", Integer.valueOf(mdata.get(position).get("hot_sale_beg_time2").toString()).intValue()%3600/60);
                    }
                    if(Integer.valueOf(mdata.get(position).get("hot_sale_end_time2").toString()).intValue()%3600==0){
                        end_time2=String.valueOf(Integer.valueOf(mdata.get(position).get("hot_sale_end_time2").toString()).intValue()/3600)+":00";
                    }else{
                        end_time2=String.valueOf(Integer.valueOf(mdata.get(position).get("hot_sale_end_time2").toString()).intValue()/3600)+":"+String.format("%02d", Integer.valueOf(mdata.get(position).get("hot_sale_end_time2").toString()).intValue()%3600/60);
                    }
                    yellow_time2.setText(beg_time2+"-"+end_time2);

                    //限量
                    red_xianliang2.setText("每人限量"+mdata.get(position).get("hot_sale_qty2").toString()+mdata.get(position).get("sku2").toString());
                    //规格
                    red_guige2.setText(mdata.get(position).get("sku_desc2").toString());
                }else{
                    redbg_count2.setVisibility(View.GONE);
                    redbg_price2.setVisibility(View.GONE);
                    red_qiang2.setVisibility(View.GONE);
                    red_xianliang2.setVisibility(View.GONE);
                    red_guige2.setVisibility(View.GONE);
                    yellow_bg2.setVisibility(View.GONE);
                    yellow_xstj2.setVisibility(View.GONE);
                    yellow_time2.setVisibility(View.GONE);
                }
                //批发加购商品2
                TextView tv_pifajiagou2=(TextView)convertView.findViewById(R.id.tv_pifajiagou2);
                tv_pifajiagou2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Wholesale add for the second product, using box_price2, box_sku2 and a
                        // fee label from box_p_price2 and box_profit2, with the same fixed strings
                        // as the first product.
                        mContext.initPopuWindow_selectcount(
                                mdata.get(position).get("summary_url2").toString(),//图片url
                                mdata.get(position).get("box_price2").toString(),//商品价格
                                mdata.get(position).get("sku2").toString(),//用于描述按钮中的“件”
                                mdata.get(position).get("box_sku_desc2").toString(),//商品描述
                                "1",
                                "2",
                                "0",
                                mdata.get(position).get("product_no2").toString(),//商品id
                                "",
                                "",
                                "",
                                "",
                                mdata.get(position).get("box_sku2").toString(),
                                "跑腿费 ¥"+mdata.get(position).get("box_p_price2").toString()+"/"+mdata.get(position).get("box_sku2").toString()+"("+mdata.get(position).get("box_profit2").toString()+"%)",//利润
                                mdata.get(position).get("market_price2").toString(),//市场价（划线价）
                                mdata.get(position).get("box_p_price2").toString(),//掌柜价
                                mdata.get(position).get("net_weight2").toString()//重量
                        );
                    }
                });
                //拼团发起按钮商品2
                TextView tv_faqipindan2=(TextView)convertView.findViewById(R.id.tv_faqipindan2);
                tv_faqipindan2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Group launch for the second product, using the same argument order as
                        // the first with the "2" keys.
                        mContext.initPopuWindow_selectcount(
                                mdata.get(position).get("summary_url2").toString(),
                                mdata.get(position).get("unit_price2").toString(),
                                mdata.get(position).get("sku2").toString(),
                                mdata.get(position).get("sku_desc2").toString(),
                                mdata.get(position).get("sku_sales_count2").toString(),
                                "3",
                                "0",
                                mdata.get(position).get("product_no2").toString(),
                                mdata.get(position).get("g_sku_cnt2").toString(),
                                mdata.get(position).get("g_box_cnt2").toString(),
                                mdata.get(position).get("remain_count2").toString(),
                                mdata.get(position).get("ready_count2").toString(),
                                mdata.get(position).get("box_sku2").toString(),
                                "跑腿费 ¥"+mdata.get(position).get("group_p_price2").toString()+"/"+mdata.get(position).get("sku2").toString()+"("+mdata.get(position).get("group_profit2").toString()+"%)",
                                mdata.get(position).get("market_price2").toString(),
                                mdata.get(position).get("group_p_price2").toString(),
                                mdata.get(position).get("net_weight2").toString()
                        );
                    }
                });

                //拼团去拼单商品2
                TextView tv_qupindan2=(TextView)convertView.findViewById(R.id.tv_qupindan2);
                tv_qupindan2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same row position as the first product's button, marked "two" so the
                        // activity can know which card was tapped.
                        mContext.getFreshOrderList(mdata.get(position).get("product_no2").toString(), position,"two");
                    }
                });

                System.out.println("tuuyuu hot_sale_price adapter:"+mdata.get(position).get("hot_sale_price2"));
                //热销商品
                TextView tv_hotsale2=(TextView)convertView.findViewById(R.id.tv_hotsale2);
                // Same hot-sale test as the first product. The overlay above used price alone, so
                // the two can disagree while the count-down is not "0".
                if(!mdata.get(position).get("hot_sale_price2").equals("0.00")&&mdata.get(position).get("hot_sale_count_down2").equals("0")){
                    goodsvalue2.setText(mdata.get(position).get("hot_sale_price2").toString());
                    tv_hotsale2.setVisibility(View.VISIBLE);
                    tv_pifajiagou2.setVisibility(View.GONE);
                    tv_qupindan2.setVisibility(View.GONE);
                    tv_faqipindan2.setVisibility(View.GONE);
                }else{
                    tv_hotsale2.setVisibility(View.GONE);
                    if (mdata.get(position).get("box_enable2").equals("1")) {
                        tv_pifajiagou2.setVisibility(View.VISIBLE);
                    } else {
                        tv_pifajiagou2.setVisibility(View.INVISIBLE);
                    }
                    if (mdata.get(position).get("group_enable2").equals("1")) {
                        tv_qupindan2.setVisibility(View.VISIBLE);
                        tv_faqipindan2.setVisibility(View.VISIBLE);
                    } else {
                        tv_qupindan2.setVisibility(View.INVISIBLE);
                        tv_faqipindan2.setVisibility(View.INVISIBLE);
                    }
                }
                // Runs after the button switch, so a sold-out second product hides its purchase
                // buttons whatever the hot-sale state.
                tv_nostock2.setVisibility(View.GONE);
                if(mdata.get(position).get("stock_qty2")!=null){
                    int stock_qty2=Integer.valueOf(mdata.get(position).get("stock_qty2").toString()).intValue();
                    if(stock_qty2>0){
                        freshnogood2.setVisibility(View.GONE);
                    }else{
                        freshnogood2.setVisibility(View.VISIBLE);
                        tv_nostock2.setVisibility(View.VISIBLE);
                        tv_hotsale2.setVisibility(View.GONE);
                        tv_pifajiagou2.setVisibility(View.GONE);
                        tv_qupindan2.setVisibility(View.GONE);
                        tv_faqipindan2.setVisibility(View.GONE);
                    }
                }
                //查看热销商品详情2
                tv_hotsale2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,
                                WareinfoFreshActivity.class);
                        Bundle bundle1 = new Bundle();// 创建Bundle对象
                        System.out.println("tuuyuu fresh wareinfo id:" + mdata.get(position).get("product_no2").toString());// 获取要传入的商品的id
                        bundle1.putString("wareID",mdata.get(position).get("product_no2").toString());
                        intent.putExtras(bundle1);// 传入Bundle对象
                        mContext.startActivity(intent);
                    }
                });
                // The second picture and the second hot-sale label open the detail screen with
                // product_no2 as "wareID".
                img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,
                                WareinfoFreshActivity.class);
                        Bundle bundle1 = new Bundle();// 创建Bundle对象
                        System.out.println("tuuyuu fresh wareinfo id:" + mdata.get(position).get("product_no2").toString());// 获取要传入的商品的id
                        bundle1.putString("wareID",mdata.get(position).get("product_no2").toString());
                        intent.putExtras(bundle1);// 传入Bundle对象
                        mContext.startActivity(intent);
                    }
                });

            }

        }
        // Always a freshly inflated view, never the convertView passed in.
        return convertView;
    }

    public void setid1(String mid){
        id1=mid;
    }
    /**
     * Read the next time row 0 is drawn; only "yes" selects the advert.
     */
    public void setIsSpecial(String misSpecial){
    	isSpecial=misSpecial;
    }
    public void setSpecialUrl(String mSpecialUrl){
    	SpecialUrl=mSpecialUrl;
    }
    /**
     * Stored by reference, so later changes to the same list show on the next redraw of row 0.
     */
    public void setToplist(ArrayList<HashMap<String,String>> mtoplist){
        toplist=mtoplist;
    }
    /**
     * Each grid cell is half this height, and the second row starts at half of it.
     */
    public void setToplistItemHeight(int mitemheight){
        this.itemheight=mitemheight;
    }
    /**
     * Each grid cell is a fifth of this width, computed with integer division; 1003 gives 200.
     */
    public void setToplistItemWidth(int mitemwidth){
        this.itemwidth=mitemwidth;
    }
    public void setSliderArray(JSONArray mja){
        ja=mja;
    }
    /**
     * Caches child lookups in a SparseArray stored as the parent view's tag, keyed by view id, so
     * repeated calls on the same view skip findViewById. The tag must not hold anything else, or
     * the cast fails.
     */
    public static class ViewHolder {
        public static <T extends View> T getView(View convertView, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                convertView.setTag(viewHolder);
            }
            // A null lookup result is stored too, but because it reads back as null it is looked
            // up again on the next call.
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = convertView.findViewById(id);
                viewHolder.put(id, childView);
            }
            // Unchecked cast: if the caller's target type does not match the actual view,
            // ClassCastException appears at the caller's assignment.
            return (T) childView;
        }
    }
    /**
     * Lays out at most ten category cells by absolute position in a five-column, two-row grid
     * inside the given container. Removing the existing children first keeps repeated header
     * redraws from stacking copies.
     */
    private void freshHotSellUI(RelativeLayout layout_fresh_two_classification, ArrayList<HashMap<String,String>> list){

        layout_fresh_two_classification.removeAllViews();
        System.out.println("tuuyuu toplist:"+toplist.size());
        // Cells 0–4 form the top row and 5–9 the second. x is itemwidth/5 times the column, so
        // with itemwidth 1000, cell 7 sits at x = 200 * 2 = 400 and y = itemheight/2.
        for(int i=0;i<list.size()&&i<10;i++) {//最多显示十个
            // inflate with a root attaches the cell and returns the root, so the new cell must be
            // found inside the container. Earlier cells were renamed by setId(i), so the first
            // view still carrying itemxml3 is the one just added.
            View view=LayoutInflater.from(mContext).inflate(R.layout.activity_tyfresh_item_twolevel, layout_fresh_two_classification).findViewById(R.id.itemxml3);
            view.setX(itemwidth/5*(i%5));
            if(i<5){
                view.setY(0);
            }else{
                view.setY(itemheight/2);
            }
            // Renaming the cell to its index is what lets the next pass find only the new cell. It
            // also lets the click handler use the id as an index into list.
            view.setId(i);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.classificationitembg);
            TextView tv = (TextView) view.findViewById(R.id.name);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            // The tenth cell, or the last cell when the list is shorter, shows the more icon and
            // the "查看全部" text in place of its own entry.
            if(i==9||i==list.size()-1){//第十个或最后一个跳转全部
                img.setImageResource(R.drawable.icon_fresh_more);
                tv.setText("查看全部");
            }else{
                DemoApplication.getInstance().loadBitmaps(img,list.get(i).get("url"),ByklVolley.getInstance(mContext).getRequestQueue());
                tv.setText(list.get(i).get("name"));
            }


            // Each cell is one column wide and one row tall; with itemwidth 1000 and itemheight
            // 400, that is 200 by 200.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemwidth / 5, itemheight / 2);
            view.setLayoutParams(lp);
            view.setId(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TYFreshAllActivity.class);
                    intent.putExtra("id1", id1);
                    // Only id 9 sends "-1" as id2. Any other cell, including the last cell of a
                    // shorter list that shows the more icon, sends its own entry's "id".
                    if(v.getId()==9){
                        intent.putExtra("id2", "-1");
                    }else{
                        intent.putExtra("id2", list.get(v.getId()).get("id"));
                    }
                    mContext.startActivity(intent);



                }
            });

        }}

}
