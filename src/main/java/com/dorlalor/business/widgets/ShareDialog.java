/*
 * Presents a share sheet whose cancel, WeChat-friend and WeChat-moments buttons are wired in init.
 * A tap closes the dialog. For the two WeChat buttons it then builds a webpage message from the
 * url, title and description given to the first constructor, plus a bundled thumbnail, and sends
 * it through the WeChat SDK with the matching scene. The QQ path goes through shareToQQ and an
 * optional Tencent instance.
 */
package com.dorlalor.business.widgets;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dorlalor.business.R;
import com.dorlalor.business.activitys.MyActivity;
import com.dorlalor.weixin.Util;

import java.util.ArrayList;

/**
 * 分享的Dialog
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
	MyActivity context;
	private ImageView wechat,moments,link,qq,weibo;
	private TextView cancle_btn;
    private Tencent mTencent;
    private String title;
    private String description;
    private String imgUrl;
    private Bitmap shareBitmap;
	private IWXAPI wxApi;	//微信对象实例
	/**
	 * The WeChat codes match the flag values of shareToWeChat: 1 is the timeline, 2 favourites and
	 * 3 a friend chat. The QQ codes 1 and 2 select QQ or Qzone in shareToQQ.
	 */
	private final int WX_SCENE_SESSION = 3,WX_SCENE_TIMELINE = 1,WX_SCENE_FAVORITE = 2, QQ_SHARE_TO_FRIEND = 1, QQ_SHARE_TO_QZON = 2;    
    
	/**
	 * 携带参数的构造函数
	 * @param context 上下文环境
	 * @param url  分享的网页链接
	 * @param title  分享标题
	 * @param description 分享描述
	 */
	public ShareDialog(MyActivity context,String url,String title,String description) {
		super(context);
		this.context = context;
		this.imgUrl = url;
		this.title = title;
		this.description = description;
	}
	
	/**
	 * 带主题的构造函数
	 * @param context  上下文环境
	 * @param theme    主题
	 */
	public ShareDialog(MyActivity context, int theme) {
		// This constructor leaves url, title and description null, so a WeChat share started from
		// it sends a message with those fields unset.
		super(context, theme);
		this.context = context;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.share_dialog);
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init(){
		cancle_btn = (TextView)findViewById(R.id.cancle_btn);
		wechat = (ImageView)findViewById(R.id.wechat);
		moments = (ImageView)findViewById(R.id.moments);
		cancle_btn.setOnClickListener(this);
		wechat.setOnClickListener(this);
		moments.setOnClickListener(this);
	}
	
	/**
	 * 分享到微信
	 * @param flag 当1时为朋友圈分享；当2为微信收藏分享；当3为微信好友分享；
	 */
	private void shareToWeChat(int flag){
		System.out.println("===================分享到微信了");
		hideShareDialog();
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
	    WXWebpageObject webpage = new WXWebpageObject();
	    webpage.webpageUrl = imgUrl;
	    WXMediaMessage msg = new WXMediaMessage(webpage);     
	    msg.title = title;    
	    msg.description = description;
	    Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.send_music_thumb);        
	    msg.thumbData = Util.bmpToByteArray(thumb, true);
	    SendMessageToWX.Req req = new SendMessageToWX.Req();    
	    // The current time in milliseconds gives each request its own transaction string.
	    req.transaction = String.valueOf(System.currentTimeMillis());
	    req.message = msg;  
	    // Example: the moments button passes WX_SCENE_TIMELINE (1), which selects WXSceneTimeline;
	    // a flag outside 1 to 3 leaves the scene at the request's default.
	    switch(flag){
        	case 1:
        		req.scene = SendMessageToWX.Req.WXSceneTimeline;
        		break;
        	case 2:
        		req.scene = SendMessageToWX.Req.WXSceneFavorite;
        		break;
        	case 3:
        		req.scene = SendMessageToWX.Req.WXSceneSession;
        		break;
        	default:
        		break;
	    }
	    wxApi.sendReq(req);//发送
	}
	
	/**
	 * 分享到QQ
	 * @param flag 当1时为分享到QQ；当2为分享到QQ空间；
	 */
	private void shareToQQ(int flag){
		hideShareDialog();
	    ShareListener myListener = new ShareListener();
	    Bundle params = new Bundle();
	    // The QQ bundle uses a fixed title, summary, target link and two image URLs rather than
	    // this dialog's fields.
	    params.putInt("req_type", 1);
	    params.putString("title", "要分享的标题");
	    params.putString("summary", "要分享的摘要");
	    params.putString("targetUrl", "http://www.qq.com/news/1.html");
	    ArrayList<String> list = new ArrayList<String>();
	    list.add("https://www.baidu.com/img/bd_logo1.png");
	    list.add("https://www.baidu.com/img/bd_logo1.png");
	    params.putStringArrayList("imageUrl", list);
	    // A flag other than 1 or 2 sends nothing, even though the dialog has already been closed.
	    if(flag == QQ_SHARE_TO_FRIEND){
	    	params.putString("appName", "测试应用222222");
	    	// When mTencent is null the share is skipped and a short toast reports the failure
	    	// instead.
	    	if(null != mTencent)
	    		mTencent.shareToQQ(context, params, myListener);
	    	else{
				System.out.println("==============mTencent为空");
				Toast.makeText(getContext(), "QQ分享异常", Toast.LENGTH_SHORT).show();
	    		
	    	}
	    }else if(flag == QQ_SHARE_TO_QZON){
	    	params.putInt("cflag", 1);
	    	if(null != mTencent)
	    		mTencent.shareToQzone(context, params, myListener);
	    	else{
				System.out.println("==============mTencent为空");
				Toast.makeText(getContext(), "QQ空间分享异常", Toast.LENGTH_SHORT).show();
	    	}
	    }
	    
	}

	
    /**
     * Receives QQ share outcomes and only prints them to standard output.
     */
    class ShareListener implements IUiListener {

		@Override
		public void onCancel() {
			System.out.println("===================分享取消");
		}

		@Override
		public void onComplete(Object arg0) {
			System.out.println("===================分享成功");
		}

		@Override
		public void onError(UiError arg0) {
			System.out.println("===================分享失败");
		}
    	
    }
	
    /**
     * Dialog defines no such callback, so this runs only when called explicitly; it forwards the
     * result to mTencent when one exists.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	ShareListener listener = new ShareListener();
    	System.out.println("==============走onActivityResult回调辣");
		if(null != mTencent)
			mTencent.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * 将弹出框收回去
	 */
	private void hideShareDialog(){
		// Checking isShowing first makes a second call do nothing once the dialog is gone.
		if(this.isShowing()){
			this.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		// Button ids map to actions: cancel only closes, wechat shares to a friend chat (3) and
		// moments to the timeline (1); other views are ignored.
		switch (v.getId()) {
		case R.id.cancle_btn:
			hideShareDialog();
			break;
			
		case R.id.wechat:
			shareToWeChat(WX_SCENE_SESSION);
			break;
		case R.id.moments:
			shareToWeChat(WX_SCENE_TIMELINE);
			break;
		default:
			break;
		}
	}
}
