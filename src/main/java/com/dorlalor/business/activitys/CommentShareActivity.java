/*
 * Fills the store name, rating and comment labels from extras. The two share rows differ only in
 * the scene passed to shareToWeChat: WXSceneSession sends to a chat and WXSceneTimeline posts to
 * moments. shareToWeChat creates and registers a WeChat API object on every tap. It wraps the
 * "url" extra in a web page message titled with the store name, attaches the share icon as a
 * thumbnail and sends it.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorlalor.business.R;
import com.dorlalor.weixin.Util;

/**
 * 分享评价: shows one of my ratings (extras "cvs_name", "cvs_rate", "rate_msg") and shares it with
 * the share link ("url") to WeChat friends or moments.
 */
public class CommentShareActivity extends Activity {
	private ImageView iv_back;
	private TextView cvs_name;
	private TextView warescore;
	private TextView commentText;
	private LinearLayout layout_weixin;
	private LinearLayout layout_pengyouquan;
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentshare);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cvs_name = (TextView) findViewById(R.id.cvs_name);
		cvs_name.setText(getIntent().getStringExtra("cvs_name"));
		warescore = (TextView) findViewById(R.id.warescore);
		// The rating extra is inserted as-is between the prefix and "星", so a missing extra shows
		// as the text "null".
		warescore.setText("门店评分：" + getIntent().getStringExtra("cvs_rate") + "星");
		commentText = (TextView) findViewById(R.id.commentText);
		commentText.setText(getIntent().getStringExtra("rate_msg"));
		layout_weixin = (LinearLayout) findViewById(R.id.layout_weixin);
		layout_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeChat(SendMessageToWX.Req.WXSceneSession);
			}
		});
		layout_pengyouquan = (LinearLayout) findViewById(R.id.layout_pengyouquan);
		layout_pengyouquan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeChat(SendMessageToWX.Req.WXSceneTimeline);
			}
		});
	}

	/**
	 * Sends the rating as a web page: title names the store, description is the rating text.
	 */
	private void shareToWeChat(int scene) {
		// Created fresh on each tap and registered with the app id before sendReq, overwriting the
		// field.
		wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = getIntent().getStringExtra("url");
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "我对" + getIntent().getStringExtra("cvs_name") + "的评价";
		msg.description = getIntent().getStringExtra("rate_msg");
		// The share icon drawable is decoded here and turned into the bytes WeChat shows beside
		// the title.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Uses the current time in milliseconds, so two taps a second apart get transaction values
		// 1000 apart.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		wxApi.sendReq(req);
	}
}
