package com.dorlalor.business.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请退货: the return request page for the order in the "order_id" extra, served by the app's
 * server.
 */
public class ReturnWebviewActivity extends Activity {
	private ImageView iv_back;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returngoods);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page, not in a browser.
		webview.setWebViewClient(new WebViewClient());
		// The page is the user's own, so the session travels as for the JSON requests.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
		webview.loadUrl(getResources().getString(R.string.address_base) + "/returngoods?order_id="
				+ getIntent().getStringExtra("order_id"), headers);
	}
}
