/*
 * Shows the user's wishlist in a paged pull-to-refresh grid and, under it, a cart footer worked
 * out from the application-wide cart list. onCreate calls init, which wires the views and the
 * adapter and then calls loadWare to fetch page 0. Pulling at the grid's end calls addWare for the
 * next page; both POST to "/wishlist" and append parsed item maps to the shared data list that
 * FavWarelistAdapter displays. onResume calls freshCartCount to recompute the count, money,
 * freight, minimum-order hint and promotion line (through showcartprom). wareBuy plays a
 * dot-to-badge animation and then a cart-icon pulse, and the static instance gives other code a
 * handle on the live activity.
 */
package com.dorlalor.business.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.FavWarelistAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CartCheckInterface;
import com.dorlalor.business.common.CartHelper;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.OutoLoginInterface;
import com.dorlalor.business.request.CartPrompItem;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.NumberUtils;
import com.dorlalor.business.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavWarelistActivity extends BaseFragmentActivity {

    private PullToRefreshGridView mPullToRefreshGridView;
    /**
     * Backing list handed to the adapter in init; it is only cleared or appended in place, never
     * replaced, so notifyDataSetChanged always sees the current rows.
     */
    protected ArrayList<Map<String, Object>> data;
    protected int y;
    protected FavWarelistAdapter adapter;
    private ImageView backBtn;
    private Bundle bundle;
    private Bitmap bitmap_no_goods;
    private Bitmap bitmap_nonetwork;
    private ImageView no_goods;
    private ImageView nonetwork;
    private TextView tv_cartcount;
    private TextView tv_cartmoney;
    /**
     * Next page number to request; loadWare resets it to 0, and it only advances when a response
     * shows that more items remain.
     */
    private int currentpage;// 当前第多少页
    private LinearLayout nonetworklayout;
    private LinearLayout emptyView;

    private RelativeLayout rl_anilayout;//动画层
    /**
     * Height of the status bar, measured in wareBuy and used to turn screen coordinates into
     * coordinates in the animation layer.
     */
    private int statusHeight;

    private TextView gosettlement;
    private TextView gosettlementno;
    private TextView freight;
    private TextView feightnogood;
    private LinearLayout cart_promo_list;
    private ImageView index_cart;

    /**
     * Points at the running activity; onDestroy clears it only if it still refers to this object,
     * so a newer instance keeps its handle.
     */
    public static FavWarelistActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favwarelist);
        instance = this;
        // Extras may be absent, so an empty Bundle is used in their place to keep later reads from
        // failing on null.
        bundle = this.getIntent().getExtras();

        if (bundle == null) {
            bundle = new Bundle();
        }
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Both bitmaps are recycled only if present and not yet recycled, so a second pass or an
        // unset bitmap is skipped.
        if ((null != bitmap_nonetwork) && (!bitmap_nonetwork.isRecycled())) {
            bitmap_nonetwork.recycle();
            bitmap_nonetwork = null;
        }
        if ((null != bitmap_no_goods) && (!bitmap_no_goods.isRecycled())) {
            bitmap_no_goods.recycle();
            bitmap_no_goods = null;
        }
        if (instance == this) {
            instance = null;
        }

        adapter = null;
        // Nulling the grid view makes any request still in flight return early, because both
        // response and error callbacks check it for null first.
        mPullToRefreshGridView = null;
        data.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // freshCartCount below recomputes the amount from the cart list and overwrites this text
        // whenever the total is non-zero.
        tv_cartmoney.setText("¥" + CartHelper.cartMoney);


        freshCartCount();
        adapter.notifyDataSetChanged();

        RelativeLayout gosettle = (RelativeLayout) this.findViewById(R.id.gosettle);
        RelativeLayout rl_isopen = (RelativeLayout) this.findViewById(R.id.rl_isopen);
        // Only "1" and "0" change the footer; any other value leaves the visibility as the layout
        // or the previous resume left it.
        if (DemoApplication.getInstance().getIsOpen().equals("1")) {
            gosettle.setVisibility(View.VISIBLE);
            rl_isopen.setVisibility(View.GONE);
            index_cart.setVisibility(View.VISIBLE);
            cart_promo_list.setVisibility(View.VISIBLE);
        } else if (DemoApplication.getInstance().getIsOpen().equals("0")) {
            gosettle.setVisibility(View.GONE);
            rl_isopen.setVisibility(View.VISIBLE);
            index_cart.setVisibility(View.GONE);
            cart_promo_list.setVisibility(View.GONE);
        }
        // Runs after freshCartCount, which may have made the badge visible, so with the flag at
        // "0" the badge ends up hidden.
        if (DemoApplication.getInstance().getIsOpen().equals("0")) {
            tv_cartcount.setVisibility(View.INVISIBLE);
        }

    }

    private void init() {
        no_goods = (ImageView) findViewById(R.id.no_goods);
        nonetwork = (ImageView) findViewById(R.id.nonetwork);
        bitmap_no_goods = ViewUtil.readBitMap(getApplicationContext(),
                R.drawable.no_goods);
        no_goods.setImageBitmap(bitmap_no_goods);
        nonetwork.setImageBitmap(bitmap_nonetwork);

        rl_anilayout = (RelativeLayout) findViewById(R.id.rl_anilayout);//动画层

        gosettlement = (TextView) findViewById(R.id.gosettlement);
        gosettlementno = (TextView) findViewById(R.id.gosettlement_no);
        tv_cartmoney = (TextView) findViewById(R.id.cartmoney);
        tv_cartcount = (TextView) findViewById(R.id.number_textview_classification);
        index_cart = (ImageView) findViewById(R.id.classification_cart);
        index_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cart screen opens only when the cart list has at least one entry; otherwise
                // the tap does nothing.
                if (DemoApplication.getInstance().getCartWareList().size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), CartNewActivity.class);
                    intent.putExtra("from", "favware");
                    startActivity(intent);
                    overridePendingTransition(R.anim.cart_anim_fadein, R.anim.cart_anim_fadeout);
                }
            }
        });
        freight = (TextView) findViewById(R.id.freight);
        feightnogood = (TextView) findViewById(R.id.feightnogood);
        tv_cartmoney = (TextView) findViewById(R.id.cartmoney);

        gosettlement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settlement starts only with a non-empty cart; goSettle then handles login and
                // the stock check.
                if (DemoApplication.getInstance().getCartWareList().size() > 0) {

                    goSettle();

                }
            }
        });
        cart_promo_list = (LinearLayout) findViewById(R.id.cart_promo_list);

        backBtn = (ImageView) findViewById(R.id.iv_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        nonetworklayout = (LinearLayout) findViewById(R.id.nonetworkView);
        emptyView = (LinearLayout) findViewById(R.id.emptyView);

        TextView reloadbtn = (TextView) findViewById(R.id.reloadbtn);
        reloadbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reloading starts again from page 0 and clears the rows already shown.
                loadWare();
            }
        });

        mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.warelist);

        // Only pulling up at the bottom of the grid triggers a refresh, which here means loading
        // the next page instead of reloading.
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {

                addWare();

            }
        });

        data = new ArrayList<Map<String, Object>>();

        // Each string key is bound to the view id at the same position, so "name" fills goodsname,
        // "price" fills goodsvalue, and so on; adding a key needs a matching id.
        adapter = new FavWarelistAdapter(this, data,
                R.layout.layout_favwarelist_item, new String[]{"name",
                "id", "img", "price", "capacity_description"}, new int[]{R.id.goodsname,
                R.id.ware_id, R.id.cartitemimg, R.id.goodsvalue, R.id.capacity_description},
                ByklVolley.getInstance(getApplicationContext())
                        .getRequestQueue());
        mPullToRefreshGridView.setAdapter(adapter);


        // Runs last, after data, the adapter and the grid exist, because loadWare clears data and
        // notifies the adapter.
        loadWare();
    }

    /**
     * Sums count times price over the cart list, then sets the badge, the money and freight text,
     * the promotion line and the settle button. For example, items of 2 at 3.5 and 1 at 10 give a
     * count of 3 and money of 17.
     */
    public void freshCartCount() {
        float tempcartmoney = 0;
        int tempcartcount = 0;
        for (int i = 0; i < DemoApplication.getInstance().getCartWareList().size(); i++) {
            // Count and price are stored as strings and parsed here; the total is kept as a float.
            int count = Integer.valueOf(DemoApplication.getInstance()
                    .getCartWareList().get(i).getWareCount()).intValue();
            tempcartcount += count;
            float price = Float.valueOf(DemoApplication.getInstance()
                    .getCartWareList().get(i).getMobileSellPrice()).floatValue();
            tempcartmoney += count * price;

        }
        tv_cartcount.setText(tempcartcount + "");
        // With an empty cart the grey icon and the disabled settle label are shown; the
        // minimum-order block below can change the settle buttons again.
        if (tempcartcount == 0) {
            index_cart.setImageResource(R.drawable.icon_classification_cart_no);
            tv_cartcount.setVisibility(View.INVISIBLE);
            gosettlement.setVisibility(View.GONE);
            gosettlementno.setVisibility(View.VISIBLE);
        } else {
            index_cart.setImageResource(R.drawable.icon_classification_cart);
            tv_cartcount.setVisibility(View.VISIBLE);
            gosettlement.setVisibility(View.VISIBLE);
            gosettlementno.setVisibility(View.GONE);
        }


        // With zero money only the freight notice is shown, and the promotion line is cleared by
        // passing "0".
        if (tempcartmoney == 0) {

            feightnogood.setVisibility(View.VISIBLE);

            tv_cartmoney.setVisibility(View.INVISIBLE);
            freight.setVisibility(View.INVISIBLE);

            feightnogood.setText("另需配送费¥" + DemoApplication.getInstance().getNoZero(NumberUtils.format(DemoApplication.getInstance().gettFreight(), 1)));

            showcartprom("0");

        } else {

            feightnogood.setVisibility(View.INVISIBLE);

            tv_cartmoney.setVisibility(View.VISIBLE);
            freight.setVisibility(View.VISIBLE);
            tv_cartmoney.setText("¥" + DemoApplication.getInstance().getNoZero(NumberUtils.format(tempcartmoney, 1)));
            freight.setText("另需配送费¥" + DemoApplication.getInstance().getNoZero(NumberUtils.format(DemoApplication.getInstance().gettFreight(), 1)));

            // The money is passed with two decimals because showcartprom compares it with "0" and
            // parses it as a float.
            showcartprom(NumberUtils.format(tempcartmoney, 2));

        }

        // A minimum order of 0 (no value configured) leaves the settle buttons as the count check
        // set them.
        double qisong = 0;
        if (!DemoApplication.getInstance().backQiSong().equals("")) {

            qisong = Double.valueOf(DemoApplication.getInstance().getInitial_price());
        }


        // This block overrides the count-based settle state. With a minimum of 20 and money of 17,
        // the settle button is hidden and the label shows the 3 still missing; with empty cart
        // money it shows the full minimum instead.
        if (qisong != 0) {

            if (tempcartmoney >= qisong) {
                gosettlementno.setVisibility(View.GONE);
                gosettlement.setVisibility(View.VISIBLE);

            } else {
                gosettlementno.setVisibility(View.VISIBLE);
                gosettlement.setVisibility(View.GONE);
                if (tempcartmoney == 0) {

                    gosettlementno.setText("¥" + DemoApplication.getInstance().getNoZero(NumberUtils.format(qisong, 1)) + "起送");
                } else {

                    gosettlementno.setText("差¥" + DemoApplication.getInstance().getNoZero(NumberUtils.format(qisong - tempcartmoney, 1)) + "起送");
                }
            }

        }

    }

    /**
     * Fetches page 0 from scratch: clears the rows, resets the page counter and re-enables
     * pull-to-load before sending the request.
     */
    public void loadWare() {
        // Does nothing once onDestroy has released the grid view.
        if (mPullToRefreshGridView == null) {
            return;
        }
        data.clear();
        currentpage = 0;
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        JSONObject jsonObject = new JSONObject();
        try {
            // Request body carries the store number and the page number as a string.
            jsonObject.put("cvs_no", DemoApplication.getInstance().getTuuyuu_cvs_no());
            jsonObject.put("page", currentpage + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The progress dialog is hidden in both the response and the error callbacks.
        showCustomProgrssDialog();
        CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources().getString(R.string.address_base) + "/wishlist", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("tuuyuu 收藏:" + response.toString());

                if (mPullToRefreshGridView == null) {
                    return;
                }
                mPullToRefreshGridView.onRefreshComplete();
                // The empty view is attached only after a response, so it cannot appear while the
                // first page is still loading.
                mPullToRefreshGridView.setEmptyView(findViewById(R.id.emptyView));
                nonetworklayout.setVisibility(View.GONE);

                // A missing field stops parsing at that item. No item of this page is added,
                // and the progress dialog is still hidden below.
                try {
                    String status = response.optString("status");

                    JSONArray jsonArr = new JSONArray();

                    // Unlike addWare, the "status" value is read but not checked here; an empty
                    // "wish" array adds nothing and leaves the empty view showing.
                    jsonArr = response.getJSONArray("wish");
                    if (jsonArr.length() != 0) {
                        // Items are collected in a separate list and added to data only after the
                        // whole page has parsed.
                        ArrayList<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();
                        for (int j = 0; j < jsonArr.length(); j++) {
                            Map<String, Object> map = new HashMap<String, Object>();

                            JSONObject item = jsonArr.getJSONObject(j);

                            map.put("name", item.getString("description"));
                            map.put("on_sale", item.getString("on_sale"));
                            map.put("id", item.getString("product_no"));
                            map.put("l_kind_code", item.getString("l_kind_code"));
                            map.put("img", item.getString("product_url"));
                            map.put("stock_qty", item.getString("stock_qty"));
                            map.put("box_unit", item.getString("box_unit"));
                            // Discounted and original prices are both formatted to two decimals
                            // before they reach the adapter.
                            map.put("price", NumberUtils.format(item.getString("dis_price"), 2));
                            map.put("priceold", NumberUtils.format(item.getString("sa_price"), 2));

                            map.put("capacity_description", item.getString("capacity_description"));
                            JSONArray data_promo = item.getJSONArray("promo_list");
                            map.put("promotion_name", data_promo);
                            JSONArray data_promo_product = item.getJSONArray("promo_product");
                            map.put("promo_product", data_promo_product);
                            pageList.add(map);
                        }
                        data.addAll(pageList);
                        adapter.notifyDataSetChanged();
                        int total = Integer.valueOf(response.optString("total")).intValue();
                        // Paging assumes 20 items per page. On page 0 this is true only when the
                        // array holds all the items; with a total of 45, pages of 20, 20 and 5 end
                        // with 40 + 5 == 45 on page 2.
                        if ((currentpage * 20) + jsonArr.length() == total) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            // On the last page a placeholder row with an empty id is appended;
                            // only loadWare adds it, and addWare does not.
                            map.put("id", "");

                            data.add(map);
                            System.out.println("第最后一页");
                            // Disabling the mode stops any further pull, so addWare is not called
                            // past the last page.
                            mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);

                        } else {
                            currentpage++;
                        }
                    }
                } catch (JSONException e1) {
                }
                hideCustomProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mPullToRefreshGridView == null) {
                    return;
                }
                // After a failed first load pulling is disabled; only the reload button can try
                // again.
                mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.text_error_exception),
                        1000).show();
                System.out.println("tuuyuu fail:" + error.toString());
                hideCustomProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
                return headers;
            }
        };
        ByklVolley.getInstance(getApplicationContext())
                .getRequestQueue().add(jsonRequest);

    }

    /**
     * Requests the page held in currentpage and appends it to the rows loaded so far; it does not
     * clear data and does not show the progress dialog.
     */
    private void addWare() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cvs_no", DemoApplication.getInstance().getTuuyuu_cvs_no());
            jsonObject.put("page", currentpage + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources().getString(R.string.address_base) + "/wishlist", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("tuuyuu 收藏:" + response.toString());

                if (mPullToRefreshGridView == null) {
                    return;
                }
                // Ends the pull gesture that triggered this call, so the grid's loading footer
                // goes away.
                mPullToRefreshGridView.onRefreshComplete();
                mPullToRefreshGridView.setEmptyView(findViewById(R.id.emptyView));
                nonetworklayout.setVisibility(View.GONE);

                try {
                    String status = response.optString("status");

                    JSONArray jsonArr = new JSONArray();


                    // Unlike loadWare(), later pages are used only when "status" is "0".
                    if (status.equals("0")) {
                        jsonArr = response.getJSONArray("wish");
                        if (jsonArr.length() != 0) {
                            ArrayList<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();
                            for (int j = 0; j < jsonArr.length(); j++) {
                                Map<String, Object> map = new HashMap<String, Object>();

                                JSONObject item = jsonArr.getJSONObject(j);
                                map.put("name", item.getString("description"));
                                map.put("on_sale", item.getString("on_sale"));
                                map.put("id", item.getString("product_no"));
                                map.put("img", item.getString("product_url"));
                                map.put("l_kind_code", item.getString("l_kind_code"));

                                map.put("stock_qty", item.getString("stock_qty"));
                                map.put("box_unit", item.getString("box_unit"));
                                map.put("price", NumberUtils.format(item.getString("dis_price"), 2));
                                map.put("priceold", NumberUtils.format(item.getString("sa_price"), 2));
                                map.put("capacity_description", item.getString("capacity_description"));
                                JSONArray data_promo = item.getJSONArray("promo_list");
                                map.put("promotion_name", data_promo);
                                map.put("promo_product", item.getJSONArray("promo_product"));

                                pageList.add(map);
                            }
                            data.addAll(pageList);
                            adapter.notifyDataSetChanged();
                            // Same 20-per-page check as loadWare. On page 1 with a total of 45, 20
                            // + 20 is not 45, so currentpage becomes 2 for the next pull.
                            int total = Integer.valueOf(response.optString("total")).intValue();
                            if ((currentpage * 20) + jsonArr.length() == total) {
                                System.out.println("第最后一页");
                                mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);

                            } else {
                                currentpage++;
                            }
                        } else {
                            // An empty page and a non-"0" status both show the same no-goods toast
                            // and leave currentpage unchanged.
                            Toast.makeText(FavWarelistActivity.this, "您还没有相关商品!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(FavWarelistActivity.this, "您还没有相关商品!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mPullToRefreshGridView == null) {
                    return;
                }
                // The pull is completed and further pulls are disabled, so a failed page is not
                // retried by pulling.
                mPullToRefreshGridView.onRefreshComplete();
                mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.text_error_exception),
                        1000).show();

                System.out.println("tuuyuu fail:" + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
                return headers;
            }
        };
        ByklVolley.getInstance(getApplicationContext())
                .getRequestQueue().add(jsonRequest);
    }

    @Override
    protected void findViewById() {

    }

    /**
     * Starts the fly-to-cart animation from the given image and then recounts the badge. The id
     * argument is not used here.
     */
    public void wareBuy(String mwareID, ImageView mcartimg) {


        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        // The top of the visible display frame is taken as the status bar height, because screen
        // coordinates include it and the animation layer's do not.
        statusHeight = rectangle.top;


        int[] location = new int[2];
        mcartimg.getLocationOnScreen(location);
        System.out.println("tuuyuu classification坐标:" + location[0] + "/" + location[1]);
        // Starts one sixth into the image. With the image at (120, 800), a status height of 50 and
        // a 60×60 image, the dot starts at (130, 760).
        animation_addcart(location[0] + mcartimg.getWidth() / 6, location[1] - statusHeight + mcartimg.getHeight() / 6);


        tv_cartcount.setVisibility(View.VISIBLE);
        int allcount = 0;
        // The badge shows the total quantity across cart entries, not the number of entries.
        for (int i = 0; i < DemoApplication.getInstance().getCartWareList().size(); i++) {
            allcount += Integer.valueOf(DemoApplication.getInstance().getCartWareList().get(i).getWareCount()).intValue();
        }
        tv_cartcount.setText(allcount + "");


    }

    /**
     * Adds a temporary dot to the animation layer at (x, y) and moves it to the badge position
     * over 500 ms, then removes it and pulses the cart icon.
     */
    private void animation_addcart(int x, int y) {

        // This view from the layout only supplies the size for the dot; it is not animated.
        final ImageView ani_addcart = (ImageView) findViewById(R.id.ani_addcart);


        final ImageView aniaddcart = new ImageView(getApplicationContext());
        aniaddcart.setImageResource(R.drawable.textview_circle);


        aniaddcart.setX(x);
        aniaddcart.setY(y);

        aniaddcart.setLayoutParams(new ViewGroup.LayoutParams(ani_addcart.getWidth(), ani_addcart.getHeight()));


        rl_anilayout.addView(aniaddcart);

        //设置x移动
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(aniaddcart, "x", tv_cartcount.getX());

        //设置y移动
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(aniaddcart, "y", tv_cartcount.getY());
        System.out.println("tuuyuu classificaiton animation:" + x + "/" + Math.abs(y - tv_cartcount.getY()) + "/" + (x / Math.abs(y - tv_cartcount.getY())));
        // The anticipate tension depends on the vertical distance to the badge: 3 when it is over
        // 200 pixels, otherwise x divided by the distance times 2 (x = 300, distance 150 gives 4),
        // and 100 when the distance is 0, which also avoids dividing by zero.
        if (tv_cartcount.getY() - y > 200) {
            animator2.setInterpolator(new AnticipateInterpolator(3f));
        } else if ((tv_cartcount.getY() - y) != 0) {
            animator2.setInterpolator(new AnticipateInterpolator(x / (tv_cartcount.getY() - y) * 2));
        } else {
            animator2.setInterpolator(new AnticipateInterpolator(100));
        }


        //同时执行动画，
        AnimatorSet animatorSet = new AnimatorSet();
        //设置动画时间
        animatorSet.setDuration(500);
        //设置动画，同时执行x,y的平移
        animatorSet.playTogether(animator1, animator2);
        //开始执行动画
        animatorSet.start();
        // The listener is attached right after start; it still runs because the animation finishes
        // later on the UI thread.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 移动动画结束移除view
                rl_anilayout.removeView(aniaddcart);
                // Clearing the drawable drops the image from the view that has just been removed.
                aniaddcart.setImageDrawable(null);


                animation_cartscale();

            }
        });
    }

    /**
     * Scales the cart icon to 1.3 times about its centre over 200 ms, then back to normal over
     * another 200 ms.
     */
    private void animation_cartscale() {
        Animation animation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        final Animation animation2 = new ScaleAnimation(1.3f, 1f, 1.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation2.setDuration(200);
        // Clearing first cuts short a pulse still running from an earlier add, so quick taps
        // restart it.
        index_cart.clearAnimation();
        index_cart.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The shrink back starts only when the grow animation ends, so the two run one
                // after the other.
                index_cart.startAnimation(animation2);
            }
        });


    }

    /**
     * Builds the single promotion line for the given money, in order: pick a target threshold,
     * build messages for it, then show the first one. "0" clears the line.
     */
    private void showcartprom(String cartmoney) {

        if (!cartmoney.equals("0")) {

            Float temp_cartmoney = Float.valueOf(cartmoney);


            String tempinfo = "";
            ArrayList<String> tempinfolist = new ArrayList<>();
            ArrayList<String> temptaglist = new ArrayList<>();
            cart_promo_list.removeAllViews();
            // Target is the first threshold, in list order, above the money; if there is none, it
            // is the money itself. With thresholds 50 and 100 and money 60, the target is 100;
            // with money exactly 50 the target is also 100, since 50 is not below 50.
            for (int p = 0; p < DemoApplication.getInstance().getCartPrompList().size(); p++) {
                float amount = Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount());
                if (Float.valueOf(cartmoney) < amount) {
                    temp_cartmoney = amount;
                    break;
                } else {
                    temp_cartmoney = Float.valueOf(cartmoney);
                }

            }


            for (int p = 0; p < DemoApplication.getInstance().getCartPrompList().size(); p++) {
                float amount = Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount());
                // temp_cartmoney is a Float and amount a float, so this compares values after
                // unboxing. With money 60 and target 100 the message becomes "再买40元" plus the
                // promotion info.
                if (temp_cartmoney == amount) {


                    if (Float.valueOf(cartmoney) == amount) {

                        String newtempinfo = "已满" + NumberUtils.format(Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount()))
                                + "元，可" + DemoApplication.getInstance().getCartPrompList().get(p).getInfo();

                        tempinfolist.add(newtempinfo);
                        temptaglist.add(DemoApplication.getInstance().getCartPrompList().get(p).getPtag());


                    }else{
                        String newtempinfo = "再买" + NumberUtils.format(Float.valueOf(Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount()) - Float.valueOf(cartmoney)))
                                + "元，可" + DemoApplication.getInstance().getCartPrompList().get(p).getInfo();

                        tempinfolist.add(newtempinfo);
                        temptaglist.add(DemoApplication.getInstance().getCartPrompList().get(p).getPtag());


                    }

                }


                // When the money is above every threshold the target equals the money, so only the
                // last entry matches here. With money 150 and thresholds 50 and 100, this gives
                // "已满100元".
                if (temp_cartmoney > amount) {
                    if (p == DemoApplication.getInstance().getCartPrompList().size() - 1) {
                        System.out.println("tuuyuu商品详情购物车:" + temp_cartmoney);

                        String newtempinfo = "已满" + NumberUtils.format(Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount()))
                                + "元，可" + DemoApplication.getInstance().getCartPrompList().get(p).getInfo();

                        tempinfolist.add(newtempinfo);
                        temptaglist.add(DemoApplication.getInstance().getCartPrompList().get(p).getPtag());


                    }
                }


            }
            System.out.println("tuuyuu商品详情购物车list:" + tempinfolist);

            for (int i = 0; i < temptaglist.size(); i++) {

                if (temptaglist.get(i).equals("jian")) {


                    tempinfo = tempinfolist.get(i);


                } else if (temptaglist.get(i).equals("song")) {

                    tempinfo = tempinfolist.get(i);


                } else if (temptaglist.get(i).equals("huan")) {

                    tempinfo = tempinfolist.get(i);


                } else {

                    tempinfo = tempinfolist.get(i);
                }

                // only the first promotion is shown
                break;
            }


            // A row is always added when the money is non-zero; if no message was collected its
            // text stays empty.
            View view2 = LayoutInflater.from(this).inflate(R.layout.activity_cart_cuxiao_item, null);
            TextView cuxiao_title = (TextView) view2.findViewById(R.id.cuxiao_title);
            cuxiao_title.setText(tempinfo);

            cart_promo_list.addView(view2);
        } else {
            cart_promo_list.removeAllViews();
        }

    }

    /**
     * Sends a user who is not logged in to login. Otherwise it refreshes the login, then checks
     * cart stock, and opens the order screen only when stock is confirmed.
     */
    private void goSettle() {
        if (!(DemoApplication.getInstance().isLogined())) {
            Intent i = new Intent();
            i.setClass(FavWarelistActivity.this,
                    LoginActivity.class);
            startActivity(i);

        } else {
            DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {
                @Override
                public void LoginSuccess() {

                    // Only HaveStockQty moves on; getSuccess and getFail do nothing here, and the
                    // other two results only show a toast.
                    DemoApplication.getInstance().ty_cartcheck(new CartCheckInterface() {
                        @Override
                        public void getSuccess() {

                        }

                        @Override
                        public void getNoNetWork() {
                            Toast.makeText(getApplicationContext(), "网络错误",
                                    1000).show();

                        }

                        @Override
                        public void getFail() {

                        }

                        @Override
                        public void NoStockQty() {
                            Toast.makeText(getApplicationContext(), "购物车部分商品没有库存",
                                    1000).show();

                        }

                        @Override
                        public void HaveStockQty() {
                            Intent i = new Intent(FavWarelistActivity.this,
                                    OrderActivity.class);
                            // "0" is passed as isagainorder for an order started from the cart.
                            i.putExtra("isagainorder", "0");
                            startActivity(i);
                        }
                    });


                }

                @Override
                public void LoginFail() {
                    // A failed automatic login sends the user to the login screen, just as when
                    // not logged in.
                    Intent i = new Intent();
                    i.setClass(FavWarelistActivity.this, LoginActivity.class);
                    startActivity(i);
                }

                @Override
                public void LoginNoNetWork() {
                    Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Redraws the grid from the current rows without changing them.
     */
    public void freshView() {
        adapter.notifyDataSetChanged();
    }

    public void updateView(String wareID) {
        // The application object receives the rows, the grid view and the ware id and updates the
        // display for that ware.
        DemoApplication.getInstance().updateView_huangou(data, mPullToRefreshGridView, wareID);

    }

    public void updateView_huangou(String wareID) {
        // Makes the same call as updateView, with the same arguments.
        DemoApplication.getInstance().updateView_huangou(data, mPullToRefreshGridView, wareID);
    }
}
