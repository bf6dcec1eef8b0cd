/*
 * Builds the account ("mine") screen and fills it with the signed-in user's data. onCreate runs
 * initView, which reads the screen width, looks up the header views and builds three rows of three
 * icon-and-label tiles in code, placing each by absolute x/y values computed from that width.
 * Every tile and header control opens another screen, and most check DemoApplication.isLogined()
 * first and send the user to LoginActivity when it is false. Each onResume clears the stat labels
 * and, when logged in, posts to "/mine" and writes name, grade, star value and points into the
 * header. That response also stores the grade and averages in fields that the points tile later
 * sends as extras.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.RecycleBitmap;
import com.dorlalor.business.widgets.ShareDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyActivity extends BaseFragmentActivity implements OnClickListener{
    SharedPreferences sharedPreferences;
    /**
     * Display width in pixels, set once in initView; every tile size, offset and row height below
     * is derived from it, so it must be set before any initcontainLayout method runs.
     */
    int screen_width;
    private RelativeLayout my_topbg,contain_layout1,contain_layout2,contain_layout3;
    private TextView login,userName,tv_grade,tv_tuuyuustar,tv_integral;
    private ImageView photo_default,setting,userdetail;
    /**
     * Grade code sent to the points screen; only the grade "1"–"4" branches of ty_mine assign it,
     * so otherwise it keeps its current value, which starts as "0".
     */
    private String str_grade = "0";
    /**
     * Sent unchanged as the "sex" extra to the review screen; nothing in this class assigns it
     * again.
     */
    private String sex = "1";
    /**
     * Null until a successful "/mine" response arrives, so a points-tile click before then sends
     * null extras.
     */
    private String month_avg,need_avg;
    /**
     * One Bundle reused by every login redirect that adds an "isCurrent" flag; each putInt
     * overwrites the same key with 0.
     */
    private Bundle bundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, whose findViewById lookups would otherwise
        // return null.
        setContentView(R.layout.activity_my);
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume so the previous values are not left showing while the request
        // runs or after logout; when logged out they stay empty.
        tv_grade.setText("");
        tv_tuuyuustar.setText("");
        tv_integral.setText("");
        // Logged out: show the login prompt instead of a name. Logged in: the visibility swap
        // happens only later, in ty_mine's success branch.
        if (DemoApplication.getInstance().isLogined()==false){
            login.setVisibility(View.VISIBLE);
            userName.setVisibility(View.GONE);
        }else {
            ty_mine();
        }
    }

    /**
     * No-argument hook left empty; the real view lookups are done in initView.
     */
    protected void findViewById() {
    }

    private void initView() {
        WindowManager wm = this.getWindowManager();
        // Width in pixels of the default display, e.g. 1080 on a 1080-pixel-wide phone.
        screen_width = wm.getDefaultDisplay().getWidth();
        // Debug print of the width and width/70, e.g. "1080/15" for a 1080-pixel screen.
        System.out.println("tuuyuu screen:"+screen_width+"/"+screen_width/70);
        my_topbg = (RelativeLayout)findViewById(R.id.my_topbg);
        login = (TextView)findViewById(R.id.login);
        login.setOnClickListener(this);
        photo_default = (ImageView)findViewById(R.id.photo_default);
        // Looks up the same id as photo_default, so both fields point at one avatar view and the
        // listener below is the avatar's click handler.
        userdetail = (ImageView)findViewById(R.id.photo_default);
        // Avatar tap: signed-in users go to the detail screen, anyone else to login.
        userdetail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DemoApplication.getInstance().isLogined()==true){
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), MyDetialActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MyActivity.this
                            .getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                }

            }
        });

        userName = (TextView)findViewById(R.id.username);
        setting = (ImageView)findViewById(R.id.setting);
        setting.setOnClickListener(this);
        contain_layout1 = (RelativeLayout)findViewById(R.id.contain_layout1);
        contain_layout2 = (RelativeLayout)findViewById(R.id.contain_layout2);
        contain_layout3 = (RelativeLayout)findViewById(R.id.contain_layout3);
        tv_grade = (TextView)findViewById(R.id.grade);
        tv_tuuyuustar = (TextView)findViewById(R.id.tuuyuustar);
        tv_integral = (TextView)findViewById(R.id.integral);
        // The rows are built after every header view is found; each method appends eight children
        // to its own container, so calling one twice would stack duplicate tiles.
        initcontainLayout1();
        initcontainLayout2();
        initcontainLayout3();
    }

    /**
     * First row: three columns of (w-2)/3 pixels separated by 3-pixel dividers. For w=1080 that
     * gives 1078/3=359-pixel columns, 119-pixel icons at y=89 and labels at y=238, all by integer
     * division. The other two rows repeat this exact geometry with different icons and targets.
     */
    private void initcontainLayout1() {
        ImageView my_qb = new ImageView(getApplicationContext());
        my_qb.setImageResource(R.drawable.chongzhi);
        // Icon is a square with side (w-2)/9, a third of a column; for w=1080 that is 1078/9=119
        // pixels.
        my_qb.setLayoutParams(new LayoutParams((screen_width-2)/9,(screen_width-2)/9));
        // Offsetting by one icon width puts the icon in the middle third of the first column:
        // x=119, spanning 119 to 238 within a 359-pixel column.
        my_qb.setX((screen_width-2)/9);
        // Top offset (w-2)/12, e.g. 89, so the icon spans y 89 to 208.
        my_qb.setY((screen_width-2)/12);
        // Gift-card top-up tile; needs login, else opens LoginActivity.
        my_qb.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DemoApplication.getInstance().isLogined()==true){
                    Intent intent = new Intent(MyActivity.this, RechargeCardActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MyActivity.this
                            .getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        TextView tv_qb = new TextView(getApplicationContext());
        // The label is as wide as a whole column and uses centered gravity, so the text is
        // centered under the icon whatever its length.
        tv_qb.setLayoutParams(new LayoutParams((screen_width-2)/3,LayoutParams.WRAP_CONTENT));
        tv_qb.setText("礼品卡充值");
        tv_qb.setTextSize(13);
        tv_qb.setTextColor(getResources().getColor(R.color.color_text_black1));
        tv_qb.setGravity(Gravity.CENTER);//居中显示
        // (w-2)/9*2 = 119*2 = 238 for w=1080, which places the label 30 pixels under the icon's
        // bottom edge at 208.
        tv_qb.setY((screen_width-2)/9*2);

        View viewline = new View(getApplicationContext());
        viewline.setBackgroundColor(Color.rgb(248,244,248));
        // Vertical divider 3 pixels wide and one column (359 pixels) tall.
        viewline.setLayoutParams(new LayoutParams(3,(screen_width-2)/3));
        // Placed at the end of the first column, x=359.
        viewline.setX((screen_width-2)/3);

        ImageView my_wdjf = new ImageView(getApplicationContext());
        my_wdjf.setImageResource(R.drawable.my_wdjf);
        my_wdjf.setLayoutParams(new LayoutParams((screen_width-2)/9,(screen_width-2)/9));
        // Second column starts one pixel later, at 359+1=360; adding one icon width centers the
        // icon there, so x=479 for w=1080.
        my_wdjf.setX((screen_width-2)/3+1+(screen_width-2)/9);
        my_wdjf.setY((screen_width-2)/12);

        // Points tile: passes the grade and the two averages saved by the last "/mine" response,
        // or their defaults if none has arrived yet.
        my_wdjf.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DemoApplication.getInstance().isLogined()==true){
                    Intent intent = new Intent(getApplicationContext(), IntegralMrgActivity.class);
                    intent.putExtra("grade",str_grade);
                    intent.putExtra("month_avg",month_avg);
                    intent.putExtra("need_avg",need_avg);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MyActivity.this
                            .getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        TextView tv_wdjf = new TextView(getApplicationContext());
        tv_wdjf.setLayoutParams(new LayoutParams((screen_width-2)/3,LayoutParams.WRAP_CONTENT));
        tv_wdjf.setText("兔币与积分");
        tv_wdjf.setTextSize(13);
        tv_wdjf.setTextColor(getResources().getColor(R.color.color_text_black1));
        tv_wdjf.setGravity(Gravity.CENTER);//居中显示
        // Label aligned with the start of the second column, x=360.
        tv_wdjf.setX((screen_width-2)/3+1);
        tv_wdjf.setY((screen_width-2)/9*2);

        View viewline2 = new View(getApplicationContext());
        viewline2.setBackgroundColor(Color.rgb(248,244,248));
        viewline2.setLayoutParams(new LayoutParams(3,(screen_width-2)/3));
        // Second divider at two columns plus one pixel: 359*2+1=719.
        viewline2.setX((screen_width-2)/3*2+1);

        ImageView my_wdyhj = new ImageView(getApplicationContext());
        my_wdyhj.setImageResource(R.drawable.my_yqhy);
        my_wdyhj.setLayoutParams(new LayoutParams((screen_width-2)/9,(screen_width-2)/9));
        // Third column starts at 718+2=720; plus one icon width gives x=839.
        my_wdyhj.setX((screen_width-2)/3*2+2+(screen_width-2)/9);
        my_wdyhj.setY((screen_width-2)/12);

        // Friends tile; needs login.
        my_wdyhj.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DemoApplication.getInstance().isLogined()){
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), IntegralzupuLevelOneActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MyActivity.this
                            .getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        TextView tv_wdyhj = new TextView(getApplicationContext());
        tv_wdyhj.setLayoutParams(new LayoutParams((screen_width-2)/3,LayoutParams.WRAP_CONTENT));
        tv_wdyhj.setText("我的好友");
        tv_wdyhj.setTextSize(13);
        tv_wdyhj.setTextColor(getResources().getColor(R.color.color_text_black1));
        tv_wdyhj.setGravity(Gravity.CENTER);//居中显示
        // Third label starts at x=720, matching the third column.
        tv_wdyhj.setX((screen_width-2)/3*2+2);
        tv_wdyhj.setY((screen_width-2)/9*2);


        contain_layout1.addView(my_qb);
        contain_layout1.addView(tv_qb);
        contain_layout1.addView(viewline);
        contain_layout1.addView(my_wdjf);
        contain_layout1.addView(tv_wdjf);
        contain_layout1.addView(viewline2);
        contain_layout1.addView(my_wdyhj);
        contain_layout1.addView(tv_wdyhj);
        // Each row is as wide as the screen and w/3 tall, e.g. 360 for w=1080, one pixel taller
        // than a divider; the params type is the LinearLayout kind.
        contain_layout1.setLayoutParams(new LinearLayout.LayoutParams(
                    screen_width, screen_width / 3));
    }

    /**
     * Second row: favourites, shipping address and reviews, with the same column math as the first
     * row.
     */
    private void initcontainLayout2() {
        ImageView my_qb = new ImageView(getApplicationContext());
        my_qb.setImageResource(R.drawable.my_wdsc);
        my_qb.setLayoutParams(new LayoutParams((screen_width-2)/9,(screen_width-2)/9));
        my_qb.setX((screen_width-2)/9);
        my_qb.setY((screen_width-2)/12);
        // Favourites tile; needs login.
        my_qb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DemoApplication.getInstance().isLogined()==true){
                    Intent intent = new Intent(getApplicationContext(), FavWarelistActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MyActivity.this
                            .getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        TextView tv_qb = new TextView(getApplicationContext());
        tv_qb.setLayoutParams(new LayoutParams((screen_width-2)/3,LayoutParams.WRAP_CONTENT));
        tv_qb.setText("我的收藏");
        tv_qb.setTextSize(13);
        tv_qb.setTextColor(getResources().getColor(R.color.color_text_black1));
        tv_qb.setGravity(Gravity.CENTER);//居中显示
        tv_qb.setY((screen_width-2)/9*2);
        View viewline = new View(getApplicationContext());
        viewline.setBackgroundColor(Color.rgb(248,244,248));
        viewline.setLayoutParams(new LayoutParams(3,(screen_width-2)/3));
        viewline.setX((screen_width-2)/3);
        ImageView my_wdjf = new ImageView(getApplicationContext());
        my_wdjf.setImageResource(R.drawable.my_shdz);
        my_wdjf.setLayoutParams(new LayoutParams((screen_width-2)/9,(screen_width-2)/9));
        my_wdjf.setX((screen_width-2)/3+1+(screen_width-2)/9);
        my_wdjf.setY((screen_width-2)/12);

        TextView tv_wdjf = new TextView(getApplicationContext());
        tv_wdjf.setLayoutParams(new LayoutParams((screen_width-2)/3,LayoutParams.WRAP_CONTENT));
        tv_wdjf.setText("收货地址");
        tv_wdjf.setTextSize(13);
        tv_wdjf.setTextColor(getResources().getColor(R.color.color_text_black1));
        tv_wdjf.setGravity(Gravity.CENTER);//居中显示
        tv_wdjf.setX((screen_width-2)/3+1);
        tv_wdjf.setY((screen_width-2)/9*2);
        // Address tile: a signed-in user gets the address list with "fromorder" set to "0".
        // Otherwise the user goes to login with "isCurrent" 0 placed in the shared bundle.
        my_wdjf.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DemoApplication.getInstance().isLogined()==true){
                    Intent intent = new Intent(MyActivity.this, AddressActivity.class);
                    intent.putExtra("fromorder", "0");
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MyActivity.this, LoginActivity.class);
                    bundle.putInt("isCurrent", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        View viewline2 = new View(getApplicationContext());
        viewline2.setBackgroundColor(Color.rgb(248,244,248));
        viewline2.setLayoutParams(new LayoutParams(3,(screen_width-2)/3));
        viewline2.setX((screen_width-2)/3*2+1);

        ImageView my_wdyhj = new ImageView(getApplicationContext());
        my_wdyhj.setImageResource(R.drawable.icon_my_pjxx);
        my_wdyhj.setLayoutParams(new LayoutParams((screen_width-2)/9,(screen_width-2)/9));
        my_wdyhj.setX((screen_width-2)/3*2+2+(screen_width-2)/9);
        my_wdyhj.setY((screen_width-2)/12);

        TextView tv_wdyhj = new TextView(getApplicationContext());
        tv_wdyhj.setLayoutParams(new LayoutParams((screen_width-2)/3,LayoutParams.WRAP_CONTENT));
        tv_wdyhj.setText("评价信息");
        tv_wdyhj.setTextSize(13);
        tv_wdyhj.setTextColor(getResources().getColor(R.color.color_text_black1));
        tv_wdyhj.setGravity(Gravity.CENTER);//居中显示
        tv_wdyhj.setX((screen_width-2)/3*2+2);
        tv_wdyhj.setY((screen_width-2)/9*2);
        // Reviews tile: needs login and forwards the sex field as an extra.
        my_wdyhj.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DemoApplication.getInstance().isLogined()){
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), MyCommentActivity.class);
                    intent.putExtra("sex",sex);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MyActivity.this
                            .getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        contain_layout2.addView(my_qb);
        contain_layout2.addView(tv_qb);
        contain_layout2.addView(viewline);
        contain_layout2.addView(my_wdjf);
        contain_layout2.addView(tv_wdjf);
        contain_layout2.addView(viewline2);
        contain_layout2.addView(my_wdyhj);
        contain_layout2.addView(tv_wdyhj);
        contain_layout2.setLayoutParams(new LinearLayout.LayoutParams(
                screen_width, screen_width / 3));
    }

    /**
     * Third row: customer service, member guide and coupons, same geometry as the first row. The
     * first two tiles open without any login check.
     */
    private void initcontainLayout3() {
        ImageView my_qb = new ImageView(getApplicationContext());
        my_qb.setImageResource(R.drawable.my_lxkf);
        my_qb.setLayoutParams(new LayoutParams((screen_width-2)/9,(screen_width-2)/9));
        my_qb.setX((screen_width-2)/9);
        my_qb.setY((screen_width-2)/12);
        // Help and feedback screen opens for any user, signed in or not.
        my_qb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), HelpAndSuggestionActivity.class);
                startActivity(intent);
            }
        });
        TextView tv_qb = new TextView(getApplicationContext());
        tv_qb.setLayoutParams(new LayoutParams((screen_width-2)/3,LayoutParams.WRAP_CONTENT));
        tv_qb.setText("客服中心");
        tv_qb.setTextSize(13);
        tv_qb.setTextColor(getResources().getColor(R.color.color_text_black1));
        tv_qb.setGravity(Gravity.CENTER);//居中显示
        tv_qb.setY((screen_width-2)/9*2);
        View viewline = new View(getApplicationContext());
        viewline.setBackgroundColor(Color.rgb(248,244,248));
        viewline.setLayoutParams(new LayoutParams(3,(screen_width-2)/3));
        viewline.setX((screen_width-2)/3);
        ImageView my_wdjf = new ImageView(getApplicationContext());
        my_wdjf.setImageResource(R.drawable.my_jfzn);
        my_wdjf.setLayoutParams(new LayoutParams((screen_width-2)/9,(screen_width-2)/9));
        my_wdjf.setX((screen_width-2)/3+1+(screen_width-2)/9);
        my_wdjf.setY((screen_width-2)/12);

        TextView tv_wdjf = new TextView(getApplicationContext());
        tv_wdjf.setLayoutParams(new LayoutParams((screen_width-2)/3,LayoutParams.WRAP_CONTENT));
        tv_wdjf.setText("会员指南");
        tv_wdjf.setTextSize(13);
        tv_wdjf.setTextColor(getResources().getColor(R.color.color_text_black1));
        tv_wdjf.setGravity(Gravity.CENTER);//居中显示
        tv_wdjf.setX((screen_width-2)/3+1);
        tv_wdjf.setY((screen_width-2)/9*2);
        // Rules screen opens without a login check and without extras.
        my_wdjf.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyActivity.this, IntegralRuleActivity.class);
                startActivity(intent);
            }
        });

        View viewline2 = new View(getApplicationContext());
        viewline2.setBackgroundColor(Color.rgb(248,244,248));
        viewline2.setLayoutParams(new LayoutParams(3,(screen_width-2)/3));
        viewline2.setX((screen_width-2)/3*2+1);

        ImageView my_wdyhj = new ImageView(getApplicationContext());
        my_wdyhj.setImageResource(R.drawable.icon_index_ljzx_new);
        my_wdyhj.setLayoutParams(new LayoutParams((screen_width-2)/9,(screen_width-2)/9));
        my_wdyhj.setX((screen_width-2)/3*2+2+(screen_width-2)/9);
        my_wdyhj.setY((screen_width-2)/12);

        TextView tv_wdyhj = new TextView(getApplicationContext());
        tv_wdyhj.setLayoutParams(new LayoutParams((screen_width-2)/3,LayoutParams.WRAP_CONTENT));
        tv_wdyhj.setText("我的优惠券");
        tv_wdyhj.setTextSize(13);
        tv_wdyhj.setTextColor(getResources().getColor(R.color.color_text_black1));
        tv_wdyhj.setGravity(Gravity.CENTER);//居中显示
        tv_wdyhj.setX((screen_width-2)/3*2+2);
        tv_wdyhj.setY((screen_width-2)/9*2);
        // Coupon list; needs login.
        my_wdyhj.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DemoApplication.getInstance().isLogined()) {
                    Intent intent = new Intent(MyActivity.this
                           , MyCouponlistActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MyActivity.this
                            .getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        contain_layout3.addView(my_qb);
        contain_layout3.addView(tv_qb);
        contain_layout3.addView(viewline);
        contain_layout3.addView(my_wdjf);
        contain_layout3.addView(tv_wdjf);
        contain_layout3.addView(viewline2);
        contain_layout3.addView(my_wdyhj);
        contain_layout3.addView(tv_wdyhj);
        contain_layout3.setLayoutParams(new LinearLayout.LayoutParams(
                screen_width, screen_width / 3));
    }
    /**
     * Returns the header to its logged-out look (login prompt visible, name hidden). It only
     * changes those two views and is what a "202" status from "/mine" or "/sharelink" triggers.
     */
    private void autoLogin(){
        login.setVisibility(View.VISIBLE);
        userName.setVisibility(View.GONE);
    }
    /**
     * Loads the profile: POSTs to the base address plus "/mine" with a null body, so the session
     * id header is what names the user. The response is read through optString, which yields ""
     * for missing keys, so a reply without "status" falls into the toast branch.
     */
    private void ty_mine() {
        System.out.println("tuuyuu 我的");
        CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources().getString(R.string.address_base)+"/mine", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("tuuyuu mine success:"+response.toString());
                //判断是否成功
                if (response.optString("status").equals("0")){
                    login.setVisibility(View.GONE);
                    userName.setVisibility(View.VISIBLE);
                    // Grades "1"–"4" set both label and str_grade. Grade "0" sets only the label,
                    // and any other value changes neither.
                    if (response.optString("grade").equals("1")){
                        tv_grade.setText("铜牌会员 ");
                        str_grade = "1";
                    }else if (response.optString("grade").equals("2")){
                        tv_grade.setText("银牌会员 ");
                        str_grade = "2";
                    }else if (response.optString("grade").equals("3")){
                        tv_grade.setText("金牌会员 ");
                        str_grade = "3";
                    }else if (response.optString("grade").equals("4")){
                        tv_grade.setText("钻石会员 ");
                        str_grade = "4";
                    }else if (response.optString("grade").equals("0")){
                        tv_grade.setText("注册会员 ");
                    }
                    userName.setText(response.optString("nick_name"));
                    // Star value shown with a fixed suffix appended; points shown as received.
                    tv_tuuyuustar.setText(response.optString("value_star")+"星兔");
                    tv_integral.setText(response.optString("integral"));
                    // Saved for the points tile, which passes them on as extras.
                    month_avg = response.optString("month_avg");
                    need_avg = response.optString("need_avg");
                }else if (response.optString("status").equals("202")){
                    autoLogin();
                } else {
                    Toast.makeText(getApplicationContext(),response.optString("msg"),1000).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_error_exception), 1000).show();
                System.out.println("tuuyuu fail:"+error.toString());
                hideCustomProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
                return headers;
            }
        };
        // Queued on the shared queue from ByklVolley; the listeners above run when the reply or
        // error arrives, after onResume has returned.
        ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
    }
    /**
     * Posts to "/serviceterms" with a literal "0" session id; a reply is only logged and nothing
     * on screen changes.
     */
    private void ty_serviceterms() {
        System.out.println("执行首页接口");
        CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources().getString(R.string.address_base)+"/serviceterms", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("tuuyuu serviceterms success:"+response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),getString(R.string.text_error_exception),Toast.LENGTH_SHORT);
                System.out.println("tuuyuu fail:"+error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("SessionID","0");
                return headers;
            }
        };
        ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
    }

    /**
     * Unique tag from the current time in milliseconds: just the number when type is null,
     * otherwise type followed by the number, e.g. "img" plus the millis.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }
    /**
     * Shows ShareDialog pinned to the bottom, full width, wrap-content height and 60% window
     * alpha.
     */
    private void showShareChoseDialog (MyActivity mContext,String url,String msg1,String msg2) {
        ShareDialog shareDialog = new ShareDialog(this,url,msg1,msg2);
        shareDialog.setCancelable(true);
        Window window = shareDialog.getWindow();
        // Clears the decor view's padding so the MATCH_PARENT width reaches both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.alpha = 0.6f;
        // The edited attributes take effect only once written back to the window, which must
        // happen before show().
        shareDialog.getWindow().setAttributes(wl);
        shareDialog.show();
    }
    /**
     * Share flow: a signed-in user POSTs to "/sharelink" with the session header and, on status
     * "0", opens the share picker with the returned url, title and subhead. Anyone else is sent to
     * login with "isCurrent" 0.
     */
    private void shareFriend() {
        if (DemoApplication.getInstance().isLogined()==true){
            CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST, getResources().getString(R.string.address_base)+"/sharelink", null, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println("tuuyuu sharelink success:"+response.toString());
                    //判断是否成功
                    if (response.optString("status").equals("0")){
                        Intent intent_share = new Intent(getApplicationContext(), ShareSelectActivity.class);
                        intent_share.putExtra("url", response.optString("url"));
                        intent_share.putExtra("title", response.optString("title"));
                        intent_share.putExtra("subhead", response.optString("subhead"));
                        startActivity(intent_share);
                    }else if (response.optString("status").equals("202")){
                        autoLogin();
                    } else {
                        Toast.makeText(getApplicationContext(),response.optString("msg"),1000).show();
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_error_exception), 1000).show();
                    System.out.println("tuuyuu fail:"+error.toString());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
                    return headers;
                }
            };
            ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
        }else {
            Intent intent = new Intent(this, LoginActivity.class);
            bundle.putInt("isCurrent", 0);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }
    /**
     * Handles only the views that registered this activity as their listener, the settings icon
     * and the login text; tiles use their own anonymous listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting:
                // Settings needs login; the redirect carries "isCurrent" 0 through the shared
                // bundle.
                if (DemoApplication.getInstance().isLogined()==true){
                    Intent intent = new Intent(this, SettingActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    bundle.putInt("isCurrent", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            // Login text opens LoginActivity directly, with no extras.
            case R.id.login:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * After the base teardown, the top background view is passed to
     * RecycleBitmap.recycleImageView.
     */
    protected  void onDestroy(){
        super.onDestroy();
        RecycleBitmap.recycleImageView(my_topbg);
    }
}
