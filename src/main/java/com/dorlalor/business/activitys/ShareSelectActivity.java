/*
 * A share screen that shows a banner scaled to the screen width and sends a link to a WeChat chat,
 * to the WeChat timeline or to QQ. The link's url, title and subhead all come from the intent that
 * started this activity. One row instead opens BusinessUbrushPayOrder with the same url, and the
 * underlined rule text opens IntegralRuleActivity. initPopuWindow1 shows a full-screen popup and
 * dims the window behind it while it is open. onDestroy recycles the banner bitmap loaded in init.
 */
package com.dorlalor.business.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dorlalor.business.R;
import com.dorlalor.business.utils.ViewUtil;
import com.dorlalor.weixin.Util;

/**
 * 分享选择界面
 */
public class ShareSelectActivity extends Activity{

	private PopupWindow popuWindow1;
	private ImageView backBtn;
	private ImageView icon_share_friends;
	private LinearLayout layout_weixin;
	private LinearLayout layout_pengyouquan;
	private LinearLayout layout_qq;
	private TextView rule;
	private LinearLayout layout_mian;
	private IWXAPI wxApi;
	/**
	 * Local codes passed to shareToWeChat, which maps them onto the SDK's SendMessageToWX.Req
	 * scene constants.
	 */
	private final int WX_SCENE_SESSION = 3;
	private final int WX_SCENE_TIMELINE = 1;
	private final int WX_SCENE_FAVORITE = 2;
	private final int QQ_SHARE_TO_FRIEND = 1;
	private final int QQ_SHARE_TO_QZON = 2;
	int screen_width;
	private Bitmap bitmap_icon_share_friends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_friends);
		init();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		WindowManager wm = this.getWindowManager();
		// The display width in pixels; the banner is sized from it.
		screen_width = wm.getDefaultDisplay().getWidth();
		backBtn = (ImageView) findViewById(R.id.ic_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ShareSelectActivity.this.finish();
			}
		});
		
		icon_share_friends = (ImageView) findViewById(R.id.icon_share_friends);
		bitmap_icon_share_friends = ViewUtil.readBitMap(getApplicationContext(), R.drawable.icon_yqyj_bg);
		icon_share_friends.setImageBitmap(bitmap_icon_share_friends);
		// Height is width*638/493, which keeps a 493:638 aspect. Multiplying first avoids losing
		// precision: a width of 1080 gives 689040/493 = 1397 after integer division.
		icon_share_friends.setLayoutParams(new RelativeLayout.LayoutParams(screen_width, screen_width*638/493));

		layout_weixin = (LinearLayout) findViewById(R.id.layout_weixin);
		layout_weixin.setOnClickListener(clickEvent);
		layout_pengyouquan = (LinearLayout) findViewById(R.id.layout_pengyouquan);
		layout_pengyouquan.setOnClickListener(clickEvent);
		layout_mian = (LinearLayout) findViewById(R.id.layout_mian);
		layout_mian.setOnClickListener(clickEvent);
		layout_qq = (LinearLayout) findViewById(R.id.layout_qq);
		layout_qq.setOnClickListener(clickEvent);
		rule = (TextView) findViewById(R.id.rule);
		// Adds the underline flag to the text's paint so the rule text looks like a link.
		rule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		rule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareSelectActivity.this, IntegralRuleActivity.class);
				startActivity(intent);  
			}
		});
	}
	
	private View.OnClickListener clickEvent = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.layout_weixin:
				shareToWeChat(WX_SCENE_SESSION);
				break;
			case R.id.layout_qq:
				SharetToQQ();
				break;
			case R.id.layout_pengyouquan:
				shareToWeChat(WX_SCENE_TIMELINE);
				break;
			case R.id.layout_mian:
				// Passes this activity's url extra on unchanged.
				Intent intent2 = new Intent(getApplicationContext(),BusinessUbrushPayOrder.class);
				intent2.putExtra("url", getIntent().getStringExtra("url"));
	        	startActivity(intent2);
				break;
			default:
				break;
			}
		}
	};
	
	private void shareToWeChat(int s) {
		System.out.println("===================分享到微信了");
		// A new API object is created and registered on every share, not kept between taps.
		wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = getIntent().getStringExtra("url");
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = getIntent().getStringExtra("title");
		msg.description = getIntent().getStringExtra("subhead");
		// The thumbnail always comes from a fixed drawable; only the text and link come from the
		// intent.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds makes each request's transaction string distinct.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// A code that matches no case leaves req.scene at its default.
		switch (s) {
		case WX_SCENE_SESSION:
			req.scene = SendMessageToWX.Req.WXSceneSession;
			break;
		case WX_SCENE_FAVORITE:
			req.scene = SendMessageToWX.Req.WXSceneFavorite;
			break;
		case WX_SCENE_TIMELINE:
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		}
		wxApi.sendReq(req);
	}
	
	Tencent mTencent = null;
	private void SharetToQQ() {
		// The Tencent instance is created on the first QQ share and reused after that.
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, getIntent().getStringExtra("title"));
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, getIntent().getStringExtra("subhead"));
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, getIntent().getStringExtra("url"));
		// The QQ share sends a fixed image URL, not the bitmap used for WeChat.
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://api.open.qq.com/tfs/show_img.php?appid=YOUR_QQ_APP_ID&uuid=appYOUR_QQ_APP_ID_50_50%7C1048576%7C1492158960.6285");
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
		mTencent.shareToQQ(this, params, qqShareListener);
	}
	/**
	 * Each callback is empty, so cancel, success and error all look the same to the user.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}
	};

	/**
	 * 初始化优惠券弹出框
	 */
	@SuppressLint("InflateParams")
	private void initPopuWindow1() {
		// The popup is anchored to layout_main at its center. A new popup is inflated each time
		// this runs, and it replaces the one in popuWindow1.
		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		View contentView1 = LayoutInflater.from(ShareSelectActivity.this).inflate(R.layout.layout_pop_coupon, null);
		popuWindow1 = new PopupWindow(contentView1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popuWindow1.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow1.setOutsideTouchable(true);
		popuWindow1.setFocusable(true);
		ListView listView1 = (ListView) contentView1.findViewById(R.id.listView1);
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		popuWindow1.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		popuWindow1.update();
		// The dim is applied 600 ms after showing, and only if the popup is still open. If it was
		// dismissed sooner, onDismiss has already restored alpha, and the runnable skips the dim
		// so the screen doesn't stay darkened.
		int delayTime = 600;

		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!popuWindow1.isShowing()) {
					return;
				}
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		}, delayTime);
		// Puts the window alpha back to fully opaque, undoing the 0.5 dim.
		popuWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {// 设置PopupWindow关闭的监听器
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
		// Guards against a null or already recycled bitmap, so recycling happens at most once.
		if (bitmap_icon_share_friends != null && !bitmap_icon_share_friends.isRecycled()) {
			bitmap_icon_share_friends.recycle();
			bitmap_icon_share_friends = null;
		}
	}
}
