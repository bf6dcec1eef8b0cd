package com.dorlalor.business.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen that is one web page under a back button. Each screen gives its layout (holding iv_back
 * and webview) and the page's address.
 */
public abstract class WebPageActivity extends Activity {
	protected WebView webview;

	protected abstract int layout();

	protected abstract String url();

	/**
	 * Whether the page is the user's own, so that the session travels as for the JSON requests.
	 */
	protected boolean ownPage() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page, not in a browser.
		webview.setWebViewClient(new WebViewClient());
		Map<String, String> headers = new HashMap<String, String>();
		if (ownPage()) {
			headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
		}
		webview.loadUrl(url(), headers);
	}
}
