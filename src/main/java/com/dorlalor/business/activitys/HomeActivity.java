/*
 * Hosts the app's five bottom tabs, each backed by its own activity, and keeps the shopping cart
 * count in step with the server. initView builds the tab labels from string resources and uses
 * them as tab tags. It pairs the labels by index with icon selectors and target activities, except
 * that the second indicator launches the category screen as a separate activity. A listener
 * registered in onCreate lets other screens switch tabs by tag or ask for a cart refresh, and
 * onResume refreshes the count too. The public static instance and labels expose the tab
 * switching, shadow, transition and add-to-cart animation helpers to other code.
 */
package com.dorlalor.business.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CartHelper;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.interfaces.ListenerManager;
import com.dorlalor.business.interfaces.UpdateUIListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 底部菜单主界面
 *
 ****/
public class HomeActivity extends TabActivity {
    /**
     * Set in onCreate; the category indicator's click handler calls the transition helper through
     * it.
     */
    public static HomeActivity instance = null;
    private static TabHost tabHost;
    /**
     * Filled in initView; each label is also the tag of its tab, so callers of setTabByTag must
     * pass one of these strings.
     */
    public static String[] bottomMenuTexts = null;
    private LayoutInflater layoutInflater;
    /**
     * Indexed in the same order as bottomMenuTexts and the intents list in initView, so index 2 is
     * the cart selector for the third tab.
     */
    private int[] bottomMenuImages = {R.drawable.home_tab_main_selector,
            R.drawable.home_tab_category_selector,
            R.drawable.home_tab_cart_selector,
            R.drawable.home_tab_order_selector,
            R.drawable.home_tab_personal_selector};
    private ImageView icon_cart;
    private RelativeLayout rl_layout;
    /**
     * 退出时间
     */
    private long exitTime = 0;
    private TextView cartCountTextView;
    private int cartCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        layoutInflater = LayoutInflater.from(this);
        instance = this;
        initView();
        ListenerManager.addUpdateUIListener(new UpdateUIListener() {

            @Override
            public void updateHomeActivity(String tag) {
                setTabByTag(tag);
            }

            @Override
            public void updateCartCount(int cartcount) {
                // The passed count is ignored; the count is always fetched again from the server.
                getCartCount();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on every return to the foreground, so the cart count reflects changes made
        // on other screens.
        getCartCount();

    }

    @SuppressLint("InflateParams")
    private View setTabItemView(int index) {
        View tabItemView = null;
        // Only the second tab (index 1) uses the layout variant with a number; the other four use
        // the plain item layout, and both fill the same image and text IDs.
        if (1 == index) {
            tabItemView = layoutInflater.inflate(
                    R.layout.tab_item_view_with_number, null);
            ImageView imageView = (ImageView) tabItemView
                    .findViewById(R.id.imageview);
            imageView.setImageResource(bottomMenuImages[index]);
            TextView textView = (TextView) tabItemView
                    .findViewById(R.id.textview);
            textView.setText(bottomMenuTexts[index]);
        } else {

            tabItemView = layoutInflater.inflate(R.layout.tab_item_view, null);
            ImageView imageView = (ImageView) tabItemView
                    .findViewById(R.id.imageview);
            imageView.setImageResource(bottomMenuImages[index]);

            TextView textView = (TextView) tabItemView
                    .findViewById(R.id.textview);
            textView.setText(bottomMenuTexts[index]);
        }
        return tabItemView;
    }

    private void initView() {
        bottomMenuTexts = new String[]{
                getResources().getString(R.string.home_menu_text_main),
                getResources().getString(R.string.home_menu_text_category),
                getResources().getString(R.string.home_menu_text_cart),
                getResources().getString(R.string.home_menu_text_order),
                getResources().getString(R.string.home_menu_text_more)};

        tabHost = getTabHost();

        Intent mainIntent = new Intent(this, IndexActivity.class);
        Intent investmentIntent = new Intent(this, ClassificationActivity.class);
        Intent myaccountIntent = new Intent(this, TywxActivity.class);
        Intent orderIntent = new Intent(this, ForderActivity.class);
        Intent moreIntent = new Intent(this, MyActivity.class);
        ArrayList<Intent> intents = new ArrayList<Intent>();
        intents.add(mainIntent);
        intents.add(investmentIntent);
        intents.add(myaccountIntent);
        intents.add(orderIntent);
        intents.add(moreIntent);

        // Adds the tabs in list order, using the label at the same index as the tag, so tab i
        // shows bottomMenuImages[i] and opens the i-th intent.
        for (int i = 0; i < intents.size(); i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(bottomMenuTexts[i])
                    .setIndicator(setTabItemView(i));
            tabHost.addTab(tabSpec.setContent(intents.get(i)));
            tabHost.getTabWidget().getChildAt(i)
                    .setBackgroundResource(R.drawable.home_tab_background_selector);
        }
        tabHost.setCurrentTabByTag(bottomMenuTexts[0]);
        // Setting a click listener on the second indicator view replaces the TabWidget's own click
        // handling. Tapping it therefore starts ClassificationActivity as a separate screen, with
        // the extra from=index_class, instead of switching to the embedded category tab.
        tabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ClassificationActivity.class);
                intent.putExtra("from", "index_class");
                startActivity(intent);
                instance.homeoverridePendingTransition();
            }
        });
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Hides the soft keyboard of whichever view has focus before the new tab shows, so
                // the keyboard does not stay open over another tab.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Each branch selects the tab that was just changed to, except the branch for the
                // second label, which does nothing.
                if (tabId.equals(bottomMenuTexts[0])) {
                    tabHost.setCurrentTabByTag(bottomMenuTexts[0]);

                } else if (tabId.equals(bottomMenuTexts[1])) {

                } else if (tabId.equals(bottomMenuTexts[2])) {

                    tabHost.setCurrentTabByTag(bottomMenuTexts[2]);

                } else if (tabId.equals(bottomMenuTexts[3])) {

                    tabHost.setCurrentTabByTag(bottomMenuTexts[3]);

                } else if (tabId.equals(bottomMenuTexts[4])) {

                    tabHost.setCurrentTabByTag(bottomMenuTexts[4]);
                }
            }
        });
        icon_cart = (ImageView) findViewById(R.id.icon_cart);
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);

    }

    /**
     * Switches tabs using a label from bottomMenuTexts as the tag; the listener registered in
     * onCreate calls it from updateHomeActivity.
     */
    public void setTabByTag(String tag) {
        tabHost.setCurrentTabByTag(tag);
    }


    /**
     * 获取购物车内商品个数
     */
    public void getCartCount() {
        // 刷新购物车数量
        CharsetJsonRequest getcartcountreq = new CharsetJsonRequest(
                Request.Method.POST, getResources()
                .getString(R.string.address_base) + "/cartcount", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stores the server's cart_cnt in the static CartHelper.cartCount, where
                        // other screens can read it, and then calls freshCount.
                        CartHelper.cartCount = Integer.valueOf(response
                                .optString("cart_cnt"));
                        System.out.println("tuuyuu cartcount success:"
                                + response.toString());
                        freshCount();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only a toast is shown, and CartHelper.cartCount
                // keeps its previous value.
                Toast.makeText(
                        getApplicationContext(),
                        HomeActivity.this.getString(R.string.text_error_exception),
                        Toast.LENGTH_SHORT).show();
                System.out.println("tuuyuu fail:" + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                // Each request sends JSON headers plus the current SessionID from the application
                // object, read when Volley asks for the headers.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("SessionID", DemoApplication.getInstance()
                        .getTuuuu_session_id());
                return headers;
            }
        };
        // The request goes onto the shared Volley queue, so the response arrives asynchronously
        // after this method has returned.
        ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
                .add(getcartcountreq);
    }

    /**
     * 刷新购物车数量的方法(重写)
     */
    public void freshCount() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to whichever embedded tab activity is showing, if it implements
        // OnTabActivityResultListener, so that screen can handle results that arrive at this host
        // activity.
        Activity activity = getLocalActivityManager().getCurrentActivity();
        if (activity instanceof OnTabActivityResultListener) {
            // 当前的Activity是否是回调接口的实现类
            OnTabActivityResultListener listener = (OnTabActivityResultListener) activity;
            listener.onTabActivityResult(requestCode, resultCode, data);

        }
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("xxx" + requestCode + "/" + requestCode + "/");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatchKeyEvent;
        // Only the press (ACTION_DOWN) of Back is handled here; every other key event goes through
        // normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // A second Back within 2000 ms of the toast exits. For example, a press at 10000 ms
            // with exitTime 0 shows the toast and stores 10000. A press at 11500 ms then gives
            // 1500, which is not above 2000, so the activity finishes and the process ends through
            // System.exit(0).
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.press_again_to_exit),
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // The Back press is consumed in both branches, so the default back handling does not
            // run for it.
            dispatchKeyEvent = true;
        } else {
            dispatchKeyEvent = super.dispatchKeyEvent(event);
        }

        return dispatchKeyEvent;

    }

    /**
     * 显示阴影
     */
    public void showPopwindowShadow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A half-transparent window makes the whole screen look dimmed behind a popup;
        // hidePopwindowShadow restores full opacity.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
    }

    /**
     * 隐藏阴影
     */
    public void hidePopwindowShadow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);

    }

    /**
     * 过渡动画
     */
    public void homeoverridePendingTransition() {
        overridePendingTransition(R.anim.cart_anim_fadein,
                R.anim.cart_anim_fadeout);
    }

    /**
     * 加购物车抛物线动画
     */
    public void animation_addcart(int xx, int yy) {
        // 获取购物车中图标的坐标
        int[] locate = new int[2];
        // The target is the screen position of icon_cart, taken when the animation starts.
        icon_cart.getLocationOnScreen(locate);
        // 图层
        final ImageView img_z = (ImageView) findViewById(R.id.ani_addcart);

        // A fresh dot view starts at the caller's (xx, yy), which setX/setY treat as positions
        // within rl_layout, and takes the size of the ani_addcart view.
        final ImageView img = new ImageView(getApplicationContext());
        img.setImageResource(R.drawable.textview_circle);
        img.setX(xx);
        img.setY(yy);
        ViewGroup.LayoutParams lp_img = new ViewGroup.LayoutParams(img_z.getWidth(),
                img_z.getHeight());
        img.setLayoutParams(lp_img);

        rl_layout.addView(img);
        // 计算x、y轴方向上的平移动画
        ObjectAnimator an_trainslateX = ObjectAnimator.ofFloat(img,
                "x", locate[0]);
        // The dot ends one icon height above the cart icon's top edge.
        ObjectAnimator an_trainslateY = ObjectAnimator.ofFloat(img,
                "y", locate[1] - icon_cart.getHeight());
        // Only the vertical animation anticipates, so the dot first dips briefly away from its
        // target vertically while it moves sideways, which gives a curved throw path.
        an_trainslateY.setInterpolator(new AnticipateInterpolator(
                (float) 1.0));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.playTogether(an_trainslateX, an_trainslateY);
        // Both axes run together, so the dot reaches the cart position after 500 ms.
        animatorSet.start();
        // The listener is attached after start but still sees the end, because the animation
        // finishes on later frames; removing the dot then keeps one temporary view from piling up
        // in rl_layout per animation.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rl_layout.removeView(img);
            }
        });
    }
}
