package com.dorlalor.business.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dorlalor.business.R;

/**
 * 跑腿说明: the errand-run help page served by the app's server.
 */
public class RunHelpWebviewActivity extends Activity {
	private ImageView iv_back;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_runhelpwebview);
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
		webview.loadUrl(getResources().getString(R.string.address_base) + "/runhelp");
	}
}
