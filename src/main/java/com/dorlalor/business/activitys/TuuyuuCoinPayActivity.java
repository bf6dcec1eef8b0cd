/*
 * Shows a payment QR code for the signed-in user. After the layout is set, three decorative
 * bitmaps are decoded into image views. If the user is logged in, a POST to the qrcode endpoint
 * returns a code string and an integral value. ZXing renders the code into a 450x450
 * black-and-white bitmap shown in ewmimg. When the stored session id is empty, an automatic login
 * runs first and the QR request follows only if it succeeds. Every bitmap created here is kept in
 * a field so onDestroy can recycle it.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dorlalor.business.R;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.OutoLoginInterface;
import com.dorlalor.business.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TuuyuuCoinPayActivity extends Activity {

    /**
     * Pixel size of the generated QR code; createQRImage uses these as the encoder size and as the
     * stride and height of the pixel array.
     */
    private int QR_WIDTH = 450;
    private int QR_HEIGHT = 450;
    private ImageView ewmimg;
    private ImageView iv_back;

    /**
     * Holds the current QR bitmap so onDestroy can recycle it; each successful response replaces
     * it.
     */
    private Bitmap bitmap;

    private ImageView icon_tuuyuupay_title;
    private Bitmap bitmap_icon_tuuyuupay_title;
    private ImageView icon_tuuyuupay_grayline;
    private Bitmap bitmap_icon_tuuyuupay_grayline;
    private ImageView icon_tuuyuupay_money;
    private Bitmap bitmap_icon_tuuyuupay_money;
    private TextView integral;
    private TextView totuuyuucoindetail;


    /**
     * Shared listener for the back arrow; ids other than iv_back do nothing.
     */
    private View.OnClickListener clickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tuuyuucoin_pay);

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initView() {
        ewmimg = (ImageView) findViewById(R.id.ewmimg);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(clickEvent);

        icon_tuuyuupay_title = (ImageView) findViewById(R.id.icon_tuuyuupay_title);
        // Each decoded bitmap is also kept in a field, so onDestroy can recycle it once the views
        // are gone.
        bitmap_icon_tuuyuupay_title = ViewUtil.readBitMap(getApplicationContext(), R.drawable.icon_tuuyuupay_title);
        icon_tuuyuupay_title.setImageBitmap(bitmap_icon_tuuyuupay_title);
        icon_tuuyuupay_grayline = (ImageView) findViewById(R.id.icon_tuuyuupay_grayline);
        bitmap_icon_tuuyuupay_grayline = ViewUtil.readBitMap(getApplicationContext(), R.drawable.icon_tuuyuupay_grayline);
        icon_tuuyuupay_grayline.setImageBitmap(bitmap_icon_tuuyuupay_grayline);
        icon_tuuyuupay_money = (ImageView) findViewById(R.id.icon_tuuyuupay_money);
        bitmap_icon_tuuyuupay_money = ViewUtil.readBitMap(getApplicationContext(), R.drawable.icon_tuuyuupay_money);
        icon_tuuyuupay_money.setImageBitmap(bitmap_icon_tuuyuupay_money);

        integral = (TextView) findViewById(R.id.integral);
        totuuyuucoindetail = (TextView) findViewById(R.id.totuuyuucoindetail);
        totuuyuucoindetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TuuyuuCoinPayActivity.this, IntegralHistoryActivity.class);
                startActivity(intent);
            }
        });

        // 判断是否登陆并且是否有session请求二维码
        if (DemoApplication.getInstance().isLogined()) {
            if (DemoApplication.getInstance().getTuuuu_session_id().equals("")) {
                autoLogin();

            } else {
                getUPayRequest();

            }

        }

    }

    /**
     * Runs the application's automatic login. Success requests the QR code and failure opens
     * LoginActivity. With no network nothing happens, so the screen stays without a code.
     */
    private void autoLogin() {

        DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {

            @Override
            public void LoginSuccess() {
                getUPayRequest();
            }

            @Override
            public void LoginNoNetWork() {

            }

            @Override
            public void LoginFail() {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Encodes the text with QRCodeWriter into a QR_WIDTH by QR_HEIGHT matrix and copies it row by
     * row into an ARGB array: each set module becomes opaque black and every other cell opaque
     * white. The index is y*QR_WIDTH+x, so x=3, y=2 lands at 903. Any exception, such as an
     * encoding failure, returns null.
     */
    private Bitmap createQRImage(String downloadurl) {
        Bitmap bitmap = null;
        try {
            BitMatrix bm = null;
            bm = new QRCodeWriter().encode(downloadurl, BarcodeFormat.QR_CODE,
                    QR_WIDTH, QR_HEIGHT);

            // 创建图像
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bm.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }

            // 创建位图
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Posts with no body, so the only per-user data sent is the SessionID header. On status "0" it
     * shows the integral value and a QR code built from the code field. Other statuses change
     * nothing, and network errors show a toast.
     */
    public void getUPayRequest() {

        CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST, getResources().getString(R.string.address_base)
                + "/qrcode", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        System.out.println("tuuyuu qrcode success:" + response.toString());

                        if (response.optString("status").equals("0")) {

                            integral.setText(response.optString("integral"));

                            // If createQRImage returns null, setImageBitmap(null) clears the
                            // image.
                            bitmap = createQRImage(response.optString("code"));
                            ewmimg.setImageBitmap(bitmap);

                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(
                                R.string.text_error_exception), 1000).show();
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
        ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(
                jsonRequest);
    }

    Intent i;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each bitmap is recycled only if it exists and is not yet recycled, then set to null, so
        // a bitmap that was never created is skipped.
        if (bitmap_icon_tuuyuupay_title != null && !bitmap_icon_tuuyuupay_title.isRecycled()) {
            bitmap_icon_tuuyuupay_title.recycle();
            bitmap_icon_tuuyuupay_title = null;
        }
        if (bitmap_icon_tuuyuupay_grayline != null && !bitmap_icon_tuuyuupay_grayline.isRecycled()) {
            bitmap_icon_tuuyuupay_grayline.recycle();
            bitmap_icon_tuuyuupay_grayline = null;
        }
        if (bitmap_icon_tuuyuupay_money != null && !bitmap_icon_tuuyuupay_money.isRecycled()) {
            bitmap_icon_tuuyuupay_money.recycle();
            bitmap_icon_tuuyuupay_money = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

}
