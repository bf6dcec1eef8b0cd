/*
 * Shows the installed package's version name under the app name. The back arrow closes the screen.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalor.business.R;

/**
 * 关于我们: the app's name and the version name of the installed package.
 */
public class AboutActivity extends Activity {
	private ImageView iv_back;
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		version = (TextView) findViewById(R.id.version);
		// The lookup is for this app's own package with no flags. If it throws, the label keeps
		// whatever text the layout gives it.
		try {
			version.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
